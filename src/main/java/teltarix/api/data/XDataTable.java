/*
 * Parses an XML stream into one status element and a list of row elements, then answers string
 * lookups against them. The constructor keeps the first result_status element and every result_row
 * element found anywhere under the root. The getters return "" or 0 rather than throwing when the
 * stream was null or unparseable, or when a key is missing. Column metadata comes from the first
 * row's child nodes of any kind, text nodes included. The setCol methods change only the parsed
 * document held in memory.
 */
package teltarix.api.data;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XDataTable {

	private Element statusElement;
	private NodeList dataTable;
	
	public XDataTable(InputStream is)
	{
		statusElement=null;
		dataTable=null;
		
		if(is!=null)
		{
			DocumentBuilderFactory dbfactory=DocumentBuilderFactory.newInstance();
			
			// 禁止解析外部实体
			try{
				dbfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}catch(ParserConfigurationException e){
				e.printStackTrace();
			}
			
			DocumentBuilder db=null;
			
			try{
				// If the builder cannot be created, db stays null and the parse below fails into
				// the generic catch, leaving document null.
				db=dbfactory.newDocumentBuilder();
			}catch(ParserConfigurationException e){
				e.printStackTrace();				
			}
			
			Document document=null;
			try {
				document=db.parse(is);
				Log.d("",is.toString());
			} catch (SAXException e) {
				Log.d("",e.getMessage());
				e.printStackTrace();
			} catch (IOException e) {
				Log.d("",e.getMessage());
				e.printStackTrace();
			}catch (Exception e)
			{
				Log.d("",e.getMessage());
			}
			// Without a document both fields stay null, so every getter falls back to its empty
			// result.
			if(document==null) return;
			Element root=document.getDocumentElement();			
			// A missing result_status gives a null item, which the cast lets through; getStatus
			// then logs that there is no data.
			statusElement=(Element) root.getElementsByTagName("result_status").item(0);
			
			dataTable=root.getElementsByTagName("result_row");			
		}	
	}
	
	/**
	 * Reads the text of the first element named key at any depth inside the status element; for
	 * example, with <result_status><code>1</code></result_status>, getStatus("code") returns "1".
	 * A missing or empty element throws inside the try and yields "".
	 */
	public String getStatus(String key)
	{
		String re="";
		if (statusElement!=null)
		{
			try
			{
				re=statusElement.getElementsByTagName(key).item(0).getFirstChild().getNodeValue();
			}catch (Exception e)
			{
				Log.d("Server XDataTable","此键值不存在.");
			}
		}else
		{
			Log.d("Server XDataTable","没有数据.");
		}
		return re;
	}
	
	public int getRowCount()
	{
		int re=0;
		if(dataTable!=null)
		{
			re=dataTable.getLength();
		}		
		return re;
	}
	
	public int getColumnCount()
	{
		int re=0;
		if(dataTable!=null && dataTable.getLength()>0)
		{
			re=dataTable.item(0).getChildNodes().getLength();
			
		}		
		return re;
	}
	
	/**
	 * The index is not range-checked and no exception is caught here, so it must be below
	 * getColumnCount().
	 */
	public String getColumnName(int index)
	{
		String re="";
		if(dataTable!=null && dataTable.getLength()>0)
		{
			re=dataTable.item(0).getChildNodes().item(index).getNodeName();
			
		}		
		return re;
	}
	
	/**
	 * An out-of-range row gives a null item and returns "". An empty element such as <name/> has
	 * no first child and also ends in "".
	 */
	public String getCol(int row, String key)
	{
		String re="";
		if(dataTable!=null)
		{
			Element dataElement=(Element)dataTable.item(row);
			if(dataElement!=null)
			{
				try
				{
					re=dataElement.getElementsByTagName(key).item(0).getFirstChild().getNodeValue();
				}catch (Exception e)
				{
					
				}
			}
		}
		return re;
	}
	
	/**
	 * The row lookup sits outside the try, so row must be in range. getTextContent joins all
	 * nested text, and a child that is not an element, such as whitespace, returns "".
	 */
	public String getCol(int row, int columnIndex)
	{
		String re="";
		if(dataTable!=null)
		{
			Node column=dataTable.item(row).getChildNodes().item(columnIndex);
			Element dataElement=column instanceof Element?(Element)column:null;
			if(dataElement!=null)
			{
				try
				{
					re=dataElement.getTextContent();
				}catch (Exception e)
				{
					
				}
			}
		}
		return re;
	}
	
	/**
	 * Only the first child of the matching element is rewritten. An empty element has no child, so
	 * the value is dropped without notice.
	 */
	public void setCol(int row, String key, String value)
	{
		if(dataTable!=null)
		{
			Element dataElement=(Element)dataTable.item(row);
			if(dataElement!=null)
			{
				try
				{
					dataElement.getElementsByTagName(key).item(0).getFirstChild().setTextContent(value);
				}catch (Exception e)
				{
					
				}
			}
		}
	}
	
	public void setCol(int row, int columnIndex, String value)
	{
		if(dataTable!=null)
		{
			Node column=dataTable.item(row).getChildNodes().item(columnIndex);
			Element dataElement=column instanceof Element?(Element)column:null;
			if(dataElement!=null)
			{
				try
				{
					// setTextContent replaces every child of the column element with a single text
					// node.
					dataElement.setTextContent(value);
				}catch (Exception e)
				{
					
				}
			}
		}
	}
	
}
