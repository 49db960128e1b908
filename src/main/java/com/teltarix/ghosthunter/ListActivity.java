/*
 * Shows one player list, either a ranking or nearby players, chosen by the "type" intent extra.
 * The table is fetched on a worker thread and the rows are built on the UI thread. onCreate sets
 * the title, opens a waiting dialog and starts a readDBThread whose action is the type. That
 * thread stores its table in the shared field xdt and posts a message naming its action. The
 * handler checks the table's status code, and on "1" starts a second thread that downloads face
 * images and posts "loadimage". On "loadimage", listView builds the adapter from xdt and the
 * dialog closes.
 */
package com.teltarix.ghosthunter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import teltarix.api.data.APIHelper;
import teltarix.api.data.XDataTable;
import teltarix.game.comm.FaceImageHelper;
import teltarix.game.comm.NearbyPlayerHelper;
import teltarix.game.member.MemberInfo;
import teltarix.sensor.LocationData;
import teltarix.viewHelper.ButtonAnimation;

public class ListActivity extends Activity {
	private ImageButton ibExit;
	private TextView tvTitle;
	private ListView lvList;
	
	private Context context;
	/**
	 * One of "reputation", "nearby", "riches" or "exp". It is set in onCreate before initView and
	 * before any thread starts, so the title, the fetch and the row builder all agree on it.
	 */
	private String type;
	private SimpleAdapter adapter;
	/**
	 * Assigned by readDBThread on a worker thread and read on the UI thread only after that
	 * thread's message arrives, so the handler and the builders see the fetched table.
	 */
	private XDataTable xdt;
	private CustomProgressWaittingDialog progressDialog;// 自定义等候对话框

	private Toast toast;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// 重写handleMessage()方法，此方法在UI线程运行
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each message carries only an action string. "loadimage" means faces are downloaded
			// and rows can be built; any other action is a finished fetch whose status must be
			// checked first.
			if (msg.getData().getString("action").equals("loadimage")) {
				listView();
				// After a fetch with status "1", the progress dialog opened in onCreate is closed
				// here, after the face pass.
				if (progressDialog != null){ 
					progressDialog.cancel();
			    }
			} else {
				String statusCode = xdt.getStatus("code");
				switch (statusCode) {
				case "1":
					// Downloading faces is a second background pass, and its "loadimage" message
					// comes back to the branch above.
					readDBThread loadImageThread = new readDBThread("loadimage");
					new Thread(loadImageThread).start();
					break;
				case "-1":
					toast = Toast.makeText(context,context.getString(R.string.error_network_lost), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					break;
				case "-220":
					toast = Toast.makeText(context,context.getString(R.string.error_220), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					break;
				}
				// Without a list to build, nothing else closes the progress dialog.
				if (!statusCode.equals("1") && progressDialog != null) {
					progressDialog.cancel();
				}
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		
		context = this;
		
		Intent intent = getIntent();
		// The intent must carry extras with a "type" string, because a switch on a null String
		// throws and the switches in initView, listView and run all use it.
		type = intent.getExtras().getString("type");
		
		initView();
		
		progressDialog = CustomProgressWaittingDialog.createDialog(context);
    	progressDialog.show();
		
		readDBThread fetchThread = new readDBThread(type);
		new Thread(fetchThread).start();
	}
	
	private void initView(){
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		lvList = (ListView) findViewById(R.id.lvList);
		ibExit = (ImageButton)findViewById(R.id.ibExit);
    	ibExit.setOnTouchListener(new MainButtonTouchListener());
    	
    	// A type not listed here leaves the layout's own title text unchanged.
    	switch(type){
    	case "reputation":
    		tvTitle.setText(R.string.title_list_reputation);
    		break;
    	case "nearby":
    		tvTitle.setText(R.string.title_list_nearby);
    		break;
    	case "riches":
    		tvTitle.setText(R.string.title_list_riches);
    		break;
    	case "exp":
    		tvTitle.setText(R.string.title_list_exp);
    		break;
    	}
	}
	
	private void listView(){
		List<Map<String, Object>> data = null;
		switch(type){
    	case "reputation":
    		data = getReputationData();
    		break;
    	case "nearby":
    		data = getNearbyData();
    		break;
    	case "riches":
    		data = getRichesData();
    		break;
    	case "exp":
    		data = getExpData();
    		break;
    	}
		String[] from = { "tvDbId","ivFace", "tvSort","tvSort1","tvSort2","tvSort3","tvSortShadow", "tvNickName", "tvData","tvDesc","ivSex","ivBoard" };
		int[] to = { R.id.tvDbId,R.id.ivFace,R.id.tvSort,R.id.tvSort1,R.id.tvSort2,R.id.tvSort3,R.id.tvSortShadow,R.id.tvNickName,R.id.tvData,R.id.tvDesc, R.id.ivSex, R.id.ivBoard };
		// Each row map is bound by key: the value under from[k] goes to the view with id to[k] in
		// view_list_row, and a key a row map lacks gets no value from that row.
		adapter = new SimpleAdapter(this, data, R.layout.view_list_row, from, to);

	    adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
	        @SuppressLint("NewApi")
			public boolean setViewValue(View view, Object data, String textRepresentation) {
	                // Face drawables are set as the ImageView background and reported as handled.
	                // Every other value, such as an Integer drawable resource id for ivSex or
	                // ivBoard, falls through to SimpleAdapter's default binding.
	                if((view instanceof ImageView) && (data instanceof Drawable)) {
	                    ImageView iv = (ImageView)view;
	                    Drawable d = (Drawable)data;
	                    iv.setBackground(d);
	                    return true;
	                }
	            return false;
	        }
	    });

	    lvList.setAdapter(adapter);
	    lvList.setItemsCanFocus(false);
	}


