/*
 * Builds API request URLs from the server address plus static session values, sends them over
 * HTTP, and returns a raw response, a stream, a string or parsed XML. Init stores the login code,
 * login count and member id, and every later URL carries them as lc, oc and id when they are
 * non-empty. The static type field picks GET or POST for all callers. errorMessage and statusCode
 * hold the outcome of the last call, so concurrent callers share and overwrite them. getDataRow
 * and getDataTable wrap getInputStream, and uploadFile posts a file's bytes to a separate upload
 * URL.
 */
package teltarix.api.data;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

import teltarix.setting.APIServer;
import teltarix.setting.Basic;

public class APIHelper {

	// API参数
	private static String _token=APIServer.token;
	private static String _loginCode="";
	/**
	 * Defaults to "0", so oc=0 is appended until Init passes an empty string.
	 */
	private static String _loginCount="0";
	private static String _memberId="";

	// status相关
	public static String errorMessage="";
	/**
	 * Only the exact value "post" selects POST; any other value sends GET.
	 */
	public static String type="get";
	/**
	 * getInputStream sets this to -100 on failure, and getDataRow and getDataTable replace it with
	 * the reply's code.
	 */
	public static String statusCode="0";

	public static void Init(String loginCode,String loginCount,String memberID){
		_loginCode=loginCode;
		_loginCount=loginCount;
		_memberId=memberID;
	}

	/**
	 * 获取url链接
	 * @param func 函数名称
	 * @param action 方法
	 * @return
	 */
	private static String urlString(String func,String action){
		String server=APIServer.getUrl();
		
		// For example, func "member" and action "info" give the server address +
		// "member/?a=info&token=<token>&os=a", followed by lc, id and oc in that order when they
		// are non-empty.
		String re=server + func + "/?a=" + action + "&token=" + _token + "&os=a";

		if (_loginCode.length()>0){
			re+="&lc="+_loginCode;
		}
		if (_memberId.length()>0){
			re+="&id="+_memberId;
		}
		if (_loginCount.length()>0){
			re+="&oc="+_loginCount;
		}
		return re;
	}

	/**
	 * 获取上传flie的url链接
	 * @param action
	 * @param func
	 */
	private static String uploadUrlString(String action,String func){
		String server=APIServer.getUrl();
		// Unlike urlString, action comes first in the signature, and func travels as the f
		// parameter under the fixed upload path.
		String re=server + "upload/?a=" + action + "&f="+func +"&token=" + _token + "&os=a";

		if (_loginCode.length()>0){
			re+="&lc="+_loginCode;
		}
		if (_memberId.length()>0){
			re+="&id="+_memberId;
		}
		if (_loginCount.length()>0){
			re+="&oc="+_loginCount;
		}
		return re;
	}

	/**
	 * 获得HTTP取数结果
	 * @return
	 */
	public static HttpResponse getHttpResponse(String func,String action,String param){
		HttpResponse response=null;
		errorMessage="";
		// The code adds param after an & without encoding it, so callers pass encoded key=value
		// pairs without a leading &.
		String url=urlString(func,action) +"&"+ param;
		DefaultHttpClient client = new DefaultHttpClient();
		//debug(不输出含token的完整url)
		Log.d("APIHelper", func + "/?a=" + action);
		// 声明httpPost请求
		HttpPost postMethod = null;
		HttpGet getMethod=null;
		if(type.equals("post")){
			// For POST the parameters stay in the URL, and no request body is set.
			postMethod =new HttpPost(url);
		}
		else{
			getMethod= new HttpGet(url);
		}

		try {
			// 获得HTTP取数结果
			if(type.equals("post")){
				response = client.execute(postMethod);
			}
			else{
				response = client.execute(getMethod);
			}
		} catch (ClientProtocolException e) {
			// On failure, response stays null and errorMessage holds the reason; this method does
			// not set statusCode.
			errorMessage="API==>远程连接错误:"+e.getMessage();
			System.out.println(errorMessage);
		} catch (IOException e) {
			errorMessage="API==>远程连接错误:"+e.getMessage();
			System.out.println(errorMessage);
		}
		return response;
	}
	
	/**
	 * 获取数据流
	 * @param func
	 * @param action
	 * @param param
	 * @return
	 */
	public static InputStream getInputStream(String func,String action,String param){
		
		InputStream re=null;
		errorMessage="";
		String url=urlString(func,action) +"&"+ param;
		DefaultHttpClient client = new DefaultHttpClient();
		//debug(不输出含token的完整url)
		Log.d("APIHelper", func + "/?a=" + action);
		// 声明httpPost请求
		HttpPost postMethod = null;
		HttpGet getMethod=null;
		if(type.equals("post")){
			postMethod =new HttpPost(url);
		}
		else{
			getMethod= new HttpGet(url);
		}

		try {
			// 获得HTTP取数结果
			HttpResponse response ;
			if(type.equals("post")){
				response = client.execute(postMethod);
			}
			else{
				response = client.execute(getMethod);
			}

			StatusLine statusLine = response.getStatusLine(); // 获取请求对象中的响应行对象
			// Any non-200 reply yields null with statusCode -100. On 200, the caller gets the open
			// entity stream and must read it.
			if (statusLine.getStatusCode() != HttpStatus.SC_OK) { // 判断响应状态码是否为200，为200为正常
				statusCode="-100";
				Log.e("APIHelper","["+func+"]连接失败");
				re=null;
			} else {
				try {
					// 若状态为正常，取出相应的实体，返回到entry对象中
					re=response.getEntity().getContent();
				} catch (IllegalStateException e) {
					statusCode="-100";
					errorMessage="API==>数据流错误:"+e.getMessage();
					System.out.println(errorMessage);
				} catch (IOException e) {
					statusCode="-100";
					errorMessage="API==>数据流错误:"+e.getMessage();
					System.out.println(errorMessage);
				}
			}

		} catch (ClientProtocolException e) {
			statusCode="-100";
			errorMessage="["+func+"]远程连接错误:"+e.getMessage();
			Log.e("APIHelper",errorMessage);
		} catch (IOException e) {
			statusCode="-100";
			errorMessage="["+func+"]远程连接错误:"+e.getMessage();
			Log.e("APIHelper",errorMessage);
		}
		
		return re;
	}
	
