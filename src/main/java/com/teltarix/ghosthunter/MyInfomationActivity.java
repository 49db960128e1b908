/*
 * Shows the signed-in member's profile from the MemberInfo store and lets the user change
 * nickname, password, sex, face picture and introducer code through overlay panels, each looked up
 * the first time it opens. Every save starts a readDBThread on a worker thread, which calls
 * APIHelper, stores the reply in the shared field dr and posts a message tagged with the action
 * name to handler. On the main thread, handler updates MemberInfo and the screen, then closes the
 * progress dialog. A face that MemberInfo cannot supply is fetched by downloadImageThread and
 * applied through downloadImageHandler. Picking camera or album opens DiyFaceActivity with request
 * code 1, and onActivityResult refreshes the face afterwards.
 */
package com.teltarix.ghosthunter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import teltarix.api.data.APIHelper;
import teltarix.api.data.XDataRow;
import teltarix.comm.FileHelper;
import teltarix.comm.StringHelper;
import teltarix.game.comm.GameHelper;
import teltarix.game.comm.ICOHelper;
import teltarix.game.member.MemberFaceData;
import teltarix.game.member.MemberHelper;
import teltarix.game.member.MemberInfo;
import teltarix.viewHelper.ButtonAnimation;

/**
 * Holds only view references and the fields of the request in progress; all profile values are
 * read from and written back to the static MemberInfo store.
 */
public class MyInfomationActivity extends Activity {
	//背景元件
	private FrameLayout lyEdit=null,lyFaceEdit=null,lyPasswordEdit=null,lyIntroducer=null,lySex=null;
	
	//共用元件
	private Toast toast;
	/**
	 * A new dialog is created for each save, and both handlers cancel it when their message
	 * arrives. It can still be null when a download started from onCreate finishes, which is why
	 * the handlers check before cancelling.
	 */
	private CustomProgressWaittingDialog progressDialog;
	private Context context;
	/**
	 * Face code picked from the grid, set on the main thread just before saveFaceCode; the
	 * facecodesave request sends it as the txt parameter.
	 */
	private String newFaceCode;
	//我的資料
	private TextView tvLoginId,tvTitle,tvNickname,tvGrade,tvExp,tvSC,tvGC,tvLife,tvEnergy,tvIntroducer;
	
	private ImageView ivSex,ivFace;
	private ImageButton ibFace;
	private Button btExit,btSexSetting,btFaceSetting,btNickNameSetting,btChangePassword,btIntroducer;
	
	//暱稱編輯元件
	private EditText etEdit;
	private Button btEditSave;
	private ImageButton ibReturn;
	
	//修改密碼編輯元件
	private EditText etOldPassword,etNewPassword;
	private Button btPasswordEditSave;
	private ImageButton ibPasswordReturn;

	//填入介紹葉編輯元件
	private EditText etIntroducerCode;
	private ImageButton ibReturn3;
	private Button btIntroducerSave;
	
	//臉圖編輯元件
	private ImageButton ibReturn2;
	private GridView gridView1;
	private SimpleAdapter adapter;

	//編輯性別元件
	private ImageButton ibSexReturn;
	private RadioGroup rgSex;
	private Button btSexOK;
	
	
	/**
	 * Reference to the most recently started save runnable; each save replaces it.
	 */
	private readDBThread rdb;//讀資料庫執行緒
	/**
	 * Reply of the latest API call, written by readDBThread on its worker thread and read by
	 * handler once the message arrives; its status code picks the branch in handleMessage.
	 */
	private XDataRow dr;//資料
	private Uri imageUri;
	
