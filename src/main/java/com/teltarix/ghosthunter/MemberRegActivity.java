/*
 * Registration screen: checks an ID and password typed into three fields, then registers on a
 * background thread and reports the outcome on the UI thread. Touch listeners animate the buttons
 * and, on release, either start verifyReg or finish the activity. verifyReg checks the ID format
 * and password rules before showing a progress dialog and starting runnable, which calls
 * MemberHelper.Reg and posts the status code to handler. handler maps the code to an error or
 * success toast, returns RESULT_OK on success, and cancels the dialog in every case.
 */
package com.teltarix.ghosthunter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import teltarix.comm.MatcherHelper;
import teltarix.game.member.MemberHelper;
import teltarix.game.member.MemberInfo;
import teltarix.viewHelper.ButtonAnimation;

public class MemberRegActivity extends Activity {
	private Button btReg;
	private Button btReturn;

	private EditText etID;
	private EditText etPassword;
	private EditText etPassword2;

	private CustomProgressWaittingDialog progressDialog;
	private MemberHelper memberHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_reg);
		viewInit();

		// memberHelper is only used inside runnable, so creating it after viewInit is enough as
		// long as it exists before btReg can be released.
		if (memberHelper == null) {
			memberHelper = new MemberHelper(this);
		}
	}

	/**
	 * Returns true for every event so the button consumes the whole gesture; the registration
	 * check runs on release, not on press.
	 */
	public class LongButtonTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int eventaction = event.getAction();

			if (eventaction == MotionEvent.ACTION_DOWN) {
				ButtonAnimation.longButtonOnTouchIn(v);
			}

			if (eventaction == MotionEvent.ACTION_UP) {
				ButtonAnimation.longButtonOnTouchOut(v);
				switch (v.getId()) {
				case R.id.btReg:
					verifyReg();
					break;
				}
			}
			return true;
		}
	}

	public class MidButtonTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int eventaction = event.getAction();

			if (eventaction == MotionEvent.ACTION_DOWN) {
				ButtonAnimation.midButtonOnTouchIn(v);
			}

			if (eventaction == MotionEvent.ACTION_UP) {
				ButtonAnimation.midButtonOnTouchOut(v);
				switch (v.getId()) {
				case R.id.btReturn:
					finish();
					break;
				}
			}
			return true;
		}

	}

	private void viewInit() {
		btReg = (Button) findViewById(R.id.btReg);
		btReg.setOnTouchListener(new LongButtonTouchListener());

		btReturn = (Button) findViewById(R.id.btReturn);
		btReturn.setOnTouchListener(new MidButtonTouchListener());

		etID = (EditText) findViewById(R.id.etID);
		etPassword = (EditText) findViewById(R.id.etPassword);
		etPassword2 = (EditText) findViewById(R.id.etPassword2);
	}

	private void verifyReg() {
		if (checkID()) {
			// Passwords shorter than 4 characters are rejected, e.g. "abc" (3) fails while "abcd"
			// passes; only then are the two entries compared.
			if (etPassword.getText().length() < 4) {
				etPassword.setError(getString(R.string.error_short_password));
				Toast.makeText(this,
						getString(R.string.error_short_password), Toast.LENGTH_SHORT).show();
			} else if (etPassword.getText().toString()
					.equals(etPassword2.getText().toString())) {
				// The dialog is created once and reused on later attempts; handler cancels it when
				// the result arrives.
				if (progressDialog == null) {
					progressDialog = CustomProgressWaittingDialog
							.createDialog(MemberRegActivity.this);
				}
				progressDialog.show();
				// runnable reads the fields again when it runs, so the values sent are those
				// present at that moment.
				new Thread(runnable).start();
			} else {
				etPassword2
						.setError(getString(R.string.error_again_password));
			}
		}
	}


	private boolean checkID() {
		String userName = etID.getText().toString();
		if (userName.length() == 0) {
			etID.setError(getString(R.string.error_user_name));
			etID.requestFocus();
			etID.setText("");
			return false;
		}
		
		// Accepted IDs are those MatcherHelper recognises as an email address or a mobile number;
		// anything else clears the field and shows the error.
		if (MatcherHelper.isEmail(userName) || MatcherHelper.isMobileNO(userName)) {
			return true;
		}
				
		etID.setError(getString(R.string.error_user_name));
		etID.requestFocus();
		etID.setText("");
		return false;
	}
	
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			String userName = etID.getText().toString();
			String password = etPassword.getText().toString();

			// The status code is passed to handler in a Bundle under the key statusCode, because
			// views and toasts must be touched on the thread that handler belongs to.
			int statusCode = memberHelper.Reg(userName, password);
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putInt("statusCode", statusCode);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Toast toast;
			Bundle data = msg.getData();
			int statusCode = data.getInt("statusCode");
			// Codes not listed here show nothing; the dialog is still cancelled below and the user
			// stays on the screen.
			switch (statusCode) {
			case -100:
				toast = Toast.makeText(MemberRegActivity.this,
						getString(R.string.error_100), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			case -3:
				etID.setError(getString(R.string.error_user_name_exist));
				toast = Toast.makeText(MemberRegActivity.this,
						getString(R.string.error_user_name_exist), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			case -1:
				toast = Toast.makeText(MemberRegActivity.this,
						getString(R.string.error_network_lost), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			case 1:
				Toast.makeText(
						MemberRegActivity.this,
						getString(R.string.message_reg_success), Toast.LENGTH_SHORT).show();
				Log.d("MemberReg", "HP:" + MemberInfo.getLong("nowLife"));
				// RESULT_OK tells the calling activity that registration succeeded before this
				// screen closes.
				setResult(RESULT_OK);
				finish();
				break;
			}
			progressDialog.cancel();
		}
	};
}
