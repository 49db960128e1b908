/*
 * Member login screen: it checks the user name and password, runs MemberHelper.Login on a new
 * thread, and passes the returned status code back to the UI thread through a Handler. Status 1
 * closes the screen with RESULT_OK, -1 reports a network failure, and any other code reports a
 * failed login. Registration is opened with startActivityForResult, and a RESULT_OK from it also
 * closes this screen as logged in. Back and the exit button close it with RESULT_CANCELED.
 */
package com.teltarix.ghosthunter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import teltarix.comm.MatcherHelper;
import teltarix.game.member.MemberHelper;
import teltarix.viewHelper.ButtonAnimation;

public class MemberLoginActivity extends Activity {

	private EditText mEmailView, mPasswordView;
	private Button loginButton;
	private Button btReg, btFindPassword;

	private Button btExit;

	private CustomProgressWaittingDialog progressDialog;
	private MemberHelper memberHelper = new MemberHelper(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_login);

		mEmailView = (EditText) findViewById(R.id.email);
		mPasswordView = (EditText) findViewById(R.id.password);

		btReg = (Button) findViewById(R.id.btReg);
		btFindPassword = (Button) findViewById(R.id.btFindPassword);
		loginButton = (Button) findViewById(R.id.sign_in_button);

		btReg.setOnTouchListener(new LongButtonTouchListener());
		btFindPassword.setOnTouchListener(new LongButtonTouchListener());
		loginButton.setOnTouchListener(new LongButtonTouchListener());

		btExit = (Button) findViewById(R.id.btExit);
		btExit.setOnTouchListener(new LongButtonTouchListener());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; a cancelled registration leaves the login screen open.
		switch (resultCode) {
		case RESULT_OK:
			Toast.makeText(this, getString(R.string.message_login_success), Toast.LENGTH_LONG).show();
			this.setResult(RESULT_OK);
			this.finish();
			break;
		default:
			break;
		}
	}

	public void attemptLogin() {
		if (checkInput()) {
			// The progress dialog is created on first use and reused; the handler cancels it after
			// every result.
			if (progressDialog == null)
				progressDialog = CustomProgressWaittingDialog.createDialog(this);
			progressDialog.show();

			new Thread(runnable).start();
		}
	}

	/**
	 * Created during construction with no Looper argument, so it is bound to the thread that
	 * creates the activity, and handleMessage runs there while the runnable runs elsewhere.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Toast toast;

			// The status travels in the message Bundle under "loginStatusCode". A missing key
			// reads as 0, which falls to the failed-login branch.
			switch (msg.getData().getInt("loginStatusCode")) {
			case -1:// 网络连接失败
				toast = Toast.makeText(MemberLoginActivity.this, getString(R.string.error_network_lost),
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;

			case 1:// 登录成功
				Toast.makeText(MemberLoginActivity.this, getString(R.string.message_login_success), Toast.LENGTH_SHORT)
						.show();
				setResult(RESULT_OK);
				finish();
				break;

			default:
				toast = Toast.makeText(MemberLoginActivity.this, getString(R.string.error_login_lost),
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}
			progressDialog.cancel();
		}
	};

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			String userName = mEmailView.getText().toString();
			String password = mPasswordView.getText().toString();

			// Login runs off the UI thread because it may wait on the network; its result goes
			// back only through handler.
			int statusCode = memberHelper.Login(userName, password);

			Message msg = new Message();
			Bundle data = new Bundle();
			data.putInt("loginStatusCode", statusCode);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};

	/**
	 * 验证输入信息
	 */
	private boolean checkInput() {
		String userName = mEmailView.getText().toString();
		String password = mPasswordView.getText().toString();

		// Checks run in order, and the first failure marks its field with an error, focuses it and
		// clears it. The user name must pass one of the two MatcherHelper checks, and the password
		// needs at least four characters.
		if (userName.length() == 0) {
			mEmailView.setError(getString(R.string.error_user_name));
			mEmailView.requestFocus();
			mEmailView.setText("");
		} else if (!MatcherHelper.isEmail(userName) && !MatcherHelper.isMobileNO(userName)) {
			mEmailView.setError(getString(R.string.error_user_name));
			mEmailView.requestFocus();
			mEmailView.setText("");
		} else if (password.length() == 0) {
			mPasswordView.setError(getString(R.string.error_password));
			mPasswordView.requestFocus();
			mPasswordView.setText("");
		} else if (password.length() < 4) {
			mPasswordView.setError(getString(R.string.error_again_password));
			mPasswordView.requestFocus();
			mPasswordView.setText("");
		} else {
			return true;
		}

		return false;
	}

	private void exit() {
		this.setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onBackPressed() {
		exit();
	}

	public class LongButtonTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int eventaction = event.getAction();
			if (eventaction == MotionEvent.ACTION_DOWN) {
				ButtonAnimation.longButtonOnTouchIn(v);
			}

			if (eventaction == MotionEvent.ACTION_UP) {
				ButtonAnimation.longButtonOnTouchOut(v);

				// btFindPassword has no case here, so releasing it only plays the animation.
				switch (v.getId()) {
				case R.id.sign_in_button:// 登录
					attemptLogin();
					break;
				case R.id.btReg:// 注册
					Intent intent = new Intent(MemberLoginActivity.this, MemberRegActivity.class);
					startActivityForResult(intent, 0);
					break;
				case R.id.btExit:// 退出登录
					exit();
					break;
				}
			}

			return true;
		}
	}
}
