/*
 * Runs one battle against a monster: a cocos2d surface hosts MonsterGreenWarLayer, and Android
 * views around it show the player's face, the active magic cube's CE and attack, and a grid of
 * usable cubes. onCreate runs check, initEnemyData, initWar, initMyControl, initMyData and
 * checkWar in that order, because each step reads fields the earlier ones set. Once the war
 * starts, a runnable polls the layer's timer and life values. A win, a loss or a confirmed flee
 * hands a named job to ServerThread, and the job's status comes back through handler on the main
 * thread. close reports a status code in the result Intent and finishes.
 */
package com.teltarix.ghosthunter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.opengl.CCGLSurfaceView;

import teltarix.game.comm.ICOHelper;
import teltarix.game.comm.MonsterHelper;
import teltarix.game.comm.MonsterStructure;
import teltarix.game.magiccube.MagicCubeHelper;
import teltarix.game.magiccube.WarMC;
import teltarix.game.member.MemberInfo;
import teltarix.game.war.AwardLog;
import teltarix.game.war.EnemyAttackLog;
import teltarix.game.war.WarHelper;
import teltarix.tss.database.DBHelper;
import teltarix.viewHelper.ButtonAnimation;

public class MonsterGreenWarActivity extends Activity
{
	private CCGLSurfaceView view = null;// cocos2d surface
	private LinearLayout lyWar = null;
	private MonsterGreenWarLayer gameLayer = null;// cocos2d Layer
	private int fromType = -1; // where begin war 0.cube war >0 monsterMap war
	/**
	 * Index into MonsterHelper's list; after a won map war, the handler passes it to
	 * MonsterHelper.setDeath.
	 */
	private int monsterIndex = -1; // monster list index
	/**
	 * Holds monster.dbId for map wars and "0" for cube wars. The handler tests for "0", and
	 * ServerThread parses the value as an int for every finish call.
	 */
	private String monsterId = null;
	private MonsterStructure monster = null;
	private TextView tvAttack = null;	
	private TextView tvCE = null;	
	private ImageView ivFace = null;
	private FrameLayout lyMyControl = null;// my control
	private LinearLayout lyMenu = null;// my control
	private ImageButton ibPausePlay = null;// my control
	private Button btGoods = null;// my control
	private ImageButton ibFlee = null;// my control
	private LinearLayout lyMCSelect = null;// my control
	private GridView gvMC = null;// Android UI Component
	private ImageButton ibDownUp = null;// my control
	/**
	 * True while the cube grid is collapsed to height 0; MCSelectDownUp flips it.
	 */
	private boolean isDown = false;// is down
	private LinearLayout lyMCInfo = null;// view MC info
	private TextView tvAttack2 = null;
	private TextView tvEnergy = null;
	private TextView tvHitRatio = null;
	private TextView tvGrade = null;
	private TextView tvUseCount = null;
	private TextView tvTitle = null;
	private TextView tvInfo = null;
	private ImageButton ibMC = null;// my control
	private FrameLayout lyWinner = null;
	private TextView tvWinnerExp = null;// 获得经验
	private TextView tvWinnerExp2 = null;// 获得经验
	private GridView gvWinnerGoods = null;// award goods
	private ImageView ivWinnerLightning = null;// lightning animation
	private Button btWinnerFinish = null;// Finish button
	/**
	 * getAwardData sets both flags while it parses the award string; showWinner and the
	 * winnerUpdate job then read them, so showWinner clears them before building the award list.
	 */
	private boolean winnerUpdateMemberGoods = false;//领奖后更新物品背包
	private boolean winnerUpdateMemberMC = false;//领奖后更新装备背包
	private FrameLayout lyLose = null;
	private Button btLoseOK = null;// Finish button	
	/**
	 * Set by controlClose. Once it is true, the polling runnable neither calls refresh nor reposts
	 * itself, so refresh cannot trigger a second result.
	 */
	private boolean isEnd = false;
    private CCDirector director = null;
    private CCScene scene = null;
	private Toast toast = null;// Toast的实例化
	private Context context = null;			
	private DBHelper dbh = null;// class get database data function	
	/**
	 * Holds the usable cubes that check loads. Its row order matches grid positions and adapter
	 * indexes. Columns: 0 dbId, 1 mcId, 2 grade, 3 ce, 4 attack, 5 maxUseCount, 6 hitRatio.
	 */
	private Cursor cursor = null;// 数据集
	private SimpleAdapter adapter = null;// 适配器 
    /**
     * One waiting dialog is reused across server jobs; it is created lazily and cancelled by
     * handler when a job reports back.
     */
    private CustomProgressWaittingDialog progressWarDialog = null;
    @SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// Runs on the main thread. Each message from ServerThread carries "status" and "name", and
		// name tells which call finished.
		public void handleMessage(Message msg) { 
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String status = data.getString("status");
			String name = data.getString("name");
			// status is the string the job returned: "1" for success, "-1" for network loss (also
			// the job's default), and the error codes "-201", "-202" and "-205", whose texts come
			// from string resources. Any other value matches no case and changes nothing.
			switch (status) {
			case "1":
				//*成功
				switch (name) {
				case "warsuccess":
					if (progressWarDialog != null) {progressWarDialog.cancel();}
					// A cube war uses monsterId "0" and has no entry to remove from the monster
					// list.
					if (!monsterId.equals("0")) {
						MonsterHelper.setDeath(monsterIndex);//从怪物列表中去除
					}
					showWinner();
					break;
				case "warflee":
					if (progressWarDialog != null) {progressWarDialog.cancel();}
					close(3);
					break;
				case "warlost":
					if (progressWarDialog != null) {progressWarDialog.cancel();}
					// warLost has already shown the lose panel, so only the dialog closes here;
					// the panel's OK button later closes the screen with status 2.
					break;
				case "newwar":
					if (progressWarDialog != null) {progressWarDialog.cancel();}
					// Copies monster.nowLife into the layer as it stands after the newwar job,
					// before the war starts.
					gameLayer.setMonsterLife(monster.nowLife);
					startWar();
					break;
				case "winnerUpdate":
					if (progressWarDialog != null) {progressWarDialog.cancel();}
					btWinnerFinish.setVisibility(View.VISIBLE);
					break;
				}
				break;
			case "-1":
				//*网络断开
				toast = Toast.makeText(context,getString(R.string.error_network_lost), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				switch (name) {
				// If preparing a map war fails, no battle has begun, so the screen closes with
				// status -1. After a failed finish job, only the dialog closes and any panel stays
				// in place.
				case "newwar":
					if (progressWarDialog != null) {progressWarDialog.cancel();}
					close(-1);
					break;
				case "warsuccess":
					if (progressWarDialog != null) {progressWarDialog.cancel();}
					break;
				default:
					if (progressWarDialog != null) {progressWarDialog.cancel();}
				}
				break;
			case "-201":
				toast = Toast.makeText(context,getString(R.string.error_201), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				if (progressWarDialog != null) {progressWarDialog.cancel();}
				// This path finishes without setResult, so the caller gets RESULT_CANCELED and no
				// status bundle.
				finish();
				break;
			case "-202":
				toast = Toast.makeText(context,getString(R.string.error_202), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				close(-1);
				if (progressWarDialog != null) {progressWarDialog.cancel();}
				break;
			case "-205":
				toast = Toast.makeText(context,getString(R.string.error_205), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				close(-1);
				if (progressWarDialog != null) {progressWarDialog.cancel();}
				break;
			}
		};
	};
	
	//战斗状态轮询
	private Handler listenerHandler = new Handler(); 
	/**
	 * Reposts itself with a 1 ms delay, so refresh runs on the main thread about as often as the
	 * looper allows until isEnd turns true; onDestroy removes any pending post.
	 */
	private Runnable listenerRunnable = new Runnable() { 
		public void run() { 
			if (!isEnd) refresh();
			if (!isEnd) listenerHandler.postDelayed(listenerRunnable, 1);
	   	} 
  	};
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_monster_green_war);
		
		context = getApplicationContext();
		
		// check may call close(0), which finishes the activity; the isFinishing test then stops
		// setup from reading an empty cursor.
		check();//check
		if (isFinishing()) return;
		// WarMC.init has to run before initMyData, which writes the first cube into WarMC.main.
		WarMC.init();//init	
		isEnd = false;
		// The monster must exist before initWar, because the layer is built with it.
		initEnemyData();
		initWar();//init surface
		initMyControl();//init mycontrol
		// initMyData calls setMC, which needs tvCE and tvAttack from initMyControl and calls
		// refreshSkill on the layer from initWar.
		initMyData();//init my data
		checkWar();//check war begin	
	}		
	
	/**
	 * Check
	 * 
	 */
	private void check(){
		//体力
		if (MemberInfo.getNowLife() == 0) MemberInfo.setStatus(MemberInfo.getMaxLife(), 0);
		if (dbh==null) dbh = new DBHelper(context);
		//MC can load 
		String gid = dbh.getStr("select dbId from memberMCGroup where memberId=" + MemberInfo.memberId() + " and status=1");
		if (gid.length() == 0) gid = "-1";// no active group, so no usable cube
		// A cube qualifies when [action] is 2, attack is above zero and its grade does not exceed
		// the player's grade. The column order here is the index scheme that getData, showMCInfo
		// and initMyData read by position.
		cursor = dbh.getCursor("select dbId,mcId,grade,ce,attack,maxUseCount,hitRatio from memberMC where [action]=2 and attack>0 and grade<=" + MemberInfo.grade() + "  and gId=" + gid);
		// With no rows, the screen closes with status 0 and onCreate stops right after this call.
		if (cursor.getCount()<=0){
			toast = Toast.makeText(this, getString(R.string.message_mc_warerror_null), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			close(0);
		}
	}
	
	/**
	 * initWar
	 * 
	 */
	private void initWar() {
		lyWar = (LinearLayout)findViewById(R.id.lyWar);
		view = new CCGLSurfaceView(this);
		// The GL surface sits inside lyWar, so the layout's Android controls stay around it.
		lyWar.addView(view);
       
        director = CCDirector.sharedDirector();
        director.attachInView(view,1.0F);
        //display FPS ?
        director.setDisplayFPS(false);
        // frames per second
        director.setAnimationInterval(1/60.0);
        // The layer is added to the scene with z-order 2.
        scene = CCScene.node();	
        gameLayer = new MonsterGreenWarLayer(context, monster);
        scene.addChild(gameLayer, 2);  
        // The director and the layer both stay paused until startWar, so nothing animates while a
        // map war waits for the newwar job.
        director.pause();
        gameLayer.pause();
	}
	
	/**
	 * InitMyControl
	 * 
	 */	
	@SuppressLint("NewApi")
	private void initMyControl(){
		lyMyControl = (FrameLayout)findViewById(R.id.lyMyControl);
		
		lyMenu = (LinearLayout)findViewById(R.id.lyMenu);
		// The pause menu stays hidden until setPausePlay pauses the war.
		lyMenu.setVisibility(View.GONE);
		
		lyMCSelect = (LinearLayout)findViewById(R.id.lyMCSelect);
		
		tvAttack = (TextView)findViewById(R.id.tvAttack);
		tvCE = (TextView)findViewById(R.id.tvCE);
		
		ibMC = (ImageButton)findViewById(R.id.ibMC);
		ibFlee = (ImageButton)findViewById(R.id.ibFlee);
		btGoods = (Button)findViewById(R.id.btGoods);
		ivFace = (ImageView)findViewById(R.id.ivFace);
		
		ibPausePlay = (ImageButton)findViewById(R.id.ibPausePlay);
		ibDownUp = (ImageButton)findViewById(R.id.ibDownUp);
		
		Drawable drawable = MemberInfo.getFaceDrawable();
		// When the member has no face drawable, ivFace keeps its layout background.
		if (drawable != null) ivFace.setBackground(drawable);
		
		// Each control gets its own ButtonTouchListener, which animates the press and acts on the
		// view id when the finger lifts.
		ivFace.setOnTouchListener(new ButtonTouchListener());
		ibMC.setOnTouchListener(new ButtonTouchListener());
		btGoods.setOnTouchListener(new ButtonTouchListener());
		ibPausePlay.setOnTouchListener(new ButtonTouchListener());
		ibDownUp.setOnTouchListener(new ButtonTouchListener());
		ibFlee.setOnTouchListener(new ButtonTouchListener());
	}
	
	private void initMyData(){
		// The first cursor row becomes the starting cube at grid index 0; getData later marks that
		// row as selected by matching its dbId.
		cursor.moveToFirst();
		// mcInfo holds name, icoCode, aniCode and description, in that order; only icoCode and
		// aniCode feed setMC.
		String[] mcInfo = dbh.getColumnArray("select name,icoCode,aniCode,description from magicCube where dbId=" + cursor.getString(1));
		// Attack is read as text that may hold a decimal, so it is parsed as a float and
		// truncated; for example, "12.7" becomes 12.
		setMC(0, cursor.getInt(0), cursor.getInt(1), Integer.parseInt(cursor.getString(3)), (int) Float.parseFloat(cursor.getString(4)), Integer.parseInt(cursor.getString(2)),Integer.parseInt(cursor.getString(5)),mcInfo[1],mcInfo[2]);
	
		initMagicCube();
	}
	
	private void initMagicCube(){
		adapter = new SimpleAdapter(
				context, 
				getData(),
				R.layout.view_magic_cube_war_row, 
				new String[] {"ivICO","tvName","tvAttack","tvCE","ivSelected","tvDesc","tvInfo","tvId","tvMCId","tvGrade","tvIndex","tvICOCode","tvAniCode","tvMaxUseCount"},
				new int[] {R.id.ivICO,R.id.tvName,R.id.tvAttack,R.id.tvCE,R.id.ivSelected,R.id.tvDesc,R.id.tvInfo,R.id.tvId,R.id.tvMCId,R.id.tvGrade,R.id.tvIndex,R.id.tvICOCode,R.id.tvAniCode,R.id.tvMaxUseCount}
				);
		if (gvMC == null) gvMC = (GridView)findViewById(R.id.gvMC);
		ViewGroup.LayoutParams params = gvMC.getLayoutParams();
		// Lays the cubes out in a single row of 100-pixel columns; for example, 4 cubes make a 400
		// by 100 grid. MCSelectDownUp later toggles the height between 100 and 0.
		params.width = cursor.getCount() * 100;
		params.height = 100;
		gvMC.setLayoutParams(params);	
		gvMC.setNumColumns(cursor.getCount());
		gvMC.setAdapter(adapter);
		// A tap switches the active cube; a long press shows the cube's details.
		gvMC.setOnItemClickListener(new OnItemClickListenerImp());
		gvMC.setOnItemLongClickListener(new OnItemLongClickListenerImp());	
	}
	
	private void initEnemyData(){
		//setup battle data
		monsterIndex = getIntent().getExtras().getInt("monsterIndex");
		fromType = getIntent().getExtras().getInt("fromType");
		// A map war takes its monster from MonsterHelper's list. A cube war (fromType 0 or below)
		// builds one from the grade, life, attack, sensitivity and defense extras, and life sets
		// both current and max life.
		if (fromType > 0) {//fromType 0.cube war>0 monsterMap war
			monster = MonsterHelper.getMonster(monsterIndex);
			monsterId = monster.dbId;
		}else{
			monsterId = "0";
			monster = new MonsterStructure();
			monster.grade = getIntent().getExtras().getInt("grade");
			monster.nowLife = getIntent().getExtras().getInt("life");
			monster.maxLife = getIntent().getExtras().getInt("life");
			monster.lethal = getIntent().getExtras().getInt("attack");
			monster.sensitivity = getIntent().getExtras().getInt("sensitivity");
			monster.defense = getIntent().getExtras().getInt("defense");
		}
	}
	
	/**
	 * checkWar
	 * 初始化战斗数据
	 */
	private void checkWar(){
		//setup battle data
		fromType = getIntent().getExtras().getInt("fromType");//fromType 0.cube war>0 monsterMap war
		// A map war first runs the newwar job behind a waiting dialog and starts only when the
		// handler gets status 1; a cube war starts at once.
		if (fromType > 0) {
			progressWarDialog = CustomProgressWaittingDialog.createDialog(this);//实例化
			progressWarDialog.setMessage("准备战斗");
			progressWarDialog.show();
			//thread
			ServerThread thread = new ServerThread("newwar");
			new Thread(thread).start(); 
		}else{
			startWar();
		}
	}
	
	/**
	 * startWar
	 * 开启战斗画面
	 */
	private void startWar(){
		//start
        director.resume();
		gameLayer.start();
		director.runWithScene(scene);
		listenerHandler.post(listenerRunnable);
	}
	
	/**
	 * pause 
	 */
	private void pause(){
		// The null checks let this run even if setup has not built the director or layer.
		if (gameLayer != null) gameLayer.pause();
		if (director != null) director.pause();
	}
	
	/**
	 * resume
	 * 
	 */
	private void resume(){
		//start
        director.resume();
		gameLayer.resume();
	}
	
	/**
	 * 检查战斗胜负
	 */
	private void refresh(){
		// A loss is any poll where the timer is not above zero or the player's life is zero or
		// less. A win needs time left, life left and monster life at or below zero. For example,
		// time 0 with monster life 0 counts as a loss, because this check comes first.
		if (gameLayer.getTime() > 0 && MemberInfo.getNowLife() > 0) {
			if (gameLayer.getMonsterLife() <= 0){
				Log.d("MonsterGreenWarActivity","胜利");
				warSuccess();
			}			
		}else{
			Log.d("MonsterGreenWarActivity","失败("+gameLayer.getTime() + "," + MemberInfo.getNowLife()+")");
			warLost();
		}
	}
	
	/**
	 * getData
	 * 
	 */
	private List<Map<String, Object>> getData() {
		// Builds one map per cursor row in cursor order, so tvIndex equals both the grid position
		// and the cursor position that showMCInfo uses.
		List<Map<String, Object>> list = new ArrayList<>();
		int i = 0;
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {// 在循环里面游走
			Map<String, Object> map = new HashMap<>();
			map.put("tvIndex", String.valueOf(i));
			map.put("tvId", cursor.getString(0));
			map.put("tvMCId", cursor.getString(1));
			map.put("tvGrade", cursor.getString(2));
			map.put("tvCE", cursor.getString(3));
			map.put("tvAttack", cursor.getString(4));
			map.put("tvMaxUseCount", cursor.getString(5));
			
			// Marks the row whose dbId matches the active cube in WarMC.main.
			if (WarMC.main.getDbId() == cursor.getInt(0)){
				map.put("ivSelected", R.drawable.war_magic_cube_select);			
			}else{
				map.put("ivSelected", R.drawable.war_magic_cube_null);					
			}
			String[] mcInfo = dbh.getColumnArray("select name,icoCode,aniCode,description from magicCube where dbId=" + cursor.getString(1));
			map.put("tvName", mcInfo[0]);
			map.put("tvICOCode", mcInfo[1]);
			map.put("tvAniCode", mcInfo[2]);			
			// A row whose icon code resolves to no resource gets no ivICO entry, so the adapter
			// leaves that image unset.
			int icoId = ICOHelper.getMagicCubeId(context, mcInfo[1]);
			if (icoId > 0) {
				map.put("ivICO", icoId);
			}
			map.put("tvDesc", mcInfo[3]);
			
			// Joins four label:value pairs, each ending in a semicolon, using MagicCubeHelper's
			// name arrays with grade, attack, maxUseCount and CE, in that order.
			String info = MagicCubeHelper.attributeName[0] + ":" + cursor.getString(2) + ";" +
						  MagicCubeHelper.dataName[2]+ ":" + cursor.getString(4) + ";" +//mc attack
						  MagicCubeHelper.attributeName[1] + ":" + cursor.getString(5) + ";" +//maxUseCount
						  MagicCubeHelper.attributeName[2] + ":" + cursor.getString(3) + ";";
			
			map.put("tvInfo", info);
						
			list.add(map);
			
			i++;
			// Leaves the cursor after the last row; every reader in this class repositions it
			// before reading.
			cursor.moveToNext();
		}
		return list;
	}
	
	/**
	 * show mc info
	 * 
	 */
	@SuppressLint("NewApi")
	private void showMCInfo(int index){
		/////////////////Base Data///////////////////////////////////////////
		
		if (lyMCInfo == null){
			// The views are looked up on the first long press and cached for later calls.
			lyMCInfo = (LinearLayout)findViewById(R.id.lyMCInfo);
			tvAttack2 = (TextView)findViewById(R.id.tvAttack2);
			tvEnergy = (TextView)findViewById(R.id.tvEnergy);
			tvHitRatio = (TextView)findViewById(R.id.tvHitRatio);
			tvGrade = (TextView)findViewById(R.id.tvGrade);
			tvUseCount = (TextView)findViewById(R.id.tvUseCount);	
			tvTitle = (TextView)findViewById(R.id.tvTitle);
			tvInfo = (TextView)findViewById(R.id.tvInfo);		
			ibMC = (ImageButton)findViewById(R.id.ibMC);
		}
		
		lyMCInfo.setVisibility(View.VISIBLE);
		
		// index is the grid position, which matches the cursor row because getData follows cursor
		// order.
		cursor.moveToPosition(index);
		tvAttack2.setText(cursor.getString(4));//attack		
		tvEnergy.setText(cursor.getString(3));//energy	
		tvHitRatio.setText(cursor.getString(6));//hitratio	
		tvGrade.setText(cursor.getString(2));//grade		
		tvUseCount.setText(cursor.getString(5));//useCount		
		
		// Reads the icon code, name and description from the grid's row map instead of querying
		// the database again.
		Map<String, String> map = (Map<String, String>) adapter.getItem(index);
		
    	int icoId = ICOHelper.getMagicCubeId(context, map.get("tvICOCode"));
    	if (icoId > 0) {
    		Resources res = context.getResources();
    		ibMC.setBackground(res.getDrawable(icoId));
    	}

		tvTitle.setText(map.get("tvName"));
		tvInfo.setText(map.get("tvDesc"));
	}
	
	/**
	 * setMC
	 * 
	 */	
	@SuppressLint("NewApi")
	private void setMC(int index,int dbId,int mcId,int ce,int attack,int grade,int maxUseCount,String icoCode,String aniCode){		
		Resources res = context.getResources();
		// WarMC.main holds the active cube; refreshSkill lets the layer pick up the new data.
		WarMC.main.setData(index,dbId,mcId,grade,attack,ce,maxUseCount,icoCode,aniCode);
		tvCE.setText("CE:" + WarMC.main.ce);
		tvAttack.setText("AT:" + WarMC.main.getAttack());//mc attack
		if (this.gameLayer != null)this.gameLayer.refreshSkill();
	}

	/**
	 * warSuccess
	 * 
	 */
	private void warSuccess(){
		// controlClose sets isEnd first, so polling stops before the finish job starts.
		controlClose();
		if (progressWarDialog == null) progressWarDialog = CustomProgressWaittingDialog.createDialog(this);//实例化
		progressWarDialog.setMessage("胜利!");
        progressWarDialog.show();
        //thread
        ServerThread thread = new ServerThread("warsuccess");
        new Thread(thread).start(); 
	}

	/**
	 * warLost
	 * 
	 */
	private void warLost(){
		// Unlike warSuccess, this pauses the layer and shows the lose panel at once, before the
		// server reports.
		controlClose();
		pause();
		showLost();
		if (progressWarDialog == null) progressWarDialog = CustomProgressWaittingDialog.createDialog(this);//实例化
		progressWarDialog.setMessage("失败!");
        progressWarDialog.show();
        //thread
        ServerThread thread = new ServerThread("warlost");
        new Thread(thread).start(); 
	}
	
	/**
	 * 逃跑
	 * 
	 */
	private void warFlee(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.message_war_flee));
		builder.setTitle(getString(R.string.title_war_flee));
		builder.setPositiveButton(getString(R.string.comm_yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The war may have ended while the dialog was open; a result panel means its result is sent.
				if (resultShown()) return;
				// Hides the controls and sets isEnd, so polling cannot report a win or a loss
				// while the flee job runs.
				controlClose();
				pause();
				//progress
				if (progressWarDialog == null) progressWarDialog = CustomProgressWaittingDialog.createDialog(MonsterGreenWarActivity.this);//实例化
		        progressWarDialog.show();
		        //thread
		        ServerThread thread = new ServerThread("warflee");
		        new Thread(thread).start(); 
			}
		});
		builder.setNegativeButton(getString(R.string.comm_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	
	/**
	 * 关闭MC选择栏和我的控制栏
	 * 
	 */
	private void controlClose(){
		// Every end path (win, loss and flee) passes through here, and setting isEnd is what ends
		// the polling loop.
		isEnd=true;
		if (lyMCSelect != null) lyMCSelect.setVisibility(View.GONE);//自身控制			
		if (lyMyControl != null) lyMyControl.setVisibility(View.GONE);//自身控制
	}
	
	/**
	 * 显示赢家控制台
	 * 1.获得经验
	 * 2.获得奖金和奖品
	 *  
	 */
	private void showWinner(){
		//初始化窗体控件
		if (lyWinner == null) {
			lyWinner = (FrameLayout)findViewById(R.id.lyWinner);//winner控制台
			tvWinnerExp = (TextView)findViewById(R.id.tvWinnerExp);//戦闘経験
			tvWinnerExp2 = (TextView)findViewById(R.id.tvWinnerExp2);//获得经验
			gvWinnerGoods = (GridView)findViewById(R.id.gvWinnerGoods);//奖励物品与装备
			btWinnerFinish= (Button)findViewById(R.id.btWinnerFinish);//完成
			btWinnerFinish.setOnTouchListener(new ButtonTouchListener());//完成按钮
			
			ivWinnerLightning = (ImageView)findViewById(R.id.ivWinnerLightning);//闪电效果
		}
		
		//显示闪电效果
        ivWinnerLightning.setImageResource(R.anim.winner_lightning);
        //显示winner面板
		lyWinner.setVisibility(View.VISIBLE);
		
		//获得经验
		StringBuilder expInfo = new StringBuilder();
		// Reads the addExp and addGrade columns through WarHelper.dr. For example, addExp 30 and
		// addGrade 1 give the exp label with "+30", then a comma and the grade label with "+1";
		// the grade part is left out when addGrade is "0".
		expInfo.append(getString(R.string.message_myinfomation_exp) + "+" + WarHelper.dr.getColumn("addExp"));
		if (!WarHelper.dr.getColumn("addGrade").equals("0")) 
			expInfo.append("," + getString(R.string.message_myinfomation_grade) + "+" + WarHelper.dr.getColumn("addGrade"));
		tvWinnerExp.setText(expInfo);
		tvWinnerExp2.setText(expInfo);
		
		//reward
		winnerUpdateMemberGoods = false;
		winnerUpdateMemberMC = false;
		adapter = new SimpleAdapter(
						context, 
						getAwardData(WarHelper.dr.getColumn("award")),
						R.layout.view_award_goods_col, 
						new String[] {"ivICO","tvName","tvName2","tvNum","tvNum2"},
						new int[] {R.id.ivICO,R.id.tvName,R.id.tvName2,R.id.tvNum,R.id.tvNum2}
						);
		gvWinnerGoods.setAdapter(adapter);
		
		//判断物品背包或是装备背包需要更新
		if (winnerUpdateMemberGoods == false && winnerUpdateMemberMC == false){
			btWinnerFinish.setVisibility(View.VISIBLE);	
		}else{
			if (progressWarDialog == null) progressWarDialog = CustomProgressWaittingDialog.createDialog(this);//实例化
			progressWarDialog.setMessage("获得奖品");
	        progressWarDialog.show();
	        //thread
	        ServerThread thread = new ServerThread("winnerUpdate");
	        new Thread(thread).start(); 
		}
	}
	
	/**
	 * Shows the lose panel; its OK button closes the screen with status 2.
	 */
	private void showLost(){
		//初始化窗体控件
		if (lyWinner == null) {
			lyLose = (FrameLayout)findViewById(R.id.lyLose);//失败控制台
			btLoseOK= (Button)findViewById(R.id.btLoseOK);//完成
			btLoseOK.setOnTouchListener(new ButtonTouchListener());//完成按钮
		}

		//显示失败面板
		lyLose.setVisibility(View.VISIBLE);
	}
			
	/**
	 * getAwardData
	 * Map<String, Object>
	 */
	private List<Map<String, Object>> getAwardData(String award) {
		List<Map<String, Object>> list = new ArrayList<>();
		// award is a "|"-separated list of comma triples: type, dbId, count. For example,
		// "1,5,2|2,9,1" yields 2 of goods 5 and 1 of magic cube 9.
		String[] awards= award.split("\\|");
		DBHelper dbh = new DBHelper(context);
		int count = awards.length;
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				String[] goods = awards[i].split(",");
				// Entries whose type is neither "1" nor "2" are skipped.
				switch (goods[0]) {
				case "1":
				{
					Map<String, Object> map = new HashMap<>();
					String[] goodsInfo = dbh.getColumnArray("select code,name from goods where dbid=" + goods[1]);
			    	int icoId = ICOHelper.getGoodsId(context, goodsInfo[0]);
			    	if (icoId > 0) {
			    		map.put("ivICO", icoId);
			    	}
					map.put("tvName", goodsInfo[1]);
					map.put("tvName2", goodsInfo[1]);
					map.put("tvNum", goods[2]);
					map.put("tvNum2", goods[2]);
					list.add(map);
					//判断是否需要更新物品背包
					if (Integer.parseInt(goods[1]) != 18 && Integer.parseInt(goods[1]) != 19){
						winnerUpdateMemberGoods = true;
					}
					break;
				}
				case "2":
				{
		            Map<String, Object> map = new HashMap<>();
					String[] goodsInfo = dbh.getColumnArray("select icoCode,name from MagicCube where dbid=" + goods[1]);
			    	int icoId = ICOHelper.getMagicCubeId(context, goodsInfo[0]);
			    	if (icoId > 0) {
			    		map.put("ivICO", icoId);
			    	}
					map.put("tvName", goodsInfo[1]);
					map.put("tvName2", goodsInfo[1]);
					map.put("tvNum", goods[2]);
					map.put("tvNum2", goods[2]);
					list.add(map);
					// Any cube award marks the memberMC table for refresh.
					winnerUpdateMemberMC = true;
					break;
				}
				}
			}
		}
		return list;
	}
	