	/**
	 * Builds experience-ranking rows from xdt in table order, one map per row. Rows whose sort is
	 * "-1" get only the nickname, a mini face resource and the title; all other rows get a face,
	 * sex, rank, nickname, level and exp.
	 */
	private List<Map<String, Object>> getExpData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map;

//		读取成员数据
		int c = xdt.getRowCount();
		for (int i = 0; i < c; i++) {
			String nickName,desc,data;
			map = new HashMap<String, Object>();

			map.put("tvDbId", xdt.getCol(i, "dbId"));
			
			if(xdt.getCol(i, "sort").equals("-1")){
				map.put("tvNickName", xdt.getCol(i, "nickName"));
				map.put("ivSex", "");
				map.put("ivFace", R.drawable.face_mini_);
				data = "";
				desc = xdt.getCol(i, "title");
				
				map.put("ivBoard", "");
			} else {
//				头像
				Drawable drawable;
				// The signed-in member's own face comes from MemberInfo; other players' faces come
				// from the images the loadimage pass downloaded.
				if(xdt.getCol(i, "dbId").equals(MemberInfo.memberId())){
					drawable = MemberInfo.getFaceDrawable();
				} else {
					drawable = FaceImageHelper.getDrawable(context,xdt.getCol(i, "faceImage"), "", "list");
				}
				if(drawable != null){
					map.put("ivFace", drawable);
				}
//				性别
				if(xdt.getCol(i, "sex").equals("0")){
					map.put("ivSex", R.drawable.sex_0);
				} else {
					map.put("ivSex", R.drawable.sex_1);
				}
//				昵称
				if(xdt.getCol(i, "nickName").length()>0){
					nickName = xdt.getCol(i, "nickName");
				} else {
					nickName = "匿名";
				}
//				排名
				if(xdt.getCol(i,"sort").equals("0")){
					// A sort of "0" means the rank is the row position plus one. Positions 0 to 2
					// get boards 0 to 2 and their own rank views; later positions use board 3 and
					// tvSort. For example, i=4 gives board list_board_3, tvSort "5" and
					// tvSortShadow "5".
					switch(i){
					case 0:
						map.put("ivBoard", R.drawable.list_board_0);
						map.put("tvSort1", (i+1)+"");
						break;
					case 1:
						map.put("ivBoard", R.drawable.list_board_1);
						map.put("tvSort2", (i+1)+"");
						break;
					case 2:
						map.put("ivBoard", R.drawable.list_board_2);
						map.put("tvSort3", (i+1)+"");
						break;
					default:
						map.put("ivBoard", R.drawable.list_board_3);
						map.put("tvSort", (i+1)+"");
					}
					map.put("tvSortShadow", (i+1)+"");
					if(xdt.getCol(i, "dbId").equals(MemberInfo.memberId())){
						nickName += "(我)";
					}
				} else {
					// Otherwise the rank is the server's sort value, with no board. For example,
					// the member's own row with sort "27" shows "27" in tvSort, tvSortShadow and
					// tvSort3, and its nickname gains the "(我)" suffix.
					map.put("tvSort1", "");
					map.put("tvSort2", "");
					map.put("tvSort3", "");
					map.put("ivBoard", "");
					map.put("tvSort", xdt.getCol(i, "sort"));
					map.put("tvSortShadow", xdt.getCol(i, "sort"));
					if(xdt.getCol(i, "dbId").equals(MemberInfo.memberId())){
						nickName += "(我)";
						map.put("tvSort3", xdt.getCol(i, "sort"));
					}
				}
				map.put("tvNickName", nickName);
				
				// Level and exp are joined as text. For example, grade "3" and exp "120" give
				// "3级,经验:120".
				data = xdt.getCol(i, "grade") + "级,";
				data +="经验:" + xdt.getCol(i, "exp");
				desc = "头衔:" + xdt.getCol(i, "title");
			}

			map.put("tvDesc", desc);
			map.put("tvData", data);
			list.add(map);
		}

