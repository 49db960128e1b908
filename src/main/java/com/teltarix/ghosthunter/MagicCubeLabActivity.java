/*
 * Lets the player pick two owned magic cubes from the local database and merge them through a
 * server call, then mirrors the result locally. Touches on the two cube slots open a selection
 * panel: getData queries memberMC, and a row click stores that cube in the slot arrays indexed by
 * mcSlot and shows the merge price. The make button runs compound(), which checks the pair and the
 * balance, then starts dbThread; its result goes through the shared field dr to handler on the
 * main thread. handler updates the balance and the memberMC and memberMCGroup tables and resets
 * the slots. While isCompound is set, every touch is refused.
 */
package com.teltarix.ghosthunter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import teltarix.game.comm.GameHelper;
import teltarix.game.comm.ICOHelper;
import teltarix.game.magiccube.MagicCubeHelper;
import teltarix.game.member.MemberInfo;
import teltarix.tss.database.DBHelper;
import teltarix.viewHelper.ButtonAnimation;
import teltarix.viewHelper.ImageViewAnimation;

public class MagicCubeLabActivity extends Activity {

	private Context context;	
	private DBHelper dbh;

	private Toast toast;
	private CustomProgressWaittingDialog progressDialog;
	private ImageViewAnimation imageViewAnimation = new ImageViewAnimation();
	
	private Spinner spinner1;
	private String[][] group;
	
	private ListView lvMC;
	private SimpleAdapter adapter;
	/**
	 * Holds the worker for the running merge request; a new one is made per request.
	 */
	private dbThread rdb;
	/**
	 * Server result written by dbThread and read by handler after the message arrives, so the
	 * message itself needs no payload.
	 */
	private XDataRow dr;
	
	private ImageButton ibMC1,ibMC2,ibReturn;
	private TextView tvUN1,tvUN2,tvUN3,tvPrice;
	private ImageView ivAnim1,ivAnim2,ivAnim3,ivNewMC;
	private Button btMake,btReturn;
	private LinearLayout lySelectMC = null;
	private TextView tvSelectTitle;

	//MemberMC DbId
	private int mcDbId[] = new int[2];
	//MagicCube Id
	private int mcId[] = new int[2];
	//MemberMC Grade
	private int mcGrade[] = new int[2];
	//MemberMC UseMaxCount
	private int mcUseMaxCount[] = new int[2];
	//MagicCube ICOCode
	private String mcICO = "";
	