	//返回執行緒
	@SuppressLint("HandlerLeak")
    Handler handler=new Handler(){//用來更新畫面的執行緒
    	@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg){
    		super.handleMessage(msg);
    		// The action tag names the save that just finished. Status code 1 means success, and
    		// each negative code maps to one failure message below.
    		String action=msg.getData().getString("action");
    		String statusCode=dr.getStatus("code");
    		switch(statusCode){
    		case "1":
    			switch(action){
    			case "introducercodesave":
    				//填入介紹葉成功
    				MemberInfo.setInt("introducerId", Integer.parseInt(dr.getColumn("introducerId")));
    				tvIntroducer.setText(getString(R.string.message_myinfomation_introducer_setok));
    				
    				toast=Toast.makeText(context, getString(R.string.message_myinfomation_introducer_setsuccess), Toast.LENGTH_SHORT);
    				toast.setGravity(Gravity.CENTER, 0, 0);
    				toast.show();
    				lyIntroducer.setVisibility(View.GONE);
    				break;
    			case "passwordsave":
    				//修改密碼成功
    				MemberInfo.set("loginCode"	, dr.getColumn("loginCode"));
    				// A password change returns a new loginCode, so APIHelper is initialised again
    				// with it plus the cached loginCount and member id; later API calls then use
    				// the new code.
    				APIHelper.Init(dr.getColumn("loginCode"), MemberInfo.get("loginCount"), MemberInfo.memberId());
    				toast=Toast.makeText(context, getString(R.string.message_myinfomation_success_save), Toast.LENGTH_SHORT);
    				toast.setGravity(Gravity.CENTER, 0, 0);
    				toast.show();
    				lyPasswordEdit.setVisibility(View.GONE);
    				break;
    			case "nicknamesave":
    				//修改暱稱成功
    				MemberInfo.set("nickName", etEdit.getText().toString());
    				tvNickname.setText(etEdit.getText().toString());
    				toast=Toast.makeText(context, getString(R.string.message_myinfomation_success_save), Toast.LENGTH_SHORT);
    				toast.setGravity(Gravity.CENTER, 0, 0);
    				toast.show();
    				lyEdit.setVisibility(View.GONE);
    				break;
    			case "facecodesave":
    				//修改臉圖成功
    				MemberInfo.set("faceImage", dr.getColumn("faceImage"));
    				// setFaceImage reads the faceImage value cached on the line above; if no
    				// drawable is available yet, it starts a download.
    				setFaceImage();
    				toast=Toast.makeText(context, getString(R.string.message_myinfomation_success_save), Toast.LENGTH_SHORT);
    				toast.setGravity(Gravity.CENTER, 0, 0);
    				toast.show();
    				lyFaceEdit.setVisibility(View.GONE);
    				break;
    			case "sexsave":
    				//修改性別成功
    				MemberInfo.setSex(Integer.parseInt(dr.getColumn("sex")));
    				setSexImage();
    				toast=Toast.makeText(context, getString(R.string.message_myinfomation_sex_finish), Toast.LENGTH_SHORT);
    				toast.setGravity(Gravity.CENTER, 0, 0);
    				toast.show();
    				lySex.setVisibility(View.GONE);
    				break;
    			}
    			break;
    		case "-1":
    			//網路失敗
    			toast=Toast.makeText(context, getString(R.string.error_network_lost), Toast.LENGTH_SHORT);
    			toast.setGravity(Gravity.CENTER, 0, 0);
    			toast.show();
    			break;
    		case "-7":
    			//修改密碼 舊密碼不可為空白
    			etOldPassword.setError( getString(R.string.error_7));
    			toast=Toast.makeText(context, getString(R.string.error_7), Toast.LENGTH_SHORT);
    			toast.setGravity(Gravity.CENTER, 0, 0);
    			toast.show();
    			break;
    		case "-8":
    			//修改密碼 新密碼不可和舊密碼相同
    			etNewPassword.setError( getString(R.string.error_8));
    			toast=Toast.makeText(context, getString(R.string.error_8), Toast.LENGTH_SHORT);
    			toast.setGravity(Gravity.CENTER, 0, 0);
    			toast.show();
    			
    			break;
    		case "-9":
    			//填寫介紹人不可填寫自己代碼
    			etIntroducerCode.setError( getString(R.string.error_9));
    			toast=Toast.makeText(context, getString(R.string.error_9), Toast.LENGTH_SHORT);
    			toast.setGravity(Gravity.CENTER, 0, 0);
    			toast.show();
    			break;
    		case "-101":
    			//修改名稱 暱稱為空白
    			toast=Toast.makeText(context, getString(R.string.error_101), Toast.LENGTH_SHORT);
    			toast.setGravity(Gravity.CENTER, 0, 0);
    			toast.show();
    			break;
    		case "-106":
    			//修改名稱 暱稱存在
    			etEdit.setError( getString(R.string.error_106));
    			toast=Toast.makeText(context, getString(R.string.error_106), Toast.LENGTH_SHORT);
    			toast.setGravity(Gravity.CENTER, 0, 0);
    			toast.show();
    			break;
    		}
    		// Runs after every branch, including status codes that have no case here, so the wait
    		// dialog closes whatever the server answered.
    		if (progressDialog!=null){
    			progressDialog.cancel();
    		}
		}
    };
	
    //返回執行緒
	@SuppressLint("HandlerLeak")
    Handler downloadImageHandler=new Handler(){//用來更新畫面的執行緒
    	@SuppressLint("NewApi")
		@Override
    	
		public void handleMessage(Message msg){
    		super.handleMessage(msg);
    		// Only the face action is sent by downloadImageThread; any other tag just closes the
    		// dialog.
    		String action=msg.getData().getString("action");
    		switch(action){
    		case "face":
    			// Reads the face again after the download; if it is still null, the button keeps
    			// its current background.
    			Drawable drawable=MemberInfo.getFaceDrawable();
    			if (drawable!=null){
    				ibFace.setBackground(drawable);
    			}
    			break;
    		}
    		if (progressDialog != null){
    			progressDialog.cancel();
    		}
		}
    };
    
    
    
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_infomation);
		//初始化登入資料
		if (MemberInfo.isNull()){
			// The store is filled from the application context when empty, because dataInit below
			// reads every field from it.
			MemberInfo.init(getApplicationContext());
		}
		// context must be set before viewInit and dataInit, because setSexImage gets resources
		// through it and the listeners build toasts with it.
		context=this;
		viewInit();
		dataInit();
	}

	//初始化元件
	private void viewInit() {
		//我的資料
		tvLoginId 		= (TextView) findViewById(R.id.tvLoginId);
		tvTitle			= (TextView) findViewById(R.id.tvTitle);
		tvNickname 		= (TextView) findViewById(R.id.tvNickname);
		tvGrade			= (TextView) findViewById(R.id.tvGrade);
		tvExp			= (TextView) findViewById(R.id.tvExp);
		tvSC			= (TextView) findViewById(R.id.tvSC);
		tvGC			= (TextView) findViewById(R.id.tvGC);
		tvLife			= (TextView) findViewById(R.id.tvLife);
		tvEnergy		= (TextView) findViewById(R.id.tvEnergy);
		tvIntroducer	= (TextView) findViewById(R.id.tvIntroducer);
		
		// Tapping the title or nickname text only shows its content description as a toast;
		// editing goes through the buttons.
		tvTitle.setOnClickListener(new EditOnClickListener());
		tvNickname.setOnClickListener(new EditOnClickListener());
		ivSex		=(ImageView) findViewById(R.id.ivSex);
		ibFace		=(ImageButton) findViewById(R.id.ibFace);
		ivSex.setOnClickListener(new EditOnClickListener());
		// The face picture is itself a button that opens the face panel, the same as
		// btFaceSetting.
		ibFace.setOnTouchListener(new MidButtonTouchListener());
		
		
		btExit	 			= (Button)findViewById(R.id.btExit);
		btSexSetting 		= (Button)findViewById(R.id.btSexSetting);
		btFaceSetting 		= (Button)findViewById(R.id.btFaceSetting);
		btIntroducer 			= (Button)findViewById(R.id.btIntroducer);
		btNickNameSetting 	= (Button)findViewById(R.id.btNickNameSetting);
		btChangePassword 	= (Button)findViewById(R.id.btChangePassword);
		
		// MidButtonTouchListener returns true for every event, so it handles every touch on ivSex,
		// and a release opens the sex panel.
		ivSex		.setOnTouchListener(new MidButtonTouchListener());
		btExit				.setOnTouchListener(new MidButtonTouchListener());
		btSexSetting		.setOnTouchListener(new MidButtonTouchListener());
		btFaceSetting		.setOnTouchListener(new MidButtonTouchListener());
		btNickNameSetting	.setOnTouchListener(new MidButtonTouchListener());
		btIntroducer		.setOnTouchListener(new MidButtonTouchListener());
		btChangePassword	.setOnTouchListener(new MidButtonTouchListener());
		
	}
	
	//初始化資料
	private void dataInit() {
		// Fills the read-only fields once from MemberInfo; later saves update their own fields
		// directly in handler.
		tvTitle			.setText(MemberInfo.get("title"));
		tvNickname		.setText(MemberInfo.get("nickName"));
		tvGrade			.setText(MemberInfo.grade()+"級");
		// Experience is shown against the threshold of the next grade: at grade 3 with 120 exp the
		// text is 120/ followed by GameHelper.gradeExp(4).
		tvExp			.setText(MemberInfo.getLong("exp")+"/"+GameHelper.gradeExp(MemberInfo.grade()+1));
		tvSC			.setText(MemberInfo.getLong("sc")+"");
		tvGC			.setText(MemberInfo.getLong("gc")+"");
		tvLife			.setText(MemberInfo.getLong("nowLife")+"/"+MemberInfo.getLong("maxLife"));
		tvEnergy		.setText(MemberInfo.getLong("nowEnergy")+"/"+MemberInfo.getLong("maxEnergy"));
		tvLoginId		.setText(MemberInfo.get("userName"));
		
		setSexImage();
		setFaceImage();
		// An introducerId of 0 means none has been entered; once set, the button is disabled so
		// the panel cannot be reached from it.
		if (MemberInfo.getInt("introducerId")==0){
			tvIntroducer.setText(getString(R.string.message_myinfomation_introducer_noset));
		}
		else {
			tvIntroducer.setText(getString(R.string.message_myinfomation_introducer_setok));
			btIntroducer		.setEnabled(false);
		}
		
		
	}
	
	//建立臉圖
	@SuppressLint("NewApi")
	private void setFaceImage(){
		// Uses the cached face when MemberInfo can build one; otherwise the image is fetched off
		// the main thread and applied later by downloadImageHandler.
		Drawable drawable = MemberInfo.getFaceDrawable();
		if (drawable!=null){
			ibFace.setBackground(drawable);
		}
		else {
			//建立下載臉圖執行緒
			downloadImageThread dit=new downloadImageThread("face");
			new Thread(dit).start();
		}
	}
	
	//建立性別圖
	@SuppressLint("NewApi")
	private void setSexImage(){
		// Only sex values 0 and 1 have a drawable; any other value leaves the current background
		// unchanged.
		int sex=MemberInfo.getSex();
		Resources res=context.getResources();
		
		switch(sex){
		case 0:
			Drawable drawable0 = res.getDrawable(R.drawable.sex_0);
			ivSex.setBackground(drawable0);
			break;
		case 1:
			Drawable drawable1 = res.getDrawable(R.drawable.sex_1);
			ivSex.setBackground(drawable1);
			break;
		}
	}
	
	//=========
	//編輯專區
	//=========
	//暱稱起始化
	private void showNickNameEdit(){

		// Views are looked up and listeners attached only on the first open; later opens reuse
		// them.
		if (lyEdit==null){
			lyEdit=(FrameLayout) findViewById(R.id.lyEdit);
			etEdit=(EditText) findViewById(R.id.etEdit);
			btEditSave=(Button) findViewById(R.id.btEditSave);
			ibReturn=(ImageButton) findViewById(R.id.ibReturn);
			
			
			btEditSave.setOnTouchListener(new MidButtonTouchListener());
			ibReturn.setOnTouchListener(new MidButtonTouchListener());
		}
		lyEdit.setVisibility(View.VISIBLE);
		// The box is reset to the stored nickname on every open, discarding any unsaved text.
		etEdit.setText(MemberInfo.get("nickName"));
		

	}
	
	//設定密碼起始化
	private void showPasswordEdit(){

		if (lyPasswordEdit==null){
			lyPasswordEdit=(FrameLayout) findViewById(R.id.lyPasswordEdit);
			etOldPassword=(EditText) findViewById(R.id.etOldPassword);
			etNewPassword=(EditText) findViewById(R.id.etNewPassword);
			btPasswordEditSave=(Button) findViewById(R.id.btPasswordEditSave);
			ibPasswordReturn=(ImageButton) findViewById(R.id.ibPasswordReturn);
			
			
			btPasswordEditSave.setOnTouchListener(new MidButtonTouchListener());
			ibPasswordReturn.setOnTouchListener(new MidButtonTouchListener());
		}
		else {
			// Both password boxes are cleared on every open after the first, so old input does not
			// carry over.
			etOldPassword.setText("");
			etNewPassword.setText("");
		}
		lyPasswordEdit.setVisibility(View.VISIBLE);

	}
	
	//填寫介紹人起始化
	private void showIntroducerEdit(){
		// The panel opens only while no introducer is recorded; otherwise a short toast says it is
		// already set.
		if (MemberInfo.getInt("introducerId")==0){
			if (lyIntroducer==null){
				lyIntroducer=(FrameLayout) findViewById(R.id.lyIntroducer);
				etIntroducerCode=(EditText) findViewById(R.id.etIntroducerCode);
				ibReturn3=(ImageButton) findViewById(R.id.ibReturn3);
				btIntroducerSave=(Button) findViewById(R.id.btIntroducerSave);
				
				
				btIntroducerSave.setOnTouchListener(new MidButtonTouchListener());
				ibReturn3.setOnTouchListener(new MidButtonTouchListener());
			}
			lyIntroducer.setVisibility(View.VISIBLE);
		}
		else {
			Toast.makeText(context, getString(R.string.message_myinfomation_introducer_setok), Toast.LENGTH_SHORT).show();
		}
	}
	
	//性別元件起始化
	private void showSex(){
		if (lySex==null){
			lySex			=(FrameLayout) findViewById(R.id.lySex);
			rgSex			=(RadioGroup) findViewById(R.id.rgSex);
			ibSexReturn		=(ImageButton) findViewById(R.id.ibSexReturn);
			btSexOK			=(Button) findViewById(R.id.btSexOK);
			
			btSexOK			.setOnTouchListener(new MidButtonTouchListener());
			ibSexReturn		.setOnTouchListener(new MidButtonTouchListener());
		}
		lySex.setVisibility(View.VISIBLE);
		// Preselects the radio button that matches the stored sex; other values leave the group's
		// current choice as it is.
		switch(MemberInfo.getSex()){
		case 0: rgSex.check(R.id.rdSex0); break;
		case 1: rgSex.check(R.id.rdSex1); break;
		}
	}
	
	private void showFace() {
		// Only the panel views are cached; the adapter below is rebuilt on every open, so a newly
		// saved DIY face shows up.
		if (lyFaceEdit==null){
			lyFaceEdit	=(FrameLayout) findViewById(R.id.lyFaceEdit);
			gridView1	=(GridView) findViewById(R.id.gridView1);
			ibReturn2	=(ImageButton) findViewById(R.id.ibReturn2);
			ibReturn2.setOnTouchListener(new MidButtonTouchListener());
		}
		lyFaceEdit.setVisibility(View.VISIBLE);
		
		adapter = new SimpleAdapter(this,
		getFaceData(),                                      //获得数据的方法
		R.layout.view_picture_item,                                  //每一行的布局
		new String[] {"image","title","code"},                //对应的数据字段
		new int[] { R.id.image, R.id.title,R.id.code });      //对应的控件ID
		
		//重新写了ViewBinder，在adapter.setViewValue时判断bitmap类型，然后进行替换。
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
		
		// Bitmap values, such as the DIY face, are set on the ImageView here. Returning false
		// leaves resource ids and text to SimpleAdapter's default binding.
		@Override
		public boolean setViewValue(View view, Object data,
		String textRepresentation) {
		boolean result = false;
		if ((view instanceof ImageView)&&(data instanceof Bitmap)) {
		ImageView iv = (ImageView) view;
		iv.setImageBitmap((Bitmap) data);
		result = true;
		}
		return result;
		}
		});
		

		gridView1.setAdapter(adapter);
		gridView1.setOnItemClickListener(new OnItemClickListenerImp());
	}
	
	
	//取得預設臉圖
	private List<Map<String, Object>> getFaceData() {
		// The list order is camera, album, the optional DIY face, then the two preset loops; grid
		// positions follow this order, and onItemClick reads the item at a position to get its
		// code.
		List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
		

		Map<String, Object> map_camera = new HashMap<String, Object>();
		
		// Camera and album entries have no title, so their title view is left without text.
		map_camera.put("image", R.drawable.camera);
		map_camera.put("code", "camera");
		list.add(map_camera);
		
		Map<String, Object> map = new HashMap<String, Object>();
		
		
		
		map.put("image", R.drawable.album);
		map.put("code", "album");
		list.add(map);
		
		// The DIY face entry is added only when its file exists under the photo path, and its code
		// comes from MemberInfo.getDiyFaceName.
		if (FileHelper.checkExists(FileHelper.getPhotoPath(context) + MemberInfo.getDiyFaceFileName())){
		
			Map<String, Object> diyFaceMap = new HashMap<String, Object>();
			diyFaceMap.put("image", MemberInfo.getDiyFaceBitmap());
			diyFaceMap.put("code", MemberInfo.getDiyFaceName());
			list.add(diyFaceMap);
		}
		for (int i =0; i <MemberFaceData.maleCount;i++){
			Map<String, Object> faceMap = new HashMap<String, Object>();
			
			String code=MemberFaceData.getMaleCode(i);
			int resId=ICOHelper.getMemberFaceId(context, code,"");
			// Only a positive resource id is stored as the image; otherwise the entry still has a
			// code and title but no picture.
			if (resId>0){
				faceMap.put("image",resId );
			}
			faceMap.put("code", code);
			faceMap.put("title", MemberFaceData.getMaleName(i));
			
			list.add(faceMap);
		}
		
		for (int i =0; i <MemberFaceData.maleCount;i++){
			Map<String, Object> faceMap = new HashMap<String, Object>();
			
			// Female entries are built the same way as the male ones and follow them in the list.
			String code=MemberFaceData.getFemaleCode(i);
			int resId=ICOHelper.getMemberFaceId(context, code,"");
			if (resId>0){
				faceMap.put("image",resId );
			}
			faceMap.put("code", code);
			faceMap.put("title", MemberFaceData.getFemaleName(i));
			
			list.add(faceMap);
		}
		return list;
	}
	//編輯專區結束
	//=========
	
	//儲存臉圖代碼
	private void saveFaceCode(){
		// The dialog is shown before the thread starts, so handler can always cancel it when the
		// facecodesave reply arrives.
		progressDialog = CustomProgressWaittingDialog.createDialog(context);
		progressDialog.show();
		rdb=new readDBThread("facecodesave");
		new Thread(rdb).start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // Only RESULT_OK with request code 1, the code used for DiyFaceActivity, is handled; a
		 // cancelled result leaves the face panel open.
		 switch (resultCode){
		 case Activity.RESULT_OK:
			 switch(requestCode){
			 case 1:
				 // Re-reads the face from MemberInfo and closes the panel, if it was ever created.
				 setFaceImage();
				 //改變後關閉元件
				 if (lyFaceEdit!=null){lyFaceEdit.setVisibility(View.GONE);}
				 break;
			 }
				
		 }
	}


	//=========
	//判斷所有按鈕事件
	public class MidButtonTouchListener implements View.OnTouchListener {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int eventaction = event.getAction();// 偵測狀態
			
			if (eventaction == MotionEvent.ACTION_DOWN) {
				// The press animation runs on ACTION_DOWN; the view's action runs only on
				// ACTION_UP, after the release animation.
				ButtonAnimation.midButtonOnTouchIn(v);
			}
	 
			if (eventaction == MotionEvent.ACTION_UP) {
				ButtonAnimation.midButtonOnTouchOut(v);
				//判別按到哪一個 button
				switch (v.getId()) {
				
				case R.id.ibReturn:
					lyEdit.setVisibility(View.GONE);
					break;
				case R.id.ibReturn2:
					lyFaceEdit.setVisibility(View.GONE);
					break;
					
				case R.id.btExit:
					close();
					break;
				// The sex icon and the sex button share one action, as do the face image and the
				// face button below.
				case R.id.ivSex:
				case R.id.btSexSetting:
					showSex();
					break;
				case R.id.ibFace:
				case R.id.btFaceSetting:
					showFace();
					break;
					
				case R.id.btNickNameSetting:
					showNickNameEdit();
					break;
				case R.id.btChangePassword:
					showPasswordEdit();
					break;
				case R.id.btIntroducer:
					showIntroducerEdit();
					break;
					
				case R.id.btEditSave:
					// The nickname is not checked here; an empty or taken name comes back as
					// status -101 or -106 and is reported by handler.
					progressDialog = CustomProgressWaittingDialog.createDialog(context);
					progressDialog.show();
					rdb=new readDBThread("nicknamesave");
					new Thread(rdb).start();
					break;
				case R.id.ibPasswordReturn:
					lyPasswordEdit.setVisibility(View.GONE);
					break;
				case R.id.btPasswordEditSave:
					// Checks run in order and stop at the first failure: empty old, empty new,
					// then identical passwords. For example, an old password of abc with an empty
					// new box only marks the new box, and no request is sent.
					if (etOldPassword.getText().toString().length()==0){
						//舊密碼不可為空
						etOldPassword.setError( getString(R.string.error_7));
						Toast.makeText(context, getString(R.string.error_7), Toast.LENGTH_SHORT).show();
					}
					else if (etNewPassword.getText().toString().length()==0){
						//新密碼不可為空
						etNewPassword.setError( getString(R.string.error_7));
						Toast.makeText(context, getString(R.string.error_7), Toast.LENGTH_SHORT).show();
					}
					else if (etNewPassword.getText().toString().equals(etOldPassword.getText().toString())){
						//新增密碼與舊密碼不可相同
						etNewPassword.setError( getString(R.string.error_8));
						Toast.makeText(context, getString(R.string.error_8), Toast.LENGTH_SHORT).show();
					}
					else {
						progressDialog = CustomProgressWaittingDialog.createDialog(context);
						progressDialog.show();
						rdb=new readDBThread("passwordsave");
						new Thread(rdb).start();
					}
					break;
				case R.id.ibReturn3:
					lyIntroducer.setVisibility(View.GONE);
					break;
				
				case R.id.btIntroducerSave:
					// Only a code equal to the member's own userName is rejected locally; other
					// codes go to the server, which can still answer -9.
					if (MemberInfo.get("userName").equals(etIntroducerCode.getText().toString())){
						etIntroducerCode.setError( getString(R.string.error_9));
					}
					else {
						progressDialog = CustomProgressWaittingDialog.createDialog(context);
						progressDialog.show();
						rdb=new readDBThread("introducercodesave");
						new Thread(rdb).start();
					}
					break;
					
				case R.id.ibSexReturn:
					lySex.setVisibility(View.GONE);
					break;
				case R.id.btSexOK:
					// A request is sent only when the chosen sex differs from the stored one;
					// choosing the current value just closes the panel.
					switch (rgSex.getCheckedRadioButtonId()){
					case R.id.rdSex0:
						if (MemberInfo.getSex()!=0){
							progressDialog = CustomProgressWaittingDialog.createDialog(context);
							progressDialog.show();
							rdb=new readDBThread("sexsave","0");
							new Thread(rdb).start();
						}
						else {
							lySex.setVisibility(View.GONE);
						}
						break;
					case R.id.rdSex1:
						if (MemberInfo.getSex()!=1){
							progressDialog = CustomProgressWaittingDialog.createDialog(context);
							progressDialog.show();
							rdb=new readDBThread("sexsave","1");
							new Thread(rdb).start();
						}
						else {
							lySex.setVisibility(View.GONE);
						}
					}
					
					break;
				}
				//=======================================
				//Button 觸控結束
			}
			// Always returns true, so the view handles none of these touches itself.
			return true;
		}
		
	}
	//=========
	//#########
	@SuppressLint("NewApi")
	public class OnItemClickListenerImp implements
			AdapterView.OnItemClickListener {
	
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Camera and album both open DiyFaceActivity with the code as an extra and request
			// code 1; any other code is a face, saved straight to the server.
			String code=(String)((Map<String, Object>)adapter.getItem(position)).get("code");
			Bundle mBundle = new Bundle();  
			switch(code){
			case "camera":
				Intent intent=new Intent(context, DiyFaceActivity.class);
				mBundle.putString("code", code);
				intent.putExtras(mBundle); 
				startActivityForResult(intent, 1);
				break;
			case "album":
				intent=new Intent(context, DiyFaceActivity.class);
				mBundle.putString("code", code);
				intent.putExtras(mBundle); 
				startActivityForResult(intent, 1);
				break;
			default:
				newFaceCode= code;
				saveFaceCode();
			}
		}
	}

	//點擊元件時顯示提示
	public class EditOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The hint text is the tapped view's content description.
			toast=Toast.makeText(context, v.getContentDescription(), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
	//########################################################
// 此副執行緒再將更改資料寫入資料庫，並根據狀況更新畫面
	
	class readDBThread implements Runnable{//寫入資料庫和更新畫面的執行緒
		/**
		 * action selects the API call, and text carries the sex digit for sexsave; other actions
		 * read their input from the views or newFaceCode.
		 */
		private String 	action,text;

		
		//公共執行緒
		public readDBThread(String name){
			action=name;
		}
		public readDBThread(String name,String t){
			action=name;
			text=t;
		}

		@Override
		public void run() {
			// User-typed text is URL-encoded before it is joined into the query string; the face
			// code and sex digit are appended unchanged.
			switch (action){
				case "introducercodesave":
					dr=APIHelper.getDataRow("member", "introducerCodeSave", "txt="+StringHelper.urlEncoder(etIntroducerCode.getText().toString()));
					break;
				case "passwordsave":
					dr=APIHelper.getDataRow("member", "passwordSave", "op="+StringHelper.urlEncoder(etOldPassword.getText().toString())+"&np="+StringHelper.urlEncoder(etNewPassword.getText().toString()));
					break;
				case "nicknamesave":
					dr=APIHelper.getDataRow("member", "nickNameSave", "txt="+StringHelper.urlEncoder(etEdit.getText().toString()));
					break;
				case "facecodesave":
					dr=APIHelper.getDataRow("member", "faceCodeSave", "txt="+newFaceCode);
					break;
				case "sexsave":
					dr=APIHelper.getDataRow("member", "SexSave", "txt="+text);
					break;
			}
            // The message carries only the action name; the reply itself reaches handler through
            // the shared field dr.
            Message msg = new Message();
			//建立Bundle 來装资料
			Bundle data = new Bundle();
			data.putString("action",action);
			//將資料綁在 msg
			msg.setData(data);
			
			//最後用 handler.sendMessage(msg) 送到主執行緒執行 (handleMessage)
			handler.sendMessage(msg);
		}
	}
	
	
	//#########################################################
	// 此副執行緒下載臉圖，並根據狀況更新畫面
	class downloadImageThread implements Runnable {// 更新畫面的執行緒
		private String 	action;
		
		//公共執行緒
		public downloadImageThread(String name){
			action=name;
		}
		
		@Override
		public void run() {
			switch (action){
				case "face":
					// The downloaded face is read back by downloadImageHandler through
					// MemberInfo.getFaceDrawable.
					new MemberHelper(context).downloadDiyFaceImage();
					break;
			}
			// The message is sent even for an unknown action, so the dialog is still cancelled.
			Message msg = new Message();
			//建立Bundle 來装资料
			Bundle data = new Bundle();
			data.putString("action",action);
			//將資料綁在 msg
			msg.setData(data);
			
			//最後用 downloadImageHandler.sendMessage(msg) 送到主執行緒執行 (handleMessage)
			downloadImageHandler.sendMessage(msg);
		}
	}
	
	
	
	
	//#########################################################
	//=========================================================
	//關閉事件
	private void close() {
		Intent intent = new Intent();
		// The map screens read "status" from the result; 1 means go on.
		intent.putExtra("status", 1);
		// The result is set before finish so that the calling activity receives it.
		this.setResult(RESULT_OK,intent);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// Back returns the same result as the exit button instead of finishing without one.
		close();
		
	}



}