		return list;
	}
	
	/**
	 * Same row layout as getExpData but with coins in tvData and level in tvDesc, and no tvDbId
	 * key. When sort is not "0", this builder ranks by position, not by the sort column.
	 */
	private List<Map<String, Object>> getRichesData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map;

//		读取成员数据
		int c = xdt.getRowCount();
		for (int i = 0; i < c; i++) {
			String nickName,desc,data;
			map = new HashMap<String, Object>();
			
			if(xdt.getCol(i, "sort").equals("-1")){
				map.put("tvNickName", xdt.getCol(i, "nickName"));
				map.put("ivSex", "");
				map.put("ivFace", R.drawable.face_mini_);
				data = "";
				desc = xdt.getCol(i, "title");
				
				map.put("ivBoard", "");
			} else {
//				头像
				Drawable drawable;
				if(xdt.getCol(i, "dbId").equals(MemberInfo.memberId())){
					drawable = MemberInfo.getFaceDrawable();
				} else {
					drawable = FaceImageHelper.getDrawable(context,xdt.getCol(i, "faceImage"), "", "list");
				}
				
				if(drawable != null){
					map.put("ivFace", drawable);
				}
//				性别
				if(xdt.getCol(i, "sex").equals("0")){
					map.put("ivSex", R.drawable.sex_0);
				} else {
					map.put("ivSex", R.drawable.sex_1);
				}
//				昵称
				if(xdt.getCol(i, "nickName").length()>0){
					nickName = xdt.getCol(i, "nickName");
				} else {
					nickName = "匿名";
				}
//				排名
				if(xdt.getCol(i,"sort").equals("0")){
					switch(i){
					case 0:
						map.put("ivBoard", R.drawable.list_board_0);
						map.put("tvSort1", (i+1)+"");
						break;
					case 1:
						map.put("ivBoard", R.drawable.list_board_1);
						map.put("tvSort2", (i+1)+"");
						break;
					case 2:
						map.put("ivBoard", R.drawable.list_board_2);
						map.put("tvSort3", (i+1)+"");
						break;
					default:
						map.put("ivBoard", R.drawable.list_board_3);
						map.put("tvSort", (i+1)+"");
					}
					map.put("tvSortShadow", (i+1)+"");
					if(xdt.getCol(i, "dbId").equals(MemberInfo.memberId())){
						nickName += "(我)";
					}
				} else {
					map.put("tvSort1", "");
					map.put("tvSort2", "");
					map.put("tvSort3", "");
					map.put("ivBoard", "");
					// Unlike the exp and reputation lists, the displayed rank here is i+1 even
					// when the server supplies a sort value.
					map.put("tvSort", (i+1)+"");
					map.put("tvSortShadow", (i+1)+"");
					if(xdt.getCol(i, "dbId").equals(MemberInfo.memberId())){
						nickName += "(我)";
						// For the member's own row, the server's sort value is shown in tvSort1.
						map.put("tvSort1", xdt.getCol(i, "sort"));
					}
				}
				map.put("tvNickName", nickName);
				
				data = "金币:" + xdt.getCol(i, "gc");
				data += " 银币:" + xdt.getCol(i, "sc");
				desc = "等级:" + xdt.getCol(i, "grade");
			}

			map.put("tvData", data);
			map.put("tvDesc", desc);
			list.add(map);
		}

		return list;
	}
	
	/**
	 * Same ranking logic as getExpData, with reputation in tvData and level plus title in tvDesc.
	 */
	private List<Map<String, Object>> getReputationData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map;