	//当前选中的魔方
	private int mcSlot;
	/**
	 * True from the moment compound() starts a request until handler has processed the reply;
	 * ButtonTouchListener shows a busy toast instead of acting while it is set.
	 */
	private boolean isCompound = false;
	/**
	 * Set after a successful merge so the next cube pick first clears the merged-cube preview and
	 * its count.
	 */
	private boolean isFinish = false;	
	/**
	 * Cursor from the most recent getData query.
	 */
	private Cursor c;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_magic_cube_lab);
		context = this;
		initView();
		
		// A dbId of 0 marks an empty slot; compound() and the price display in onItemClick both
		// test for it.
		mcDbId[0] =0;
		mcDbId[1] =0;
		mcId[0] = 0;
		mcId[1] = 0;
		mcGrade[0] = 0;
		mcGrade[1] = 0;
		mcSlot = 0;
	}
	
	private void initView() {
		ibMC1 = (ImageButton) findViewById(R.id.ibMC1);
		ibMC2 = (ImageButton) findViewById(R.id.ibMC2);
		tvUN1 = (TextView) findViewById(R.id.tvUN1);
		tvUN2 = (TextView) findViewById(R.id.tvUN2);
		tvUN3 = (TextView) findViewById(R.id.tvUN3);
		tvPrice = (TextView) findViewById(R.id.tvPrice);
		ivAnim1 = (ImageView) findViewById(R.id.ivAnim1);
		ivAnim2 = (ImageView) findViewById(R.id.ivAnim2);
		ivAnim3 = (ImageView) findViewById(R.id.ivAnim3);
		ivNewMC = (ImageView) findViewById(R.id.ivNewMC);
		btMake = (Button) findViewById(R.id.btMake);
		btReturn = (Button) findViewById(R.id.btReturn);
		
		ibMC1.setOnTouchListener(new ButtonTouchListener());
		ibMC2.setOnTouchListener(new ButtonTouchListener());
		btMake.setOnTouchListener(new ButtonTouchListener());
		btReturn.setOnTouchListener(new ButtonTouchListener());
	}
	
	/**
	 * Opens the cube picker for the slot in mcSlot. The picker views, listeners and group spinner
	 * are looked up only on the first call (while lySelectMC is null), so later calls just show
	 * the panel, set the slot title and reload the list.
	 */
	private void showSelectMC(){
		if (lySelectMC == null) {
			lySelectMC = (LinearLayout) findViewById(R.id.lySelectMC);
			ibReturn = (ImageButton) findViewById(R.id.ibReturn);
			spinner1 = (Spinner) findViewById(R.id.spinner1);
			spinner1.setOnItemSelectedListener(new SpinnerListener());
			lvMC = (ListView) findViewById(R.id.lvMC);
			tvSelectTitle = (TextView)findViewById(R.id.tvSelectTitle);
			ibReturn.setOnTouchListener(new ButtonTouchListener());
			if (dbh == null) {
				dbh = new DBHelper(context);
			}
			// The result is used column-wise: group[1] holds the group names shown in the spinner,
			// and group[0] holds the matching dbids that getData picks by spinner position.
			group = dbh.getArray("select dbid,name from memberMCGroup where memberId="
					+ MemberInfo.memberId(), "");
			if (group != null){
				@SuppressWarnings("rawtypes")
				ArrayAdapter<String> adapter = new ArrayAdapter(this,
						R.layout.spinner, group[1]);
				adapter.setDropDownViewResource(R.layout.spinner_list);
				spinner1.setAdapter(adapter);
			}
		}
		lySelectMC.setVisibility(View.VISIBLE);
		if (mcSlot == 0 ){
			tvSelectTitle.setText(getString(R.string.mnessage_mc_lab_select_1));
		} else {
			tvSelectTitle.setText(getString(R.string.mnessage_mc_lab_select_2));
		}
		mcList();
	}
	
	/**
	 * Rebuilds the list adapter from getData. Each key maps to the view of the same name in the
	 * row layout; tvICOCode is left unbound but stays in the row map so onItemClick can read it.
	 */
	private void mcList() {
		adapter = new SimpleAdapter(this, getData(),
				R.layout.view_magic_cube_row, new String[] { "ivICO",
						"tvName", "tvType", "tvDesc", "tvInfo", "tvId",
						"tvMCId", "tvGrade", "tvMaxUseCount" }, new int[] {
						R.id.ivICO, R.id.tvName, R.id.tvType, R.id.tvDesc,
						R.id.tvInfo, R.id.tvId, R.id.tvMCId, R.id.tvGrade,
						R.id.tvMaxUseCount });
		lvMC.setAdapter(adapter);
		lvMC.setItemsCanFocus(false);
		lvMC.setOnItemClickListener(new OnItemClickListenerImp());
	}

	/**
	 * Builds one map per owned cube, ordered by mcId and then grade, applying the group filter and
	 * the slot rules before the query runs.
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		int icoId;
		String sql;

		if (dbh == null) {
			dbh = new DBHelper(context);
		}
		
		// ArrayAdapter item ids equal positions, so the selected spinner id indexes the group's
		// dbid column; with no groups, cubes of every group are listed.
		if (group != null && group.length > 0) {			
			sql = "select dbId,mcId,gId,grade,type,scope,action,ce,maxUseCount from memberMC where memberId="
					+ MemberInfo.memberId() + " and gid="
					+ group[0][(int) spinner1.getSelectedItemId()];
		} else{
			sql = "select dbId,mcId,gId,grade,type,scope,action,ce,maxUseCount from memberMC where memberId="
					+ MemberInfo.memberId();
		}
		// For the second slot, only partners for the first cube are listed: a different row with
		// the same cube id and grade. Example: slot 0 holds dbId 7, mcId 3, grade 2, which appends
		// " and dbId<>7 and mcId=3 and grade=2". For the first slot, only the cube already in the
		// second slot is excluded.
		if (mcSlot == 1){
			if (mcDbId[0] > 0){
				sql += " and dbId<>" + mcDbId[0] + " and mcId=" + mcId[0] + " and grade=" + mcGrade[0];
			}
		} else {
			if (mcDbId[1] > 0){
				sql += " and dbId<>" + mcDbId[1];
			}
		}
		sql = sql + " order by mcId,grade";
		Log.d("======" + mcSlot + "==" + mcDbId[0] + "===", sql);
		c = dbh.getCursor(sql);
		int count = c.getCount();
		if (count > 0) {			
			while (!c.isAfterLast()) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("tvId", c.getString(0));
				map.put("tvMCId", c.getString(1));
				// Looks up icon code, name and description for the row's cube id; indexes 0, 1 and
				// 2 are used in that order below.
				String[] magicCube = dbh
						.getColumnArray("select icoCode,name,description from MagicCube where dbid="
								+ c.getString(1));
				icoId = ICOHelper.getMagicCubeId(context, magicCube[0]);
				// When the icon code resolves to no drawable, the row is shown without an icon.
				if (icoId > 0) {
					map.put("ivICO", icoId);
				}
				map.put("tvName", magicCube[1]);
				map.put("tvDesc", magicCube[2]);
				// The type column is used directly as an index into typeName.
				map.put("tvType", " [" + MagicCubeHelper.typeName[c.getInt(4)] + "]");
				map.put("tvGrade", c.getString(3));
				map.put("tvICOCode", magicCube[0]);
				map.put("tvMaxUseCount", c.getString(8));

				// Info line shows energy cost (ce), reuse count (maxUseCount) and the scope name.
				String info = "耗能量:" + c.getString(7);
				info += ",复用:" + c.getString(8);
				info += ",作用于" + MagicCubeHelper.getScopeName(c.getInt(5));
				map.put("tvInfo", info);
				list.add(map);
				c.moveToNext();
			}
		}
		return list;
	}
	
	/**
	 * Checks run in order: both slots filled, same cube id and grade, then enough currency. Each
	 * failure shows a toast and returns before any state changes.
	 */
	private void compound(){
		if (mcDbId[0]==0 || mcDbId[1]==0){
			toast = Toast.makeText(context,getString(R.string.error_273), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		if (mcId[0] != mcId[1] || mcGrade[0] != mcGrade[1]){
			toast = Toast.makeText(context,getString(R.string.error_271), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		// currency 1 is checked against getSC, any other value against getGC; the price is derived
		// from grade, both use counts and the base price.
		int[] mcPrice = dbh.getColumnIntArray("select currency,price from magicCube where dbid="+mcId[0]);
		int cAmount = GameHelper.getMCCompoundPrice(mcGrade[0], mcUseMaxCount[0], mcUseMaxCount[1], mcPrice[1]);
		if (mcPrice[0] == 1){
			if (MemberInfo.getSC() < cAmount){
				toast = Toast.makeText(context,getString(R.string.error_241), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
		} else {
			if (MemberInfo.getGC() < cAmount){
				toast = Toast.makeText(context,getString(R.string.error_242), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
		}
		
		// Set before the thread starts so no touch can change the slots or start a second merge
		// while the request runs.
		isCompound = true;
		progressDialog = CustomProgressWaittingDialog.createDialog(context);
		progressDialog.show();
		imageViewAnimation.play(ivAnim1, R.anim.war_mc_lightning_1);
		imageViewAnimation.play(ivAnim2, R.anim.war_mc_lightning_1);
		imageViewAnimation.play(ivAnim3, R.anim.war_mc_lightning_2);
		rdb = new dbThread();
		new Thread(rdb).start();
	}

	/**
	 * Runs the merge API call off the main thread, stores the row in dr, then posts an empty
	 * message so handler continues on the main thread.
	 */
	class dbThread implements Runnable {
		@Override
		public void run() {
			dr = APIHelper.getDataRow("memberMC", "compound",
					"dbId=" + mcDbId[0] + "&mcId=" + mcId[0] + "&dbId2="
							+ mcDbId[1] + "&mcId2=" + mcId[1] );
			Message msg = new Message();
			Bundle data = new Bundle();

			msg.setData(data);
			handler.sendMessage(msg);
		}
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Status "1" means success; other known codes map to specific error toasts, and
			// anything else shows a generic error.
			String code = dr.getStatus("code");
			switch(code){
			case "1":
				// The server returns the currency used and the new balance, which replaces the
				// local balance.
				switch(dr.getColumn("currency")){
				case"1":
					MemberInfo.setSC(Integer.parseInt(dr.getColumn("amount")));
					break;
				case"2":
					MemberInfo.setGC(Integer.parseInt(dr.getColumn("amount")));
					break;
				}					
				//修改主魔方数据
				dbh.execSQL("update memberMC set maxUseCount="+(mcUseMaxCount[0]+mcUseMaxCount[1])+" , updateDate='"+dr.getColumn("updateDate")+"' where dbId="+mcDbId[0]);
				//删除副魔方数据，其魔方组少一个
				dbh.execSQL("update memberMCGroup set count=count-1 where dbId=(select gId from memberMC where dbId=?)", new Object[] { mcDbId[1] });
				// Must follow the group-count update, whose subquery reads this row's gId to find
				// the group.
				dbh.execSQL("delete from memberMC  where dbId="+mcDbId[1]);
				//更新UI
				tvUN1.setText(getString(R.string.comm_zero));
				tvUN2.setText(getString(R.string.comm_zero));
				// The main cube keeps both use counts added together, e.g. 3 and 2 give 5.
				tvUN3.setText(mcUseMaxCount[0]+mcUseMaxCount[1]+"");
				tvPrice.setText(getString(R.string.comm_none));
				Resources res = context.getResources();
				Drawable drawable = res.getDrawable(R.drawable.war_magic_cube_key);
				ibMC1.setBackground(drawable);
				ibMC2.setBackground(drawable);
				// Both cubes share one cube id, so the icon of the last picked cube also shows the
				// merged cube.
				int icoId = ICOHelper.getMagicCubeId(context, mcICO);
				if (icoId > 0) {
					drawable = res.getDrawable(icoId);
					ivNewMC.setBackground(drawable);
				}
				
				// Clearing the dbIds forces a fresh pick of both cubes before the next merge.
				mcDbId[0] =0;
				mcDbId[1] =0;
				mcId[0] = 0;
				mcId[1] = 0;
				toast = Toast.makeText(context,getString(R.string.message_mc_upgrade_success), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				
				isFinish = true;
				isCompound = false;			
				break;
			case"-1":
				toast = Toast.makeText(context,getString(R.string.error_network_lost), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			case"-241":
				toast = Toast.makeText(context,getString(R.string.error_241), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			case"-242":
				toast = Toast.makeText(context,getString(R.string.error_242), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			case"-267":
				toast = Toast.makeText(context,getString(R.string.error_267), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;			
			case"-271":
				toast = Toast.makeText(context,getString(R.string.error_271), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			// Even on this error the server sends a balance, which is applied before the toast.
			case"-272":
				switch(dr.getColumn("currency")){
				case"1":
					MemberInfo.setSC(Integer.parseInt(dr.getColumn("amount")));
					break;
				case"2":
					MemberInfo.setGC(Integer.parseInt(dr.getColumn("amount")));
					break;
				}
				toast = Toast.makeText(context,getString(R.string.error_272), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;			
			default:
				toast = Toast.makeText(context,getString(R.string.error_102), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}
			// Runs for every status code, so the buttons unlock and the animations and dialog end
			// after a failure as well.
			isCompound = false;
			imageViewAnimation.stop(ivAnim1);
			imageViewAnimation.stop(ivAnim2);
			imageViewAnimation.stop(ivAnim3);
			if (progressDialog != null) {
				progressDialog.cancel();
			}
		}
	};

	
	
	//单击按钮事件
	public class ButtonTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean retValue = false;
			int eventaction = event.getAction();
			if (isCompound){
				toast = Toast.makeText(context,getString(R.string.message_mc_error_compounding), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();				
			} else {
				switch (eventaction) {
				case MotionEvent.ACTION_DOWN:
					ButtonAnimation.longButtonOnTouchIn(v);
					break;
				case MotionEvent.ACTION_UP:
					ButtonAnimation.longButtonOnTouchOut(v);
					switch (v.getId()) {
					case R.id.btReturn:
						finish();	
						break;		
					case R.id.ibReturn:
						lySelectMC.setVisibility(View.GONE);
						break;	
					case R.id.ibMC1:
						mcSlot = 0;
						showSelectMC();
						break;
					case R.id.ibMC2:						
						mcSlot = 1;
						showSelectMC();						
						break;
					case R.id.btMake:						
						compound();
						break;
					default:
						break;
					}
					break;
				case MotionEvent.ACTION_OUTSIDE:
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				default:
					break;
				}
				retValue = true;
			}
			return retValue;
		}
	}
	
	public class SpinnerListener implements AdapterView.OnItemSelectedListener {
		/**
		 * Reloads the list for the chosen group; it also fires for the first selection after the
		 * adapter is set.
		 */
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			mcList();
		}
		public void onNothingSelected(AdapterView<?> parent) {
					
		}
	}
	
	public class OnItemClickListenerImp implements AdapterView.OnItemClickListener {	
		@SuppressLint("NewApi")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Values are read as strings; only the string entries built by getData are accessed
			// here.
			Map<String,String> map = (Map<String,String>)adapter.getItem(position);			
			Resources res = context.getResources();
			
			// mcSlot is used directly as the slot index: 0 is the main cube and 1 is the second
			// cube. Each slot keeps its row dbId, cube id, grade and use count in the same
			// position of the four arrays.
			mcDbId[mcSlot] = Integer.parseInt(map.get("tvId"));
			mcId[mcSlot] = Integer.parseInt(map.get("tvMCId"));
			mcGrade[mcSlot] = Integer.parseInt(map.get("tvGrade"));
			mcUseMaxCount[mcSlot] = Integer.parseInt(map.get("tvMaxUseCount"));
			mcICO = map.get("tvICOCode");
			int icoId = ICOHelper.getMagicCubeId(context, mcICO);
			
			//一次合成后再次单击选魔方，去掉上条记录
			if (isFinish) {
				Drawable drawable = res.getDrawable(R.drawable.null_5x5);
				ivNewMC.setBackground(drawable);
				tvUN3.setText(getString(R.string.comm_zero));
				isFinish = false;
			}
			
			// Choosing a new main cube drops the second cube when its id or grade no longer match,
			// since compound() would reject that pair.
			if (mcSlot == 0) {
				//如果副魔方与新魔方的id,等级不一样，清空副魔方
				if (mcDbId[1] > 0){
					if (mcGrade[0] != mcGrade[1] || mcId[0] != mcId[1] ){					
						mcDbId[1] = 0;
						mcId[1] = 0;
						mcGrade[1] = 0;
						tvUN2.setText(getString(R.string.comm_zero));
						Drawable drawable = res.getDrawable(R.drawable.war_magic_cube_key);
						ibMC2.setBackground(drawable);
					}
				}											
				if (icoId > 0) {
					Drawable drawable = res.getDrawable(icoId);
					ibMC1.setBackground(drawable);
				}
				tvUN1.setText(map.get("tvMaxUseCount"));				
			} else {			
				if (icoId > 0) {
					Drawable drawable = res.getDrawable(icoId);
					ibMC2.setBackground(drawable);
				}
				tvUN2.setText(map.get("tvMaxUseCount"));
			}
			
			// The price is shown only when both slots are filled, using the same formula and
			// currency rule as compound().
			if (mcDbId[0] > 0 && mcDbId[1] > 0){
				int[] mcPrice = dbh.getColumnIntArray("select currency,price from magicCube where dbid="
						+ mcId[0]);
				int cAmount = GameHelper.getMCCompoundPrice(mcGrade[0],mcUseMaxCount[0], mcUseMaxCount[1], mcPrice[1]);			
				tvPrice.setText(getString(R.string.comm_need) + cAmount +getString(mcPrice[0] == 1 ? R.string.comm_sc : R.string.comm_gc));
			} else {
				tvPrice.setText(getString(R.string.comm_none));
			}
			// Closing the panel returns to the slot view after every pick.
			lySelectMC.setVisibility(View.GONE);
		}
	}

}