	/**
	 * 获取String返回结果
	 * @param func
	 * @param action
	 * @param param
	 * @return
	 */
	public static String getString(String func,String action,String param){
		String re="";
				
		HttpResponse response=getHttpResponse(func,action,param);
		if(response==null){
			// A network error or timeout returns the reason that getHttpResponse put in errorMessage.
			return errorMessage;
		}
		StatusLine statusLine = response.getStatusLine(); // 获取请求对象中的响应行对象
		if (statusLine.getStatusCode() != HttpStatus.SC_OK) { // 判断响应状态码是否为200，为200为正常
			// For example, a 404 reply returns "[error:]404".
			re="[error:]"+statusLine.getStatusCode();
		} else {
			HttpEntity entry = response.getEntity();

			// 声明返回数据流对象
			BufferedReader br = null;
			try {
				// 若状态为正常，取出相应的实体，返回到entry对象中
				br = new BufferedReader(new InputStreamReader(entry.getContent()));
			} catch (IllegalStateException e) {
				re="缓冲不足:"+e.getMessage();
			} catch (IOException e) {
				re="错误:"+e.getMessage();
			}
			String tempStr;
			try {
				// Lines are joined without their line breaks.
				while ((tempStr = br.readLine()) != null) {
					re+=tempStr;
				}
			} catch (IOException e) {
				re="取数失败:"+e.getMessage();
				e.printStackTrace();
			}
			try {
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return re;
	}
	
	/**
	 * 获取返回单行结果
	 * @param func
	 * @param action
	 * @param param
	 */
	public static XDataRow getDataRow(String func,String action,String param){
		InputStream is=getInputStream(func,action,param);
        XDataRow dr=new XDataRow(is);
        
        // A null stream gives an empty XDataRow, whose getStatus returns an empty string, so after
        // a failed request statusCode ends up empty, not -100.
        statusCode=dr.getStatus("code");//debug
        Log.d("StatusCode", statusCode);
        
		return dr;
	}
	
	/**
	 * 获取返回多行结果
	 * @param func
	 * @param action
	 * @param param
	 */
	public static XDataTable getDataTable(String func,String action,String param){
		InputStream is=getInputStream(func,action,param);
        XDataTable dt=new XDataTable(is);
        
        statusCode=dt.getStatus("code");//debug
        Log.d("StatusCode", statusCode);
        
		return dt;
	}
	
	/**
	 * 上传文件
	 * @param func
	 * @param action
	 * @param fileName
	 * @param param
	 * @return
	 */
	public static XDataRow uploadFile(String action,String func,String fileName,String param){
		XDataRow dr=null;
		String uploadurl=uploadUrlString(action,func) +"&"+ param;
		System.out.println("APIHelper--->uploadFile:"+fileName);
		// The text after the last dot becomes exp, so "photo.jpg" sends exp=jpg, and a name
		// without a dot sends no exp.
		String[] nameParts=fileName.split("\\.");
		if(nameParts.length>1){
			uploadurl+="&exp="+nameParts[nameParts.length-1];
		}
		System.out.println("upload/?a="+action+"&f="+func);
		byte[] buf = new byte[1024];// 缓冲器
		try {
			InputStream in = new FileInputStream(new File(fileName));
			URL url = new URL(uploadurl);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			System.out.println("url:"+url.getPath());
			con.setConnectTimeout(Basic.httpUrlConnectTimeout);
			con.setReadTimeout(Basic.httpUrlReadTimeout);
			con.setRequestMethod("POST");// 指定请求方式
			con.setDoOutput(true);// 指定是否可以为http请求提供输出数据,默认为false,此处设置为true
			con.setDoInput(true);

			OutputStream osw = con.getOutputStream();
			
			int len;
			// The file's raw bytes form the whole body, copied 1024 bytes at a time with no
			// multipart framing.
			while ((len = in.read(buf)) != -1) {
				osw.write(buf, 0, len);
			}
			osw.flush();
			osw.close();
			in.close();
			
			int code = con.getResponseCode();
			System.out.println("code:"+code);
			
			// Any non-200 code or IOException returns null; on 200 the reply is parsed as XML.
			if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {// 如果请求整个过程无异常
				// 获取返回对象
				InputStream is = con.getInputStream();
				if (is != null) {
					dr = new XDataRow(is);
					return dr;
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return dr;
	}

}
