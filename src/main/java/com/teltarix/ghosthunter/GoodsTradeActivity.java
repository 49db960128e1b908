/*
 * Shows one goods item, chosen by the dbId extra, and lets the member buy or sell a quantity set
 * by a seek bar and plus and minus buttons. minNum, maxNum and nowNum are shared by typeChange,
 * dataAdd, dataDecrease, dataChange and amount. typeChange sets the bounds and must run before
 * amount prices the choice. Confirming starts a TradeThread that calls the server off the UI
 * thread. The thread stores the reply in xdt and posts a status to handler. On success, handler
 * replaces the local memberGoods rows for that goods with the returned rows and adjusts the SC
 * balance. It then returns the status, list index and new held count to the caller.
 */
package com.teltarix.ghosthunter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import teltarix.api.data.APIHelper;
import teltarix.api.data.XDataTable;
import teltarix.game.comm.GameHelper;
import teltarix.game.comm.ICOHelper;
import teltarix.game.member.MemberInfo;
import teltarix.tss.database.DBHelper;
import teltarix.viewHelper.ButtonAnimation;

public class GoodsTradeActivity extends Activity {
	private Context context;
	private Button btReturn;
	private TextView tvMin;
	private TextView tvNum;
	private TextView tvMax;
	private TextView tvSC;
	private TextView tvGoodsName;
	private TextView tvGoodsInfo;
	private SeekBar seekBar1;
	private ImageButton ibAdd;
	private ImageButton ibDecrease;
	private Button btOK;
	private ImageView ivGoods;
	private RadioGroup radioGroup1;
	private RadioButton rbBuy;
	private RadioButton rbSales;

	private String dbId;

	/**
	 * 1 means buy and 2 means sell; the radio group switches it.
	 */
	private int tradeType;
	private long sc;
	private int store;
	private int price;
	/**
	 * Quantity bounds: all three are 0 when nothing can be traded, otherwise nowNum is kept
	 * between 1 and maxNum.
	 */
	private int minNum;
	private int maxNum;
	private int nowNum;
	/**
	 * Quantity the member already holds, parsed from the caller's extra and used as the sell
	 * maximum.
	 */
	private int myNum;

	private int listIndex;

	private DBHelper dbh;
	private Cursor c;

	private TradeThread tradeThread;

