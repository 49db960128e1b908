/*
 * Lets the member pick a new face picture by camera or from the album, crop it to a square, round
 * it, preview it, and then save it as a PNG and upload it. onCreate reads the "code" extra and
 * starts the picker at once. A camera result (request 2) goes on to a crop, and every crop or
 * album result (request 3) fills the shared bitmap. btOK runs saveFile, which writes the file and
 * starts readDBThread. That worker stores the server reply in the shared dr field, then posts a
 * message that handler reads on the UI thread.
 */
package com.teltarix.ghosthunter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import teltarix.api.data.APIHelper;
import teltarix.api.data.XDataRow;
import teltarix.comm.FileHelper;
import teltarix.comm.ImageHelper;
import teltarix.game.member.MemberInfo;
import teltarix.viewHelper.ButtonAnimation;

//自定义头像
public class DiyFaceActivity extends Activity {
  	/**
  	 * Holds the reply of the latest upload. The worker sets it just before posting its message, so
  	 * the handler reads the reply that belongs to that message.
  	 */
  	private XDataRow dr;
  	@SuppressLint("HandlerLeak")
  	Handler handler = new Handler (){
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only readDBThread posts here, and it always sends the action it ran, which is
			// "diyfacesave".
			String action = msg.getData().getString("action");
			// Only code "1" with action "diyfacesave" stores the face and closes the screen. "-1",
			// also taken when the upload got no reply, shows a network error, and any other code
			// only cancels the dialog.
			String statusCode = (dr == null) ? "-1" : dr.getStatus("code");

			switch (statusCode) {
				case "-1":
					toast = Toast.makeText(context,getString(R.string.error_network_lost), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					break;
				case "1":
					switch (action) {
						case "diyfacesave":
							// Keeps the faceImage column of the server reply in MemberInfo under
							// the same key.
							MemberInfo.set("faceImage", dr.getColumn("faceImage"));
							toast = Toast.makeText(context,
									getString(R.string.message_myinfomation_success_save), Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							Intent intent = new Intent();
							//设置返回码及返回值
							setResult(RESULT_OK, intent);
							finish();	
							break;
						}
			}
			
			// saveFile creates the dialog before the worker starts, so a reply always finds it
			// set.
			if (progressDialog!=null) {
				progressDialog.cancel();
			}
		}
	};
	
    private Context context;
    private Button btOK, btSelect;
    private TextView tvTitle;
    private ImageButton ibExit;
    private ImageView ivFace;
    /**
     * Null until a request-3 result delivers a picture; it is already rounded when saveFile writes
     * it.
     */
    private Bitmap bitmap;
    private Toast toast;
	/**
	 * Either "camera" or "album". Any other value leaves the default title and makes show() launch
	 * nothing.
	 */
	private String type;
	/**
	 * Width and height in pixels asked of the crop step, giving a 168x168 square.
	 */
	private int cropSize;

	private CustomProgressWaittingDialog progressDialog;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diy_face);
        
