/*
 * Runs the splash screen, which works through an ordered list of startup steps and then opens a
 * map screen. Each step runs on a fresh background thread. The worker reads
 * updateName[updateStep], does the step, advances updateStep on success and posts the status to
 * updateHandler on the main thread. The handler moves the progress bar and starts the next worker.
 * The app-update dialog and the login screen pause this chain, and onActivityResult or
 * startUpdateData resumes it. Two timed flags keep the logo up for at least three seconds and the
 * title for at least five before mainRun picks the next activity.
 */
package com.teltarix.ghosthunter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.opengl.CCGLSurfaceView;

import teltarix.game.member.MemberHelper;
import teltarix.game.member.MemberInfo;
import teltarix.tss.database.DBHelper;
import teltarix.tss.database.DatabaseOpenHelper;
import teltarix.update.UpdateHelper;

public class WelcomeActivity extends Activity {

	private TextView tvTitle;
	private ProgressBar progressBar1;
	private RelativeLayout lyLogo;
	@SuppressWarnings("unused")
	private RelativeLayout lyGhost;
	@SuppressWarnings("unused")
	private RelativeLayout lyBackground;
	private TextView tvVer;
	
	DatabaseOpenHelper dbOpenHelper = null;
	SQLiteDatabase db = null;
	private Context context = null;
	private DBHelper dbHelper = null;
	private MemberHelper memberHelper;
	@SuppressWarnings("unused")
	private CCScene scene;
	
	@SuppressWarnings("unused")
	private CCGLSurfaceView view = null;
	
	@SuppressWarnings("unused")
	private CCDirector director;
	
	// 按顺序执行的更新步骤
	private String[] updateName = { "updateApp", "monsterFace", "magicCube",
			"goods", "task", "taskLevel", "checkLogin", "memberMCGroup",
			"memberMC", "memberGoods", "memberMessage", "memberFans",
			"memberTask" };
	
	/**
	 * Holds one more entry than updateName. Index i is shown once step i is the next to run, and
	 * the final 100 is shown after all thirteen steps are done. The 50 at index 6 makes the
	 * handler wait for the logo before it runs checkLogin.
	 */
	private int[] updatePercent = { 1, 10, 15, 20, 30, 40, 50, 55, 60, 65, 70, 80, 90,
			100 };
	
	/**
	 * Index of the next step to run. Worker threads and main-thread callbacks both write it, but
	 * the chain starts a new worker only after the previous one has reported.
	 */
	private int updateStep = 0;
	
	/**
	 * listenerLogo clears this three seconds after onCreate; listenerTitle clears titleWait five
	 * seconds after the logo is hidden.
	 */
	private boolean logoWait = true;
	private boolean titleWait = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = getApplicationContext();
	
		initView();// 初始化控件
		initBackground();

