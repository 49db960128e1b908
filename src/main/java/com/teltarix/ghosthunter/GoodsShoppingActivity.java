/*
 * Lists every goods row with store above zero from the local database, each paired with the
 * current member's held quantity, and shows the member's SC balance above it. Tapping a row opens
 * GoodsTradeActivity for that goods. The tap passes the goods id, the row index and the held
 * count. When the trade screen returns RESULT_OK with status 1, the balance text is reloaded and
 * only that row's held count is patched in place. The return button and the back key both finish
 * with RESULT_OK and an empty intent.
 */
package com.teltarix.ghosthunter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import teltarix.game.comm.ICOHelper;
import teltarix.game.member.MemberInfo;
import teltarix.tss.database.DBHelper;
import teltarix.viewHelper.ButtonAnimation;

public class GoodsShoppingActivity extends Activity {

	private Button btReturn;
	private Context context;
	private TextView tvSC;
	private ListView lvGoods;
	private DBHelper dbh;
	private Cursor c;
	/**
	 * Holds the maps built by getData; updateList edits those same map objects and then notifies,
	 * so no rebuild is needed.
	 */
	private SimpleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_shopping);

		context = this;
		viewInit();
		dataInit();

		// Keys and view ids pair up by position; a row without an "ivGoods" entry leaves its image
		// view unbound.
		adapter = new SimpleAdapter(this, getData(),
				R.layout.view_shopping_goods_row, new String[] { "ivGoods",
						"tvGoodsName", "tvGoodsInfo", "tvId", "tvNum" },
				new int[] { R.id.ivGoods, R.id.tvGoodsName, R.id.tvGoodsInfo,
						R.id.tvId, R.id.tvNum });
		lvGoods.setAdapter(adapter);
		// With rows unable to take focus, taps reach the list's item click listener.
		lvGoods.setItemsCanFocus(false);
		lvGoods.setOnItemClickListener(new OnItemClickListenerImp());
	}

	private void viewInit() {
		btReturn = (Button) findViewById(R.id.btReturn);
		btReturn.setOnTouchListener(new MidButtonTouchListener());
		tvSC = (TextView) findViewById(R.id.tvSC);
		lvGoods = (ListView) findViewById(R.id.lvGoods);
	}

	/**
	 * Reads the balance from MemberInfo, so calling it again after a trade shows the amount the
	 * trade screen wrote back.
	 */
	private void dataInit() {
		tvSC.setText(getString(R.string.message_myinfomation_sc)
				+ MemberInfo.getLong("sc"));
	}

	/**
	 * Builds one map per cursor row: tvId from dbid, the icon from code, the name, price plus
	 * description joined by a newline, and tvNum as the sum of this member's memberGoods
	 * quantities for that dbid.
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> myList = new ArrayList<Map<String, Object>>();
		Map<String, Object> map;
		int icoId;
		String tmpStr;
		if (dbh == null) {
			dbh = new DBHelper(context);
		}
		c = dbh.getCursor("select name,code,price,description,store,dbid from goods where store>0");
		while (!c.isAfterLast()) {
			map = new HashMap<String, Object>();
			map.put("tvId", c.getString(5));
			icoId = ICOHelper.getGoodsId(context, c.getString(1));
			// Only a positive resource id is stored as the icon.
			if (icoId > 0) {
				map.put("ivGoods", icoId);
			}
			map.put("tvGoodsName", c.getString(0));
			tmpStr = "\u4ef7\u683c:" + c.getString(2) + "\n";
			tmpStr += c.getString(3);
			map.put("tvGoodsInfo", tmpStr);
			tmpStr = dbh
					.getStr("select sum(num) from memberGoods where memberid="
							+ MemberInfo.memberId() + " and gid="
							+ c.getString(5));
			map.put("tvNum", tmpStr);
			myList.add(map);
			c.moveToNext();
		}
		return myList;
	}

	public class OnItemClickListenerImp implements AdapterView.OnItemClickListener {

		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The item is the map from getData; only its string values tvId and tvNum are read.
			Map<String, String> map = (Map<String, String>) adapter
					.getItem(position);
			String dbId = map.get("tvId");
			String num = map.get("tvNum");

			Intent tradeIntent = new Intent(context, GoodsTradeActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("dbId", dbId);
			// SimpleAdapter's item id is the position, so this is the row index that comes back in
			// the result for updateList.
			mBundle.putInt("listIndex", (int) id);
			// An empty held count is sent as "0" because the trade screen parses myNum as an
			// integer.
			if (num.length() == 0) {
				mBundle.putString("myNum", "0");
			} else {
				mBundle.putString("myNum", num);
			}
			tradeIntent.putExtras(mBundle);
			startActivityForResult(tradeIntent, 0);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Leaving the trade screen without a trade gives RESULT_CANCELED, which falls to default
		// and changes nothing.
		switch (resultCode) {
		case RESULT_OK:
			Bundle bundle = data.getExtras();
			int status = bundle.getInt("status");
			if (status == 1) {
				dataInit();
				updateList(bundle.getInt("listIndex"), bundle.getString("nowNum"));
			}
			break;
		default:
			break;
		}
	}
	
	@SuppressWarnings("unchecked")
	public void updateList(int selectedItem, String nowNum) {
		// An index past the list end skips the edit, but the adapter is still notified.
		if (selectedItem < lvGoods.getCount()) {
			HashMap<String, Object> map = (HashMap<String, Object>) adapter.getItem(selectedItem);
			map.put("tvNum", nowNum);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK, new Intent());
		finish();
	}

	/**
	 * 中间button监听事件
	 * 
	 */
	public class MidButtonTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int eventaction = event.getAction();

			// Returning true consumes every touch, so the press animation and the finish here
			// replace any click handling.
			if (eventaction == MotionEvent.ACTION_DOWN) {
				ButtonAnimation.midButtonOnTouchIn(v);
			}

			if (eventaction == MotionEvent.ACTION_UP) {
				ButtonAnimation.midButtonOnTouchOut(v);
				switch (v.getId()) {
				case R.id.btReturn:
					Intent intent = new Intent();
					GoodsShoppingActivity.this.setResult(RESULT_OK, intent);
					GoodsShoppingActivity.this.finish();
					break;

				}
			}
			return true;
		}
	}

}