        context = this;
        // The caller must pass extras with "code", otherwise getExtras() has nothing to read from.
        type = this.getIntent().getExtras().getString("code");
        cropSize = 168;
        initView();
        // Starts the picker straight away; btSelect calls show() again to pick once more.
        show();
    }
    
    //界面初始化
    private void initView(){
    	ivFace = (ImageView)findViewById(R.id.ivFace);
    	btOK = (Button)findViewById(R.id.btOK);
    	btSelect = (Button)findViewById(R.id.btSelect);
    	ibExit = (ImageButton)findViewById(R.id.ibExit);
		btOK.setOnTouchListener(new MidButtonTouchListener());
		btSelect.setOnTouchListener(new MidButtonTouchListener());
		ibExit.setOnTouchListener(new MidButtonTouchListener());
    	
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        switch (type){
    	case "camera":
            tvTitle.setText(getString(R.string.title_myinfomation_face_from_camera));
            btSelect.setText(getString(R.string.action_from_camera));
            break;
    	case "album":
            tvTitle.setText(getString(R.string.title_myinfomation_face_from_album));
            btSelect.setText(getString(R.string.action_from_album));
            break;
        }
    }
    
	//显示图片选择方式
	private void show(){
        switch (type){
    	case "camera":
    		//启动相机
    	    showCamera();
    		break;
    	case "album":
    		//启动相册
    		Intent intent = new Intent("android.intent.action.GET_CONTENT",null);  
            intent.setType("image/*");
            intent.putExtra("crop", "true"); 
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", cropSize);
            intent.putExtra("outputY", cropSize);
            intent.putExtra("scale", true);
            intent.putExtra("return-data", true);
            intent.putExtra("outputFormat",Bitmap.CompressFormat.PNG.toString());
            intent.putExtra("noFaceDetection", true);
            startActivityForResult(intent, 3);
    		break;
        }
    }
	
	private void showCamera(){
		// The camera writes its photo to external storage, so the storage must be mounted; if it
		// is not, only a toast appears.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // With EXTRA_OUTPUT the photo goes to temp.jpg instead of the result intent, and case
            // 2 builds the same path again to read it.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(),"temp.jpg")));
            startActivityForResult(intent, 2);
        } else {
            Toast.makeText(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
        }
	}
	
	/**
	 * Sends the captured photo to the crop action with the same square settings, under request
	 * code 3, so both picking paths end in the same branch.
	 */
	private void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");  
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");  
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", cropSize);
        intent.putExtra("outputY", cropSize);
        intent.putExtra("return-data", true);  
        startActivityForResult(intent, 3);  
    }
	
	@SuppressLint("NewApi")
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// saveFile and the upload read memberId and login data from MemberInfo, so it is set up
		// again if it is empty.
		if(MemberInfo.isNull()){
			MemberInfo.init(context);
		}
        //处理返回的结果  
        switch (requestCode) {  
        case 2: // 照相
            // Cancelling the camera writes no photo, so there is nothing to crop.
            if (resultCode != RESULT_OK) break;
            File temp = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");  
            startPhotoZoom(Uri.fromFile(temp));  
            break;  
        case 3: //相册或裁剪
            // A null intent (for example a cancelled pick) leaves the earlier bitmap and preview
            // as they were.
            if (data != null) {
            	bitmap = data.getParcelableExtra("data");
            	// The rounded bitmap is used both for the preview and for the saved PNG.
            	bitmap = ImageHelper.getRoundBitmap(bitmap);
            	ivFace.setImageBitmap(bitmap);
            	
            	toast = Toast.makeText(context, getString(R.string.message_myinfomation_face_diy_finish),Toast.LENGTH_SHORT);
            	toast.setGravity(Gravity.CENTER, 0, 0);
            	toast.show();	
            }
            break;  
        }  
    }
	
	
	
	private void saveFile(){
		// The name diyface<memberId>.png must match the path uploaded in readDBThread. The file is
		// written on the UI thread before the worker starts, so it exists when the upload reads
		// it. Without a picture (none taken or picked yet) nothing is written or uploaded.
		if (!FileHelper.writePNGFile(context, bitmap, "diyface"+MemberInfo.memberId()+".png")) return;
		progressDialog = CustomProgressWaittingDialog.createDialog(context);
	    progressDialog.show();

		// The action name picks the branch in run and comes back to the handler in the message.
		readDBThread rdb = new readDBThread("diyfacesave");
		Thread thread = new Thread(rdb);
		thread.start();
	}
    
	
	private class MidButtonTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Nothing happens on press except the animation; the button acts on ACTION_UP.
			int eventaction = event.getAction();
			if(eventaction==MotionEvent.ACTION_DOWN){
				ButtonAnimation.midButtonOnTouchIn(v);
			}
			if(eventaction==MotionEvent.ACTION_UP){
				ButtonAnimation.midButtonOnTouchOut(v);
				switch (v.getId()) {
				case R.id.btOK:
					saveFile();
					break;
				case R.id.btSelect:
					show();
					break;
				case R.id.ibExit:
					finish();
					break;
				}
			}
			// Returning true claims the gesture, so this listener goes on to receive the ACTION_UP
			// that triggers the action.
			return true;
		}
	}
	
	class readDBThread implements Runnable {
		private String action;
		public readDBThread(String name) {
			action = name;
		}
		@Override
		public void run() {
			switch (action) {
			case "diyfacesave":
				// Login data is set again before each upload, taken from MemberInfo.
				APIHelper.Init(MemberInfo.loginCode(), MemberInfo.get("loginCount"), MemberInfo.memberId());
				// Reads the file from FileHelper.getPhotoPath plus the name written in saveFile,
				// and sends it with a txt field that repeats that name.
				dr = APIHelper.uploadFile("diyfacesave", "", FileHelper.getPhotoPath(context)+"diyface"+MemberInfo.memberId()+".png", "txt=diyface"+MemberInfo.memberId());
				break;
			}
			// Posted even when no branch matched, so the handler still runs and cancels the
			// dialog.
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("action", action);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}
}
