/*
 * Lists the magic cubes for sale from the local magicCube table, shows one cube's stats and price
 * when it is tapped, and lets the player buy it or craft it from materials into a chosen bag
 * group. onCreate builds the views, shows the SC balance and fills the list through getData. A tap
 * sets mcId and opens the detail panel; Buy or Make-OK stores the action and opens the bag
 * chooser. The confirm button starts a dbThread, which calls the remote API and posts to handler.
 * On code "1", handler runs buyFinish or makeFinish to write the result locally, then refreshes
 * the balance. mcId, action, dr and dt are shared fields that link these steps.
 */
package com.teltarix.ghosthunter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import teltarix.api.data.APIHelper;
import teltarix.api.data.XDataRow;
import teltarix.api.data.XDataTable;
import teltarix.comm.StringHelper;
import teltarix.game.comm.GameHelper;
import teltarix.game.comm.ICOHelper;
import teltarix.game.magiccube.MagicCubeHelper;
import teltarix.game.member.MemberInfo;
import teltarix.tss.database.DBHelper;
import teltarix.viewHelper.ButtonAnimation;

public class MagicCubeShoppingActivity extends Activity {

	private Button btReturn, btBuy, btInfoReturn, btSelectGroupOK, btMake,
			btMakeOK; // 各種按鈕
	/**
	 * mcId is set by a list tap and read by the detail, make and confirm steps; action is "buy" or
	 * "make" and chooses which request the confirm button sends.
	 */
	private String mcId, action; // 當前選擇的 dbId, 當前動作
	private Context context; // 系統的 Context
	private DBHelper dbh;
	/**
	 * Shared cursor: getData and mcDataShow each reassign it for their own query.
	 */
	private Cursor c; // 資料表 Cursor
	private ListView lvGoods; // 商品列表
	private TextView tvTitle, tvEnergy, tvAttack, tvHitRatio, tvSC, tvGrade,
			tvUseCount;
	private TextView tvInfo, tvTradeInfo, tvMakeCondition; // 物件的敘述資料
	private Toast toast; // Toast
	private LinearLayout lyMC, lySelectGroup, lyMCMake; // MagicCube 資料頁面
	private FrameLayout flMCFace; // Frame
	private Spinner spGroup; // 背包選單

