/*
 * Message board screen: lists the member's messages from MessageHelper and lets the member compose
 * and send a message whose price depends on its type. Network work runs in TradeThread on a
 * background thread, which either refreshes messages ("read") or sends one ("send") and posts the
 * action and a status string to handler. handler redraws the list after a read, toasts after a
 * send, and cancels the progress dialog. The menu and send panels are looked up lazily the first
 * time they are shown, and one ButtonTouchListener class dispatches every button by view ID.
 * showNeed compares the price of the selected type with the member's balance to show or hide the
 * send button.
 */
package com.teltarix.ghosthunter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import teltarix.game.comm.MessageHelper;
import teltarix.game.member.MemberInfo;
import teltarix.viewHelper.ButtonAnimation;

public class MessageActivity extends Activity {
	private Context context;
	
	private ListView lvList;
	private ImageButton ibExit;
	private ImageButton ibMenu;
	private SimpleAdapter adapter;

	private EditText etSendMessage;
	private ImageButton ibSendReturn;
	private Button btSendReset;
	private Button btSendOK;
	private RadioGroup rgSendMessage;
	private TextView tvSendAlert;
	
	private Button btSend;
	private Button btReturn;
	private Button btSystemMessage;
	private Button btMyMessage;
	
	private CustomProgressWaittingDialog progressDialog;
	private Toast toast;
	
	private FrameLayout lySendMessage = null;
	private FrameLayout lyMenu = null;
	
	/**
	 * Runs on the thread that created the activity, so views and toasts are touched here after
	 * TradeThread finishes. Only status "1" acts; the listed failure codes do nothing beyond
	 * cancelling the dialog below.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			Bundle data = msg.getData();
			String status = data.getString("status");
			switch(status) {
			case "1":
				String tradeAction = data.getString("action");
				switch(tradeAction) {
				case "read":
					listView();
					break;
				case "send":
					toast = Toast.makeText(context, getString(R.string.message_message_send_succeed), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					break;
				}
				break;
			case "-1":
				break;
			case "-241":
				break;
			case "-242":
				break;
			}
			
			if (progressDialog != null) {
				progressDialog.cancel();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		
		context = this;
		initView();
		
		// The list is fetched only when MessageHelper holds no messages; otherwise it shows at once.
		if (MessageHelper.getCount() == 0) {
			progressDialog = CustomProgressWaittingDialog.createDialog(context);
			progressDialog.show();
			TradeThread tradeThread = new TradeThread();
			new Thread(tradeThread).start();
		}
		else {
			listView();
		}
	}
	
	private void initView() {
		lvList = (ListView) findViewById(R.id.lvList);
		ibExit = (ImageButton) findViewById(R.id.ibExit);
		ibMenu = (ImageButton) findViewById(R.id.ibMenu);
		ibExit.setOnTouchListener(new ButtonTouchListener());
		ibMenu.setOnTouchListener(new ButtonTouchListener());
	}
	
	/**
	 * A new adapter is built on each call rather than updating the old one; each map key fills the
	 * TextView at the same position in the ID array of view_list_row.
	 */
	private void listView() {
		List<Map<String,Object>> data = getData();
		adapter = new SimpleAdapter(this, data, R.layout.view_list_row, 
        		new String[] { "tvDbId", "tvFrom", "tvMessage", "tvAddDate"}, 
        		new int[] {R.id.tvDbId, R.id.tvFrom, R.id.tvMessage, R.id.tvAddDate});
		
		lvList.setAdapter(adapter);
		lvList.setItemsCanFocus(false);
	}
	
	private List<Map<String,Object>> getData() {
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();

		// The member's messages, newest first; each pass advances MessageHelper's cursor with
		// moveNext.
		MessageHelper.bindAll(context, MemberInfo.memberId());
		for(int i = 0; i < MessageHelper.getCount(); i++) {
			Map<String,Object> map = new HashMap<String,Object>();
			
			map.put("tvDbId", MessageHelper.getDbId());
			
			String nickName = MessageHelper.getFromNickName();
			map.put("tvFrom", nickName);
			
			String message = MessageHelper.getMessage();
			map.put("tvMessage", message);
			map.put("tvAddDate", MessageHelper.getAddDate());
			
			list.add(map);
			
			MessageHelper.moveNext();
		}
		return list;
	}