	private CustomProgressWaittingDialog progressDialog;
	/**
	 * Written by the worker thread and read by handler once the message arrives.
	 */
	private XDataTable xdt;
	private Toast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_trade);
		context = this;
		viewInit();
		dataInit();
		Log.d("GoodsTrade", "\u521d\u59cb\u5316\u6570\u636e");
	}

	private void viewInit() {
		ivGoods = (ImageView) findViewById(R.id.ivGoods);
		tvGoodsName = (TextView) findViewById(R.id.tvGoodsName);
		tvGoodsInfo = (TextView) findViewById(R.id.tvGoodsInfo);
		tvNum = (TextView) findViewById(R.id.tvNum);

		tvSC = (TextView) findViewById(R.id.tvSC);

		tvMin = (TextView) findViewById(R.id.tvMin);
		tvMax = (TextView) findViewById(R.id.tvMax);
		seekBar1 = (SeekBar) findViewById(R.id.seekBar1);
		seekBar1.setOnSeekBarChangeListener(new SeekBarChangeListener());

		ibAdd = (ImageButton) findViewById(R.id.ibAdd);
		ibAdd.setOnClickListener(new SetClickListener());

		ibDecrease = (ImageButton) findViewById(R.id.ibDecrease);
		ibDecrease.setOnClickListener(new SetClickListener());
		btReturn = (Button) findViewById(R.id.btReturn);
		btReturn.setOnTouchListener(new MidButtonTouchListener());
		btOK = (Button) findViewById(R.id.btOK);
		btOK.setOnTouchListener(new MidButtonTouchListener());
		rbBuy = (RadioButton) findViewById(R.id.rbBuy);
		rbSales = (RadioButton) findViewById(R.id.rbSales);
		radioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);
		radioGroup1.setOnCheckedChangeListener(new RadioOnCheckedChangeListener());
	}

	@SuppressLint("NewApi")
	private void dataInit() {
		// Requires the extras dbId, listIndex and myNum; myNum must parse as an int, which is why
		// the list sends "0" instead of an empty string.
		dbId = this.getIntent().getExtras().getString("dbId");
		listIndex = this.getIntent().getExtras().getInt("listIndex");
		myNum = Integer.parseInt(this.getIntent().getExtras()
				.getString("myNum"));

		if (dbh == null) {
			dbh = new DBHelper(context);
		}
		// Columns: 0 name, 1 code, 2 price, 3 description, 4 store.
		c = dbh.getCursor("select name,code,price,description,store from goods where dbId="
				+ dbId);
		int icoId = ICOHelper.getGoodsId(context, c.getString(1));
		if (icoId > 0) {
			Resources res = getResources();
			Drawable drawable = res.getDrawable(icoId);
			ivGoods.setBackground(drawable);
		}
		tvGoodsName.setText(c.getString(0));
		// The shown sell price is integer division by 3, so a price of 100 shows 33.
		String goodsInfo = c.getString(3) + "\n\u4e70\u5165\u4ef7:" + c.getString(2) + ";\u5356\u51fa\u4ef7:"
				+ c.getInt(2) / 3;
		tvGoodsInfo.setText(goodsInfo);

		store = c.getInt(4);
		price = c.getInt(2);

		tradeType = 1;
		sc = MemberInfo.getLong("sc");

		typeChange();
		amount();
	}

	/**
	 * Buy sets maxNum to the smallest of store, sc divided by price, and free space. For example,
	 * sc 550 and price 100 give 5; with store 8 that stays 5; with free space 3 it drops to 3.
	 * Sell sets maxNum to myNum.
	 */
	private void typeChange() {
		if (tradeType == 1) {
			if (store > 0) {
				minNum = 1;
				nowNum = 1;
				// 判断钱够不够
				long affordable = MemberInfo.getLong("sc") / price;
				if (affordable < store) {
					maxNum = (int) affordable;
				} else {
					maxNum = store;
				}
				// 判断背包还剩多少空间
				int freeSpace = free(dbId);
				if (maxNum > freeSpace) {
					maxNum = freeSpace;
				}
			} else {
				minNum = 0;
				nowNum = 0;
				maxNum = 0;
			}
			btOK.setText(getString(R.string.comm_buy));
		} else {
			if (myNum > 0) {
				minNum = 1;
				nowNum = 1;
				maxNum = myNum;
			} else {
				minNum = 0;
				nowNum = 0;
				maxNum = 0;
			}
			btOK.setText(getString(R.string.comm_sales));
		}

		tvMin.setText(Integer.toString(minNum));
		tvMax.setText(Integer.toString(maxNum));
		tvNum.setText(Integer.toString(nowNum));
		// Setting the max first keeps the new progress from being clamped to the old max;
		// setProgress also fires the seek bar listener.
		seekBar1.setMax(maxNum);
		seekBar1.setProgress(nowNum);
	}

	/**
	 * Stops at maxNum; the setProgress call routes back through onProgressChanged with the same
	 * value.
	 */
	private void dataAdd() {
		if (nowNum < maxNum) {
			nowNum = nowNum + 1;
			tvNum.setText(Integer.toString(nowNum));
			seekBar1.setProgress(nowNum);
		}
	}

	private void dataDecrease() {
		// Never goes below 1, even if minNum is 0.
		if (nowNum > 1 && nowNum > minNum) {
			nowNum = nowNum - 1;
			tvNum.setText(Integer.toString(nowNum));
			seekBar1.setProgress(nowNum);
		}
	}

	/**
	 * Seek bar values below 1 are forced to 1 and the bar is moved back; values above maxNum are
	 * ignored; with maxNum 0 nothing changes.
	 */
	private void dataChange(int num) {
		if (maxNum == 0) {
			return;
		}
		if (num <= maxNum) {
			if (num < 1) {
				nowNum = 1;
				tvNum.setText(Integer.toString(nowNum));
				seekBar1.setProgress(nowNum);
			} else {
				nowNum = num;
				tvNum.setText(Integer.toString(nowNum));
			}
		}
	}

	/**
	 * Buy costs nowNum times price, so 3 at 100 shows 300; sell uses GameHelper.getGoodsSalesPrice
	 * per unit.
	 */
	private void amount() {
		if (nowNum > 0) {
			if (tradeType == 1) {
				tvSC.setText(getString(R.string.comm_need) + (nowNum * price)
						+ getString(R.string.comm_sc));
			} else {
				tvSC.setText(getString(R.string.comm_need)
						+ (nowNum * GameHelper.getGoodsSalesPrice(price))
						+ getString(R.string.comm_sc));
			}
		} else {
			tvSC.setText(getString(R.string.comm_sc) + ":0");
		}

	}

	public class SetClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ibDecrease:
				if (maxNum > 0) {
					dataDecrease();
					amount();
				}
				break;
			case R.id.ibAdd:
				if (maxNum > 0) {
					dataAdd();
					amount();
				}
				break;
			}

		}
	}

	public class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// fromUser is not checked, so programmatic setProgress calls from typeChange and the
			// buttons also pass through dataChange and amount.
			if (maxNum > 0) {
				dataChange(progress);
				amount();
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

	}

	// 中间button监听事件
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
					GoodsTradeActivity.this.finish();
					break;
				case R.id.btOK:
					// The dialog is shown first; it is cancelled either here on a space failure or
					// in handler.
					progressDialog = CustomProgressWaittingDialog
							.createDialog(GoodsTradeActivity.this.context);
					progressDialog.show();
					if (tradeType == 1) {
						// Free space is checked again at confirm time for buying only; selling
						// goes straight to the server.
						if (free(dbId) >= nowNum) {
							tradeThread = new TradeThread("buy", dbId,
									String.valueOf(nowNum),
									tvGoodsName.getText().toString());
							new Thread(tradeThread).start();
						} else {
							toast = Toast.makeText(context, getString(R.string.error_240), Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							progressDialog.cancel();
						}
					} else {
						tradeThread = new TradeThread("sales", dbId,
								String.valueOf(nowNum),
								tvGoodsName.getText().toString());
						new Thread(tradeThread).start();
					}

					break;
				}
			}
			return true;
		}
	}

	public class RadioOnCheckedChangeListener implements
			RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (group.getCheckedRadioButtonId()) {
			case R.id.rbBuy: {
				tradeType = 1;
				typeChange();
				amount();
				break;
			}
			case R.id.rbSales: {
				tradeType = 2;
				typeChange();
				amount();
				break;
			}
			}
		}

	}

	/**
	 * Calls the MemberGoods buy or sales API and posts the status code to handler. xdt is stored
	 * on the activity so handler can copy the returned rows into the local table. An unknown name,
	 * or a reply without a numeric code, leaves status at 0, which shows the generic error.
	 */
	class TradeThread implements Runnable {
		private String name;
		private String gId;
		private String num;
		private String goodsName;

		public TradeThread(String name, String gId, String num, String goodsName) {
			this.name = name;
			this.gId = gId;
			this.num = num;
			this.goodsName = goodsName;
		}

		@Override
		public void run() {
			int status = 0;
			try {
				switch (name) {
				case "buy":
					xdt = APIHelper.getDataTable("MemberGoods", "buy",
							"&gid=" + gId + "&num=" + num + "&ct=1");
					status = Integer.parseInt(xdt.getStatus("code"));
					break;
				case "sales":
					xdt = APIHelper.getDataTable("MemberGoods", "sales",
							"&gid=" + gId + "&num=" + num + "&ct=1");
					status = Integer.parseInt(xdt.getStatus("code"));
					break;
				}
			} catch (NumberFormatException e) {
				// No reply or a missing or non-numeric code: status stays 0, the generic error.
			}

			Message msg = new Message();
			Bundle data = new Bundle();
			data.putInt("status", status);
			data.putString("name", name);
			data.putString("num", num);
			data.putString("goodsName", goodsName);
			data.putString("gId", gId);
			msg.setData(data);
			// handler was created on the main thread with the activity, so the reply is handled on
			// the UI thread.
			handler.sendMessage(msg);
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			int status = data.getInt("status");
			String name = data.getString("name");
			String num = data.getString("num");
			String goodsName = data.getString("goodsName");
			String gId = data.getString("gId");
			// Status 1 applies the trade and returns; the listed negative codes show their own
			// messages; anything else, including 0, shows the generic error. The dialog is
			// cancelled at the end on every path.
			switch (status) {
			case 1:// 更新数据并返回上级页面
				switch (name) {
				case "buy":
					// Deleting every local row for this member and goods, then inserting the
					// returned rows, makes the local table match the server's rows for it; an
					// empty reply leaves none.
					dbh.execSQL("delete from memberGoods where memberId="
							+ MemberInfo.memberId() + " and gid=" + gId);
					if (xdt.getRowCount() > 0) {
						dbh.insertData("memberGoods", xdt);
					}
					// The balance change uses the activity's nowNum and price, not the num in the
					// message; 3 at 100 subtracts 300.
					MemberInfo.setLong("sc",
							(MemberInfo.getLong("sc") - nowNum * price));
					Toast.makeText(context, "\u83b7\u5f97\u4e86" + goodsName + ":" + num,
							Toast.LENGTH_LONG).show();
					break;
				case "sales":
					dbh.execSQL("delete from memberGoods where memberId="
							+ MemberInfo.memberId() + " and gid=" + gId);
					if (xdt.getRowCount() > 0) {
						dbh.insertData("memberGoods", xdt);
					}
					long addAmount = (nowNum * (GameHelper
							.getGoodsSalesPrice(price)));
					MemberInfo.setLong("sc", MemberInfo.getLong("sc")
							+ addAmount);
					Toast.makeText(
							context,
							"\u83b7\u5f97\u4e86"
									+ getString(R.string.message_myinfomation_sc)
									+ Long.toString(addAmount), Toast.LENGTH_LONG)
							.show();
					break;
				}
				progressDialog.cancel();
				// The held count is recomputed after the rewrite and sent as nowNum so the list
				// can patch its row.
				String heldNum = dbh
						.getStr("select sum(num) from memberGoods where memberId="
								+ MemberInfo.memberId() + " and gid=" + gId);
				Intent i = new Intent();
				Bundle b = new Bundle();
				b.putInt("status", 1);
				b.putInt("listIndex", listIndex);
				b.putString("nowNum", heldNum);
				i.putExtras(b);
				GoodsTradeActivity.this.setResult(RESULT_OK, i);
				GoodsTradeActivity.this.finish();
				break;
			case -102:
				toast = Toast.makeText(context,
						getString(R.string.error_102), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			case -240: {
				toast = Toast.makeText(context,
						getString(R.string.error_240), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}
			case -241:
				toast = Toast.makeText(context,
						getString(R.string.error_241), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			case -243:
				toast = Toast.makeText(context,
						getString(R.string.error_243), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			default:
				toast = Toast.makeText(context,
						getString(R.string.error_operation_lost), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}
			progressDialog.cancel();
		}
	};

	// 判断背包还剩多少空间
	private int free(String id) {
		// Each row for a different goods uses one backpack slot, whatever its quantity.
		int useBackpack = dbh
				.getInt("select count(*) from memberGoods where memberid="
						+ MemberInfo.memberId() + " and gid<>" + id);
		int backpackSize = GameHelper.getBackpackSize(MemberInfo.grade()) - useBackpack;
		int backpackUnitSize = GameHelper.getBackpackUnitSize(MemberInfo.grade());
		int goodsCount = dbh
				.getInt("select sum(num) from memberGoods where memberid="
						+ MemberInfo.memberId() + " and gid=" + id);
		// Capacity is the free slots times the unit size, minus what is already held of this
		// goods. For example, size 10 with 4 other rows leaves 6 slots; with unit 20 that is 120;
		// holding 15 leaves 105.
		return (backpackSize * backpackUnitSize) - goodsCount;
	}

}
