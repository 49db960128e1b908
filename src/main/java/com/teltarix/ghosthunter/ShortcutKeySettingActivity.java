/*
 * Assigns one item, identified by the dbId and type extras of the launching intent, to one of five
 * shortcut slots. dataInit labels each slot from the member's current shortcuts and the local
 * database, and pre-checks the slot that already holds this item. Choosing a slot sets
 * selectIndex. OK shows a progress dialog and saves on a background thread, and the UI-thread
 * handler reports the status and closes the screen on success.
 */
package com.teltarix.ghosthunter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.util.ArrayList;

import teltarix.game.member.MemberHelper;
import teltarix.game.member.MemberInfo;
import teltarix.tss.database.DBHelper;
import teltarix.viewHelper.ButtonAnimation;

public class ShortcutKeySettingActivity extends Activity {

	private Context context;

	public RadioGroup radioGroup1;
	public Button btReturn;
	public Button btOK;

	/**
	 * Positions 0..4 hold the buttons for slots 1..5, in the order viewInit adds them; dataInit
	 * indexes this list with its 0-based loop counter.
	 */
	public ArrayList<RadioButton> rbSK = new ArrayList<RadioButton>();

	/**
	 * Holds a 1-based slot number, or -1 for none chosen. OK does nothing while it is -1.
	 */
	private int selectIndex;

	private String dbId;
	/**
	 * "0" means a skill looked up in skillschool, and "1" means goods; the same codes appear in
	 * the member's shortcut entries.
	 */
	private String type;
	private DBHelper dbh;

	private CustomProgressWaittingDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shortcut_key_setting);
		context = this;
		viewInit();
		dataInit();
	}

	private void viewInit() {
		RadioButton rb = (RadioButton) findViewById(R.id.rbSK1);
		// Every slot starts unchecked, so after dataInit at most the slot holding this item is
		// checked.
		rb.setChecked(false);
		rbSK.add(rb);
		rb = (RadioButton) findViewById(R.id.rbSK2);
		rb.setChecked(false);
		rbSK.add(rb);
		rb = (RadioButton) findViewById(R.id.rbSK3);
		rb.setChecked(false);
		rbSK.add(rb);
		rb = (RadioButton) findViewById(R.id.rbSK4);
		rb.setChecked(false);
		rbSK.add(rb);
		rb = (RadioButton) findViewById(R.id.rbSK5);
		rb.setChecked(false);
		rbSK.add(rb);

		radioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);
		radioGroup1.setOnCheckedChangeListener(new RadioOnCheckedChangeListener());
		btReturn = (Button) findViewById(R.id.btReturn);
		btReturn.setOnTouchListener(new MidButtonTouchListener());
		btOK = (Button) findViewById(R.id.btOK);
		btOK.setOnTouchListener(new MidButtonTouchListener());
	}

	private void dataInit() {
		String name = "";
		selectIndex = -1;
		// getExtras() must return a bundle, so the launching intent has to carry extras.
		dbId = getIntent().getExtras().getString("dbId");
		type = getIntent().getExtras().getString("type");
		String sk[];
		if (dbh == null) {
			dbh = new DBHelper(context);
		}
		for (int i = 0; i < 5; i++) {
			name = "";
			// Each entry is read as sk[0] = type code and sk[1] = dbid. A null entry skips the
			// slot and leaves its label as the layout set it.
			sk = MemberInfo.getShortcutKey(i + 1);
			if (sk != null) {
				switch (sk[0]) {
				case "0":
					name = dbh.getStr("select name from skillschool where dbid=" + sk[1]);
					break;
				case "1":
					name = dbh.getStr("select name from goods where dbid=" + sk[1]);
					break;
				}
				// The name stays empty when sk[0] is neither "0" nor "1"; such a slot is then
				// labelled 未设定 (not set).
				if (name.length() == 0) {
					name = "未设定";
				}
				// For example, slot 2 holding a skill becomes "<shortcut label>-2:<skill name>".
				rbSK.get(i).setText(getString(R.string.action_shortcutkey) + "-" + (i + 1) + ":" + name);
				if (sk[1].equals(dbId) && sk[0].equals(type)) {
					// Checking the button fires the group listener set in viewInit, so selectIndex
					// is set as well. Pressing OK at once saves the item to the slot it already
					// holds.
					rbSK.get(i).setChecked(true);
				}
			}
		}
	}

	public class RadioOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Reads the group's current checked id instead of checkedId; both name the same button
			// in this callback.
			switch (group.getCheckedRadioButtonId()) {
			case R.id.rbSK1:
				selectIndex = 1;
				break;
			case R.id.rbSK2:
				selectIndex = 2;
				break;
			case R.id.rbSK3:
				selectIndex = 3;
				break;
			case R.id.rbSK4:
				selectIndex = 4;
				break;
			case R.id.rbSK5:
				selectIndex = 5;
				break;
			}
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
				case R.id.btOK:
					if (selectIndex != -1) {
						progressDialog = CustomProgressWaittingDialog.createDialog(context);
						progressDialog.show();
						SettingThread settingThread = new SettingThread();
						new Thread(settingThread).start();
					}
					break;
				}
			}
			return true;
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int status = msg.getData().getInt("status");
			// Status 1 means success, -101 has its own message, and every other value shows the
			// generic failure. The dialog is cancelled in each case.
			switch (status) {
			case 1:
				Toast.makeText(context, getString(R.string.message_setting_success), Toast.LENGTH_LONG).show();
				finish();
				break;
			case -101:
				Toast.makeText(context, getString(R.string.error_101), Toast.LENGTH_LONG).show();
				break;
			default:
				Toast.makeText(context, getString(R.string.error_operation_lost), Toast.LENGTH_LONG).show();
				break;
			}
			progressDialog.cancel();
		}
	};

	class SettingThread implements Runnable {
		@Override
		public void run() {
			int status;
			MemberHelper mh = new MemberHelper(context);
			status = mh.SaveShortcutKeySetting(selectIndex, type, dbId);
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putInt("status", status);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}
}