	/**
	 * Views are looked up and listeners attached only on the first call, with lyMenu as the
	 * marker; later calls just show the panel.
	 */
	private void showMenu() {
		if (lyMenu == null) {
			lyMenu = (FrameLayout) findViewById(R.id.lyMenu);
			btReturn = (Button) findViewById(R.id.btReturn);
			btSend = (Button) findViewById(R.id.btSend);
			btSystemMessage = (Button) findViewById(R.id.btSystemMessage);
			btMyMessage = (Button) findViewById(R.id.btMyMessage);
			btReturn.setOnTouchListener(new ButtonTouchListener());
			btSend.setOnTouchListener(new ButtonTouchListener());
			btSystemMessage.setOnTouchListener(new ButtonTouchListener());
			btMyMessage.setOnTouchListener(new ButtonTouchListener());
		}
		
		lyMenu.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Lookups run once, keyed on lySendMessage; showNeed(5) sets the alert for type 5, the type
	 * radio0 maps to, before any radio change fires.
	 */
	private void showSend() {
		if (lySendMessage == null) {
			lySendMessage = (FrameLayout) findViewById(R.id.lySendMessage);
			etSendMessage = (EditText) findViewById(R.id.etSendMessage);
			ibSendReturn = (ImageButton) findViewById(R.id.ibSendReturn);
			btSendReset = (Button)findViewById(R.id.btSendReset);
			btSendOK = (Button)findViewById(R.id.btSendOK);
			tvSendAlert = (TextView)findViewById(R.id.tvSendAlert);
			rgSendMessage = (RadioGroup)findViewById(R.id.rgSendMessage);
			rgSendMessage.setOnCheckedChangeListener(new RadioOnCheckedChangeListener());
			
			ibSendReturn.setOnTouchListener(new ButtonTouchListener());
			btSendOK.setOnTouchListener(new ButtonTouchListener());
			btSendReset.setOnTouchListener(new ButtonTouchListener());
			
			showNeed(5);
		}
		
		lySendMessage.setVisibility(View.VISIBLE);
		etSendMessage.setFocusable(true);
		etSendMessage.setFocusableInTouchMode(true);
	}
	
	/**
	 * Every event, including ACTION_DOWN and moves, replays the press animation; actions run only
	 * on ACTION_UP. Cases that return true skip the menu close below, and btReturn breaks with no
	 * action, so it only closes the menu.
	 */
	public class ButtonTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int eventaction = event.getAction();
			ButtonAnimation.icoButtonOnTouchIn(v);
			
			if (eventaction == MotionEvent.ACTION_UP) {
				ButtonAnimation.icoButtonOnTouchOut(v);
				switch (v.getId()) {
				case R.id.ibExit:
					finish();
					return true;
				case R.id.ibMenu:
					showMenu();
					return true;
				case R.id.ibSendReturn:
					lySendMessage.setVisibility(View.GONE);
					return true;
				case R.id.btSendReset:
					etSendMessage.setText("");
					return true;
				case R.id.btSendOK:
					progressDialog = CustomProgressWaittingDialog.createDialog(context);
					progressDialog.show();
					
					TradeThread tradeThread = null;
					// The checked radio button picks the type sent: radio0 to "5", radio1 to "6",
					// radio2 to "2", the same mapping RadioOnCheckedChangeListener uses for
					// pricing.
					switch(rgSendMessage.getCheckedRadioButtonId()) {
					case R.id.radio0:
						tradeThread = new TradeThread("send", "5", etSendMessage.getText().toString());
						break;
					case R.id.radio1:
						tradeThread = new TradeThread("send", "6", etSendMessage.getText().toString());
						break;
					case R.id.radio2:
						tradeThread = new TradeThread("send", "2", etSendMessage.getText().toString());
						break;
					}
					// The dialog shown above stays until handler receives this thread's result.
					new Thread(tradeThread).start();
					return true;
				case R.id.btReturn:
					break;
				case R.id.btSend:
				case R.id.btSystemMessage:
				case R.id.btMyMessage:
					showSend();
					break;
				default:
					return true;
				}
				// Menu entries close the menu once handled
				lyMenu.setVisibility(View.GONE);
			}
			return true;
		}
	}
	
	/**
	 * need starts as the price and becomes -1 when the balance is short; the balance must exceed
	 * the price strictly, e.g. price 10 with 10 SC gives -1 and hides the send button, while 11 SC
	 * shows the price and balance. A currency index other than 1 or 2 keeps the price with an
	 * empty currency.
	 */
	private void showNeed(int type) {
		String currency = "";
		String has = "";
		int need = MessageHelper.getPrice(type);
		switch(MessageHelper.getCurrencyIndex(type)) {
		case 1:
			if (MemberInfo.getSC() > need) {
				currency = getString(R.string.comm_sc);
				has = getString(R.string.message_sc_has) + MemberInfo.getSC();
			} else {
				need = -1;
				has = getString(R.string.message_sc_not_enough);
			}
			break;
		case 2:
			if (MemberInfo.getGC() > need) {
				currency = getString(R.string.comm_gc);
				has = getString(R.string.message_sc_has) + MemberInfo.getGC();
			} else {
				need = -1;
				has = getString(R.string.message_gc_not_enough);
			}
			break;
		}
		
		// need > 0 shows the cost line; -1 shows the shortage text and hides send; anything else,
		// such as a price of 0, clears the alert and allows sending.
		if (need > 0) {
			tvSendAlert.setText(getString(R.string.message_message_send_need) + need + currency + "," + has);
			btSendOK.setVisibility(View.VISIBLE);
		} else if (need == -1) {
			tvSendAlert.setText(has);
			btSendOK.setVisibility(View.GONE);
		} else {
			tvSendAlert.setText("");
			btSendOK.setVisibility(View.VISIBLE);
		}
	}

	public class RadioOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Type stays 0 when none of the three known radios is checked, and showNeed then
			// prices type 0.
			int type = 0;
			switch(group.getCheckedRadioButtonId()) {
			case R.id.radio0:
				type = 5;
				break;
			case R.id.radio1:
				type = 6;
				break;
			case R.id.radio2:
				type = 2;
				break;
			}
			showNeed(type);
		}
	}

	
	/**
	 * The no-argument constructor builds a "read" job with type and message left null; the
	 * three-argument form is used for "send".
	 */
	class TradeThread implements Runnable {
		String action;
		String type;
		String message;
		
		public TradeThread() {
			action = "read";
		}
		
		public TradeThread(String action, String type, String message) {
			this.action = action;
			this.type = type;
			this.message = message;
		}

		public void run() {
			// status starts at "1", so a read always reports success to handler, while a send
			// reports whatever MessageHelper.send returns.
			String status = "1";
			switch(action) {
			case "read":
				MessageHelper.update(context);
				break;
			case "send":
				status = MessageHelper.send(type, message);
				break;
			}
			
			Message msg = new Message();
			Bundle data = new Bundle();
			// handler switches first on status and then on action, so both keys must be set.
			data.putString("action", action);
			data.putString("status", status);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}
}
