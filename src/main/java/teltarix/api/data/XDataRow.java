/*
 * Parses an XML reply into a DOM and keeps the first result_status and result_data elements found
 * anywhere under the root. It then answers lookups against them by tag name or by child position.
 * A null stream, a parse failure or a missing element leaves the matching field null, and every
 * getter then returns an empty string or a count of 0.
 */
package teltarix.api.data;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * XML单数据行类
 */
public class XDataRow {
	private Element statusElement=null;
	private Element dataElement=null;
	
	public XDataRow(InputStream is){
		if(is!=null){
			// 获取DOM文档解析器工厂
			DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
			// 禁止DTD及外部实体
			try {
				dbfactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// 解析器不支持该特性时忽略
			}
			dbfactory.setExpandEntityReferences(false);
			// 声明文档解析器
			DocumentBuilder db = null;
			try {
				// 获取解析器实例
				db = dbfactory.newDocumentBuilder();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
			Document document = null;
			try {
				// 解析流
				document = db.parse(is);
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (document != null) {
				// 获取列表root节点
				Element root = document.getDocumentElement();
				// 获取数据节点
				NodeList statusNode = root.getElementsByTagName("result_status");
				statusElement = (Element) statusNode.item(0);
				NodeList dataNode = root.getElementsByTagName("result_data");
				dataElement = (Element) dataNode.item(0);
			
			}
		}
	}
	
	public String getStatus(String key){
		String re="";
		if(statusElement!=null){
			try{
			// Takes the first matching descendant's first child value. A missing tag or an empty
			// element throws, and the catch turns that into an empty string.
			re=statusElement.getElementsByTagName(key).item(0).getFirstChild().getNodeValue();
			}catch(Exception e){}
		}
		return re;
	}
	
	public int getCount(){
		// Counts all child nodes, so whitespace text between elements is included.
		return (dataElement!=null)?dataElement.getChildNodes().getLength():0;
	}
	
	public String getKey(int index){
		String re="";
		if(dataElement!=null){
			// The index runs over the same child list as getCount, and a text node's name is
			// "#text".
			re=dataElement.getChildNodes().item(index).getNodeName();
		}
		return re;
	}

	public String getColumn(String key){
		String re="";
		if(dataElement!=null){
			try{
			re=dataElement.getElementsByTagName(key).item(0).getFirstChild().getNodeValue();
			}catch(Exception e){}
		}
		return re;
	}
	
	public String getColumn(int index){
		String re="";
		if(dataElement!=null){
			try{
				// getTextContent joins the text of the whole subtree, and an out-of-range index
				// returns an empty string.
				re=dataElement.getChildNodes().item(index).getTextContent();
			}catch(Exception e){}
		}
		return re;
	}

}
