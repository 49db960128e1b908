/*
 * Lets the user choose between a new account, an existing account, the 360 SDK login or exiting.
 * Basic.getLoginType decides which buttons are shown and whether the 360 Matrix is initialised.
 * The new-account and 360 paths run ServerThread on a worker thread, calling MemberHelper.Reg or
 * Login and posting the status code to handler, which finishes with RESULT_OK on 1. The
 * existing-account path starts MemberLoginActivity, and onActivityResult passes its RESULT_OK on.
 * Exit and back ask for confirmation, then finish with RESULT_CANCELED.
 */
package com.teltarix.ghosthunter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.json.JSONException;
import org.json.JSONObject;

import teltarix.game.member.MemberHelper;
import teltarix.game.member.MemberInfo;
import teltarix.setting.Basic;
import teltarix.viewHelper.ButtonAnimation;

public class SelectLoginActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_login);

		// A single MemberHelper is created and used by every ServerThread.
		if (memberHelper==null){memberHelper = new MemberHelper(SelectLoginActivity.this);}
		
		btNew = (Button)this.findViewById(R.id.btNew);
        btNew.setOnTouchListener(new ButtonTouchListener());
        
        btOld = (Button)this.findViewById(R.id.btOld);
        btOld.setOnTouchListener(new ButtonTouchListener());
        
        bt360 = (Button)this.findViewById(R.id.bt360);
        bt360.setOnTouchListener(new ButtonTouchListener());
        
        btExit = (Button)this.findViewById(R.id.btExit);
        btExit.setOnTouchListener(new ButtonTouchListener());
        
        // "360" initialises the SDK and hides the existing-account button; "qq" hides the 360
        // button; any other value leaves all four buttons visible.
        switch (Basic.getLoginType()){
        case "360":
        	Matrix.init(this);
        	btOld.setVisibility(View.GONE);
        	break;
        case "qq":
        	bt360.setVisibility(View.GONE);
        	break;
        case "":
        	break;
        }
	}
	
	/** 360
     * 获取登录Intent
     */
    private Intent getLoginIntent(boolean isLandScape) { 
        Intent intent = new Intent(this, ContainerActivity.class);
        // 360SDK界面请求功能请使用如下参数
        intent.putExtra("function_code", 257);
        // 锁定横竖屏
        intent.putExtra("screen_orientation", isLandScape);
        intent.putExtra("hide_wellcom", true);  //隐藏欢迎页面
        // 设置界面背景，图片放在assets目录下
        intent.putExtra("ui_background_picture_in_assets", "background/xhdpi/background.jpg");
        intent.putExtra("show_dlg_on_failed_autologin", true);
        
        
        return intent;
    }
	  
    /**
     * 执行登录操作
     */
    protected void doSdkLogin(boolean isLandScape) {
        Intent intent = getLoginIntent(isLandScape);
        // The SDK delivers its result as a JSON string to mLoginCallback.onFinished.
        Matrix.execute(this, intent, mLoginCallback);
    }
    
    /**
     * 登录回调接口
     */
    private IDispatcherCallback mLoginCallback = new IDispatcherCallback() {
        @Override
        public void onFinished(String data) {
        	String[] user = get360User(data);
        	if (user!=null){
        		// The server login goes ahead only when parsing succeeded and the token is longer
        		// than 12 characters; the first 4 token characters are passed as the password
        		// argument.
        		if(user[1].length()>12){
            		if (progressDialog ==null){progressDialog = CustomProgressWaittingDialog.createDialog(SelectLoginActivity.this);}
            		progressDialog.show();
            		
            		ServerThread thread = new ServerThread("360",user[0], user[1].substring(0, 4), user[2]);
                    new Thread(thread).start();
        		}
        	}
        }
    };
    
    /**
     * Reads nested JSON in which each inner level is taken as a string and parsed again: the outer
     * "data" gives access_token and user_login_res, the "data" of that gives nick and accessinfo,
     * and its user_me gives name and avatar. It returns {name, token, nick, avatar}, or null when
     * any step throws JSONException.
     */
    public String[] get360User(String jsonData){
    	String[] user = new String[4];
    	JSONObject json = null;
		try {
		    json = new JSONObject(jsonData);
		} catch (JSONException e) {
		    e.printStackTrace();
		    return null;
		}
    	
    	try{
    		String data = json.getString("data");
    		JSONObject dataJson = new JSONObject(data);
    		user[1] = dataJson.getString("access_token");//token
    		String user_login_res = dataJson.getString("user_login_res");
    		String data2 = new JSONObject(user_login_res).getString("data");
    		JSONObject userJson = new JSONObject(data2);
    		user[2] = userJson.getString("nick");//nickName
    		String accessinfo = userJson.getString("accessinfo");
    		String user_me = new JSONObject(accessinfo).getString("user_me");
    		
    		json = new JSONObject(
    					user_me
    				);
    		user[0] = json.getString("name");//username
    		user[3] = json.getString("avatar");
    		
    	}catch (JSONException e){
    		user = null;
    	}
		
		return user;
    }
	  
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Any RESULT_OK result, whatever the request code, closes this screen with success; other
        // results leave it open.
        switch(resultCode){
        	case RESULT_OK://success
        		setResult(RESULT_OK);
				finish();
        	break;
        }
    }
	
    private void exit(){
		// Only the positive button ends the activity, with RESULT_CANCELED; cancel just closes the
		// dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.message_exit));
		builder.setTitle(getString(R.string.comm_exit));
		builder.setPositiveButton(getString(R.string.comm_yes),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				setResult(RESULT_CANCELED);
				finish();
			}
		});   
		builder.setNegativeButton(getString(R.string.comm_cancel),new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();  
	}
	
    @Override
    public void onBackPressed(){
    	exit();
    }
    
	/**
	 * Returning true consumes every touch, so the button action runs on ACTION_UP.
	 */
	public class ButtonTouchListener implements View.OnTouchListener{
		public boolean onTouch(View v,MotionEvent event){
            int eventaction = event.getAction(); 
             
            if (eventaction == MotionEvent.ACTION_DOWN){
            	ButtonAnimation.longButtonOnTouchIn(v);
            }
             
            if (eventaction == MotionEvent.ACTION_UP){
            	ButtonAnimation.longButtonOnTouchOut(v);
            	
            	Intent mainIntent;
            	switch(v.getId()){
            		case R.id.btNew:
            			if (progressDialog ==null){progressDialog = CustomProgressWaittingDialog.createDialog(SelectLoginActivity.this);}
            			progressDialog.show();
            			
            			// Reg receives only the fixed user name and the empty password; the nick
            			// name is stored but not used on the "new" path.
            			ServerThread thread = new ServerThread("new","temp__","","我");
                        new Thread(thread).start();
            			break;
            		case R.id.btOld:
            			mainIntent = new Intent(SelectLoginActivity.this,MemberLoginActivity.class);
            			startActivityForResult(mainIntent, 0);
            			break;
            		case R.id.bt360:
            			doSdkLogin(false);
            			break;
            		case R.id.btExit:
            			exit();
	   		            break;
            	}
            }
             
                    return true;
                }
         
    }
	
	class ServerThread implements Runnable{     
      String _type = "new",_userName,_nickName,_password;
      
      public ServerThread(String type,String userName,String password,String nickName){
    	  _type = type;
    	_userName = userName;
    	_password = password;
    	_nickName = nickName;
      }
      
      @Override
      public void run() {
    	  Message msg = new Message();
          Bundle data = new Bundle();
          int statusCode;
          switch(_type){
          	case "new":
          		statusCode = memberHelper.Reg(_userName,_password);
          		data.putInt("statusCode", statusCode);
          		break;
          	case "360":
          		statusCode = memberHelper.Login(_userName,_password,_nickName,"360");
          		data.putInt("statusCode", statusCode);
          		break;
          }
      
          msg.setData(data);                        
          handler.sendMessage(msg);
      } 
	}
	
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            // 1 means success; -100 and the network errors -1 and -3 show a centred toast and keep
            // the screen open.
            switch(data.getInt("statusCode")){
	            case 1:
	           		Toast.makeText(SelectLoginActivity.this, SelectLoginActivity.this.getString(R.string.message_reg_success), Toast.LENGTH_SHORT).show();
	           		
	           		Log.d("MemberReg","HP:"+MemberInfo.getLong("nowLife"));
	           		SelectLoginActivity.this.setResult(RESULT_OK);
	           		SelectLoginActivity.this.finish();
	            	break;
	            case -100: 
	            	toast = Toast.makeText(SelectLoginActivity.this, getString(R.string.error_100), Toast.LENGTH_SHORT);
	            	toast.setGravity(Gravity.CENTER, 0, 0);
	            	toast.show();
	            	break;
	            case -1:
	            case -3:
	            	toast = Toast.makeText(SelectLoginActivity.this, getString(R.string.error_network_lost), Toast.LENGTH_SHORT);
	            	toast.setGravity(Gravity.CENTER, 0, 0);
	            	toast.show();
	            	break;
            }
            // Both thread-starting paths create and show progressDialog first, so it exists
            // whenever a message arrives.
            progressDialog.cancel();
        }
    };
	
	private Button btNew,btOld,bt360,btExit;
	private MemberHelper memberHelper=null;
	private CustomProgressWaittingDialog progressDialog;
	private Toast toast;
}
