/*
 * Wraps a home-tab view passed in from outside and binds location text to its title on
 * construction. Two runnables call the remote API, one fetching channel updates and one uploading
 * a file. Each reports back by sending a Message whose Bundle holds "func" and a numeric "code".
 * The handler reads those keys, updates textView1 on success and cancels the progress dialog in
 * every case.
 */
package com.teltarix.ghosthunter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import teltarix.api.data.APIHelper;
import teltarix.api.data.XDataRow;
import teltarix.api.data.XDataTable;
import teltarix.sensor.LocationData;

public class MainTabViewHome extends Activity {
	private Context context;
	private View homeView=null;
	public ImageButton imageButton1;
	public ImageButton imageButton2=null;
	public ImageButton imageButton3=null;
	public ImageButton imageButton4=null;
	public ImageButton imageButton5=null;
	public ImageButton imageButton6=null;
	public Button button1;
	public Button button2;
	public Button button3;
	public Button button4;
	public TextView textView1;
	
	private APIHelper api=null;
	private XDataTable xdt=null;
	
	private ProgressDialog progressDialog=null;
	
	/**
	 * Created with no Looper argument, so it is bound to the thread that constructs this object,
	 * and handleMessage runs on that thread.
	 */
	Handler handler=new Handler(){
		
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			
			Bundle b=msg.getData();
			int code=b.getInt("code");
			String f=b.getString("func");//方法

			switch(code){
				case 1: //过程正确
					// Only code 1 reaches this switch; code 0 and any other code fall through to
					// the cancel below. The "channel" branch shows xdt's first four column names,
					// so the table needs at least four columns.
					switch(f){
						case "uploadFile":
							textView1.setText("ok");
							progressDialog.cancel();
							return; 	
						case "channel":
							textView1.setText(xdt.getColumnName(0)+" "+xdt.getColumnName(1)+" "+
								xdt.getColumnName(2)+" "+xdt.getColumnName(3));
							progressDialog.cancel();
							return;
						default:
							progressDialog.cancel();
							return;
					}
				case 0: //过程出现错误
		            break; 
			}
			progressDialog.cancel();
		}
	};
	
	
	
	private static final Runnable mRunAnimate = 
	        new Runnable() { 
	            @Override
	            public void run() {
	            	
	            } 
	    };
	
	Runnable runnable = new Runnable() {  
        @Override  
        
        public void run() {
        	// xdt is written here and read later in handleMessage, so the handler's "channel"
        	// branch depends on this runnable having run first. The status code must be a numeric
        	// string, or parseInt throws.
        	xdt=api.getDataTable("channel", "update", "&updateDate=2013-10-10");
			int code=Integer.parseInt(xdt.getStatus("code"));
			
			Message mg=new Message(); 
			Bundle b = new Bundle();//存放数据  
			b.putString("func", "channel");//存入数据
			b.putInt("code", code);
			mg.setData(b);
			handler.sendMessage(mg); 
        } 
    };
    
    Runnable uploadFileRunnable = new Runnable() {  
        @Override  
        
        public void run() {
        	
        	
        	// The upload's own reply carries the status; none comes back when the upload fails.
        	XDataRow dr=api.uploadFile("insert","test","/sdcard/Download/logo_index2.png","");
        	int code=dr==null?0:Integer.parseInt(dr.getStatus("code"));
        	
        	Message mg=new Message(); 
			Bundle b = new Bundle();//存放数据 
			b.putString("func", "uploadFile");
			b.putInt("code", code);
			mg.setData(b);
			handler.sendMessage(mg); 
        } 
    };
	
	public MainTabViewHome(View homeView,Context context) {
		this.homeView=homeView;
		// The context field holds this instance, while the dialog is built with the context passed
		// in.
		this.context=this;
		this.progressDialog=new ProgressDialog(context);
		
		LocationData.bindTextViews(homeView,R.id.textViewTitle,1);
 
		test();
	}
	
	public void test() {
	} 
	
	private class ButtonClickListener implements View.OnClickListener {  
		 
		@Override
		public void onClick(View v) {
			v.getId();
		}
	}
}
