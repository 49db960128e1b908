/*
 * Shows the member's magic cubes from the local memberMC table, filtered by the group picked in
 * spinner1, and lets the user inspect one, move it to another group, upgrade it, sell it, or add,
 * edit and delete groups. A button release in MidButtonTouchListener opens an overlay or starts a
 * dbThread on a new thread. The dbThread calls the remote API, stores the reply in the shared dr
 * or dt field and posts the action name to handler. On the UI thread, handler reads the reply's
 * status code, copies the server's change into the local tables, rebuilds the list and shows a
 * toast. The list click listener sets mmcId and mcId, and the move, upgrade and sell actions read
 * them later. onCreate must run viewInit, then groupInit, then dataInit, because dataInit reads
 * group and spinner1.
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
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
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

public class MyMagicCubeActivity extends Activity {
	
	//Variable
	private dbThread rdb;
	/**
	 * Created and shown just before each background request, and cancelled at the end of
	 * handleMessage whatever status came back.
	 */
	private CustomProgressWaittingDialog progressDialog;
	private Context context;
	private DBHelper dbh;
	/**
	 * Shared cursor, reassigned by both getData and mcDataShow; each call replaces the previous
	 * cursor.
	 */
	private Cursor c;
	/**
	 * Single-row API reply used by move, sales and the group actions; dbThread.run sets it to null
	 * before each request, so handler reads only the latest reply.
	 */
	private XDataRow dr;
	/**
	 * Table reply used only by upgrade; it is also cleared at the start of every dbThread.run.
	 */
	private XDataTable dt;
	private Toast toast;
	/**
	 * magicCube dbId of the cube last clicked in the list, used to look up its name, icon, price
	 * and upgrade goods.
	 */
	private String mcId;
	/**
	 * memberMC dbId of the cube last clicked in the list; every move, sell and upgrade acts on
	 * this row.
	 */
	private String mmcId;
	/**
	 * Result of getArray on "select dbid,name": row 0 holds group ids and row 1 holds names, both
	 * indexed by spinner1's selected item id; null when the member has no group.
	 */
	private String[][] group;
	/**
	 * Target groups for a move, laid out like group but without the current group and without
	 * groups whose count is over the grade limit; indexed by spinner2.
	 */
	private String[][] selectGroup;
	
	//UI
	private Button btReturn;										//返回
	private Button btSetting;										//分组设置
	private Button btAdd;											//添加分组
	private ListView lvMC;											//MC列表
	private Spinner spinner1;										//分组下拉选择
	private TextView tvMCCount;										//MC数量
	
	private Button btInfoReturn;									//返回
	private Button btMCMove;										//移动
	private Button btMCUpgrade;										//升级
	private Button btMCSales;										//出售
	private TextView tvTitle;										//名称
	private TextView tvInfo;										//描述
	private TextView tvStatus;										//状态显示
	private TextView tvEnergy;										//耗能量
	private TextView tvAttack;										//攻击力
	private TextView tvDefense;										//防御力
	private TextView tvAgility;										//敏捷度
	private TextView tvHitRatio;									//命中率
	private TextView tvGrade;										//能级显示
	private TextView tvUseCount;									//使用次数显示
	private TextView tvLife;										//生命值显示
	
	private LinearLayout lyMCUpgrade;								//马克升级页面
	private TextView tvMCUpgradeCriteria;							//马克升级配置信息
	private Button btMCUpgradeOK;									//马克升级确认按钮
	private ImageButton ibMCUpgradeReturn;							//马克升级页返回
	
	private LinearLayout lyMCSales;									//马克出售页面
	private TextView tvMCSalesPrice;								//马克出售价格
	private Button btMCSalesOK;										//马克出售确认按钮
	private Button btMCSalesCancel;									//马克出售取消按钮
	private ImageButton ibMCSalesReturn;							//马克出售页返回
	
	private LinearLayout lySelectGroup;								//分组选择
	private Button btSelectGroupOK;									//分组选择确认
	private ImageButton ibSelectGroupReturn;						//分组选择返回
	private Spinner spinner2;										//分组下拉选择
	
	/**
	 * Detail panel of one cube; closeMCInfoLayout hides only the four overlays, so the code that
	 * closes the detail view must also hide lyMC itself.
	 */
	private LinearLayout lyMC;										//MC界面排版
	private FrameLayout flMCFace;									//MC背面
	
	private TextView tvGroupTitle;									//分组设定界面标题
	private ImageButton ibReturn;									//返回
	private LinearLayout lyGroupEdit;								//分组设定
	private EditText etGroupName;									//分组设定界面名称输入框
	private RadioGroup rgWarStatus;									//分组设定界面分组类型按钮组
	private RadioButton rbNotWar;									//分组设定界面分组类型按钮
	private RadioButton rbIsWar;									//分组设定界面分组类型按钮
	private Button btGroupDelete;									//分组设定界面删除按钮
	private Button btGroupNameSave;									//分组设定界面保存按钮

	//Adapter
	private SimpleAdapter adapter;

	
	/**
	 * 消息处理
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler()
	{
		// Runs on the UI thread for each message posted by dbThread. The "action" extra chooses
		// what to apply locally, and only when the status code is "1"; other codes only show a
		// toast.
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String action = data.getString("action");
			String statusCode = "";
			// dr takes priority over dt; when both are null, statusCode stays "" and the default
			// branch shows an empty toast.
			if (dr!=null)
				statusCode = dr.getStatus("code");
			else if(dt!=null)
				statusCode = dt.getStatus("code");
			switch(statusCode){
				case "1":
					// Read before groupInit replaces the spinner adapter, so the previous
					// selection can be restored afterwards.
					int groupPosition = (int)spinner1.getSelectedItemId();
					switch(action){
					case "move":
						// Moves the row locally, then recounts the source and target groups and
						// writes both counts, so memberMCGroup.count matches the memberMC rows
						// that showMCMove checks against the limit.
						dbh.execSQL("update memberMC set gid="+selectGroup[0][(int)spinner2.getSelectedItemId()]+" where dbId="+mmcId);
						String ogCount = dbh.getStr("select count(*) from memberMC where gid="+group[0][(int)spinner1.getSelectedItemId()]);
						String gCount = dbh.getStr("select count(*) from memberMC where gid="+selectGroup[0][(int)spinner2.getSelectedItemId()]);
						dbh.execSQL("update memberMCGroup set count="+ogCount+" where dbId="+group[0][(int)spinner1.getSelectedItemId()]);
						dbh.execSQL("update memberMCGroup set count="+gCount+" where dbId="+selectGroup[0][(int)spinner2.getSelectedItemId()]);
						// Closes the overlays and the detail panel, then reloads the list so the
						// moved cube no longer appears in the current group.
						closeMCInfoLayout();
						lyMC.setVisibility(View.GONE);
						dataInit();
						toast = Toast.makeText(context, getString(R.string.message_mc_success_move), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						break;
					// The server returns the currency and the amount paid; the row is deleted
					// locally and the current group's count is recomputed before the balance is
					// credited.
					case "sales":
						String currency = dr.getColumn("currency");
						String amount = dr.getColumn("amount");
						String currencyName = "";
						dbh.execSQL("delete from memberMC where dbId="+mmcId);
						String groupCount = dbh.getStr("select count(*) from memberMC where gId="+group[0][(int)spinner1.getSelectedItemId()]);
						dbh.execSQL("update memberMCGroup set count="+groupCount+" where dbId="+group[0][(int)spinner1.getSelectedItemId()]);
						// Only "gc" and "sc" credit a balance; for any other currency the name
						// stays empty and the toast shows the bare amount.
						switch (currency){
							case "gc":
								currencyName = getString(R.string.comm_gc)+":";
								MemberInfo.addGC(Long.parseLong(amount));
								break;
							case "sc":
								currencyName = getString(R.string.comm_sc)+":";
								MemberInfo.addSC(Long.parseLong(amount));
								break;
						}
						dataInit();
						lyMC.setVisibility(View.GONE);
						closeMCInfoLayout();
						toast = Toast.makeText(context, getString(R.string.message_mc_sales_success)+currencyName+amount, Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						break;
					// The server reply supplies name, status and updateDate, and these overwrite
					// the local group row.
					case "groupsave":
						String status = dr.getColumn("status");
						String dbId = dr.getColumn("dbId");
						String name = dr.getColumn("name");
						// 转义单引号，避免分组名破坏SQL语句
						if (name != null) name = name.replace("'", "''");
						String updateDate = dr.getColumn("updateDate");
						if (updateDate != null) updateDate = updateDate.replace("'", "''");
						// When the group becomes the war group (new status "1") and its stored
						// status is 0, the member's other groups with status 1 are reset to 0
						// first.
						if (status.equals("1")) {
							int isWar = dbh.getInt("select status from memberMCGroup where dbId="+sqlNumber(dbId));
							if (isWar==0) {
								dbh.execSQL("update memberMCGroup set status=0,updateDate='"+updateDate+"' where memberId="+MemberInfo.memberId()+" and status=1");
							}
						}
						dbh.execSQL("update memberMCGroup set name='"+name+"' ,status="+sqlNumber(status)+",updateDate='"+updateDate+"' where dbId="+sqlNumber(dbId));
						lyGroupEdit.setVisibility(View.GONE);
						groupInit();
						// groupInit replaced the adapter, so the group that was edited is selected
						// again.
						spinner1.setSelection(groupPosition);
						toast = Toast.makeText(context, getString(R.string.message_mc_set_success), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						break;
					// Inserts the new group with the dbId assigned by the server, count 0 and
					// status 0; addDate and updateDate both take the server's updateDate.
					case "groupadd":
						String newDbId = dr.getColumn("dbId");
						String newName = dr.getColumn("name");
						// 转义单引号，避免分组名破坏SQL语句
						if (newName != null) newName = newName.replace("'", "''");
						String newUpdateDate = dr.getColumn("updateDate");
						if (newUpdateDate != null) newUpdateDate = newUpdateDate.replace("'", "''");
						dbh.execSQL("insert into memberMCGroup (dbId,name,memberId,count,status,addDate,updateDate) values ("+sqlNumber(newDbId)+",'"+newName+"' ,"+MemberInfo.memberId()+",0,0,'"+newUpdateDate+"','"+newUpdateDate+"')");
						groupInit();
						lyGroupEdit.setVisibility(View.GONE);
						toast = Toast.makeText(context, getString(R.string.message_mc_add_success), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						break;
					// After the delete the spinner holds one item fewer, so the selection moves
					// back by one (position 2 becomes 1) and position 0 stays at 0.
					case "groupdelete":
						String deletedDbId = dr.getColumn("dbId");
						dbh.execSQL("delete from memberMCGroup where dbId="+sqlNumber(deletedDbId));
						lyGroupEdit.setVisibility(View.GONE);
						groupInit();
						if (groupPosition <=0)
							groupPosition = 0;
						else
							groupPosition -= 1;
						spinner1.setSelection(groupPosition);
						toast = Toast.makeText(context, getString(R.string.message_mc_group_delete_success), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						break;
					// Each dt row has a dbId key and a num value. Stat keys set the new stat
					// values, "gc" and "sc" deduct currency, and any other key is a memberGoods
					// dbId to consume. A stat missing from dt is written as 0.
					case "upgrade":
						String life = "0";
						String energy = "0";
						String attack = "0";
						String defense = "0";
						String agility="0";
						String hitratio="0";
						String ce = "0";
						String grade = "0";
						int c = dt.getRowCount();
						for (int i=0;i<c;i++) {
							String thisdbID = dt.getCol(i, "dbId");
							String thisNum = dt.getCol(i, "num");
							// continue inside this switch moves on to the next row, so only rows
							// without a named key reach the goods update below.
							switch(thisdbID){
								case "life":
									life = thisNum;
									continue;
								case "energy":
									energy = thisNum;
									continue;
								case "attack":
									attack = thisNum;
									continue;
								case "defense":
									defense = thisNum;
									continue;
								case "agility":
									agility = thisNum;
									continue;
								case "hitratio":
									hitratio = thisNum;
									continue;
								case "ce":
									ce = thisNum;
									continue;
								case "grade":
									grade = thisNum;
									continue;
								case "gc":
									MemberInfo.addGC(Integer.parseInt(thisNum)*-1);
									continue;
								case "sc":
									MemberInfo.addSC(Integer.parseInt(thisNum)*-1);
									continue;
							}
							// A num of -1 removes the goods row; any other num is subtracted, e.g.
							// dbId "57" with num "3" runs num=num-3 on goods row 57.
							if (Integer.parseInt(thisNum)==-1) {
								dbh.execSQL("delete from memberGoods where dbId="+sqlNumber(thisdbID));
							} else {
								dbh.execSQL("update memberGoods set num=num-"+sqlNumber(thisNum)+" ,updateDate='"+StringHelper.nowDateTime()+"' where dbId="+sqlNumber(thisdbID));
							}
						}
						// Writes all eight values to the current cube, then refreshes both the
						// list and the open detail panel so the new grade shows at once.
						dbh.execSQL("update memberMC set grade="+sqlNumber(grade)+",life="+sqlNumber(life)+",energy="+sqlNumber(energy)+",attack="+sqlNumber(attack)+",defense="+sqlNumber(defense)+",agility="+sqlNumber(agility)+",hitratio="+sqlNumber(hitratio)+",ce="+sqlNumber(ce)+" where dbId="+mmcId);
						dataInit();
						mcDataShow();
						toast = Toast.makeText(context, getString(R.string.message_mc_upgrade_success), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						break;
					}
					break;
				// Even with this error code, the rows in dt are debited from currency and goods by
				// the same rules as an upgrade before the error is shown.
				case "-268":
					int c = dt.getRowCount();
					for (int i=0;i<c;i++) {
						String dbId = dt.getCol(i, "dbId");
						switch(dbId){
							case "gc":
								MemberInfo.addGC(Integer.parseInt(dt.getCol(i, "num"))*-1);
								continue;
							case "sc":
								MemberInfo.addSC(Integer.parseInt(dt.getCol(i, "num"))*-1);
								continue;
						}
						if (dt.getCol(i, "num").equals("-1")) {
							dbh.execSQL("delete from memberGoods where dbId="+sqlNumber(dt.getCol(i, "dbId")));
						} else {
							dbh.execSQL("update memberGoods set num=num-"+sqlNumber(dt.getCol(i, "num"))+" ,updateDate='"+StringHelper.nowDateTime()+"' where dbId="+sqlNumber(dt.getCol(i, "dbId")));
						}
					}
					toast = Toast.makeText(context, getString(R.string.error_268), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					break;
				// Each error code below only shows its matching string resource; no local data
				// changes.
				case "-263":
					toast = Toast.makeText(context, getString(R.string.error_263), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					break;
				case "-261":
					toast = Toast.makeText(context, getString(R.string.error_261), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					break;
				case "-262":
					toast = Toast.makeText(context, getString(R.string.error_262), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					break;
				case "-264":
					toast = Toast.makeText(context, getString(R.string.error_264), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					break;
				case "-265":
					toast = Toast.makeText(context, getString(R.string.error_265), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					break;
				case "-266":
					toast = Toast.makeText(context, getString(R.string.error_266), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					break;
				case "-267":
					toast = Toast.makeText(context, getString(R.string.error_267), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					break;
				// -1 shows the network-lost message.
				case "-1":
					toast = Toast.makeText(context, getString(R.string.error_network_lost), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					break;
				// An unmapped code is shown as the raw code text.
				default:
					toast = Toast.makeText(context, statusCode+"", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
			}
			// Placed after the switch so the waiting dialog closes for success, error and unknown
			// codes alike.
			if (progressDialog != null)
				progressDialog.cancel();
		}
	};
	
	/**
	 * The group list must exist before dataInit, because getData filters by group[0] at spinner1's
	 * selection.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_magic_cube);
		context = MyMagicCubeActivity.this;
		dbh = new DBHelper(context);
		viewInit();
		groupInit();
		dataInit();
	}

	/**
	 * Binds every view and attaches the shared touch listener to each button. All overlays and the
	 * detail panel start hidden. spinner2 has no listener: its selection is only read when a move
	 * is confirmed.
	 */
	private void viewInit() {
		btReturn = (Button)findViewById(R.id.btReturn); btReturn.setOnTouchListener(new MidButtonTouchListener());
		btSetting = (Button)findViewById(R.id.btSetting); btSetting.setOnTouchListener(new MidButtonTouchListener());
		btAdd = (Button)findViewById(R.id.btAdd); btAdd.setOnTouchListener(new MidButtonTouchListener());
		lvMC = (ListView)findViewById(R.id.lvMC);
		spinner1 = (Spinner)findViewById(R.id.spinner1); spinner1.setOnItemSelectedListener(new SpinnerListener());
		tvMCCount = (TextView)findViewById(R.id.tvMCCount);
		tvStatus = (TextView)findViewById(R.id.tvStatus);
		tvAttack = (TextView)findViewById(R.id.tvAttack);
		tvEnergy = (TextView)findViewById(R.id.tvEnergy);
		tvHitRatio = (TextView)findViewById(R.id.tvHitRatio);
		tvGrade = (TextView)findViewById(R.id.tvGrade);
		tvUseCount = (TextView)findViewById(R.id.tvUseCount);
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvInfo = (TextView)findViewById(R.id.tvInfo);
		
		btInfoReturn = (Button)findViewById(R.id.btInfoReturn); btInfoReturn.setOnTouchListener(new MidButtonTouchListener());
		btMCMove = (Button)findViewById(R.id.btMCMove); btMCMove.setOnTouchListener(new MidButtonTouchListener());
		btMCUpgrade = (Button)findViewById(R.id.btMCUpgrade); btMCUpgrade.setOnTouchListener(new MidButtonTouchListener());
		btMCSales = (Button)findViewById(R.id.btMCSales); btMCSales.setOnTouchListener(new MidButtonTouchListener());
		
		lyMCUpgrade = (LinearLayout)findViewById(R.id.lyMCUpgrade);
		lyMCUpgrade.setVisibility(View.GONE);
		tvMCUpgradeCriteria = (TextView)findViewById(R.id.tvMCUpgradeCriteria);
		btMCUpgradeOK = (Button)findViewById(R.id.btMCUpgradeOK); btMCUpgradeOK.setOnTouchListener(new MidButtonTouchListener());
		ibMCUpgradeReturn = (ImageButton)findViewById(R.id.ibMCUpgradeReturn); ibMCUpgradeReturn.setOnTouchListener(new MidButtonTouchListener());

		lyMCSales = (LinearLayout)findViewById(R.id.lyMCSales);
		lyMCSales.setVisibility(View.GONE);
		tvMCSalesPrice = (TextView)findViewById(R.id.tvMCSalesPrice);
		btMCSalesOK = (Button)findViewById(R.id.btMCSalesOK); btMCSalesOK.setOnTouchListener(new MidButtonTouchListener());
		btMCSalesCancel = (Button)findViewById(R.id.btMCSalesCancel); btMCSalesCancel.setOnTouchListener(new MidButtonTouchListener());
		ibMCSalesReturn = (ImageButton)findViewById(R.id.ibMCSalesReturn); ibMCSalesReturn.setOnTouchListener(new MidButtonTouchListener());
		
		lySelectGroup = (LinearLayout)findViewById(R.id.lySelectGroup);
		lySelectGroup.setVisibility(View.GONE);
		btSelectGroupOK = (Button)findViewById(R.id.btSelectGroupOK); btSelectGroupOK.setOnTouchListener(new MidButtonTouchListener());
		spinner2 = (Spinner)findViewById(R.id.spinner2);
		ibSelectGroupReturn = (ImageButton)findViewById(R.id.ibSelectGroupReturn); ibSelectGroupReturn.setOnTouchListener(new MidButtonTouchListener());
		
		lyMC = (LinearLayout)findViewById(R.id.lyMC);
		lyMC.setVisibility(View.GONE);
		flMCFace = (FrameLayout)findViewById(R.id.flMCFace);
		
		tvGroupTitle = (TextView)findViewById(R.id.tvGroupTitle);
		ibReturn = (ImageButton)findViewById(R.id.ibReturn); ibReturn.setOnTouchListener(new MidButtonTouchListener());
		lyGroupEdit = (LinearLayout)findViewById(R.id.lyGroupEdit);
		lyGroupEdit.setVisibility(View.GONE);
		etGroupName = (EditText)findViewById(R.id.etGroupName);
		rgWarStatus = (RadioGroup)findViewById(R.id.rgWarStatus);
		rbIsWar = (RadioButton)findViewById(R.id.rbIsWar);
		rbNotWar = (RadioButton)findViewById(R.id.rbNotWar);
		btGroupDelete = (Button)findViewById(R.id.btGroupDelete); btGroupDelete.setOnTouchListener(new MidButtonTouchListener());
		btGroupNameSave = (Button)findViewById(R.id.btGroupNameSave); btGroupNameSave.setOnTouchListener(new MidButtonTouchListener());
	}
	
	/**
	 * Opens the group picker only if the member has at least one other group whose count is within
	 * GameHelper.maxMCCount for their grade; otherwise a toast says no group is available. A null
	 * group uses id 0, so every group counts as "other".
	 */
	private void showMCMove(){
		String sql = "select count(*) from memberMCGroup where memberId="+MemberInfo.memberId()+" and dbid<>"+(group==null ? "0" : group[0][(int)spinner1.getSelectedItemId()])+" and count<="+GameHelper.maxMCCount(MemberInfo.grade());
		if (dbh.getInt(sql)>0) {
			closeMCInfoLayout();
			selectGroupInit();
			lySelectGroup.setVisibility(View.VISIBLE);
		} else {
			toast = Toast.makeText(context, getString(R.string.message_mc_group_error_nogroup), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/**
	 * Reloads the member's groups and rebuilds spinner1; with no groups the spinner gets an empty
	 * adapter, and group stays null for the null checks elsewhere.
	 */
	private void groupInit(){
		group = dbh.getArray("select dbid,name from memberMCGroup where memberId="+MemberInfo.memberId(), "");
		if (group!=null) {
			// When getArray returns null (no group), the spinner is emptied.
			ArrayAdapter adapter = new ArrayAdapter(this, R.layout.spinner, group[1]);
			adapter.setDropDownViewResource(R.layout.spinner_list);
			spinner1.setAdapter(adapter);
		} else {
			spinner1.setAdapter(new ArrayAdapter(this, R.layout.spinner, new String[0]));
		}
	}
	/**
	 * Uses the same filter as showMCMove, so the picker lists exactly the groups that check
	 * counted. If the query returns null, spinner2 keeps its previous adapter.
	 */
	private void selectGroupInit(){
		selectGroup = dbh.getArray("select dbid,name from memberMCGroup where memberId="+MemberInfo.memberId() +" and dbid<>"+group[0][(int)spinner1.getSelectedItemId()]+" and count<="+GameHelper.maxMCCount(MemberInfo.grade()),"");
		if (selectGroup!=null) {
			ArrayAdapter adapter = new ArrayAdapter(this, R.layout.spinner, selectGroup[1]);
			adapter.setDropDownViewResource(R.layout.spinner_list);
			spinner2.setAdapter(adapter);
		}
	}
	
	/**
	 * Rebuilds the list adapter from getData for the selected group; each row layout view is
	 * filled from the map key in the same position of the from/to arrays.
	 */
	private void dataInit() {
		adapter = new SimpleAdapter(
				this,
				getData(),
				R.layout.view_magic_cube_row,
				new String[] { "ivICO", "tvName", "tvSeries", "tvType", "tvDesc",
						"tvInfo", "tvId", "tvGrade" , "tvMaxUseCount" , "tvData"},
				new int[] { R.id.ivICO, R.id.tvName, R.id.tvSeries, R.id.tvType,
						R.id.tvDesc, R.id.tvInfo, R.id.tvId, R.id.tvGrade, R.id.tvMaxUseCount, R.id.tvData});

		lvMC.setAdapter(adapter);
		lvMC.setItemsCanFocus(false);
		lvMC.setOnItemClickListener(new OnItemClickListenerImp());

		// Group status 1 shows the war label; any other value shows the collection label.
		if (group!=null&&group.length>0){
			int status = dbh.getInt("select status from memberMCGroup where dbid="+group[0][(int)spinner1.getSelectedItemId()]);
			if (status==1)
				tvStatus.setText(getString(R.string.message_mcgroup_status)+getString(R.string.message_mcgroup_status_war));
			else
				tvStatus.setText(getString(R.string.message_mcgroup_status)+getString(R.string.message_mcgroup_status_collect));
		}
	}


	/**
	 * 显示马克
	 */
	@SuppressLint("NewApi")
	private void mcDataShow(){
		// mc holds name, icoCode and description in that order, so index 1 is the icon code.
		String[] mc = dbh.getColumnArray("select name,icoCode,description from magicCube where dbId="+mcId);
		String ICOCode = mc[1];
		this.lyMC.setVisibility(View.VISIBLE);
		// Column indexes below follow this select list: 2 attack, 5 hitratio, 6 maxUseCount, 7
		// scope, 9 ce, 10 grade.
		c = dbh.getCursor("select life,energy,attack,defense,agility,hitratio,maxUseCount,scope,action,ce,grade from memberMC where dbId="+mmcId);
		int useCount = 0;
		int grade = 0;

		// If the memberMC row is missing, the panel is still shown but keeps the values from the
		// previous cube.
		if (c.getCount()>0){
			c.moveToFirst();
			useCount = c.getInt(6);
			grade = c.getInt(10);
			// Column 9 (ce) fills the energy field and the "耗能量" part of the info line.
			this.tvEnergy.setText(c.getString(9));
			this.tvAttack.setText(c.getString(2));
			this.tvHitRatio.setText(c.getString(5));
			this.tvTitle.setText(mc[0]);
			this.tvGrade.setText(String.valueOf(grade));
			this.tvUseCount.setText(String.valueOf(useCount));

			String info = "耗能量:"+c.getString(9);
			info = info + ",复用:"+c.getString(6);
			info = info + ",作用于"+MagicCubeHelper.getScopeName(c.getInt(7));
			this.tvInfo.setText(mc[2]+"\n"+info);
			
			// The background changes only when the code is non-empty and ICOHelper resolves it to
			// a positive resource id; otherwise the old face stays.
			if (ICOCode.length()>0) {
				int icoId = ICOHelper.getMagicCubeId(context,ICOCode);
				if (icoId>0) {
					Resources res = context.getResources();
					Drawable drawable = res.getDrawable(icoId);
					this.flMCFace.setBackground(drawable); 
				}
			}
		}
		
	}

	/**
	 * 列表
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (dbh==null)
			dbh = new DBHelper(context);
		if (group!=null&&group.length>0){
			c = dbh
					.getCursor("select dbId,mcId,gId,grade,type,scope,action,ce,maxUseCount,series,life,energy,attack,defense,agility,hitRatio from memberMC where memberId="
							+ MemberInfo.memberId()+" and gid="+group[0][(int)spinner1.getSelectedItemId()]);
		} else {
			c = dbh
					.getCursor("select dbId,mcId,gId,grade,type,scope,action,ce,maxUseCount,series,life,energy,attack,defense,agility,hitRatio from memberMC where memberId="
							+ MemberInfo.memberId());
		}
		int count = c.getCount();
		Log.d("MyMagicCube","Count:"+count);
		
		// Shows the count for the current filter against the grade limit, e.g. "5/20" when five
		// cubes are listed and maxMCCount gives 20.
		this.tvMCCount.setText(getString(R.string.message_mc_count)+count+"/"+GameHelper.maxMCCount(MemberInfo.getInt("grade")));
		if (count > 0) {
			while (!c.isAfterLast()) {
				Map<String, Object> map = new HashMap<String, Object>();

				map.put("tvId", c.getString(0));
				map.put("tvMCId", c.getString(1));
				String[] mc = dbh.getColumnArray("select icoCode,name,description from MagicCube where dbid="+ c.getString(1));
				if (mc==null) {
					mc = new String[]{"","",""};
				}
				int icoId = ICOHelper.getMagicCubeId(context,mc[0]);
				// Without a positive icon id the ivICO key is left out, so that row's image view
				// is not bound.
				if (icoId>0)
					map.put("ivICO", icoId);
				map.put("tvName", mc[1]);
				map.put("tvDesc", mc[2]);
				map.put("tvGrade", c.getString(3));
				map.put("tvSeries", MagicCubeHelper.getSeriesName(c.getInt(9)));
				// The type column is used directly as an index into MagicCubeHelper.typeName.
				map.put("tvType", " [" + MagicCubeHelper.typeName[c.getInt(4)] + "]");
				map.put("tvMaxUseCount", c.getString(8));
				map.put("tvICOCode", mc[0]);
				
				String data = "";
				// Columns 10 to 15 are life, energy, attack, defense, agility and hitRatio; each
				// one is formatted by getActionData with the action code (column 6) and its index
				// i, e.g. i=0 reads life. The six results are joined by spaces.
				for (int i=0;i<6;i++) {
					data += MagicCubeHelper.getActionData(c.getInt(6), i, c.getInt(10+i))+" "; 
				}
				map.put("tvData", data);
				
				String info = "耗能量:"+c.getString(7);
				map.put("tvInfo", info);
				list.add(map);
				c.moveToNext();
			}
		}
		return list;
	}
	
	/**
	 * 当处理页面返回时，处理相应的数据列表变化
	 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
        // Only RESULT_OK with status 1 in the extras reloads the list; any other result is
        // ignored.
        switch (resultCode) {
	        case RESULT_OK:
	            Bundle bundle = data.getExtras(); // 得到新Activity 关闭后返回的数据
        		if (bundle.getInt("status")==1) {
        			dataInit();
        			updateList(bundle.getInt("listIndex"),bundle.getString("nowNum"));
        		}
	            break;
	
	        default:
	            break;
	    }
    }
    
    /**
     * 更新列表
     */
    public void updateList(int selectedItem,String nowNum){
    	HashMap<String, Object> map;
    	// The index is checked against the list's row count before the adapter item is fetched.
    	if (selectedItem<this.lvMC.getCount())
    		map = (HashMap<String, Object>) adapter.getItem(selectedItem);
    	// Tells the list view to redraw from the adapter's current maps.
    	adapter.notifyDataSetChanged();
    }
    
    /**
     * Hides the group edit, upgrade, sales and group select overlays; the list and the detail
     * panel keep their visibility.
     */
    private void closeMCInfoLayout(){
    	this.lyGroupEdit.setVisibility(View.GONE);
    	this.lyMCUpgrade.setVisibility(View.GONE);
    	this.lyMCSales.setVisibility(View.GONE);
    	this.lySelectGroup.setVisibility(View.GONE);
    }
    
	/**
	 * 将数值转换为SQL数字字面量
	 */
	private static String sqlNumber(String value) {
		// null becomes the SQL NULL literal. Any other value is parsed as a BigDecimal and written
		// back in plain form, e.g. " 007 " → "7" and "1e3" → "1000"; text that is not a number
		// throws NumberFormatException before any SQL runs.
		if (value == null)
			return "NULL";
		return new BigDecimal(value.trim()).toPlainString();
	}

	/**
	 * The back key takes the same path as the return button.
	 */
	@Override
	public void onBackPressed() {
		close();
	}

	/**
	 * 关闭销毁本Activity
	 */
	private void close() {
		// Always returns RESULT_OK, with status 0.
		Intent intent = new Intent();
		intent.putExtra("status", 0);
		//设置返回值  
        setResult(RESULT_OK, intent);
		this.finish();
	}
	
	/**
	 * 列表项目点击事件
	 * 
	 */
	@SuppressLint("NewApi")
	public class OnItemClickListenerImp implements OnItemClickListener {
		/**
		 * The adapter item is the map getData built for that row; tvId and tvMCId are stored for
		 * later actions, and the detail panel opens for that cube.
		 */
		@SuppressWarnings("unchecked")
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Map<String, String> map = (Map<String, String>) adapter
					.getItem(position);
			mmcId = map.get("tvId");
			mcId = map.get("tvMCId");
			closeMCInfoLayout();
			mcDataShow();
		}
	}
	
	/**
	 * 当下拉列表被选中后
	 * 
	 */
	public class SpinnerListener implements OnItemSelectedListener {
		/**
		 * Each new group selection reloads the list, the cube count and the status label for that
		 * group.
		 */
		public void onItemSelected(AdapterView<?> adapterView, View view,int position,long id) {
			dataInit();
		}
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	/**
	 * Runnable run on a new Thread for each request; the constructor used decides which fields are
	 * set, and action picks the API call in run.
	 */
	class dbThread implements Runnable
	{
		private String action;
		/**
		 * For move, sales and upgrade this is the memberMC dbId; for the group actions it is the
		 * group dbId.
		 */
		private String dbId;
		/**
		 * Second id: the magicCube id for sales and upgrade, the target group id for move.
		 */
		private String Id;
		private String groupName;
		private String status;
		
		public dbThread(String action){
			this.action = action;
		}
		public dbThread(String action,String dbId){
			this.action = action;
			this.dbId = dbId;
		}
		public dbThread(String action,String dbId,String Id) {
			this.action = action;
			this.dbId = dbId;
			this.Id = Id;
		}
		/**
		 * The argument order is (action, dbId, groupName, status), which differs from the field
		 * order inside.
		 */
		public dbThread(String action,String dbId,String groupName,String status) {
			this.action = action;
			this.groupName = groupName;
			this.dbId = dbId;
			this.status = status;
		}
		@Override
		public void run() {
			// dr and dt are cleared so that handler cannot act on a reply from an earlier request.
			Message msg = new Message();
			dr = null;
			dt = null;
			switch(action){
				case "groupsave":
					// Only the group name is URL-encoded; the ids and status are appended as
					// given.
					dr = APIHelper.getDataRow("memberMCGroup", "save", "&dbId="+dbId+"&name="+StringHelper.urlEncoder(groupName)+"&status="+status);
					break;
				case "groupdelete":
					dr = APIHelper.getDataRow("memberMCGroup", "delete", "&dbId="+dbId);
					break;
				case "sales":
					// The source group id is read from spinner1's selection at the time the
					// request runs.
					dr = APIHelper.getDataRow("memberMC", "sales", "dbId="+dbId+"&mcId="+this.Id+"&gid="+group[0][(int)spinner1.getSelectedItemId()]);
					break;
				case "move":
					dr = APIHelper.getDataRow("memberMC", "move", "dbId="+dbId+"&gId="+Id);
					break;
				case "upgrade":
					// upgrade is the only action whose reply is a table, because it returns one
					// row for each changed stat and each item consumed.
					dt = APIHelper.getDataTable("memberMC", "upgrade", "dbId="+dbId+"&mcId="+Id);
					break;
				case "groupadd":
					dr = APIHelper.getDataRow("memberMCGroup", "add", "&name="+StringHelper.urlEncoder(groupName));
					break;
			}
			Bundle data = new Bundle();
			data.putString("action",action);
			msg.setData(data);
			// The action name travels in the message so that handler, created with the activity,
			// knows which reply it has.
			handler.sendMessage(msg);
		}
	}

	/**
	 * 按钮按下处理事件
	 */
	public class MidButtonTouchListener implements OnTouchListener {
		/**
		 * Plays the press animation on down; the button's action runs only on release, after the
		 * release animation.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			int eventaction = event.getAction();
			if (eventaction == MotionEvent.ACTION_DOWN) {
				ButtonAnimation.midButtonOnTouchIn(v);
			}
			if (eventaction == MotionEvent.ACTION_UP) {
				ButtonAnimation.midButtonOnTouchOut(v);
				switch(v.getId()) {
					case R.id.btReturn:
						close();
						break;
					case R.id.btInfoReturn:
						closeMCInfoLayout();
						lyMC.setVisibility(View.GONE);
						break;
					// toGrade is the displayed grade plus one, e.g. grade 3 shows the criteria for
					// grade 4, with the use count read from the detail panel.
					case R.id.btMCUpgrade:
						closeMCInfoLayout();
						String upgradeGoods = dbh.getStr("select upgradeGoods from magicCube where dbId="+mcId);
						StringBuilder ucInfo = new StringBuilder();
						int toGrade = Integer.parseInt(tvGrade.getText().toString())+1;
						int useCount = Integer.parseInt(tvUseCount.getText().toString());
						ArrayList<String> uc = MagicCubeHelper.upgradeCriteria(upgradeGoods, toGrade, useCount,context);
						int c = uc.size();
						for(int i=0;i<c;i++){
							ucInfo.append(uc.get(i)+"\n");
						}
						// A player grade below toGrade adds a line to the text, but only
						// isUpgradeMTC decides whether the confirm button is shown.
						if (MemberInfo.grade()<toGrade) {
							ucInfo.append(getString(R.string.comm_need)+getString(R.string.comm_player)+getString(R.string.comm_grade)+":"+toGrade+";"+getString(R.string.comm_now)+getString(R.string.comm_grade)+MemberInfo.grade()+"\n");
						}
						if (!MagicCubeHelper.isUpgradeMTC(upgradeGoods, toGrade, useCount,context)) {
							ucInfo.append(getString(R.string.error_266));
							btMCUpgradeOK.setVisibility(View.GONE);
						} else {
							btMCUpgradeOK.setVisibility(View.VISIBLE);
						}
						lyMCUpgrade.setVisibility(View.VISIBLE);
						tvMCUpgradeCriteria.setText(ucInfo.toString());
						break;
					case R.id.ibMCUpgradeReturn:
						lyMCUpgrade.setVisibility(View.GONE);
						break;
					case R.id.btMCUpgradeOK:
						lyMCUpgrade.setVisibility(View.GONE);
						progressDialog = CustomProgressWaittingDialog.createDialog(context);
						progressDialog.show();
						rdb = new dbThread("upgrade",mmcId,mcId);
						new Thread(rdb).start();
						break;
					// Currency "1" is shown as sc and any other value as gc; the displayed price
					// comes from getMCSalesPrice using the base price and the grade and use count
					// shown in the panel.
					case R.id.btMCSales:
						closeMCInfoLayout();		
						String[] mcp = dbh.getColumnArray("select name,currency,price from magicCube where dbId="+mcId);
						String currencyName = mcp[1].equals("1")?getString(R.string.comm_sc):getString(R.string.comm_gc);
						int price = Integer.parseInt(mcp[2]);
						int amount = GameHelper.getMCSalesPrice(price, Integer.parseInt(tvGrade.getText().toString()), Integer.parseInt(tvUseCount.getText().toString()));
						tvMCSalesPrice.setText(getString(R.string.message_mc_sales_price)+amount+currencyName);
						lyMCSales.setVisibility(View.VISIBLE);
						break;
					// Both the return and the cancel button only close the sales overlay.
					case R.id.ibMCSalesReturn:
					case R.id.btMCSalesCancel:
						lyMCSales.setVisibility(View.GONE);
						break;
					case R.id.btMCSalesOK:
						lyMCSales.setVisibility(View.GONE);
						progressDialog = CustomProgressWaittingDialog.createDialog(context);
						progressDialog.show();
						rdb = new dbThread("sales",mmcId,mcId);
						new Thread(rdb).start();
						break;
					case R.id.btMCMove:
						showMCMove();
						break;
					// The target group id is taken from selectGroup at spinner2's position.
					case R.id.btSelectGroupOK:
						lySelectGroup.setVisibility(View.GONE);
						progressDialog = CustomProgressWaittingDialog.createDialog(context);
						progressDialog.show();
						rdb = new dbThread("move",mmcId,selectGroup[0][(int)spinner2.getSelectedItemId()]);
						new Thread(rdb).start();
						break;
					case R.id.ibSelectGroupReturn:
						lySelectGroup.setVisibility(View.GONE);
						break;
					// Refuses a new group once the number of groups reaches maxMCGroupCount for
					// the player's grade; with no groups the check is skipped.
					case R.id.btAdd:
						if (group!=null && group[0].length>=GameHelper.maxMCGroupCount(MemberInfo.grade())) {
							toast = Toast.makeText(context, getString(R.string.error_264), Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							break;
						}
						tvGroupTitle.setText(getString(R.string.title_mc_group_add));
						etGroupName.setText("");
						rbNotWar.setEnabled(true);
						rbNotWar.setChecked(true);
						// A new group can only be created as not-war, so the war option is
						// disabled and delete is hidden.
						rbIsWar.setEnabled(false);
						btGroupDelete.setVisibility(View.GONE);
						lyGroupEdit.setVisibility(View.VISIBLE);
						break;
					// Status 1: war is checked, not-war is disabled and delete is hidden. Status 0
					// with cubes: both options are open, no delete. Status 0 and empty: only
					// not-war, and delete is shown.
					case R.id.btSetting:
						if (group==null)
							break;
						etGroupName.setText(group[1][(int)spinner1.getSelectedItemId()]);
						int count = dbh.getInt("select count(*) from memberMC where gid="+group[0][(int)spinner1.getSelectedItemId()]);
						int status = dbh.getInt("select status from memberMCGroup where dbid="+group[0][(int)spinner1.getSelectedItemId()]);
						if (status==1){
							rbIsWar.setChecked(true);
							rbNotWar.setEnabled(false);
							rbIsWar.setEnabled(true);
							btGroupDelete.setVisibility(View.GONE);
						} else {
							rbNotWar.setChecked(true);
							if (count>0) {
								rbIsWar.setEnabled(true);
								rbNotWar.setEnabled(true);
								btGroupDelete.setVisibility(View.GONE);
							} else {
								rbIsWar.setEnabled(false);
								rbNotWar.setEnabled(true);
								btGroupDelete.setVisibility(View.VISIBLE);
							}
						}
						lyGroupEdit.setVisibility(View.VISIBLE);
						tvGroupTitle.setText(getString(R.string.title_mc_group_edit));
						break;
					case R.id.ibReturn:
						lyGroupEdit.setVisibility(View.GONE);
						break;
					case R.id.btGroupDelete:
						// The cube count is checked again locally before the server call; a
						// non-empty group shows error 261 and no request is sent.
						count = dbh.getInt("select count(*) from memberMC where gid="+group[0][(int)spinner1.getSelectedItemId()]);
						if (count>0) {
							toast = Toast.makeText(context, getString(R.string.error_261), Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							break;
						}
						progressDialog = CustomProgressWaittingDialog.createDialog(context);
						progressDialog.show();
						rdb = new dbThread("groupdelete",group[0][(int)spinner1.getSelectedItemId()]);
						new Thread(rdb).start();
						break;
					case R.id.btGroupNameSave:
						progressDialog = CustomProgressWaittingDialog.createDialog(context);
						progressDialog.show();
						// Add or edit is decided by the overlay title, which btAdd sets to the add
						// title and btSetting sets to the edit title.
						if (tvGroupTitle.getText().toString().equals(getString(R.string.title_mc_group_add))) {
							// The "0" dbId and status are placeholders; run sends only the name
							// for groupadd.
							rdb = new dbThread("groupadd","0",etGroupName.getText().toString(),"0");
						} else {
							if (rgWarStatus.getCheckedRadioButtonId()==R.id.rbNotWar)
								rdb = new dbThread("groupsave",group[0][(int)spinner1.getSelectedItemId()],etGroupName.getText().toString(),"0");
							else
								rdb = new dbThread("groupsave",group[0][(int)spinner1.getSelectedItemId()],etGroupName.getText().toString(),"1");
						}
						new Thread(rdb).start();
						break;
				}
			}
			// Every event is consumed, so the buttons work only through this touch handler.
			return true;
		}
	}

}