        listenerLogo();
        start();
	}
	
	/**
	 * 初始化默认参数及控件
	 */
	private void initView() {

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_welcome);
        
		lyLogo=(RelativeLayout) findViewById(R.id.lyLogo);
		
		tvTitle = (TextView) findViewById(R.id.textViewTitle);
		tvVer = (TextView) findViewById(R.id.tvVer);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);

	}
	
	/**
	 * 初始化背景图片
	 */
	private void initBackground() {
	}
	
	private void start() {
		memberHelper = new MemberHelper(context);
		MemberInfo.init(getApplicationContext());
		dbOpenHelper = new DatabaseOpenHelper(context);
		db = dbOpenHelper.getReadableDatabase();
		dbHelper = new DBHelper(context);
		
		// Starts the chain at updateStep 0, which is updateApp.
		updateThread ut = new updateThread();
		new Thread(ut).start();
	}

	public void mainRun() {

		if (MemberInfo.grade() <= 1) {
			Intent mainIntent = new Intent(WelcomeActivity.this,
					NewPlayerMapActivity.class);
			startActivity(mainIntent);
		} else {
			Intent mainIntent = new Intent(WelcomeActivity.this,
					MapViewActivity.class);
			startActivity(mainIntent);
		}
		dbOpenHelper = null;
		db = null;
		context = null;
		dbHelper = null;
		memberHelper = null;
		finish();
	}

	public void loginRun() {
		Intent mainIntent = new Intent(WelcomeActivity.this,
				SelectLoginActivity.class);
		startActivityForResult(mainIntent, 0);
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		// The result codes 0 and -1 are Activity.RESULT_CANCELED and RESULT_OK; any other code is
		// ignored, and the chain stays stopped.
		switch (resultCode) {
		case 0:// 取消
			finish();
			break;
		case -1:// 确定
			switch (requestCode) {
			// Login succeeded, so the code steps past checkLogin (index 6 to 7, which shows 55%)
			// and resumes the chain.
			case 0:// 登录
				updateStep++;
				progressSet(updatePercent[updateStep], "");

				updateThread ut = new updateThread();
				new Thread(ut).start();
				
				break;
			// Request 1 is the optional update screen and request 2 the mandatory one; RESULT_OK
			// from the mandatory screen shows the no-update message and exits.
			case 1:
				startUpdateData();
				break;
			case 2:
				Toast.makeText(context,
						getString(R.string.message_exit_noupdate),
						Toast.LENGTH_SHORT).show();
				System.exit(0);
				break;
			}
			break;
		}
	}

	// 跳过或完成APP更新后继续更新数据
	private void startUpdateData() {

		// The update check left updateStep at 0, so this moves to index 1 (10%) before the worker
		// runs.
		updateStep++;
		progressSet(updatePercent[updateStep], "");

		updateThread ut = new updateThread();
		new Thread(ut).start();
	}

	private void progressSet(int progress, String message) {
		// Shows the message followed by the percent, so "..." and 50 give "...50%".
		tvTitle.setText(message + progress + "%");
		progressBar1.setProgress(progress);

	}

	@SuppressLint("HandlerLeak")
	Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Bundle data = msg.getData();
			int status = data.getInt("status");
			String name = data.getString("name");
			Log.d("WelcomeActivity", "[" + name + "]进度结果:" + status);
			// The status -1 comes from a failed step, and also from updateApp when a new version
			// exists. No worker is started here, so after a failed step the chain stays stopped;
			// after updateApp, the dialog buttons restart it.
			if (status == -1) {
				progressSet(updatePercent[updateStep], "网络连接失败或存在其他问题.");
			} else if (status == -6) {
				// A status of -6 means the login screen was opened, and onActivityResult resumes
				// the chain.
				progressSet(updatePercent[updateStep], "等待登录");
			} else if(updateStep<updateName.length) {
				// 版本号
				if(updateStep>1) tvVer.setText("v"+UpdateHelper.getNowVerName()+" for Android");
				
				if (status == 1) {
					progressSet(updatePercent[updateStep], "");
				}
				progressSet(updatePercent[updateStep], "...");

				// At 50%, with checkLogin next, the chain waits for the logo; any other step
				// starts at once. A negative status other than -1 or -6 left updateStep unchanged,
				// so that step runs again.
				if (updatePercent[updateStep] == 50) {
					listenerLogoNext();
				} else {
					updateThread ut = new updateThread();
					new Thread(ut).start();
				}
			} else {
				// Here updateStep equals updateName.length (13), so all steps are done: 100% is
				// shown while the code waits for the title timer before mainRun.
				listenerTitleNext();
				progressSet(updatePercent[updateStep], "开启程序中.");
			}
		}
	};

	protected void updateDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(
				WelcomeActivity.this);
		builder.setMessage(UpdateHelper.isMustUpdate ? getString(R.string.message_update_must) : getString(R.string.message_update));

		builder.setTitle(getString(R.string.title_update));
		builder.setPositiveButton(getString(R.string.midbutton_ok),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();

						Intent mainIntent = new Intent(WelcomeActivity.this,
								UpdateAppActivity.class);

						// Request code 2 marks a mandatory update, so onActivityResult exits
						// instead of continuing.
						startActivityForResult(mainIntent,
								UpdateHelper.isMustUpdate ? 2 : 1);
					}
				});

		builder.setNegativeButton(getString(R.string.comm_cancel),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();

						if (UpdateHelper.isMustUpdate) {
							Toast.makeText(WelcomeActivity.this,
									getString(R.string.message_exit_noupdate),
									Toast.LENGTH_SHORT).show();
							System.exit(0);
						} else {
							startUpdateData();
						}
					}
				});

		builder.create().show();
	}
	
	public void listenerLogo(){
    	Handler handler = new Handler();
	    Runnable runnable = new Runnable(){
	        @Override
	        public void run() {
	        	logoWait=false;
	        }
	
	    };
	    
	    handler.postDelayed(runnable, 3000);
    }
	
	public void listenerLogoNext(){
    	Handler handler = new Handler();
	    Runnable runnable = new Runnable(){
	        @Override
	        public void run() {
	        	// Reposts itself every millisecond on the main thread until logoWait clears. It
	        	// then hides the logo, starts the five-second title timer and runs the checkLogin
	        	// worker.
	        	if(!logoWait) {
	        		lyLogo.setVisibility(View.GONE);
	        		listenerTitle();
	    			updateThread ut = new updateThread();
	    			new Thread(ut).start();
	        	} else {
	        		listenerLogoNext();
	        	}
	        }
	
	    };
	    
	    handler.postDelayed(runnable, 1);
    }
	
	public void listenerTitle(){
    	Handler handler = new Handler();
	    Runnable runnable = new Runnable(){
	        @Override
	        public void run() {
	        	titleWait=false;
	        }
	
	    };
	    
	    handler.postDelayed(runnable, 5000);
    }
	
	public void listenerTitleNext(){
    	Handler handler = new Handler();
	    Runnable runnable = new Runnable(){
	        @Override
	        public void run() {
	        	// Reposts itself until the title has shown for five seconds, then leaves through
	        	// mainRun.
	        	if(!titleWait) {
					mainRun();
	        	} else {
	        		listenerTitleNext();
	        	}
	        }
	
	    };
	    
	    handler.postDelayed(runnable, 1);
    }
	
	class updateThread implements Runnable {

		public updateThread() {
		}

		public void run() {

			// Stays -1 when updateApp finds a new version, so the handler starts no worker while
			// the dialog is open.
			int status = -1;
			String name = updateName[updateStep];
			System.out.println(name);
			switch (name) {
			case "updateApp":
				if (UpdateHelper.checkNew(context)) {

					runOnUiThread(new Runnable() {
						public void run() {
							updateDialog();
						}
					});

				} else {
					status = 1;
					updateStep++;
				}
				break;
			case "checkLogin":

				status = memberHelper.CheckLoginStatus();
				if (status == 1) {
					updateStep++;
				} else {
					// Any login status other than 1 opens the login screen and reports -6 instead
					// of the real value.
					status = -6;

					loginRun();
				}
				break;
			default:
				// A status of 0 or above counts as success and advances updateStep. A negative one
				// keeps the step, so the handler retries it, except for -1, which stops the chain.
				status = dbHelper.updateData(name);
				if (status >= 0)
					updateStep++;

				break;
			}

			Message msg = new Message();
			Bundle data = new Bundle();
			data.putInt("status", status);
			data.putString("name", name);

			msg.setData(data);
			// updateHandler was created on the main thread, so handleMessage runs there and may
			// touch the views.
			updateHandler.sendMessage(msg);
		}
	}

}