	private void MCSelectDownUp(){
		ViewGroup.LayoutParams params = gvMC.getLayoutParams();
		// Switches between the expanded (100) and collapsed (0) grid height and swaps the arrow
		// icon to match.
		if (isDown) {
			params.height = 100;
			isDown = false;
			ibDownUp.setBackgroundResource(R.drawable.cb_down);
		}else{
			params.height = 0;
			isDown = true;
			ibDownUp.setBackgroundResource(R.drawable.cb_up);
		}
		gvMC.setLayoutParams(params);			
	}
	
	private void setPausePlay(){
		// The director's paused flag drives the toggle, and the menu shows only while the war is
		// paused.
		if (director.getIsPaused()){
			resume();
			ibPausePlay.setBackgroundResource(R.drawable.cb_pause);
			lyMenu.setVisibility(View.GONE);
		}else{
			pause();
			ibPausePlay.setBackgroundResource(R.drawable.cb_play);
			lyMenu.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * setResult
	 * 
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(resultCode) {
        case RESULT_OK:
            Bundle b = data.getExtras();
            break;
        case RESULT_CANCELED:
            break;
        default:
            break;
        }
    }
    
	/**
	 * 返回事件 
	 * 
	 */
	/** The win or lose panel shows: the war is over and its result is sent. */
	private boolean resultShown() {
		// && binds tighter than ||, so this is true when either panel exists and is shown.
		return lyWinner != null && lyWinner.isShown() || lyLose != null && lyLose.isShown();
	}

	@Override
	public void onBackPressed() {
		// gameLayer is set in onCreate, so back normally asks for confirmation to flee. While a
		// result panel shows (the war is won or lost), back does nothing: its button closes the screen.
		if (resultShown()) return;
		if (gameLayer != null) {
			warFlee();
		}else{
			close(3);
		}
	}
	
	/**
	 *  关闭画面 
	 *  status -1.错误 0.无可用MC 1.胜利,领取物品 2.失败 3.逃跑
	 * 
	 */
	private void close(int status){
		// Stops drawing and the layer before finishing. The caller always gets RESULT_OK with the
		// code under the "status" key.
		if (director != null) director.pause();
		if (scene != null) scene.removeChildByTag(2, true);
		if (gameLayer != null) {
			gameLayer.pause();
			gameLayer.close();
		}
		
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("status", status);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		this.finish();
	}
	
	/**
	 *  OnDestory 
	 * 
	 */
	@Override
	protected void onDestroy() {
		// Drops any pending poll, so the runnable never calls refresh after the activity is
		// destroyed.
		listenerHandler.removeCallbacks(listenerRunnable);

		if (gvMC != null) {
			gvMC = null;
		}
		if (ivFace != null) {ivFace = null;}
		// The cursor is the only field closed here; the others are just set to null.
		if (cursor != null){ cursor.close(); cursor = null;}
		if (adapter != null) {
			adapter = null;
		}
		
		if(dbh != null) dbh = null;
		
		if(progressWarDialog != null) progressWarDialog = null;

		if(view != null) view = null;
		if(lyWar != null) lyWar = null;
		
		if(toast != null) toast = null;
		if(context != null) context = null;
		// Calls clear on AwardLog and EnemyAttackLog whenever this screen is destroyed.
		AwardLog.clear();
		EnemyAttackLog.clear();
		super.onDestroy();
	};
	
	/**
	 * OnTouchListener
	 * 
	 */
	public class ButtonTouchListener implements View.OnTouchListener{//屏幕
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int eventaction = event.getAction(); //获取触发的事件
			switch (eventaction) { //判断eventaction的值
			case MotionEvent.ACTION_DOWN: //用户按在屏幕上的动作
				ButtonAnimation.mainButtonOnTouchIn(v);
				break;
			// Buttons act on release rather than on press, after the release animation plays.
			case MotionEvent.ACTION_UP: //用户抬起动作
				
				ButtonAnimation.mainButtonOnTouchOut(v);
												
				switch (v.getId()) {
					case R.id.btWinnerFinish:
						close(1);
						break;	
					case R.id.btLoseOK:
						close(2);
						break;	
					case R.id.ibDownUp:
						MCSelectDownUp();
						break;	
					case R.id.ibPausePlay:
						setPausePlay();
						break;
					case R.id.btGoods:
						Intent intent = new Intent(context,MyGoodsBackpackActivity.class);
						// Opens the goods backpack with request code 0; its result arrives in
						// onActivityResult.
						startActivityForResult(intent,0);
						break;	
					case R.id.ibFlee:
						warFlee();
						break;	
				}
				break;
			}
			//返回true表示处理方法已经处理该事件
			return true;
		}		
	}
	
