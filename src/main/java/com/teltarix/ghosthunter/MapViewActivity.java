/*
 * Runs the game's main map screen. It builds a location helper and an overlay helper over the
 * Baidu map view, then polls them every 200 ms to redraw coordinates and object counts, while a
 * separate 700 ms loop moves three pulsing markers onto monsters' screen positions. Taps on
 * overlays come back through openView, which opens a monster panel, a player panel or a box
 * screen; icon buttons open other screens with startActivityForResult, and onActivityResult
 * resumes the map. The flags isFirst, exploringStatus and allMapStatus decide whether location
 * updates and explore animations come back after mapPause. One SoundPool holds both the map music
 * and the radar loop, and closeMap and showMap dim or clear a translucent background while pausing
 * or resuming the music.
 */
package com.teltarix.ghosthunter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;

import teltarix.api.data.APIHelper;
import teltarix.game.MapLocation.BaiduLocationHelper;
import teltarix.game.MapLocation.InterfaceHelper;
import teltarix.game.MapLocation.OverlayHelper;
import teltarix.game.comm.MonsterFace;
import teltarix.game.comm.MonsterHelper;
import teltarix.game.comm.MonsterStructure;
import teltarix.game.comm.NearbyPlayerHelper;
import teltarix.game.member.MemberInfo;
import teltarix.sensor.LocationData;
import teltarix.tss.database.DBHelper;
import teltarix.viewHelper.ButtonAnimation;
import teltarix.viewHelper.ImageViewAnimation;
import teltarix.viewHelper.ImageViewAnimationDrawable;

/**
 * 地图显示界面
 */
public class MapViewActivity extends FragmentActivity {
	/**
	 * Application context set in onCreate and used for toasts, intents and sound loading;
	 * onDestroy sets it to null.
	 */
	private Context context;
	private MapView mapView;							//地图
	/**
	 * Mask layer over the map. shiftAllMap hides it to enter full-map mode and shows it again to
	 * leave that mode.
	 */
	private FrameLayout lyMapMask = null;				//地图蒙板
	/**
	 * Three marker layouts, paired by position with the three frame-animated images in
	 * ivMonsterPointAni. monsterPointAnim cycles slot codes 0, 1, 2 over them, and its 700 ms loop
	 * stops once this list is null.
	 */
	private ArrayList<LinearLayout> lyMonsterPoint = new ArrayList<LinearLayout>();
	private ArrayList<ImageView> ivMonsterPointAni = new ArrayList<ImageView>();
	/**
	 * Filled with display metrics in onCreate. monsterPointAnim uses widthPixels and heightPixels
	 * to skip monsters whose marker would fall outside the screen.
	 */
	private DisplayMetrics dm = new DisplayMetrics();
	
	/**
	 * Monster panel, null until the first viewMonsterInfo call runs initMonsterView;
	 * closeMonsterInfo does nothing while it is null.
	 */
	private FrameLayout flMonster = null;						//怪物信息窗口
	private TextView tvMonsterGrade,tvMonsterDefense,
	tvMonsterLethal,tvMonsterSensitivity,tvMonsterName,tvMonsterLife,tvMonsterInfo;
	private Button btExit,btStartWar;
	private ImageView ivMonsterFace,ivMonsterInfoBG1,ivMonsterInfoBG2,ivMonsterInfoBG3,
	ivMonsterTitle1,ivMonsterTitle2,ivMonsterTitle3,ivMonsterStatus1,ivMonsterStatus2;	
	/**
	 * Index into MonsterHelper.monsters of the monster being shown, or -1 after initMonsterView;
	 * sent as "monsterIndex" to the battle screen.
	 */
	private int selectMonsterIndex;
	
	/**
	 * Player panel, built lazily by initPlayerView on the first viewPlayerInfo call.
	 */
	private FrameLayout flPlayer = null;						//玩家信息窗口
	private TextView tvPlayerGrade,tvPlayerTitle,tvPlayerNickname,tvPlayerReputation;
	private ImageView ivPlayerSex,ivPlayerFace,ivPlayerInfoBG1,ivPlayerInfoBG2,ivPlayerInfoBG3,
	ivPlayerTitle1,ivPlayerTitle2,ivPlayerTitle3,ivPlayerStatus1,ivPlayerStatus2;	
	private Button btPlayerReturn,btPlayerFans,btPlayerChallenge,btPlayerTeam;	
	/**
	 * Index of the nearby player being shown; the fans button reads that player's id and nickname
	 * from NearbyPlayerHelper with it.
	 */
	private int selectPlayerIndex;
	
	private BaiduLocationHelper locationHelper = null;				//百度位置服务、地图、传感器助手
	/**
	 * True until the poll loop first sees an address longer than one character. While it is true,
	 * icon-button touches only show a waiting toast.
	 */
	private boolean isFirst;							//首次启动地图标识
	/**
	 * Set while the mask is hidden by shiftAllMap; while it is true, mapContinue keeps location
	 * updates stopped.
	 */
	private boolean allMapStatus = false;				//全图状态标识
	/**
	 * The exploring choice to restore after a pause. exploreSwitch sets it from the button, and
	 * refreshExploreButtonState sets it when updates are found running; mapContinue restarts
	 * updates only when it is true.
	 */
	private boolean exploringStatus;					//探索状态
	
	/**
	 * Shared by the radar loop and the map music, and created by whichever of radarSound or
	 * mainMapSound is first asked to play.
	 */
	private SoundPool soundPool = null;   		//雷达音效sound pool
	/**
	 * Sample IDs returned by load(). A value of 0 means not loaded yet, so the first play request
	 * loads the sample and later requests resume its stream.
	 */
	private int radarSoundID = 0, mainMapSoundID = 0;			//load()所得声音ID
	/**
	 * Stream IDs from play() in soundLoaded. Pause and resume act on these, and they stay 0 until
	 * loading completes.
	 */
	private int radarSoundStreamID = 0;
	private int mainMapSoundStreamID = 0;
	
	private ImageViewAnimation imageViewAnimation = new ImageViewAnimation(); 
	
	private Button tvStarCount;							//能量石数量
	private TextView tvLon,tvLat,tvDir;					//经纬度、方向
	
	private TextView tvMCCount,tvMMCount,tvLMCount,tvHMCount,tvOtherInfo,
	tvTitle,tvLV,tvExp,tvEnergy,tvLife,tvSC,tvGC,tvNickName;
	private ImageButton imageButtonExplore;				//探索按钮
	private OverlayHelper overlayHelper = null;
	private FrameLayout flBG;							//半透明背景
	private ImageView ivExplore1,ivExplore2,ivExplore3,ivExplore4,ivExplore5,
	ivExploreScan,ivExploreScanLine,ivExploreScanLine2,ivExploreScanLine3;
	private ImageView ivExplore21,ivExplore22,ivExplore23;
	private AnimationDrawable exploreButtonScanAnim;	//按钮上雷达扫描动画
	private ImageView ivFace;										//玩家脸
	private ImageView ivbScan,ivbMapType,ivbMyBackpack,ivbShopping;	//全图雷达扫描、地图类型、我的容纳器、商店
	private Animation animation;	
	
	private ImageButton ibStatus, 	ibCenter, 	ibGoto, 	ibTask, ibSystem, ibMC;	//NPC：status-我的信息    center"MissionCenter"-任务中心    task"MyTask"-我的任务        goto-go to 去哪儿  system-系统  MC-"MyMagicCube"我的魔方
	
	/**
	 * Frame animation on the monster face. viewMonsterInfo creates it and closeMonsterInfo stops
	 * it.
	 */
	private ImageViewAnimationDrawable ivad = null;
	private CustomProgressWaittingDialog progressDialog;						//加载中
	