//		读取成员数据
		int c = xdt.getRowCount();
		for (int i = 0; i < c; i++) {
			String nickName,desc,data;
			map = new HashMap<String, Object>();
			
			map.put("tvDbId", xdt.getCol(i, "dbId"));
			
			if(xdt.getCol(i, "sort").equals("-1")){
				map.put("tvNickName", xdt.getCol(i, "nickName"));
				map.put("ivSex", "");
				map.put("ivFace", R.drawable.face_mini_);
				data = "";
				desc = xdt.getCol(i, "title");
				
				map.put("ivBoard", "");
			} else {
//				头像
				Drawable drawable;
				if(xdt.getCol(i, "dbId").equals(MemberInfo.memberId())){
					drawable = MemberInfo.getFaceDrawable();
				} else {
					drawable = FaceImageHelper.getDrawable(context,xdt.getCol(i, "faceImage"), "", "list");
				}
				
				if(drawable != null){
					map.put("ivFace", drawable);
				}
//				性别
				if(xdt.getCol(i, "sex").equals("0")){
					map.put("ivSex", R.drawable.sex_0);
				} else {
					map.put("ivSex", R.drawable.sex_1);
				}
//				昵称
				if(xdt.getCol(i, "nickName").length()>0){
					nickName = xdt.getCol(i, "nickName");
				} else {
					nickName = "匿名";
				}
//				排名
				if(xdt.getCol(i,"sort").equals("0")){
					switch(i){
					case 0:
						map.put("ivBoard", R.drawable.list_board_0);
						map.put("tvSort1", (i+1)+"");
						break;
					case 1:
						map.put("ivBoard", R.drawable.list_board_1);
						map.put("tvSort2", (i+1)+"");
						break;
					case 2:
						map.put("ivBoard", R.drawable.list_board_2);
						map.put("tvSort3", (i+1)+"");
						break;
					default:
						map.put("ivBoard", R.drawable.list_board_3);
						map.put("tvSort", (i+1)+"");
					}
					map.put("tvSortShadow", (i+1)+"");
					if(xdt.getCol(i, "dbId").equals(MemberInfo.memberId())){
						nickName += "(我)";
					}
				} else {
					map.put("tvSort1", "");
					map.put("tvSort2", "");
					map.put("tvSort3", "");
					map.put("ivBoard", "");
					map.put("tvSort", xdt.getCol(i, "sort"));
					map.put("tvSortShadow", xdt.getCol(i, "sort"));
					if(xdt.getCol(i, "dbId").equals(MemberInfo.memberId())){
						nickName += "(我)";
						map.put("tvSort3", xdt.getCol(i, "sort"));
					}
				}
				map.put("tvNickName", nickName);
				
				data = "声望:" + xdt.getCol(i, "reputation");
				desc = "级别:" + xdt.getCol(i, "grade") + "  头衔:" + xdt.getCol(i, "title");
			}

			map.put("tvDesc", desc);
			map.put("tvData", data);
			list.add(map);
		}

		return list;
	}
	
	/**
	 * Builds nearby rows with no rank: the board and rank keys are blank and tvSort is never set.
	 * An empty nickname falls back to "匿名".
	 */
	private List<Map<String, Object>> getNearbyData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map;