	/**
	 * onItemClick
	 * 
	 */
	public class OnItemClickListenerImp implements AdapterView.OnItemClickListener{
		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// map is the tapped row. The switch happens only when its dbId differs from the active
			// cube, so tapping the current cube does nothing.
			Map<String, Object> map = (Map<String, Object>) adapter.getItem(position);
			
			//关闭详细信息
			if (lyMCInfo != null && lyMCInfo.getVisibility() == View.VISIBLE) lyMCInfo.setVisibility(View.GONE);
			
			if (Integer.parseInt(map.get("tvId").toString()) != WarMC.main.getDbId()){
				//return icon
				Map<String, Object> oldmap = (Map<String, Object>) adapter.getItem(WarMC.main.getIndex());
				oldmap.put("ivSelected", R.drawable.war_magic_cube_null);
				// The war is paused while the cube data and grid marks change, then resumed.
				pause();
				setMC(position,Integer.parseInt(map.get("tvId").toString()),Integer.parseInt(map.get("tvMCId").toString()),Integer.parseInt(map.get("tvCE").toString()),(int) Float.parseFloat(map.get("tvAttack").toString()),Integer.parseInt(map.get("tvGrade").toString()),Integer.parseInt(map.get("tvMaxUseCount").toString()),map.get("tvICOCode").toString(),map.get("tvAniCode").toString());
				map.put("ivSelected", R.drawable.war_magic_cube_select);
				adapter.notifyDataSetChanged();
				resume();
			}
		}
	}

	/**
	 * onItemLongClick
	 * 
	 */
	public class OnItemLongClickListenerImp implements AdapterView.OnItemLongClickListener{
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			showMCInfo(position);	
			return false;
		}
	}
	
	/**
	 * ThreadOperation 
	 * 数据操作线程
	 * 
	 */
	class ServerThread implements Runnable{
		private String name;
		public ServerThread(String name)  
	    {  
		    this.name = name;
	    }  
		
		@Override
		public void run() {
			// Starts as "-1", which the handler treats as network loss, and is replaced by the
			// WarHelper result for known job names.
			String status = "-1";
			switch (name) {
			case "warsuccess":
				// The first argument is the outcome: 1 for this win, -1 for flee, 0 for loss,
				// paired with the job names below.
				status = WarHelper.finishMonsterWar(1,fromType,Integer.parseInt(monsterId),gameLayer.getEnemyGrade());	
				break;
			case "newwar":
				status = WarHelper.newMonsterWar(monsterId,monsterIndex);	
				break;
			case "warflee":
				status = WarHelper.finishMonsterWar(-1,fromType,Integer.parseInt(monsterId),gameLayer.getEnemyGrade());	
				break;
			case "warlost":
				status = WarHelper.finishMonsterWar(0,fromType,Integer.parseInt(monsterId),gameLayer.getEnemyGrade());	
				break;
			// Refreshes only the tables that getAwardData flagged, then reports success without a
			// server call.
			case "winnerUpdate":		
				//判断是否有必要更新玩家物品和装备背包
				if (dbh == null) dbh = new DBHelper(context);
				if (winnerUpdateMemberGoods) dbh.updateData("memberGoods");				
				if (winnerUpdateMemberMC) dbh.updateData("memberMC");				
				status = "1";
				break;
			}
	        //利用Message向Handler传递消息  eg:通过message.what进行消息传递  如果要携带信息可通过Bundle加入数据 然后getData拿出 
	        //Handler根据业务逻辑做相应的响应  见handleMessage
	        Message msg = new Message();  
	        Bundle data = new Bundle();  

	        data.putString("status", status);  
	        data.putString("name", name);  
	        msg.setData(data);  
	        // handler was created on the main thread, so its handleMessage does the UI work there
	        // rather than on this worker thread.
	        handler.sendMessage(msg);  			
		}		
	}
}