	private CustomProgressWaittingDialog progressDialog; // 進度條
	/**
	 * Filled by getArray: row 0 holds memberMCGroup dbids, row 1 their names, at matching indexes.
	 * Once filled it is kept and not queried again.
	 */
	private String[][] selectGroup = null; // 背包資料
	private SimpleAdapter adapter; // 列表模型
	/**
	 * Written by the worker thread and read by handler; run() clears both first, then sets only
	 * one of them.
	 */
	private XDataRow dr; // 交易回應資料
	private XDataTable dt; // 製作交易回應資料
	@SuppressWarnings("unused")
	private dbThread rdb; // 執行緒
	private ImageButton ibMakeReturn, ibSelectGroupReturn; // 返回按鈕

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_magic_cube_shopping);
		context = this;
		// Order matters: myData needs tvSC and dataInit needs lvGoods from viewInit, and getData
		// inside dataInit creates dbh, which every later DB step uses.
		viewInit();
		myData();
		dataInit();
	}

	/**
	 * 頁面初始化
	 */
	private void viewInit() {
		btReturn = (Button) findViewById(R.id.btReturn); // 取得返回按鈕
		btReturn.setOnTouchListener(new MidButtonTouchListener()); // 設定返回按鈕事件聆聽物件
		tvSC = (TextView) findViewById(R.id.tvSC); // 顯示我的SC
		lvGoods = (ListView) findViewById(R.id.lvGoods); // 顯示商品
		lyMC = (LinearLayout) findViewById(R.id.lyMC); // MC 資料頁
		lyMC.setVisibility(View.GONE); // 隱藏
		flMCFace = (FrameLayout) findViewById(R.id.flMCFace); // MC
																// 圖片
		tvAttack = (TextView) findViewById(R.id.tvAttack); // 顯示MC攻擊力
		tvEnergy = (TextView) findViewById(R.id.tvEnergy); // 顯示MC能量值
		tvHitRatio = (TextView) findViewById(R.id.tvHitRatio); // 顯示MC命中率
		tvGrade = (TextView) findViewById(R.id.tvGrade); // 顯示MC等級
		tvUseCount = (TextView) findViewById(R.id.tvUseCount); // 顯示MC可使用次數
		tvTitle = (TextView) findViewById(R.id.tvTitle); // 顯示MC名稱
		tvInfo = (TextView) findViewById(R.id.tvInfo); // 顯示MC敘述
		tvTradeInfo = (TextView) findViewById(R.id.tvTradeInfo); // 顯示交易敘述
		// 資料頁返回按鈕
		btInfoReturn = (Button) findViewById(R.id.btInfoReturn);
		// 聆聽物件
		btInfoReturn.setOnTouchListener(new MidButtonTouchListener());
		btBuy = (Button) findViewById(R.id.btBuy); // 購買
		btBuy.setOnTouchListener(new MidButtonTouchListener());
		// 放置背包頁面
		lySelectGroup = (LinearLayout) findViewById(R.id.lySelectGroup);
		lySelectGroup.setVisibility(View.GONE);
		// 背包頁的放置MC按鈕
		btSelectGroupOK = (Button) findViewById(R.id.btSelectGroupOK); // 取得放置按鈕
		btSelectGroupOK.setOnTouchListener(new MidButtonTouchListener()); // 設定聆聽物件
		ibSelectGroupReturn = (ImageButton) findViewById(R.id.ibSelectGroupReturn); // 取得結束按鈕按鈕
		ibSelectGroupReturn.setOnTouchListener(new MidButtonTouchListener()); // 設定聆聽物件
		spGroup = (Spinner) findViewById(R.id.spGroup); // 選擇背包的選單
		// 合成頁面
		lyMCMake = (LinearLayout) findViewById(R.id.lyMCMake); // 取得合成頁面物件
		lyMCMake.setVisibility(View.GONE); // 設定合成頁面為隱藏
		btMake = (Button) findViewById(R.id.btMake); // 取得合成按鈕
		btMake.setOnTouchListener(new MidButtonTouchListener()); // 設定聆聽物件
		btMakeOK = (Button) findViewById(R.id.btMakeOK);
		btMakeOK.setOnTouchListener(new MidButtonTouchListener()); // 設定聆聽物件
		// 合成頁面的返回按鈕
		ibMakeReturn = (ImageButton) findViewById(R.id.ibMakeReturn); // 取得合成頁面的返回按鈕
		ibMakeReturn.setOnTouchListener(new MidButtonTouchListener()); // 設定聆聽物件
		tvMakeCondition = (TextView) findViewById(R.id.tvMakeCondition); // 顯示MC合成需求
	}

	/**
	 * 顯示我的SC
	 */
	private void myData() {
		// Shown text is the SC label string followed by the member's current SC value.
		tvSC.setText(getString(R.string.message_myinfomation_sc)
				+ MemberInfo.getLong("sc"));
	}

	/**
	 * 資料初始化
	 */
	private void dataInit() {
		// Each key in the from-array is bound to the view id at the same index. tvMCId and
		// tvICOCode are stored in the maps but not bound, so they only carry data.
		adapter = new SimpleAdapter(
				this,
				getData(),
				R.layout.view_magic_cube_row,
				new String[] { "ivICO", "tvName", "tvSeries", "tvType",
						"tvDesc", "tvInfo", "tvId", "tvGrade", "tvMaxUseCount",
						"tvData" },
				new int[] { R.id.ivICO, R.id.tvName, R.id.tvSeries,
						R.id.tvType, R.id.tvDesc, R.id.tvInfo, R.id.tvId,
						R.id.tvGrade, R.id.tvMaxUseCount, R.id.tvData });
		lvGoods.setAdapter(adapter);
		lvGoods.setItemsCanFocus(false);
		// Taps on the rows reach OnItemClickListenerImp.
		lvGoods.setOnItemClickListener(new OnItemClickListenerImp());
	}

	/**
	 * MC 合成檢查
	 */
	private void mcMakeShow() {
		// 查是否可合成
		String makeGoods = dbh.getStr("select makeGoods from magicCube where dbId="
				+ mcId);
		StringBuilder sb = new StringBuilder();
		// An empty makeGoods means the cube has no recipe: only the error_270 toast shows and the
		// make panel stays hidden.
		if (makeGoods.length() > 0) {
			lyMCMake.setVisibility(View.VISIBLE);
			// Each criteria entry becomes one line of the condition text.
			ArrayList<String> criteria = MagicCubeHelper.makeCriteria(makeGoods,
					context);
			int c = criteria.size();
			for (int i = 0; i < c; i++) {
				sb.append(criteria.get(i) + "\n");
			}
			// If the player does not meet the recipe, the confirm button is hidden and error_269
			// is added under the listed conditions.
			if (MagicCubeHelper.isMakeMTC(makeGoods, context)) {
				// 顯示合成按鈕
				btMakeOK.setVisibility(View.VISIBLE);
			} else {
				// 隱藏合成按鈕
				btMakeOK.setVisibility(View.GONE);
				// 顯示錯誤
				sb.append(this.getString(R.string.error_269));
			}
			tvMakeCondition.setText(sb.toString());
		} else {
			toast = Toast.makeText(context,
					getString(R.string.error_270),
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/**
	 * 取得MC資料
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void mcDataShow() {
		// 隱藏背包頁面, 顯示MC資料頁面
		lySelectGroup.setVisibility(View.GONE);
		// Disabling the list stops a second tap from changing mcId while the panel is open;
		// btInfoReturn, buyFinish and makeFinish enable it again.
		lvGoods.setEnabled(false);
		lyMC.setVisibility(View.VISIBLE);
		// 顯示資料
		c = dbh.getCursor("select life,energy,attack,defense,agility,hitratio,maxUseCount,scope,action,ce,name,icoCode,description,currency,price from magicCube where dbId="
				+ mcId);
		// grade is never read from the row, so the panel always shows 0.
		int useCount = 0, grade = 0;
		// With no matching row, the panel still opens but keeps whatever the views held before.
		if (c.getCount() > 0) {
			c.moveToFirst();
			// Indexes follow the select list: 6 maxUseCount, 10 name, 9 ce (shown in tvEnergy), 2
			// attack, 5 hitratio, 12 description, 13 currency, 14 price, 11 icoCode.
			useCount = c.getInt(6);
			tvTitle.setText(c.getString(10));
			tvEnergy.setText(c.getString(9));
			tvAttack.setText(c.getString(2));
			tvHitRatio.setText(c.getString(5));
			tvGrade.setText(String.valueOf(grade));
			tvUseCount.setText(String.valueOf(useCount));
			String info = "";
			tvInfo.setText(c.getString(12) + "\n" + info);
			// 顯示交易資料
			String currency;
			// A currency of 1 means the price is in SC; any other value is treated as GC.
			if (c.getInt(13) == 1) {
				currency = getString(R.string.comm_sc);
			} else {
				currency = getString(R.string.comm_gc);
			}
			String tradeInfo = getString(R.string.message_buy_price);
			if (c.getInt(13) == 1) { // 定價方式是 SC
				tradeInfo += c.getString(14)
						+ currency
						+ ",你有"
						+ String.valueOf(MemberInfo.getLong("sc"))
						+ currency
						+ ".";
				// Example: price 500 and SC 300 gives 300 < 500, so the not-enough note is added
				// and Buy is hidden; with SC 500 Buy is shown.
				if (MemberInfo.getLong("sc") < c.getInt(14)) {
					tradeInfo += "("
							+ getString(R.string.message_sc_not_enough) + ")";
					btBuy.setVisibility(View.GONE);
				} else {
					btBuy.setVisibility(View.VISIBLE);
				}
			} else {
				tradeInfo += c.getString(14)
						+ currency
						+ ",你有"
						+ String.valueOf(MemberInfo.getLong("gc"))
						+ currency
						+ ".";
				if (MemberInfo.getLong("gc") < c.getInt(14)) {
					tradeInfo += "("
							+ getString(R.string.message_gc_not_enough) + ")";
					btBuy.setVisibility(View.GONE);
				} else {
					btBuy.setVisibility(View.VISIBLE);
				}
			}
			tvTradeInfo.setText(tradeInfo);
			// 顯示ICO
			String ICOCode = c.getString(11);
			// The background image changes only when the code is non-empty and resolves to a
			// positive resource id; otherwise the previous image stays.
			if (ICOCode.length() > 0) {
				int icoId = ICOHelper.getMagicCubeId(context, ICOCode);
				if (icoId > 0) {
					Resources res = context.getResources();
					Drawable drawable = res.getDrawable(icoId);
					flMCFace.setBackground(drawable);
				}
			}
		}
	}

	/**
	 * 背包選單選擇初始化
	 */
	private void selectGroupInit() {
		// Only the first successful call queries the DB; later calls just show the cached chooser.
		if (selectGroup == null) {
			// Counts the member's groups whose count does not exceed maxMCCount for the member's
			// grade; the same filter is used for the list below.
			int c = dbh.getInt("select count(*) from memberMCGroup where memberId="
					+ MemberInfo.memberId()
					+ " and  count<="
					+ GameHelper.maxMCCount(MemberInfo.grade()));
			// With no such group the toast shows, the chooser stays hidden and selectGroup stays
			// null, so the next press queries again.
			if (c > 0) {
				lySelectGroup.setVisibility(View.VISIBLE);
				selectGroup = dbh
						.getArray("select dbid,name from memberMCGroup where memberId="
								+ MemberInfo.memberId()
								+ " and  count<="
								+ GameHelper.maxMCCount(MemberInfo
										.grade()), "");
				// 背包群組
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
						R.layout.spinner, selectGroup[1]);
				adapter.setDropDownViewResource(R.layout.spinner_list);
				spGroup.setAdapter(adapter);
			} else {
				toast = Toast
						.makeText(
								context,
								getString(R.string.message_mc_group_error_nogroup),
								Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		} else {
			lySelectGroup.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 用來設定商店列表顯示的資訊
	 * 
	 * @return 設定資訊
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// 打開或者創建DB
		if (dbh == null)
			dbh = new DBHelper(this.context);
		// Only items with a positive price and a non-negative series are listed, sorted by type,
		// then by series.
		c = dbh.getCursor("select dbId,name,icoCode,currency,price,type,scope,action,ce,description,maxUseCount,series,life,energy,attack,defense,agility,hitRatio from MagicCube where price>0 and series>=0 order by type,series");

		while (!c.isAfterLast()) {
			Map<String, Object> map = new HashMap<String, Object>();
			// tvMCId and tvId both hold the dbId; the click listener reads tvMCId.
			map.put("tvMCId", c.getString(0));
			map.put("tvId", c.getString(0));
			map.put("tvSeries", MagicCubeHelper.getSeriesName(c.getInt(11)));
			// The type column is used directly as the index into typeName.
			map.put("tvType", " [" + MagicCubeHelper.typeName[c.getInt(5)] + "]");
			// 資料庫的ICO檔名必須換算成R.value
			int icoId = ICOHelper.getMagicCubeId(this.context,
					c.getString(2));
			// ivICO is added only when the icon code resolves to a resource.
			if (icoId > 0)
				map.put("ivICO", icoId);
			// 名稱
			map.put("tvName", c.getString(1));
			// 說明
			map.put("tvDesc", c.getString(9));
			// 等級
			map.put("tvGrade", "");
			// ICOCode
			map.put("tvICOCode", c.getString(2));
			// 可使用次數
			map.put("tvMaxUseCount", c.getString(10));
			String info = "";
			String data = "";
			// 六項數值 (life 到 hitRatio) 的顯示資料
			for (int i = 0; i < 6; i++) {
				data += MagicCubeHelper.getActionData(c.getInt(7), i,
						c.getInt(i + 12))
						+ " ";
			}
			map.put("tvData", data);
			// Column 8 (ce) is shown as the energy cost, then the price label and column 4
			// (price).
			info = "耗能量:" + c.getString(8) + ";";
			info += "價格:";
			// Currency 1 selects the SC label; anything else selects the GC label.
			if (Integer.parseInt(c.getString(3)) == 1) {
				info += getString(R.string.message_myinfomation_sc);
			} else {
				info += getString(R.string.message_myinfomation_gc);
			}
			info += c.getString(4);
			map.put("tvInfo", info);
			list.add(map);
			c.moveToNext();
		}
		return list;
	}

	/**
	 * onActivityResult 其他頁面返回到這裡
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The balance is refreshed only for RESULT_OK with an extras int "status" of 1.
		switch (resultCode) {
		case Activity.RESULT_OK:
			// 狀態為 1 時更新我的 SC
			if (data.getExtras().getInt("status") == 1)
				myData();
			break;
		default:
			break;
		}

	}

	/**
	 * 購買後，交易完成要做的事，會在 Handler 中執行
	 */
	private void buyFinish() {
		// memberId, grade, status
		String values = MemberInfo.memberId() + ",";
		// Each part is appended with a trailing comma in the same order as the column list of the
		// insert below; grade 0 and status 1 are fixed.
		values += "0,"; // MC grade 為 0
		values += "1,"; // MC status 為 1
		// currency,price
		values += sqlValue(dr.getColumn("currency"))+",";
		values += sqlValue(dr.getColumn("price"))+",";
		// dbId,mcId,gId,series,type,scope,action,ce,maxUseCount,life,energy,attack,defense,agility,defense,hitratio,addDate,updateDate
		values += sqlValue(dr.getColumn("dbId"))+",";
		values += sqlValue(dr.getColumn("mcId"))+",";
		values += sqlValue(dr.getColumn("gId"))+",";
		
		values += sqlValue(dr.getColumn("series"))+",";
		values += sqlValue(dr.getColumn("type"))+",";
		values += sqlValue(dr.getColumn("scope"))+",";
		values += sqlValue(dr.getColumn("action"))+",";
		values += sqlValue(dr.getColumn("ce"))+",";
		values += sqlValue(dr.getColumn("maxUseCount"))+",";
		values += sqlValue(dr.getColumn("life"))+",";
		values += sqlValue(dr.getColumn("energy"))+",";
		values += sqlValue(dr.getColumn("attack"))+",";
		values += sqlValue(dr.getColumn("defense"))+",";
		values += sqlValue(dr.getColumn("agility"))+",";
		values += sqlValue(dr.getColumn("defense"))+",";
		
		values += sqlValue(dr.getColumn("hitRatio"))+",";
		values += sqlText(dr.getColumn("addDate"))+",";
		values += sqlText(dr.getColumn("updateDate"));

		dbh.execSQL("insert into memberMC (memberId,grade,status,currency,price,dbId,mcId,gId,series,type,scope,action,ce,maxUseCount,life,energy,attack,defense,agility,defense,hitratio,addDate,updateDate)values("+values+")");
		
		// The balance is set to the server's "amount" instead of being reduced locally. Currencies
		// other than "1" or "2" leave both balances unchanged.
		switch(dr.getColumn("currency")){
		case "1": // sc
			MemberInfo.setLong("sc", Long.parseLong(dr.getColumn("amount")));
			break;
		case "2": // gc
			MemberInfo.setLong("gc", Long.parseLong(dr.getColumn("amount")));
			break;
		}
		
		// 群組物件數量加1
		dbh.execSQL("update memberMCGroup set count=count+1 where dbId="+sqlValue(dr.getColumn("gId")));
		
		// Closes the panels and enables the list again, returning to the plain shop list.
		lySelectGroup.setVisibility(View.GONE);
		lvGoods.setEnabled(true);
		lyMC.setVisibility(View.GONE);
	}

	/**
	 * 將數值原樣寫入 SQL，其他內容以字串常值寫入
	 */
	private static String sqlValue(String v) {
		// Returns the text null for a Java null. Values like "-12" or "3.5" are returned as they
		// are; anything else, such as "1e5" or "abc", goes through sqlEscapeString, which wraps it
		// in single quotes and doubles any quote inside.
		if (v == null)
			return "null";
		if (v.matches("-?\\d+(\\.\\d+)?"))
			return v;
		return DatabaseUtils.sqlEscapeString(v);
	}

	/**
	 * 以字串常值寫入 SQL
	 */
	private static String sqlText(String v) {
		// String.valueOf turns null into the text "null", so the result is always a quoted
		// literal, for example 'null'.
		return DatabaseUtils.sqlEscapeString(String.valueOf(v));
	}

	/**
	 * 合成後，交易完成要做的事 1. 背包資料的更新 2. 子體物件的刪除 3. 合成物件的新增
	 */
	private void makeFinish() {
		// Each dt row pairs a key in its dbId column with a num. Reserved keys fill the new cube's
		// fields or charge currency; any other key is a memberGoods dbId whose material is used
		// up.
		int c = dt.getRowCount();
		StringBuilder sql = new StringBuilder();
		String life = "0", energy = "0", attack = "0", defense = "0", agility = "0", hitratio = "0", ce = "0"; // 物件數值
		String series = "0", type = "0", scope = "0", act = "0"; // 物件參數
		String gId = "0"; // 放置背包
		String currency = "0"; // 交易幣值
		String price = "0"; // 交易金額
		String dbId = "0";
		String addDate = "", updateDate = "";
		String goodsSql; // 執行動作

		// 掃瞄需要的材料, 先作 DB 的扣除
		for (int i = 0; i < c; i++) {
			String thisdbID = dt.getCol(i, "dbId");
			String thisNum = dt.getCol(i, "num");
			// An empty num becomes -1, which in the default branch deletes the goods row.
			if (thisNum.length() == 0) {
				thisNum = "-1";
			}
			switch (thisdbID) {
			case "life": {
				life = thisNum;
				break;
			}
			case "energy": {
				energy = thisNum;
				break;
			}
			case "attack": {
				attack = thisNum;
				break;
			}
			case "defense": {
				defense = thisNum;
				break;
			}
			case "agility": {
				agility = thisNum;
				break;
			}
			case "hitRatio": {
				hitratio = thisNum;
				break;
			}
			case "ce": {
				ce = thisNum;
				break;
			}
			case "series": {
				series = thisNum;
				break;
			}
			case "type": {
				type = thisNum;
				break;
			}
			case "scope": {
				scope = thisNum;
				break;
			}
			case "action": {
				act = thisNum;
				break;
			}
			case "sc": {
				// The num is charged by adding its negative: "200" gives addSC(-200). parseInt
				// throws on text that is not an integer.
				MemberInfo.addSC(Integer.parseInt(thisNum) * -1);
				break;
			}
			case "gc": {
				MemberInfo.addGC(Integer.parseInt(thisNum) * -1);
				break;
			}
			case "currency": {
				currency = thisNum;
				break;
			}
			case "dbId": {
				dbId = thisNum;
				break;
			}
			case "gId": {
				gId = thisNum;
				break;
			}
			case "price": {
				price = thisNum;
				break;
			}
			case "addDate": {
				addDate = thisNum;
				break;
			}
			case "updateDate": {
				updateDate = thisNum;
				break;
			}
			default: {
				// -1 deletes the material row; any other num is subtracted from the stock and
				// updateDate is set to now.
				if (Integer.parseInt(thisNum) == -1) { // delete from memberGoods
					goodsSql = "delete from memberGoods where dbId=" + sqlValue(thisdbID);
				} else {
					// update memberGoods
					String sdate = StringHelper.nowDateTime();
					// thisNum is put into the SQL without quoting, unlike the dbId.
					goodsSql = "update memberGoods set num=num-" + thisNum
							+ " ,updateDate='" + sdate + "' where dbId="
							+ sqlValue(thisdbID);
				}
				dbh.execSQL(goodsSql);
			}
			}
		}
		// memberId,grade,status

		sql.append("insert into memberMC (memberId,grade,status,currency,price,dbId,mcId,gId,series,type,scope,action,ce,maxUseCount,life,energy,attack,defense,agility,defense,hitratio,addDate,updateDate)values(");
		sql.append(MemberInfo.memberId() + ",");
		// MC等級為0
		sql.append("0,1,");

		// currency,price
		sql.append(sqlValue(currency) + ",");
		sql.append(sqlValue(price) + ",");

		// dbId,mcId,gId,series,type,scope,action,ce,maxUseCount,life,energy,attack,defense,agility,defense,hitratio,addDate,updateDate
		sql.append(sqlValue(dbId) + ",");
		// mcId is the shop cube that was selected, not a value from the response.
		sql.append(sqlValue(mcId) + ",");
		sql.append(sqlValue(gId) + ",");

		sql.append(sqlValue(series) + ",");
		sql.append(sqlValue(type) + ",");
		sql.append(sqlValue(scope) + ",");
		sql.append(sqlValue(act) + ",");
		sql.append(sqlValue(ce) + ",");
		// A crafted cube starts with a use count of 1 instead of the shop's maxUseCount.
		sql.append("1,"); // maxUseCount 起始時可使用次數為 1
		sql.append(sqlValue(life) + ",");
		sql.append(sqlValue(energy) + ",");
		sql.append(sqlValue(attack) + ",");
		sql.append(sqlValue(defense) + ",");
		sql.append(sqlValue(agility) + ",");
		sql.append(sqlValue(defense) + ",");
		sql.append(sqlValue(hitratio) + ",");
		sql.append(sqlText(addDate) + ",");
		sql.append(sqlText(updateDate));
		sql.append(")");

		dbh.execSQL(sql.toString());

		// 群組物件數量加1
		dbh.execSQL("update memberMCGroup set count=count+1 where dbId="+sqlValue(gId));

		lySelectGroup.setVisibility(View.GONE);
		lvGoods.setEnabled(true);
		lyMCMake.setVisibility(View.GONE);
	}

	/**
	 * 處理執行緒回應的 Handler
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// Created on the UI thread with the no-arg constructor, so messages from the worker thread
		// are handled on the main looper and may touch views.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			String action = b.getString("action");
			String code = "";
			// dr is checked first; because run() clears both and sets one, the non-null object is
			// the response to this action.
			if (dr != null) {
				code = dr.getStatus("code");
			} else if (dt != null) {
				code = dt.getStatus("code");
			}
			// 成功完成的交易內容
			switch (code) {
			case "1": {
				switch (action) {
				case "buy": {
					// 交易成功
					buyFinish();
					myData();
					toast = Toast
							.makeText(
									context,
									getString(R.string.message_mc_success_buy),
									Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					break;
				}
				case "make": {
					// 合成成功
					makeFinish();
					myData();
					toast = Toast
							.makeText(
									context,
									getString(R.string.message_mc_success_make),
									Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					break;
				}
				}

				break;
			}
			// 網路問題
			case "-1": {
				toast = Toast.makeText(context,
						getString(R.string.error_network_lost),
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}
			case "-241": {
				toast = Toast.makeText(context,
						getString(R.string.error_262),
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}
			case "-242": {
				toast = Toast.makeText(context,
						getString(R.string.error_263),
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}
			case "-265": {
				toast = Toast.makeText(context,
						getString(R.string.error_265),
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}
			case "-269": {
				toast = Toast.makeText(context,
						getString(R.string.error_269),
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}
			case "-270": {
				toast = Toast.makeText(context,
						getString(R.string.error_270),
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}
			default: {
				toast = Toast.makeText(context,
						getString(R.string.error_102),
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}
			}
			// 刪除進度條
			if (progressDialog != null)
				progressDialog.cancel();
		}
	};

	/**
	 * Thread 用的物件
	 */
	class dbThread implements Runnable {
		private String dbId, action, gId;

		public dbThread(String action, String dbId, String gId) {
			this.action = action;
			this.dbId = dbId;
			this.gId = gId;
		}

		@Override
		public void run() {
			// Clearing both prevents handler from reading a response left over from an earlier
			// request.
			dr = null;
			dt = null;
			switch (action) {
			case "buy": { // 購買
				// Sends the cube id and the chosen group id as "mcId=...&gId=...".
				dr = APIHelper.getDataRow("memberMC", "buy", "mcId=" + dbId
						+ "&gId=" + gId);
				break;
			}
			case "make": { // 合成 注意回應的是 dt
				dt = APIHelper.getDataTable("memberMC", "make", "mcId="
						+ dbId + "&gId=" + gId);
				break;
			}
			}
			// The message carries only the action name; the response itself reaches handler
			// through the dr and dt fields.
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putString("action", action);
			msg.setData(b);
			handler.sendMessage(msg);

		}

	}

	/**
	 * Button事件聆聽物件
	 */
	public class MidButtonTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Press animates the button down; release animates it back and dispatches by view id.
			int eventaction = event.getAction();
			if (eventaction == MotionEvent.ACTION_DOWN) {
				ButtonAnimation.midButtonOnTouchIn(v); // 呼叫按下按鈕事件
			}
			if (eventaction == MotionEvent.ACTION_UP) {
				ButtonAnimation.midButtonOnTouchOut(v); // 呼叫放開按鈕事件
				switch (v.getId()) {
				case R.id.btReturn: { // 結束
					finish();
					break;
				}
				case R.id.btMake: { // 合成
					mcMakeShow();
					break;
				}
				case R.id.btInfoReturn: { // 結束
					lvGoods.setEnabled(true);
					lySelectGroup.setVisibility(View.GONE);
					lyMC.setVisibility(View.GONE);
					break;
				}
				case R.id.btBuy: { // 購買
					action = "buy";
					selectGroupInit();
					break;
				}
				case R.id.ibMakeReturn: { // 合成結束
					lyMCMake.setVisibility(View.GONE);
					break;
				}
				case R.id.btMakeOK: { // 合成
					action = "make";
					selectGroupInit();
					break;
				}
				case R.id.ibSelectGroupReturn: { // 放置結束
					lySelectGroup.setVisibility(View.GONE);
					break;
				}
				// The confirm button is reachable only after selectGroupInit made the chooser
				// visible, which requires selectGroup to be filled.
				case R.id.btSelectGroupOK: { // 放置確認
					progressDialog = CustomProgressWaittingDialog
							.createDialog(context);
					progressDialog.show();
					switch (action) {
					case "buy": { // 購買
						// For an ArrayAdapter the selected item id equals its position, so it
						// indexes the matching dbid in selectGroup[0].
						rdb = new dbThread("buy", mcId,
								selectGroup[0][(int) spGroup
										.getSelectedItemId()]);
						new Thread(rdb).start();
						break;
					}
					case "make": { // 合成
						rdb = new dbThread("make", mcId,
								selectGroup[0][(int) spGroup
										.getSelectedItemId()]);
						new Thread(rdb).start();
						break;
					}
					}
					break;
				}
				}
			}
			// Returning true consumes every touch, so these buttons run only the dispatch above.
			return true;
		}

	}

	/**
	 * 列表事件聆聽物件
	 */
	public class OnItemClickListenerImp implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// SimpleAdapter items are the maps built in getData, whose tvMCId value came from
			// getString, so the cast to String values holds for that key.
			@SuppressWarnings("unchecked")
			Map<String, String> map = (Map<String, String>) adapter
					.getItem(position);
			mcId = map.get("tvMCId"); // 指定商品 dbId
			// 顯示商品內容
			mcDataShow();
		}
	}
}