//		读取成员数据
		int c = xdt.getRowCount();
		for (int i = 0; i < c; i++) {
			String nickName,desc,data;
			map = new HashMap<String, Object>();
			
			map.put("tvDbId", xdt.getCol(i, "dbId"));
			
			if(xdt.getCol(i, "nickName").length()>0){
				map.put("tvNickName", xdt.getCol(i, "nickName"));
			} else {
				map.put("tvNickName", "匿名");
			}
			
			map.put("ivBoard", "");
			map.put("tvSort1", "");
			map.put("tvSort2", "");
			map.put("tvSort3", "");
			map.put("tvSortShadow", "");
			
			// Float.parseFloat throws if "dis" is not numeric. The "###.00" pattern keeps two
			// decimals and needs no integer digit, so 123.456 shows as "123.46" and 0.5 as ".50".
			float dis = Float.parseFloat(xdt.getCol(i, "dis"));
			DecimalFormat df = new DecimalFormat("###.00");
			
			data = "距离约" + df.format(dis) + "米";
			desc = "经度:" + xdt.getCol(i, "lon") + " 纬度:" + xdt.getCol(i, "lat");
//			头像
			Drawable drawable;
			if(xdt.getCol(i, "dbId").equals(MemberInfo.memberId())){
				drawable = MemberInfo.getFaceDrawable();
			} else {
				drawable = FaceImageHelper.getDrawable(context,xdt.getCol(i, "faceImage"), "", "list");
			}
			
			if(drawable != null){
				// If no drawable is found, the ivFace key is left out of the row.
				map.put("ivFace", drawable);
			}
//				性别
			if(xdt.getCol(i, "sex").equals("0")){
				map.put("ivSex", R.drawable.sex_0);
			} else {
				map.put("ivSex", R.drawable.sex_1);
			}
//				昵称
			if(xdt.getCol(i, "nickName").length()>0){
				nickName = xdt.getCol(i, "nickName");
			}
			
			map.put("tvDesc", desc);
			map.put("tvData", data);

			list.add(map);
		}

		return list;
	}
	
	
/* #################		触屏响应		################# */
	public class MainButtonTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			final int eventaction = event.getAction();
			// 按下效果
			if (eventaction == MotionEvent.ACTION_DOWN) {
				ButtonAnimation.mainButtonOnTouchIn(v);
			}
			// 放开弹起响应动作
			if (eventaction == MotionEvent.ACTION_UP) {

				ButtonAnimation.mainButtonOnTouchOut(v);
				// Only ibExit is handled: releasing it closes this activity.
				switch (v.getId()) {
				case R.id.ibExit:
					finish();
					break;
				}
			}
			// Returning true consumes every touch event on the button, so finish on ACTION_UP is
			// the button's only response.
			return true;
		}
	}

/* ##################		读取数据线程		################### */
	class readDBThread implements Runnable{
		
		private String action;
		//构造方法
		public readDBThread(String name){
			this.action=name;
		}
		
		public readDBThread(String name,String t){
			this.action=name;
		}

		
		public void run() {
			switch(action){
			case "nearby":
				// The nearby table is fetched from the current LocationData position only when
				// NearbyPlayerHelper has no table yet; otherwise the existing one is reused.
				if(NearbyPlayerHelper.getTable() == null){
					NearbyPlayerHelper.update(LocationData.longitude, LocationData.latitude, LocationData.province, LocationData.city,LocationData.address);
				}
				xdt = NearbyPlayerHelper.getTable();
				// 附近玩家列表读取后直接下载头像
			case "loadimage":
				// There is no break after "nearby", so a nearby fetch also runs this download
				// before posting "nearby". The handler then checks status and starts the loadimage
				// pass as it does for other types.
				if(type.equals("nearby")){
					NearbyPlayerHelper.downloadFaceImage(context);
				} else {
					FaceImageHelper.download(context, xdt, MemberInfo.memberId());
				}
				break;
			case "riches":
			case "exp":
			case "reputation":
				// The ranking types share one endpoint, with the action naming which list the
				// server returns.
				xdt =APIHelper.getDataTable("list", action,"");
				break;
			}
			
		    // The message is posted on every path, including a failed fetch, so the handler always
		    // runs and can close the dialog.
		    Message msg=new Message();
		    Bundle data =new Bundle();
		    data.putString("action",action);
		    msg.setData(data);
		    handler.sendMessage(msg);
		}
	}

}
