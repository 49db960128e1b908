/*
 * Shows one of four panels for a friend, chosen by the "option" extra and by button presses:
 * invite, friend menu, memo or delete confirmation. Each panel finds its views and attaches
 * listeners only the first time it is shown. The send buttons show a progress dialog and start a
 * runThread. The worker calls FansHelper, then posts a status code and the action name to
 * runHandler on the UI thread, which shows a toast, sets the result for delete or setmemo, and
 * usually finishes. The worker reads the shared fields fansId and sendMessage and the etMemo view,
 * and the handler cancels the dialog created before the thread started.
 */
package com.teltarix.ghosthunter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import teltarix.game.comm.FansHelper;
import teltarix.viewHelper.ButtonAnimation;

/**
 * 功能：好友菜单（邀请，删除，备注等）
 */

public class FansOptionActivity extends Activity {
	/**
	 * Bound to the main thread when the activity is built, so toasts, setResult and finish run on
	 * the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler runHandler = new Handler (){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String status = data.getString("status");
			String name = data.getString("name");
			// "-1" and the three "-14x" codes each show their own error and close the screen. "1"
			// depends on the action name. Any other status only cancels the dialog and leaves the
			// panel open.
			switch (status) {
				case "-1":
					toast = Toast.makeText(context, getString(R.string.error_1), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					FansOptionActivity.this.finish();
					break;
				case "1":
					switch (name) {
						case "delete":
							toast = Toast.makeText(context, getString(R.string.message_fans_del_ok), Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							
							// Returns the list index and fansId received in onCreate, plus the
							// action name, so the caller can tell which entry changed and how.
							Intent intent = new Intent();
							Bundle bd = new Bundle();
							bd.putInt("index", index);
							bd.putString("fansId", fansId);
							bd.putString("option", "delete");
							intent.putExtras(bd);
							//设置返回码及返回值
							setResult(RESULT_OK, intent);
							FansOptionActivity.this.finish();
							break;
						case "setmemo":
							toast = Toast.makeText(context, getString(R.string.message_fans_memo_sendok), Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							
							Intent returnIntent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putInt("index", index);
							// The memo is read again from etMemo here, on the UI thread, and is
							// the text that was sent unless it was edited while the request ran.
							bundle.putString("memo", etMemo.getText().toString());
							bundle.putString("fansId", fansId);
							bundle.putString("option", "setmemo");
							returnIntent.putExtras(bundle);
							//设置返回码及返回值
							setResult(RESULT_OK, returnIntent);
							FansOptionActivity.this.finish();
							break;
						case "invite":
							toast = Toast.makeText(context, getString(R.string.message_fans_invite_message_sendok), Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							// No setResult is called for an invite, so the caller gets the default
							// RESULT_CANCELED.
							FansOptionActivity.this.finish();
							break;
					}
					break;
				case "-140":
					toast = Toast.makeText(context, getString(R.string.error_140), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					FansOptionActivity.this.finish();
					break;
				case "-141":
					toast = Toast.makeText(context, getString(R.string.error_141), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					FansOptionActivity.this.finish();
					break;
				case "-142":
					toast = Toast.makeText(context, getString(R.string.error_142), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					FansOptionActivity.this.finish();
					break;
			}
			
			// Every button that starts a runThread creates the dialog just before, so it is set
			// when this runs.
			progressDialog.cancel();
		}
	};

	private Button btInviteOK,btSendMessage,btDelete,btTrade,btMemo,btTeam,btFansDeleteOK,btFansDeleteReturn,btMemoOK;
	private ImageButton ibFansMenuReturn,ibFansDeleteReturn,ibInviteExit,ibMemoReturn;
	private EditText etInviteMessage, etMemo;
	private TextView tvInviteMessage, tvFansDeleteInfo,tvFansInfo;
	/**
	 * Panels stay null until first shown; each init method uses the null check to find views and
	 * attach listeners only once.
	 */
	private FrameLayout lyInvite = null, lyFansMenu = null, lyMemo=null, lyFansDelete = null;
	private Context context;
	private int index;
	/**
	 * option is "invite" or "myfansmenu"; any other value shows no panel.
	 */
	private String nickname, fansId, option;
	private CustomProgressWaittingDialog progressDialog;
	/**
	 * Read from etInviteMessage on the UI thread before the invite worker starts, so the worker
	 * never reads the view itself.
	 */
	private String sendMessage;
	private Toast toast;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans_option);
        
        context = this;
        
        option = this.getIntent().getExtras().getString("option");
        nickname = this.getIntent().getExtras().getString("nickname");
        fansId = this.getIntent().getExtras().getString("fansId");
        // getInt gives 0 when "index" was not passed, and that 0 is what comes back in the result.
        index = this.getIntent().getExtras().getInt("index");
        
        switch (option) {
        case "invite":
        	initInviteView();
        	break;
        case "myfansmenu":
            initFansMenuView();
            break;
        }
    }
    
    private void initInviteView(){
    	if (lyInvite == null) {
		    lyInvite = (FrameLayout)findViewById(R.id.lyInvite);
		    
		    ibInviteExit = (ImageButton)findViewById(R.id.ibInviteExit);
		    btInviteOK = (Button)findViewById(R.id.btInviteOK);
		    
		    tvInviteMessage = (TextView)findViewById(R.id.tvInviteMessage);
		    etInviteMessage = (EditText)findViewById(R.id.etInviteMessage);

		    btInviteOK.setOnTouchListener(new ButtonTouchListener());
		    ibInviteExit.setOnTouchListener(new ButtonTouchListener());
		}
    	lyInvite.setVisibility(View.VISIBLE);
    	tvInviteMessage.setText("向"+ nickname+"发出好友邀请");
    	// The invite text is cleared each time the panel is shown; the memo text is not.
    	etInviteMessage.setText("");
    }
    
    private void initFansMenuView(){
    	if (lyFansMenu==null) {
    		lyFansMenu = (FrameLayout)findViewById(R.id.lyFansMenu);
    		
    		tvFansInfo = (TextView)findViewById(R.id.tvFansInfo);
    		
    		ibFansMenuReturn = (ImageButton)findViewById(R.id.ibFansMenuReturn);

    		btSendMessage = (Button)findViewById(R.id.btSendMessage);
    		btDelete = (Button)findViewById(R.id.btDelete);
    		btTrade = (Button)findViewById(R.id.btTrade);
    		btMemo = (Button)findViewById(R.id.btMemo);
    		btTeam = (Button)findViewById(R.id.btTeam);
    		btSendMessage.setOnTouchListener(new ButtonTouchListener());
    		btDelete.setOnTouchListener(new ButtonTouchListener());
    		btTrade.setOnTouchListener(new ButtonTouchListener());
    		btMemo.setOnTouchListener(new ButtonTouchListener());
    		btTeam.setOnTouchListener(new ButtonTouchListener());
    		ibFansMenuReturn.setOnTouchListener(new ButtonTouchListener());
    	}
    	// The menu text is set again on every show, from the nickname passed in.
    	tvFansInfo.setText("请选择与好友 [ "+nickname+" ] 的操作");
    	lyFansMenu.setVisibility(View.VISIBLE);
    }
    
    private void initMemoView(){
    	if (lyMemo==null) {
    		lyMemo = (FrameLayout)findViewById(R.id.lyMemo);
    		etMemo = (EditText)findViewById(R.id.etMemo);
    		
    		ibMemoReturn = (ImageButton)findViewById(R.id.ibMemoReturn);
    		btMemoOK = (Button)findViewById(R.id.btMemoOK);
    		
    		ibMemoReturn.setOnTouchListener(new ButtonTouchListener());
    		btMemoOK.setOnTouchListener(new ButtonTouchListener());
    		btTrade.setOnTouchListener(new ButtonTouchListener());
    	}
    	lyMemo.setVisibility(View.VISIBLE);
    }
    
    private void initFansDeleteView(){
    	if (lyFansDelete==null) {
    		lyFansDelete = (FrameLayout)findViewById(R.id.lyFansDelete);
    		
    		tvFansDeleteInfo = (TextView)findViewById(R.id.tvFansDeleteInfo);
    		
    		ibFansDeleteReturn = (ImageButton)findViewById(R.id.ibFansDeleteReturn);
    		btFansDeleteOK = (Button)findViewById(R.id.btFansDeleteOK);
    		btFansDeleteReturn = (Button)findViewById(R.id.btFansDeleteReturn);

    		ibFansDeleteReturn.setOnTouchListener(new ButtonTouchListener());
    		btFansDeleteOK.setOnTouchListener(new ButtonTouchListener());
    		btFansDeleteReturn.setOnTouchListener(new ButtonTouchListener());
		}
    	// The question names the friend from the nickname extra; the delete request itself uses
    	// fansId.
    	tvFansDeleteInfo.setText("你确定要与 [ "+nickname+" ] 解除好友关系?");
    	lyFansDelete.setVisibility(View.VISIBLE);
	}
    
    //ButtonOnTouch响应事件
  	public class ButtonTouchListener implements View.OnTouchListener {
  		@Override
  		public boolean onTouch(View v, MotionEvent event) {
  			int eventaction = event.getAction();
  			if(eventaction==MotionEvent.ACTION_DOWN){
  				ButtonAnimation.icoButtonOnTouchIn(v);
  			}
  			if(eventaction==MotionEvent.ACTION_UP){
  				ButtonAnimation.icoButtonOnTouchOut(v);
  				switch (v.getId()) {
  				case R.id.btDelete:
  					//删除好友
  					initFansDeleteView();
  					break;
  				case R.id.btMemo:
  					//对某人加注释
  					initMemoView();
  					break;
  				case R.id.ibFansDeleteReturn:
  				case R.id.btFansDeleteReturn:
  					lyFansDelete.setVisibility(View.GONE);
  					break;
  				case R.id.btFansDeleteOK:
  					// The dialog is shown before the thread starts so the handler can cancel it
  					// when the status arrives.
  					progressDialog = CustomProgressWaittingDialog.createDialog(context);
  				    progressDialog.show();
					runThread deleteThread=new runThread("delete");
					new Thread(deleteThread).start();
  					break;
  				case R.id.ibInviteExit:
  					FansOptionActivity.this.finish();
  					break;
  				case R.id.btInviteOK:
  					progressDialog = CustomProgressWaittingDialog.createDialog(context);
  				    progressDialog.show();
  				    //发送邀请
  					sendMessage = etInviteMessage.getText().toString();
					runThread inviteThread=new runThread("invite");
					new Thread(inviteThread).start();
  					break;
  				case R.id.ibFansMenuReturn:
  					Intent intentReturn = new Intent();
  					//设置返回码及返回值
  					setResult(RESULT_CANCELED, intentReturn);
  					FansOptionActivity.this.finish();
  					break;
  				case R.id.ibMemoReturn:
  					lyMemo.setVisibility(View.GONE);
  					break;
  				case R.id.btMemoOK:
  					progressDialog = CustomProgressWaittingDialog.createDialog(context);
  				    progressDialog.show();
  					runThread memoThread=new runThread("setmemo");
					new Thread(memoThread).start();
  					break;
  				}
  			}
  			return true;
  		}
  	}
  	
  	class runThread implements Runnable {
  		String name;
  		public runThread(String action) {
  			name = action;
  		}
  		public void run() {  
  			// Stays "-1" if the name matches no branch, which the handler treats as the error case
  			// and closes the screen.
  			String status = "-1";
  			switch (name) {
			case "delete":
				status = FansHelper.delete(context, fansId);
				break;
			case "invite":
				status = FansHelper.sendInvite(fansId, sendMessage);
				break;
			case "setmemo":
				// The memo text is read from etMemo on this worker thread at send time.
				status = FansHelper.sendMemo(context, fansId, etMemo.getText().toString());
				break;
			}
  			// The action name goes back with the status because the handler's "1" branch chooses
  			// its toast and result by that name.
  			Message msg = new Message(); 
  			Bundle data = new Bundle(); 
  			data.putString("status", status); 
  			data.putString("name", name); 
  			msg.setData(data); 
  			runHandler.sendMessage(msg);
  		}
    }
}