	/**
	 * Holds the one-shot explore refresh posted by exploreInit, so that onDestroy can remove it.
	 */
	private Handler handler = null;
	private Runnable runnable = null;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SDKInitializer.initialize(getApplicationContext());
		//在使用 SDK 各组件之前初始化 context 信息，传入 ApplicationContext  
		//注意该方法要再 setContentView 方法之前调用  
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.activity_map_view);
		
		context = getApplicationContext();
		isFirst = true;
		
		//getting units for converting from dp to px:
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		
		// MemberInfo must be loaded before refreshMyInfo reads the player card from it.
		MemberInfo.init(getApplicationContext());
		
		mapView = (MapView)findViewById(R.id.bmapView);
		
		// Order matters: initMap needs mapView, and the listener loop writes to views that init()
		// looks up. exploreInit must follow initMap because it reads locationHelper.
		initMap();													//地图初始化
		init();
		listener();
		exploreInit();
		
		// Fills the player card once at start; onActivityResult reloads it after each RESULT_OK.
		refreshMyInfo();
		
		// Only queues the music load on the first call; soundLoaded starts playback once the
		// sample is ready.
		mainMapSound(true);		
		
		// The fragment is added only on first creation; after a recreation the fragment manager
		// restores the one already added.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}
	}

	//UI Event Listener
	public class ImageButtonTouchListener implements View.OnTouchListener {		//图片按钮touch Listener
		/**
		 * Returning false while isFirst is set declines the gesture, so no ACTION_UP follows and
		 * no screen can open before the first address arrives.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			int eventaction = event.getAction();
			
			if (isFirst) {
				Toast.makeText(context, getString(R.string.message_link_waitting), Toast.LENGTH_SHORT).show();
				return false; 
			}
			
			// Runs for every event of the gesture, including moves; the release animation and the
			// action itself run only on ACTION_UP.
			ButtonAnimation.icoButtonOnTouchIn(v);
			
			// Map updates pause before any branch runs. The map-type and GO branches resume at once; the
			// others resume through onActivityResult or through shiftAllMap's own logic.
			if (eventaction == MotionEvent.ACTION_UP) {
				mapPause();
				
				ButtonAnimation.icoButtonOnTouchOut(v);
				
				// One empty bundle serves every branch. Only the MainMenuActivity requests add a
				// "go" key that names the page to open.
				Bundle bundle = new Bundle();
				switch(v.getId()){							//打开窗口公用数据
				case R.id.ivbMapType:						//地图切换
					locationHelper.shiftMapType();
					
					mapContinue();
					break;
				case R.id.ibGoto:							//去哪儿: opens no screen
					mapContinue();
					break;
					
				// Toggles full-map mode; shiftAllMap itself pauses or resumes updates, so there is
				// no mapContinue here.
				case R.id.ivbScan:							//全屏雷达扫描显示MC
					shiftAllMap();
					break;
				// Request code 2 brings this screen back to onActivityResult, which only resumes
				// the map before resetting the panels.
				case R.id.ivbMyBackpack:					//我的容纳器
					Intent intentMBP = new Intent(context, MyGoodsBackpackActivity.class);
					intentMBP.putExtras(bundle);
					startActivityForResult(intentMBP, 2);
					break;
				case R.id.ivbShopping:						
					Intent intentGS = new Intent(context, GoodsShoppingActivity.class);
					intentGS.putExtras(bundle);
					startActivityForResult(intentGS, 2);
					break;
				
				
				case R.id.ivFace:							//打开我的信息
					Intent intent = new Intent(context, MyInfomationActivity.class);
					intent.putExtras(bundle);
					startActivityForResult(intent, 2);
					break;
				case R.id.ibStatus:							//打开我的信息
					// Request code 1 lets the returned "status" extra send the player to the
					// novice map (80) or end the process (99). closeMap then dims the map and
					// pauses the music while the other screen is open.
					intent = new Intent(context, MainMenuActivity.class);
					bundle.putString("go", "me");
					intent.putExtras(bundle);
					startActivityForResult(intent, 1);
					closeMap();
					break;
				case R.id.ibCenter:							//打开任务中心
					intent = new Intent(context, MainMenuActivity.class);
					bundle.putString("go", "center");
					intent.putExtras(bundle);
					startActivityForResult(intent, 1);
					closeMap();
					break;
				case R.id.ibTask:							//任务列表
					intent = new Intent(context, MyTaskActivity.class);
					intent.putExtras(bundle);
					startActivityForResult(intent, 2);
					closeMap();
					break;
				case R.id.ibSystem:							//打开系统设置窗口
					intent = new Intent(context, MainMenuActivity.class);
					bundle.putString("go", "system");
					intent.putExtras(bundle);
					startActivityForResult(intent, 1);
					closeMap();
					break;
				case R.id.ibMC:								//魔方详细信息
					intent = new Intent(context, MyMagicCubeActivity.class);
					intent.putExtras(bundle);
					startActivityForResult(intent, 1);
					closeMap();
					break;
				}
			}		
			// Returning true consumes every event once isFirst is cleared.
			return true;
		}}
	
	public class LongButtonTouchListener implements View.OnTouchListener {
		/**
		 * Drives the wide buttons on both panels: the pressed look is applied on DOWN, and the
		 * release look plus the button's action run on UP. Buttons with no case here, such as
		 * challenge and team, only animate.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			int eventaction = event.getAction();		
			if (eventaction == MotionEvent.ACTION_DOWN) {
				ButtonAnimation.longButtonOnTouchIn(v);
			}
			
			if (eventaction == MotionEvent.ACTION_UP) {					
				ButtonAnimation.longButtonOnTouchOut(v);
				
				Bundle bundle;
				switch(v.getId()){		
				case R.id.btExit:
					closeMonsterInfo();
					break;
				
				case R.id.btStartWar:
					// Updates pause before the battle screen starts; onActivityResult with request
					// code 0 resumes them.
					mapPause();
					
					// The waiting dialog is created once and reused. It is cancelled as soon as
					// startActivityForResult returns, not when the battle ends.
					if (progressDialog == null)
						progressDialog = CustomProgressWaittingDialog.createDialog(MapViewActivity.this);
					progressDialog.show();
					
					Intent intent = new Intent(MapViewActivity.this, MonsterGreenWarActivity.class);
					bundle = new Bundle();
					bundle.putInt("monsterIndex", selectMonsterIndex);
					bundle.putInt("fromType", 1);
					intent.putExtras(bundle);
					
					startActivityForResult(intent, 0);		
					// Closing the panel also fades out the dimmed background and resumes map music
					// through showMap.
					closeMonsterInfo();
					
					progressDialog.cancel();
					break;
					
				case R.id.btPlayerReturn:			//返回
					closePlayerInfo();
					break;
				case R.id.btPlayerFans:				//成为粉丝
					intent = new Intent(MapViewActivity.this, FansOptionActivity.class);
					bundle = new Bundle(); 																			
					// The fans screen gets the selected player's id, nickname and option "invite";
					// its result returns under request code 0.
					bundle.putString("fansId", NearbyPlayerHelper.getDbId(selectPlayerIndex));
					bundle.putString("nickname", NearbyPlayerHelper.getNickName(selectPlayerIndex));						//nickname
					bundle.putString("option", "invite");
					intent.putExtras(bundle);
					startActivityForResult(intent, 0);					
					break;
				}					
				
			}
			return true;
		}}
	
	public class MyOnClickListener implements View.OnClickListener { 
        @Override 
        public void onClick(View v) { 
        	switch (v.getId()) {	       
        	
        	case R.id.imageButtonExplore:
        		exploreSwitch();
        		
        		refreshExploreButtonState();
        		
        		break;
        		
        	default:
        		break;
        	} 
        } 
	}
	
	public class MapViewTouchListener implements View.OnTouchListener {
		/**
		 * Consumes every touch on whatever view it is attached to.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}}
	
	public class MapLongClickListener implements BaiduMap.OnMapLongClickListener {	
		public void onMapLongClick(LatLng coorPoint) {
			
		}}
	//Init 初始化------------------------------------------------------------------------	
	/**
	 * 地图初始化
	 */	
	private void initMap(){
		this.getLayoutInflater().inflate(R.layout.activity_map_view, null);
		
		//加载怪物描述
		System.out.println("主窗口:初始化怪物面谱");
		// Loads the monster face resources; viewMonsterInfo later asks MonsterFace for the
		// drawable matching a grade difference.
		MonsterFace.init(context);
		
		// Both helpers receive openView, so a tap on any overlay comes back to this activity's
		// View callback with its kind and index.
		locationHelper = new BaiduLocationHelper(getApplicationContext(), mapView, openView);
		
		overlayHelper = new OverlayHelper(context, mapView.getMap(), openView);
		
        // Location updates start here, so exploring is on by default and exploringStatus matches
        // that.
        locationHelper.listenerStart();
        exploringStatus = true;
        Log.d("启动", "启动位置信息助手");
    }
	
	/**
	 * 加载Main View
	 */
	private void init() {
		Log.d("MapView","初始化");
		
        lyMapMask = (FrameLayout)findViewById(R.id.lyMapMask);
        
        //底部
        tvLon = (TextView)findViewById(R.id.tvLon);
		tvLat = (TextView)findViewById(R.id.tvLat);
		tvDir = (TextView)findViewById(R.id.tvDir);
		// The Moire font is applied to every numeric readout below.
		Typeface typeFace =Typeface.createFromAsset(getAssets(), "fonts/Moire-Regular.ttf"); 
		Typeface.createFromAsset(getAssets(), "fonts/impact.ttf"); 
		tvLon.setTypeface(typeFace);
		tvLat.setTypeface(typeFace);
		tvDir.setTypeface(typeFace);
		
		tvMCCount = (TextView)findViewById(R.id.tvMCCount);
		tvMMCount = (TextView)findViewById(R.id.tvMMCount);
		tvLMCount = (TextView)findViewById(R.id.tvLMCount);
		tvHMCount = (TextView)findViewById(R.id.tvHMCount);
		tvOtherInfo = (TextView)findViewById(R.id.tvOtherInfo);
		
		tvMCCount.setTypeface(typeFace);
		tvMMCount.setTypeface(typeFace);
		tvLMCount.setTypeface(typeFace);
		tvHMCount.setTypeface(typeFace);
		tvOtherInfo.setTypeface(typeFace);
		
		imageButtonExplore = (ImageButton)findViewById(R.id.imageButtonExplore);
		imageButtonExplore.setOnClickListener(new MyOnClickListener()); 
		flBG = (FrameLayout)findViewById(R.id.flBG);
		// The translucent background starts visible. The map stays dimmed until the poll loop sees
		// the first address and calls showMap(1.0f).
		flBG.setVisibility(View.VISIBLE);
		
		ivExplore1 = (ImageView)findViewById(R.id.ivExplore1);
		ivExplore2 = (ImageView)findViewById(R.id.ivExplore2);
		ivExplore3 = (ImageView)findViewById(R.id.ivExplore3);
		ivExplore4 = (ImageView)findViewById(R.id.ivExplore4);
		ivExplore5 = (ImageView)findViewById(R.id.ivExplore5);
		
		ivExploreScan = (ImageView)findViewById(R.id.ivExploreScan);
		ivExploreScanLine = (ImageView)findViewById(R.id.ivExploreScanLine);
		ivExploreScanLine2 = (ImageView)findViewById(R.id.ivExploreScanLine2);
		ivExploreScanLine3 = (ImageView)findViewById(R.id.ivExploreScanLine3);
		
		ivExplore21 = (ImageView)findViewById(R.id.ivExplore21);
		ivExplore22 = (ImageView)findViewById(R.id.ivExplore22);
		ivExplore23 = (ImageView)findViewById(R.id.ivExplore23);
		
		ibStatus = (ImageButton)findViewById(R.id.ibStatus);
		// Each icon button gets its own ImageButtonTouchListener instance. They share state only
		// through the activity's fields.
		ibStatus.setOnTouchListener(new ImageButtonTouchListener());
		ibCenter = (ImageButton)findViewById(R.id.ibCenter);
		ibCenter.setOnTouchListener(new ImageButtonTouchListener());
		ibGoto = (ImageButton)findViewById(R.id.ibGoto);
		ibGoto.setOnTouchListener(new ImageButtonTouchListener());
		ibTask = (ImageButton)findViewById(R.id.ibTask);
		ibTask.setOnTouchListener(new ImageButtonTouchListener());
		ibSystem = (ImageButton)findViewById(R.id.ibSystem);
		ibSystem.setOnTouchListener(new ImageButtonTouchListener());
		ibMC = (ImageButton)findViewById(R.id.ibMC);
		ibMC.setOnTouchListener(new ImageButtonTouchListener());
		
		tvStarCount = (Button)findViewById(R.id.tvStarCount);
		tvStarCount.setTypeface(typeFace);
		
		ivFace = (ImageView)findViewById(R.id.ivFace);		//脸
		ivFace.setOnTouchListener(new ImageButtonTouchListener());
		
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvLV = (TextView)findViewById(R.id.tvLV);
		tvExp = (TextView)findViewById(R.id.tvExp);
		tvEnergy = (TextView)findViewById(R.id.tvEnergy);
		tvLife = (TextView)findViewById(R.id.tvLife);
		tvSC = (TextView)findViewById(R.id.tvSC);
		tvGC = (TextView)findViewById(R.id.tvGC);
		tvLV.setTypeface(typeFace);
		tvExp.setTypeface(typeFace);
		tvEnergy.setTypeface(typeFace);
		tvLife.setTypeface(typeFace);
		tvSC.setTypeface(typeFace);
		tvGC.setTypeface(typeFace);
		
		tvNickName = (TextView)findViewById(R.id.tvNickName);
		
		// The three marker slots are found by id and added to both lists in the same order, so
		// slot code n uses lyMonsterPoint[n] together with ivMonsterPointAni[n].
		LinearLayout monsterPoint = (LinearLayout)findViewById(R.id.lyMonsterPoint);
		ImageView monsterPointAni = (ImageView)findViewById(R.id.ivMonsterPointAni);
		monsterPointAni.getLayoutParams();
		lyMonsterPoint.add(monsterPoint);											
		ivMonsterPointAni.add(monsterPointAni);
		
		monsterPoint = (LinearLayout)findViewById(R.id.lyMonsterPoint2);
		monsterPointAni = (ImageView)findViewById(R.id.ivMonsterPointAni2);
		lyMonsterPoint.add(monsterPoint);											
		ivMonsterPointAni.add(monsterPointAni);
		
		monsterPoint = (LinearLayout)findViewById(R.id.lyMonsterPoint3);
		monsterPointAni = (ImageView)findViewById(R.id.ivMonsterPointAni3);
		lyMonsterPoint.add(monsterPoint);											
		ivMonsterPointAni.add(monsterPointAni);
		
		// Starts the self-reposting marker loop at slot 0 and monster 0.
		monsterPointAnim(0,0);
		
		ivbScan = (ImageView)findViewById(R.id.ivbScan);
		ivbMapType = (ImageView)findViewById(R.id.ivbMapType);
		ivbMyBackpack = (ImageView)findViewById(R.id.ivbMyBackpack);
		ivbShopping = (ImageView)findViewById(R.id.ivbShopping);
		
		ivbScan.setOnTouchListener(new ImageButtonTouchListener());
		ivbMapType.setOnTouchListener(new ImageButtonTouchListener());
		ivbMyBackpack.setOnTouchListener(new ImageButtonTouchListener());
		ivbShopping.setOnTouchListener(new ImageButtonTouchListener());
	}
	
	/**
	 * 怪物信息初始化
	 */
	private void initMonsterView(){
		// Reset so that no monster counts as selected until viewMonsterInfo sets one.
		selectMonsterIndex = -1;							//重置选中怪物ID
		flMonster = (FrameLayout)findViewById(R.id.flMonster);

		tvMonsterGrade = (TextView)findViewById(R.id.tvMonsterGrade);
		tvMonsterDefense = (TextView)findViewById(R.id.tvMonsterDefense);
		tvMonsterLethal = (TextView)findViewById(R.id.tvMonsterLethal);
		tvMonsterSensitivity = (TextView)findViewById(R.id.tvMonsterSensitivity);

		tvMonsterName = (TextView)findViewById(R.id.tvMonsterName);
		tvMonsterLife = (TextView)findViewById(R.id.tvMonsterLife);
		tvMonsterInfo = (TextView)findViewById(R.id.tvMonsterInfo);
		
		ivMonsterFace = (ImageView)findViewById(R.id.ivMonsterFace);
		
		btExit = (Button)findViewById(R.id.btExit);
		btExit.setOnTouchListener(new LongButtonTouchListener());
		btStartWar = (Button)findViewById(R.id.btStartWar);
		btStartWar.setOnTouchListener(new LongButtonTouchListener());
		
		ivMonsterInfoBG1 = (ImageView)findViewById(R.id.ivMonsterInfoBG1);
		ivMonsterInfoBG2 = (ImageView)findViewById(R.id.ivMonsterInfoBG2);
		ivMonsterInfoBG3 = (ImageView)findViewById(R.id.ivMonsterInfoBG3);
		
		ivMonsterTitle1 = (ImageView)findViewById(R.id.ivMonsterTitle1);
		ivMonsterTitle2 = (ImageView)findViewById(R.id.ivMonsterTitle2);
		ivMonsterTitle3 = (ImageView)findViewById(R.id.ivMonsterTitle3);
		
		ivMonsterStatus1 = (ImageView)findViewById(R.id.ivMonsterStatus1);
		ivMonsterStatus2 = (ImageView)findViewById(R.id.ivMonsterStatus2);
	}
	
	/**
	 * 玩家信息初始化
	 */
	private void initPlayerView(){
		// Reset so that no player counts as selected until viewPlayerInfo sets one.
		selectPlayerIndex = -1;							//重置选中Player ID
		flPlayer = (FrameLayout)findViewById(R.id.flPlayer);

		tvPlayerGrade = (TextView)findViewById(R.id.tvPlayerGrade);
		tvPlayerTitle = (TextView)findViewById(R.id.tvPlayerTitle);
		tvPlayerNickname = (TextView)findViewById(R.id.tvPlayerNickname);
		tvPlayerReputation = (TextView)findViewById(R.id.tvPlayerReputation);
		
		ivPlayerSex = (ImageView)findViewById(R.id.ivPlayerSex);
		ivPlayerFace = (ImageView)findViewById(R.id.ivPlayerFace);
		
		btPlayerReturn = (Button)findViewById(R.id.btPlayerReturn);
		btPlayerReturn.setOnTouchListener(new LongButtonTouchListener());
		btPlayerFans = (Button)findViewById(R.id.btPlayerFans);
		btPlayerFans.setOnTouchListener(new LongButtonTouchListener());
		btPlayerChallenge = (Button)findViewById(R.id.btPlayerChallenge);
		btPlayerChallenge.setOnTouchListener(new LongButtonTouchListener());
		btPlayerTeam = (Button)findViewById(R.id.btPlayerTeam);
		btPlayerTeam.setOnTouchListener(new LongButtonTouchListener());
		
		ivPlayerInfoBG1 = (ImageView)findViewById(R.id.ivPlayerInfoBG1);
		ivPlayerInfoBG2 = (ImageView)findViewById(R.id.ivPlayerInfoBG2);
		ivPlayerInfoBG3 = (ImageView)findViewById(R.id.ivPlayerInfoBG3);
		
		ivPlayerTitle1 = (ImageView)findViewById(R.id.ivPlayerTitle1);
		ivPlayerTitle2 = (ImageView)findViewById(R.id.ivPlayerTitle2);
		ivPlayerTitle3 = (ImageView)findViewById(R.id.ivPlayerTitle3);
		
		ivPlayerStatus1 = (ImageView)findViewById(R.id.ivPlayerStatus1);
		ivPlayerStatus2 = (ImageView)findViewById(R.id.ivPlayerStatus2);
	}	
	
	/**
	 * 怪物动感光环
	 */
	private void monsterPointAnim(int code,int index){		
		//根据怪物座标实时调整(隐藏与显示，位移，可用set代替）
		if (lyMonsterPoint != null) {
			// Half the marker size, in pixels, is subtracted so the marker is centred on the
			// monster. For example, a 60 px marker for a monster at (300, 500) is placed at (270,
			// 470).
			float monsterSize = getResources().getDimension(R.dimen.monster_map_size)/2;
			
			// Each tick looks at a single monster. An index past the end of the list wraps to 0,
			// so successive ticks visit the monsters in turn.
			if((MonsterHelper.monsters != null) && (MonsterHelper.monsters.size() > 0)){			
				if(index >= MonsterHelper.monsters.size()){
					index = 0;
				}
				
				MonsterStructure monster = MonsterHelper.monsters.get(index);
				// The index advances only when the monster has a screen point; otherwise the next
				// tick checks the same monster again.
				if(monster.screenPoint != null){
					float x2 = monster.screenPoint.x - monsterSize;
					float y2 = monster.screenPoint.y - monsterSize;
		
					//**判断是否脱离地图范围
					if((x2 < dm.widthPixels) && (y2 < dm.heightPixels) && (x2 > 0) && (y2 > 0)){
						// A zero-length translate from (x2, y2) to (x2, y2) holds the marker at
						// that spot for the 2 s duration.
						Animation ani = new TranslateAnimation(x2, x2, y2, y2);
						
						ani.setDuration(2000);
						
						lyMonsterPoint.get(code).startAnimation(ani);	
						
						ImageViewAnimationDrawable ani2 = new ImageViewAnimationDrawable(ivMonsterPointAni.get(code), R.anim.monster_point);
						ani2.play(2000);
						
						//***翻页
						if(++code > 2){
							code = 0;
						}
					}
					
					index++;
				}
			}
			
			// The next slot and index are copied into finals for the runnable. Each call makes a
			// new Handler that posts the next tick 700 ms later, and this repeats while
			// lyMonsterPoint is non-null.
			final int nextCode = code;
			final int next = index;
			Handler handler = new Handler();
			Runnable runnable = new Runnable(){
			    @SuppressLint("NewApi")
				@Override
			    public void run() {
			    	monsterPointAnim(nextCode,next);
			    }
			 };	
			handler.postDelayed(runnable, 700);
		}
	}	
	
	/**
	 * 探索动画效果
	 */
	@SuppressLint("NewApi")
	private void exploreAnim(){		
		// Each ring gets its rotation only once; later calls restart the existing animation
		// instead of adding another. exploreAnimStop cancels only rings 1 to 3, so rings 4, 5 and
		// 21 to 23 have no restart branch.
		if(ivExplore1.getAnimation() == null)
			imageViewAnimation.rotatePlay(ivExplore1, 0, 360, 1000 * 2);
		else
		    ivExplore1.getAnimation().start();
		
		// The rings alternate between 0 to 360 and 360 to 0, with durations from 1200 to 36000 ms.
		if(ivExplore2.getAnimation() == null)
			imageViewAnimation.rotatePlay(ivExplore2, 360, 0, 3600);	
		else
			ivExplore2.getAnimation().start();
		
		if(ivExplore3.getAnimation() == null)
			imageViewAnimation.rotatePlay(ivExplore3, 0, 360, 1800);
		else
			ivExplore3.getAnimation().start();
		
		if(ivExplore4.getAnimation() == null)
			imageViewAnimation.rotatePlay(ivExplore4, 360, 0, 1200);
		if(ivExplore5.getAnimation() == null)
			imageViewAnimation.rotatePlay(ivExplore5, 0, 360, 36000);
		
		if(ivExplore21.getAnimation() == null)
			imageViewAnimation.rotatePlay(ivExplore21, 360, 0, 12000);
		if(ivExplore22.getAnimation() == null)
			imageViewAnimation.rotatePlay(ivExplore22, 0, 360, 1000 * 3 * 6);
		if(ivExplore23.getAnimation() == null)
			imageViewAnimation.rotatePlay(ivExplore23, 360, 0, 1000 * 2 * 8);
		
		// The button's frame animation is set once and its drawable cached; later calls only start
		// it again.
		if(exploreButtonScanAnim == null){
			imageButtonExplore.setImageResource(R.anim.explore_scan_animation); 		
			exploreButtonScanAnim = (AnimationDrawable)imageButtonExplore.getDrawable();		//探索按钮动画
		}
		
		exploreButtonScanAnim.start();
		
		// Alpha goes back to 1 because exploreAnimStop hides the sweep by setting its alpha to 0,
		// not by changing visibility.
		if(ivExploreScan.getAnimation() != null){
			ivExploreScan.getAnimation().start();
			ivExploreScan.setAlpha(1.0f); 		
		}
		else {
			ivExploreScan.setVisibility(View.VISIBLE);
			ivExploreScan.setAlpha(1.0f);	
			imageViewAnimation.rotatePlay(ivExploreScan, 0, 360, 1200);
		}
		
		// Scan lines are fully opaque while exploring and set to half opacity by exploreAnimStop.
		ivExploreScanLine.setAlpha(1.0f); 		
		ivExploreScanLine2.setAlpha(1.0f); 
		
		//打开雷达扫描音效
		radarSound(true);
	}
	
	/**
	 * 停止探索动画效果
	 */
	@SuppressLint("NewApi")
	private void exploreAnimStop(){
		if(ivExplore1.getAnimation() != null)
			ivExplore1.getAnimation().cancel();
		
		if(ivExplore2.getAnimation() != null)
			ivExplore2.getAnimation().cancel();
		
		if(ivExplore3.getAnimation() != null)
			ivExplore3.getAnimation().cancel();
		
		if(ivExploreScan.getAnimation() != null){
			ivExploreScan.getAnimation().cancel();
		}
		// The sweep is hidden through alpha alone, so the restart branch in exploreAnim only has
		// to restore the alpha.
		ivExploreScan.setAlpha(0.0f); 
		
		if(exploreButtonScanAnim != null){
			exploreButtonScanAnim.stop();
		}
		
		// Scan lines dim to half opacity instead of disappearing, showing that exploring is
		// stopped.
		ivExploreScanLine2.setAlpha(0.5f); 
		ivExploreScanLine.setAlpha(0.5f); 
		
		radarSound(false);
	}
	
	/**
	 * 查看怪物详细信息
	 */
	@SuppressLint("NewApi")
	private void viewMonsterInfo(int index){
		// Only the upper bound is checked; the index comes from the overlay callback.
		if(index >= MonsterHelper.monsters.size()){
			Toast.makeText(context, getString(R.string.message_error_monster_show), Toast.LENGTH_LONG).show();
			return;
		}
		
		// The panel is built on first use, so the monster views stay unresolved until a monster is
		// tapped.
		if(flMonster == null){
			initMonsterView();
		}
		flMonster.setVisibility(View.VISIBLE);
		
		MonsterStructure monster = MonsterHelper.getMonster(index);
		selectMonsterIndex = index;
		
		//检查怪物级别差，显示相应的图片
		
		ivMonsterFace.setVisibility(View.GONE);
		ivMonsterFace.clearAnimation();
		
		// Attaches whichever alpha animation showMap or closeMap built last, since both store it
		// in the shared animation field.
		ivMonsterFace.setAnimation(animation);
		ivMonsterFace.setBackground(null);
		// The face animation is chosen from the grade difference between this monster and the
		// player's grade in MemberInfo.
		ivad = new ImageViewAnimationDrawable(ivMonsterFace, MonsterFace.getAnimationDrawableID(MonsterHelper.getGradeDifference(index, MemberInfo.grade())));
		ivad.play();
		
		ivMonsterFace.setVisibility(View.VISIBLE);
		
		// Sways the face between -50 and +50 horizontally and -10 and +10 vertically over 1600 ms.
		imageViewAnimation.translatePlayReturn(ivMonsterFace, -50, +50, -10, +10, 1600);
		
		tvMonsterInfo.setVisibility(View.GONE);
		
		tvMonsterName.setText(monster.name);
		tvMonsterLife.setText(String.valueOf(monster.nowLife));
		tvMonsterGrade.setText(String.valueOf(monster.grade) + "级");
		tvMonsterDefense.setText(getString(R.string.message_monster_defenseinfo) + monster.defense);
		tvMonsterSensitivity.setText(getString(R.string.message_monster_agilityinfo) + monster.sensitivity);
		tvMonsterLethal.setText(getString(R.string.message_monster_attackinfo) + monster.lethal);
		
		// Shows the decorative rings, then dims the map and pauses the music through closeMap.
		viewMonsterInfoAnim();
	}
	
	/**
	 * 查看怪物动画
	 */
	public void viewMonsterInfoAnim() {
		// The views made visible here are the same ones closeMonsterInfo hides again. BG1 and
		// Title3 swing back and forth through 90 and 180 degrees with rotateReturnPlay.
		ivMonsterInfoBG1.setVisibility(View.VISIBLE);
		imageViewAnimation.rotateReturnPlay(ivMonsterInfoBG1, 0, 90, 1000 * 2);
		
		ivMonsterInfoBG2.setVisibility(View.VISIBLE);
		imageViewAnimation.rotatePlay(ivMonsterInfoBG2, 0, 360, 1000 * 2);		
		ivMonsterInfoBG3.setVisibility(View.VISIBLE);
		imageViewAnimation.rotatePlay(ivMonsterInfoBG3, 360, 0, 1000 * 2);
		
		ivMonsterTitle3.setVisibility(View.VISIBLE);
		imageViewAnimation.rotateReturnPlay(ivMonsterTitle3, 0, 180, 1000 * 2);		
		ivMonsterTitle2.setVisibility(View.VISIBLE);
		imageViewAnimation.rotatePlay(ivMonsterTitle2, 360, 0, 1000 * 2);
		
		ivMonsterStatus2.setVisibility(View.VISIBLE);
		imageViewAnimation.rotatePlay(ivMonsterStatus2, 0, 360 * 2, 1000 * 2);
		
		// Dims the map behind the panel and pauses the background music.
		closeMap();
	}
	
	/**
	 * 关闭怪物信息窗口
	 */
	public void closeMonsterInfo(){
		// flMonster is set only inside viewMonsterInfo, which then creates ivad, so ivad is
		// present whenever this branch runs.
		if(flMonster != null){
			ivMonsterFace.setVisibility(View.GONE);
			ivad.stop();
			
			flMonster.setVisibility(View.GONE);
			
			ivMonsterInfoBG1.setVisibility(View.GONE);
			ivMonsterInfoBG2.setVisibility(View.GONE);
			ivMonsterInfoBG3.setVisibility(View.GONE);
			
			ivMonsterTitle3.setVisibility(View.GONE);
			ivMonsterTitle2.setVisibility(View.GONE);
			
			ivMonsterStatus2.setVisibility(View.GONE);
			
			// Fades the background from half opacity, the level closeMap ends at, to clear, and
			// resumes the music.
			showMap(0.5f);
		}
	}
	
	/**
	 * 查看玩家信息
	 */
	@SuppressLint("NewApi")
	private void viewPlayerInfo(int index){
		// Only the upper bound against the nearby-player count is checked before the panel opens.
		if(index >= NearbyPlayerHelper.getCount()){
			Toast.makeText(context, getString(R.string.message_error_player_show), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The player panel is built on first use, just like the monster panel.
		if(flPlayer == null){
			initPlayerView();
		}
		flPlayer.setVisibility(View.VISIBLE);
		
		// Stored so that the fans button can look up this player later.
		selectPlayerIndex = index;
		
		//检索玩家，显示相应的图片
		ivPlayerFace.setBackground(NearbyPlayerHelper.getFaceDrawable(context, index, "ico"));
		
		// An empty nickname is shown as "匿名" (anonymous), the same fallback refreshMyInfo uses.
		if(NearbyPlayerHelper.getNickName(index).length() == 0)
			tvPlayerNickname.setText("匿名");
		else
			tvPlayerNickname.setText(NearbyPlayerHelper.getNickName(index));

		tvPlayerTitle.setText(NearbyPlayerHelper.getTitle(index));
		tvPlayerGrade.setText(NearbyPlayerHelper.getGrade(index));
		
		tvPlayerReputation.setText(NearbyPlayerHelper.getReputation(index));
		
		//Sex
		Resources res = getResources();
		// Sex codes other than "0" and "1" leave whatever image the view already had.
		switch(NearbyPlayerHelper.getSex(index)){
		case "0":
			ivPlayerSex.setBackground(res.getDrawable(R.drawable.sex_0));
			break;
			
		case "1":
			ivPlayerSex.setBackground(res.getDrawable(R.drawable.sex_1));
			break;
		}
		
		viewPlayerInfoAnim();		
	}
	
	/**
	 * 查看玩家动画
	 */
	public void viewPlayerInfoAnim() {
		// Unlike the monster panel, visibility is not changed here, so the rings show as the
		// layout defines them.
		imageViewAnimation.rotateReturnPlay(ivPlayerInfoBG1, 0, 90, 1000 * 2);
		
		imageViewAnimation.rotatePlay(ivPlayerInfoBG2, 0, 360, 1000 * 2);		
		imageViewAnimation.rotatePlay(ivPlayerInfoBG3, 360, 0, 1000 * 2);
		
		imageViewAnimation.rotateReturnPlay(ivPlayerTitle3, 0, 180, 1000 * 2);		
		imageViewAnimation.rotatePlay(ivPlayerTitle2, 360, 0, 1000 * 2);
		
		imageViewAnimation.rotatePlay(ivPlayerStatus2, 0, 360 * 2, 1000 * 2);
		
		// Dims the map behind the panel and pauses the music.
		closeMap();
	}
	
	/**
	 * 关闭玩家信息窗口
	 */
	public void closePlayerInfo(){
		if(flPlayer != null){
			flPlayer.setVisibility(View.GONE);
			
			// Cancels the animations that viewPlayerInfoAnim set on the same six views.
			ivPlayerInfoBG1.getAnimation().cancel();
			ivPlayerInfoBG2.getAnimation().cancel();
			ivPlayerInfoBG3.getAnimation().cancel();
			
			ivPlayerTitle3.getAnimation().cancel();
			ivPlayerTitle2.getAnimation().cancel();
			
			ivPlayerStatus2.getAnimation().cancel();
			
			// Clears the half-dimmed background and resumes the map music.
			showMap(0.5f);
		}
	}	
	
	
	//Refresh 刷新---------------------------------------------------------------------
	/**
	 * 雷达音频播放与停止
	 */
	private void radarSound(boolean play){
		//***最主要，是在地图关闭了音效控制后，播放雷达音效。一旦地图开启，则停止其音效
		if(play){
			// A pool of up to 10 streams on the music stream type. Both sound methods register
			// soundLoaded on it, so it plays whichever sample finishes loading.
			if(soundPool == null){
				soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
				soundPool.setOnLoadCompleteListener(soundLoaded);
			}
				
			if(play && radarSoundID == 0){
				//用SoundPool的load方法加载声音文件。  
				// SoundPool.load only queues the sample; soundLoaded starts the loop once it is
				// ready. Later calls only resume.
				radarSoundID = soundPool.load(context, R.raw.radar, 1);  
			}
			else {
				//恢复
				soundPool.resume(radarSoundStreamID);
			}
		}
		else {
			// Stopping only pauses the stream, so a later play request resumes it instead of
			// reloading the sample.
			if(soundPool != null)
				soundPool.pause(radarSoundStreamID);
		}
	}
	
	/**
	 * 声音加载完成后循环播放, 记下play()所得的流ID供暂停/恢复
	 */
	private SoundPool.OnLoadCompleteListener soundLoaded = new SoundPool.OnLoadCompleteListener() {
		// One listener serves both sounds by matching the finished sample against the two stored
		// sample IDs.
		@Override
		public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
			// A loop count of -1 repeats until paused; the radar plays at 30% volume, under the
			// louder map music.
			if (sampleId == radarSoundID)
				radarSoundStreamID = soundPool.play(sampleId, 0.3f, 0.3f, 0, -1, 1);
			else if (sampleId == mainMapSoundID)
				mainMapSoundStreamID = soundPool.play(sampleId, 1.0f, 1.0f, 0, -1, 1);
		}
	};
	
	/**
	 * 地图背景音乐播放
	 */
	private void mainMapSound(boolean play){
		// Mirrors radarSound for the background music. closeMap pauses it and showMap resumes it,
		// so the music follows whether the map is dimmed.
		if(play){
			if(soundPool == null){
				soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
				soundPool.setOnLoadCompleteListener(soundLoaded);
			}
				
			// The first request loads the music; later requests resume the stream that soundLoaded
			// started.
			if(play && mainMapSoundID == 0){
				//用SoundPool的load方法加载声音文件。  
				mainMapSoundID = soundPool.load(context, R.raw.main_map, 1);  
			}
			else {
				//恢复
				soundPool.resume(mainMapSoundStreamID);
			}
		}
		else {
			if(soundPool != null)
				soundPool.pause(mainMapSoundStreamID);
		}
	}
	
	/**
	 * 显示Move动画效果
	 */
	private void showMap(float from){
		// Fades the background from the given alpha to clear over 200 ms, then hides it. A value
		// of 1.0 is used for the first reveal after a location arrives, and 0.5 after panels or
		// screens close. The built animation is also kept in the shared field.
		animation= new AlphaAnimation(from,0.0f);
		animation.setDuration(200);
		flBG.setAnimation(animation);
		flBG.setVisibility(View.GONE);
		
		//Open Main Map Sound (Background)
		mainMapSound(true);
	}
		
	/**
	 * 关闭Map动画效果
	 * 
	 */
	private void closeMap(){
		// Shows the background, fading from clear to half opacity over 300 ms; showMap(0.5f)
		// undoes it.
		flBG.setVisibility(View.VISIBLE);
		animation= new AlphaAnimation(0.0f,0.5f);
		animation.setDuration(300);
		flBG.setAnimation(animation);		//透明轮廓
		
		//Close Main Map Sound (Background)
		mainMapSound(false);
	}	
	
	/**
	 * 改变我的头部Info 
	 */
	@SuppressLint("NewApi")
	private void refreshMyInfo(){
		// Every value on the card is read from the MemberInfo cache. The card is refreshed at
		// start and after each RESULT_OK result.
		if(MemberInfo.getFaceDrawable() != null){
			ivFace.setBackground(MemberInfo.getFaceDrawable());
		}
		tvTitle.setText(MemberInfo.get("title"));
				
		tvLV.setText("LV:" + MemberInfo.getInt("grade"));
		
		if(MemberInfo.get("nickName").length() >0){
			tvNickName.setText(MemberInfo.get("nickName"));
		} else {
			tvNickName.setText("匿名");
		}
		
		//魔方钻
		if (MemberInfo.getSC() > 9999999){
			tvSC.setText(">9999999");
		} else {
			tvSC.setText(String.valueOf(MemberInfo.getSC()));
		}
		
		//能量石
		if (MemberInfo.getGC() > 9999999){
			tvGC.setText(">9999999");
		} else {
			tvGC.setText(String.valueOf(MemberInfo.getGC()));
		}
		tvExp.setText("Exp:" + MemberInfo.getLong("exp"));
		// Life and energy are shown as current over maximum, for example "80/100".
		tvLife.setText(String.valueOf(MemberInfo.getNowLife()) + "/" + MemberInfo.getMaxLife());
		tvEnergy.setText(String.valueOf(MemberInfo.getNowEnergy()) + "/" + MemberInfo.getMaxEnergy());
	}
	
	/**
	 * 刷新经纬度、方向显示
	 */
	public void refreshLonLat(){
		// Reads the static LocationData fields; the poll loop calls this only after a raised
		// refresh flag.
		tvLon.setText(String.valueOf(LocationData.longitude));
		tvLat.setText(String.valueOf(LocationData.latitude));
		tvDir.setText(String.valueOf(LocationData.direction));
	}
	
	/**
	 * 初始化并刷新探索按钮动画效果
	 */
	private void exploreInit(){
		// Posts one check 10 s after start that matches the explore animation to the helper's
		// update state. It does not repeat, and onDestroy removes it if it is still pending.
		handler = new Handler();
		runnable = new Runnable(){
		    @Override
		    public void run() {
		        refreshExploreButtonState(); 
		    }
		 };	
		    
		handler.postDelayed(runnable, 1000*10);	//10秒
	}
	
	/**
	 * 刷新探索按钮动画效果 
	 */
	private void refreshExploreButtonState(){
		// Updates found stopped may only be paused by an open screen: exploringStatus keeps
		// what the explore button chose.
		if (locationHelper.getUpdateState()){
			exploringStatus = true;
			// Sets exploringStatus to true before animating, so a later mapContinue restarts the
			// updates found running here.
			exploreAnim();
		} else {
			exploreAnimStop();
		}
		return;
	}
	
	/**
	 * 切换探索按钮
	 */
	private void exploreSwitch(){
		//暂停或启动地图服务监听
		if(locationHelper.getUpdateState()){
			// Records the user's choice, so mapContinue knows whether to restart updates after a
			// screen closes. The caller redraws the animation.
			exploringStatus = false;
			
			locationHelper.listenerStop();	
		}
		else{
			exploringStatus = true;
			locationHelper.listenerStart();
		}
	}
	
	/**
	 * 切换全图显示状态：调用mapPause/mapContinue
	 */
	private void shiftAllMap(){
		// A visible mask means normal view. Hiding it enters full-map mode and pauses updates.
		// Showing it clears allMapStatus before mapContinue, because mapContinue does not restart
		// while that flag is true.
		if(lyMapMask.getVisibility() == View.VISIBLE){
			lyMapMask.setVisibility(View.GONE);
			
			allMapStatus = true;
			mapPause();
		}
		else{
			lyMapMask.setVisibility(View.VISIBLE);

			allMapStatus = false;
			mapContinue();
		}
	}
	
	/**
	 * 地图获取暂停，仅暂停地图获取
	 */
	private void mapPause(){
        // Acts only when updates are running. It leaves exploringStatus and allMapStatus
        // unchanged, so mapContinue can return to the earlier state.
        if(locationHelper.getUpdateState()){
        	locationHelper.listenerStop();
    		exploreAnimStop();
        }		
	}
	
	/**
	 * 地图获取继续
	 */
	private void mapContinue(){
		//***判断有无动画效果，有则重启动画
		if(exploringStatus && !allMapStatus){
			// Restarts only when exploring is on and full-map mode is off. For example, if
			// exploring is off when a screen closes, the else branch keeps the helper stopped.
			locationHelper.listenerStart();
			exploreAnim();
		}
		else {
			locationHelper.listenerStop();
		}
	}
	
	/**
	 * _UpDate-->实时监听与刷新
	 */
	@SuppressLint("NewApi")
	public void listener() {	
		// Started once from onCreate, this loop reposts itself every 200 ms on the main thread.
		if (locationHelper == null)
			return;
		
        if(locationHelper.getUpdateState()){
    		// The first usable address, longer than one character, reveals the map at full fade
    		// and unlocks the icon buttons.
    		if (isFirst) {
        		if (LocationData.address != null && LocationData.address.length() > 1) {
            		showMap(1.0f);
            	    
            		isFirst = false;
            	}
        	}		
    		
    		//===定时器扫描
        	if (locationHelper.isRefresh) {
        		// The flag is cleared before the work, so each raised flag triggers a single
        		// overlay refresh and monster placement.
        		locationHelper.isRefresh = false;
        		
        		//===刷新地图坐标、当前的地图块
        		overlayHelper.refresh(); //<-after updated
        		locationHelper.setMonster();
        		
	        	//坐标显示
        		refreshLonLat();
        	}
		}       	
    	
    	//====刷新实时消息
        
        tvMCCount.setText(" " + overlayHelper.getCount(0) + " ");
        // Counts are redrawn on every tick, even while updates are stopped. Keys 0, 1, 2, 3, 10
        // and 20 give the totals labelled total, low, mid, high, player and npc.
        tvLMCount.setText("low:"+overlayHelper.getCount(1));
        tvMMCount.setText("mid:"+overlayHelper.getCount(2));
        tvHMCount.setText("high:"+overlayHelper.getCount(3));
        tvOtherInfo.setText(" player:"+overlayHelper.getCount(10) + "\n npc:"+overlayHelper.getCount(20));
        
        //Star Count
        if(LocationData.starCount >= 0){
        	// A negative star count shows "-"; fractions are truncated by the cast, so 12.7 shows
        	// 12.
        	tvStarCount.setText(String.valueOf((int)LocationData.starCount));
        } else {
        	tvStarCount.setText("-");
        }
                
        
        // Two API status codes map to toasts. This check runs on every tick for as long as the
        // status code holds that value.
        switch(APIHelper.statusCode){
        case "-100":
        	Toast.makeText(context, getString(R.string.error_100), Toast.LENGTH_SHORT).show();
        	break;
        case "-109":
        	Toast.makeText(context, getString(R.string.error_109), Toast.LENGTH_SHORT).show();
        	break;
        }  
        
        // A new Handler on each tick posts the next call 200 ms later.
        Handler handler = new Handler();
		Runnable runnable = new Runnable(){
		    @Override
		    public void run() {
		        listener();
		    }
		 };	
		 
		handler.postDelayed(runnable, 200);	
	}		
	   
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result without extras (box, cubes) reads as status 0; any other result than RESULT_OK
		// only resumes the map.
		switch(resultCode){
		case RESULT_OK:
			Bundle bundle = (data != null && data.getExtras() != null) ? data.getExtras() : new Bundle();
			
			switch(requestCode){
			case 1:														//返回主游戏时事务处理
 			
				switch(bundle.getInt("status")){
				case 80:													//返回新手区
					// Status 80 opens the novice map. finish() removes this screen, so back does
					// not return to it.
					Intent mainIntent = new Intent(this, NewPlayerMapActivity.class);
					startActivity(mainIntent);
					
					finish();
					break;
				
				case 99:
					// Status 99 ends the whole process.
					System.exit(0);
					break;
				default:
					mapContinue();
					break;
				
				}
				break;
			// Request code 0 comes from the battle and fans screens. Status 1 means the monster
			// died, so it is removed through the location helper and the counts are redrawn at
			// once instead of waiting for the next poll; any other status resumes the map.
			case 0:	//战斗与采集过后：如怪物死亡，需要做怪物销毁过程
				
				switch(bundle.getInt("status")){
				case 1:
					//怪物死亡→移除怪物→继续探索
					flMonster.setVisibility(View.GONE);
					
					// Runs the location helper's monster placement again, so the dead monster's
					// marker is handled at once.
					locationHelper.setMonster();
					
					//Map数据刷新
					tvMCCount.setText(" " + overlayHelper.getCount(0) + " ");
					tvLMCount.setText("low:"+overlayHelper.getCount(1));
					tvMMCount.setText("mid:"+overlayHelper.getCount(2));
					tvHMCount.setText("high:"+overlayHelper.getCount(3));
					
					//继续地图
					mapContinue();

					//手动关闭探索时，清除已死亡的怪物
					if(!exploringStatus)
						overlayHelper.clearDeathMonster();
					
					break;
				default:
					mapContinue();
					break;
				
				}	
				break;
			// Request code 2, used by the backpack, shop, profile and task screens, only resumes
			// the map.
			case 2:
				mapContinue();
				break;
			}
			
			//初始界面
			closeMonsterInfo();
			// Whatever the request, both panels are reset, the card is reloaded from MemberInfo
			// and the dimmed background is cleared.
			closePlayerInfo();
			
			//恢复Card状态
			refreshMyInfo();
			
			//地图出现
			showMap(0.5f);
			break;

		default:
			// Cancelled or other results still resume the map and reset the panels and background,
			// but do not reload the card.
			mapContinue();
			closeMonsterInfo();
			closePlayerInfo();
			showMap(0.5f);
			break;
		}
	}
	
	private void exitSystem(){
		// Menu indexes follow the cs array order: 0 novice map, 1 exit, 2 clear this member's data
		// and exit, 3 clear every table and exit, 4 resume the map.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);      
		CharSequence[] cs = {"新手区","直接退出系统","注销账户退出","清空数据退出","返回,继续探索",};
		builder.setTitle("系统");
		builder.setItems(cs, new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface dialog, int which) {
			   switch(which){
			   case 0:
				   Intent mainIntent = new Intent(MapViewActivity.this, NewPlayerMapActivity.class);
				   startActivity(mainIntent);
				   
				   finish();
				   break;
			   case 1:
				   System.exit(0);
				   break;
			   case 2:		//Remove data
				   DBHelper dbh = new DBHelper(context);
				   // Deletes only the rows for the current memberId, then clears the in-memory
				   // member cache before the process ends.
				   dbh.clearMemberData(MemberInfo.memberId());
				   
				   //清空缓存
				   MemberInfo.clear();
				   
				   //Exit
				   System.exit(0);
				 break;
			   case 3:
				   //清空缓存
				   MemberInfo.clear();
				   
				   //清空本地数据
				   DBHelper db = new DBHelper(context);
				   // Removes all local tables after the member cache is cleared, then ends the
				   // process.
				   db.clearAllTable();
				   
				   //Exit
				   System.exit(0);
				   break;
			   	case 4:
		   			//继续地图
		   			mapContinue();
		   			break;
			   }
		   }
		});
		AlertDialog ad = builder.create();
		ad.show();
	}
	
	@Override
	public void onBackPressed() {
		// Back never finishes the activity normally. Confirming ends the process with System.exit,
		// and cancelling only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.message_exit));
		builder.setTitle(getString(R.string.title_exit));
		builder.setPositiveButton(getString(R.string.comm_yes), new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				System.exit(0);
			}
		});
		builder.setNegativeButton(getString(R.string.comm_cancel), new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
	@Override
	protected void onDestroy() {
		// Only the one-shot explore refresh is cancelled here. The 200 ms and 700 ms loops end
		// because locationHelper and lyMonsterPoint are set to null below.
		handler.removeCallbacks(runnable);
		
		// Updates stop before the helper is cleared and dropped.
		locationHelper.listenerStop();
		context = null;
		lyMonsterPoint.clear();
		// Setting this to null ends the marker loop at its next 700 ms tick.
		lyMonsterPoint = null;
		ivMonsterPointAni.clear();
		ivMonsterPointAni = null;
		
		locationHelper.clear();
		locationHelper = null;
		
		overlayHelper.clear();
		
		// Pauses the music stream before the pool is released.
		closeMap();
		
		// Releasing the pool frees both samples and their streams.
		soundPool.release();
		
		super.onDestroy();
	}
	
	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {

		/**
		 * Four lightning images, each running its own frame animation.
		 */
		private ImageView ivLightning1,ivLightning2,ivLightning3,ivLightning4;
		/**
		 * Reused for each image in turn, so only the last started animation is kept.
		 */
		private AnimationDrawable animationDrawable;
		
		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			// Inflated without attaching; the fragment manager adds the returned view to the
			// container.
			View rootView = inflater.inflate(R.layout.fragment_map_view,
					container, false);
			
			/**
			 * 闪电
			 */			
			lightningInit(rootView);
			
			return rootView;
		}
		
		/**
		 * 闪电效果初始化
		 * @param rootView
		 */
		private void lightningInit(View rootView) {
			// Each image is given an animation resource, and its drawable is cast to
			// AnimationDrawable and started. The cast depends on each resource being an animation
			// list.
			ivLightning1 = (ImageView)rootView.findViewById(R.id.ivLightning1);
			ivLightning2 = (ImageView)rootView.findViewById(R.id.ivLightning2);
			ivLightning3 = (ImageView)rootView.findViewById(R.id.ivLightning3);
			ivLightning4 = (ImageView)rootView.findViewById(R.id.ivLightning4);
			
			//闪电
			ivLightning1.setImageResource(R.anim.lightning_left_1); 
			animationDrawable = (AnimationDrawable)ivLightning1.getDrawable();
			animationDrawable.start();
			
			ivLightning2.setImageResource(R.anim.lightning_right_1); 
			animationDrawable = (AnimationDrawable)ivLightning2.getDrawable();		
			animationDrawable.start();
			
			ivLightning3.setImageResource(R.anim.lightning_left_2);
			animationDrawable = (AnimationDrawable)ivLightning3.getDrawable();
			animationDrawable.start();
			
			ivLightning4.setImageResource(R.anim.lightning_right_2);
			animationDrawable = (AnimationDrawable)ivLightning4.getDrawable();		
			animationDrawable.start();
		}
	}
	
    /**
     * The single overlay callback handed to both helpers. whatThis selects the kind, and dataIndex
     * indexes that kind's helper list.
     */
    InterfaceHelper.OverlayOnClick openView = new InterfaceHelper.OverlayOnClick(){

		@Override
		public void View(int dataIndex, int overlayIndex, String whatThis, Bundle extraInfo) {
			// Sets the background to alpha 200 of 255 before anything opens; an unknown kind
			// changes only this alpha.
			flBG.getBackground().setAlpha(200);
			
			switch(whatThis){
				case "player":
					viewPlayerInfo(dataIndex);
					break;
				case "box":
					// The box screen gets the overlay's extra info under request code 1, so its
					// result passes through the status switch in onActivityResult.
					Intent intent = new Intent(context, BoxActivity.class);
					intent.putExtras(extraInfo);
					startActivityForResult(intent, 1);
					
					break;
				case "monster":
					viewMonsterInfo(dataIndex);
					break;
			}			
		}    	
    };
    
    InterfaceHelper.MapOnClick mapClickOpenView = new InterfaceHelper.MapOnClick(){

		@Override
		public void action(double latitude, double longtitude) {
			
		}    	
    };
    
}
