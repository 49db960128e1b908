/*
 * Shows the levels of one task for the current member, marks each as finished, open or locked, and
 * lets the member challenge an open level. onCreate reads the member's progress row and the task's
 * action type from the local database, then getData builds one map per taskLevel row, which a
 * SimpleAdapter binds to the list. Tapping an open row starts ServerThread with "success" on a
 * worker thread, and its status comes back through handler. On "1" the handler marks the row
 * finished, opens the next level and calls showWinner, which can start a second ServerThread
 * ("update") to refresh local member tables. _finishCount, _finishLevelIds, _actionType,
 * _selectedIndex and the two winner flags are shared between these steps.
 */
package com.teltarix.ghosthunter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import teltarix.game.comm.ICOHelper;
import teltarix.game.member.MemberInfo;
import teltarix.game.task.AwardConvertHelper;
import teltarix.game.task.TaskHelper;
import teltarix.tss.database.DBHelper;
import teltarix.viewHelper.ButtonAnimation;

public class MyTaskLevelActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_task_level);
		
		context = this;
		_title = this.getIntent().getExtras().getString("title");
		_tId = this.getIntent().getExtras().getInt("tId");
		
		dbh = new DBHelper(context);
		
		// Column 1 is the finished-level count and column 2 the list of finished level ids; both
		// feed the open/finished decision in getData.
		String sql = "select dbId,finishLevelCount,finishLevelIds from memberTask where memberId="+MemberInfo.memberId()+ " and tId="+_tId;
		_memberTaskCursor = dbh.getCursor(sql);
		if(_memberTaskCursor.getCount()>0){
			_finishCount = _memberTaskCursor.getInt(1);
			_finishLevelIds = _memberTaskCursor.getString(2);
			
			// The appended comma gives the last id a trailing separator like the others, because
			// getData looks ids up as ","+dbId+",".
			if(_finishLevelIds.length()>0){
				_finishLevelIds=_finishLevelIds+",";
			}
		}else{
			// With no progress row the count is 100, so under action type 2 only a level whose
			// sort is 101 would be open.
			_finishCount = 100;
		}
		
		sql = "select dbId,actionType from task where dbId="+_tId;
		_taskCursor = dbh.getCursor(sql);
		if(_taskCursor.getCount()>0){
			// If the task row is missing, _actionType keeps its field default of 2.
			_actionType = _taskCursor.getInt(1);
		}
		
		init();
		
		initListView();
		
	}
	
	private void init(){
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText(_title);
		
		lv = (ListView)findViewById(R.id.lv);
		
		ibReturn = (ImageButton)findViewById(R.id.ibReturn);
		ibReturn.setOnTouchListener(new ButtonTouchListener());
	}
	
	private void initListView(){
		// The "tvStatus" value is not shown as a status label: "1" marks a row that can be
		// challenged, and OnItemClickListenerImp checks it.
		adapter = new SimpleAdapter(this,getData(),R.layout.view_task_level_row,
				new String[]{"tvSort","tvTitle","tvMemo","tvDbId","tvAward","ivKey","tvStatus"},
				new int[]{R.id.tvSort,R.id.tvTitle,R.id.tvMemo,R.id.tvDbId,R.id.tvAward,R.id.ivKey,R.id.tvStatus});
		lv.setAdapter(adapter);
		lv.setItemsCanFocus(false);
		lv.setOnItemClickListener(new OnItemClickListenerImp());
	}
	
	private  List<Map<String, Object>> getData() {
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
        if (dbh == null) {dbh = new DBHelper(context);}
		// Column indexes used below: 0 dbId, 1 sort, 2 title, 11 memo, 12 award.
		_cursor = dbh.getCursor("select dbId,sort,title,conditionType,conditionId,conditionNum,needLat,needLon,needRange,startHour,endHour,memo,award from taskLevel  where tId="+_tId);
		int count = _cursor.getCount();
		if(count>0){
			_cursor.moveToFirst();
			while(!_cursor.isAfterLast()){
				Map<String,Object> map = new HashMap<String,Object>();
				
				map.put("tvDbId", _cursor.getString(0));//dbID
				map.put("tvSort", _cursor.getString(1));//序号
				map.put("tvTitle", _cursor.getString(2));//标题
				map.put("tvMemo", _cursor.getString(11));
				
				// For example, with _finishLevelIds ",3,5," a row with dbId 5 matches ",5," and is
				// shown as finished.
				if(_finishLevelIds.indexOf(","+_cursor.getString(0)+",")>=0){//完成
					map.put("ivKey", R.drawable.task_finish);
					map.put("tvStatus","0");
				}else{
					if(_actionType==2){//只能挑战下一关
						// For example, a _finishCount of 2 opens only the row whose sort is 3;
						// every other unfinished row gets the blank image and status "0".
						if (_cursor.getInt(1)==_finishCount+1){
							map.put("ivKey", R.drawable.task_challenge);
							map.put("tvStatus","1");
						}else{
							map.put("ivKey", R.drawable.null_5x5);
							map.put("tvStatus","0");
						}
					}else{
						map.put("ivKey", R.drawable.task_challenge);
						map.put("tvStatus","1");
					}
					
				}
				
				// The raw award text from column 12 is turned into display text for the row.
				awardConvert = new AwardConvertHelper(context,_cursor.getString(12));
				map.put("tvAward", awardConvert.getString());
				
				list.add(map);
				
				_cursor.moveToNext();
			}
		}
		return list;
	}
	
	/**
	 * The adapter holds the very maps built by getData, so writing into them changes the rows in
	 * place; the HashMap casts depend on getData creating HashMaps. For example, finishing sort 3
	 * raises _finishCount from 2 to 3, and the loop then opens the row with sort 4.
	 */
	private void updateTaskView(){
		if (_selectedIndex<lv.getCount()&&_selectedIndex>-1){
			HashMap<String,Object> map = (HashMap<String,Object>)adapter.getItem(_selectedIndex);
			map.put("ivKey", R.drawable.task_finish);
			map.put("tvStatus","0");
		}
		_finishCount++;
		for (int i=0;i<adapter.getCount();i++){//下一关开放
			HashMap<String,Object> next = (HashMap<String,Object>)adapter.getItem(i);
			// tvSort was stored as the cursor's string, so it is parsed before being compared.
			if (_actionType==2&&Integer.parseInt((String)next.get("tvSort"))==_finishCount+1){
				next.put("ivKey", R.drawable.task_challenge);
				next.put("tvStatus","1");
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	private void showWinner(){
		// The winner views are looked up only on the first call and reused after that.
		if (lyWinner==null){
			lyWinner = (FrameLayout)findViewById(R.id.lyWinner);
			tvWinnerExp = (TextView)findViewById(R.id.tvWinnerExp);
			tvWinnerExp2 = (TextView)findViewById(R.id.tvWinnerExp2);
			gvWinnerGoods = (GridView)findViewById(R.id.gvWinnerGoods);
			btWinnerFinish = (Button)findViewById(R.id.btWinnerFinish);
			btWinnerFinish.setOnTouchListener(new ButtonTouchListener());
			ivWinnerLightning = (ImageView)findViewById(R.id.ivWinnerLightning);
		}
		ivWinnerLightning.setImageResource(R.anim.winner_lightning);//开奖了
		lyWinner.setVisibility(android.view.View.VISIBLE);
		
		// The flags are reset here so that getAwardData sets them only for the current award; the
		// check below then decides whether a refresh thread is needed.
		winnerUpdateMemberGoods = false;
		winnerUpdateMemberMC = false;
		
		//奖励列表使用单独的adapter，任务列表的adapter保持不变
		SimpleAdapter awardAdapter = new SimpleAdapter(this,getAwardData(TaskHelper.award),R.layout.view_award_goods_col,
				new String[]{"ivICO","tvName","tvName2","tvNum","tvNum2"},
				new int[]{R.id.ivICO,R.id.tvName,R.id.tvName2,R.id.tvNum,R.id.tvNum2});
		gvWinnerGoods.setAdapter(awardAdapter);
		if (winnerUpdateMemberGoods||winnerUpdateMemberMC){
			new Thread(new ServerThread("update","")).start();
		}
	}
	
	/**
	 * The award text is split on '|' into entries of "type,id,count". Type 1 is a goods row, 2 a
	 * MagicCube row and 3 experience; any other type adds nothing. For example, "1,7,2|3,0,50"
	 * gives goods 7 with count 2, then experience 50.
	 */
	private List<Map<String, Object>> getAwardData(String award){
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		
		String[] awards = award.split("\\|");
		DBHelper dbh = new DBHelper(context);
		int count = awards.length;
		int goodsId,icoId;
		String[] goodsInfo;
		String[] goods;
		if (count>0){
			for(int i=0;i<count;i++){
				goods = awards[i].split(",");
				switch(goods[0]){
					case "1"://goods
						Map<String,Object> map = new HashMap<String,Object>();
						goodsInfo = dbh.getColumnArray("select code,name from goods where dbid="+goods[1]);
						icoId = ICOHelper.getGoodsId(context, goodsInfo[0]);
						// ivICO is left out when no positive icon id is found.
						if (icoId>0){
							map.put("ivICO",icoId);
						}
						map.put("tvName", goodsInfo[1]);
						map.put("tvName2", goodsInfo[1]);
						map.put("tvNum", goods[2]);
						map.put("tvNum2", goods[2]);
						list.add(map);
						goodsId = Integer.parseInt(goods[1]);
						// Goods ids 18 and 19 do not set the memberGoods refresh flag.
						if (goodsId!=18&&goodsId!=19){
							winnerUpdateMemberGoods=true;
						}
						break;
					case "2":
						map = new HashMap<String,Object>();
						goodsInfo = dbh.getColumnArray("select icoCode,name from MagicCube where dbid="+goods[1]);
						icoId = ICOHelper.getMagicCubeId(context, goodsInfo[0]);
						if (icoId>0){
							map.put("ivICO",icoId);
						}
						map.put("tvName", goodsInfo[1]);
						map.put("tvName2", goodsInfo[1]);
						map.put("tvNum", goods[2]);
						map.put("tvNum2", goods[2]);
						list.add(map);
						winnerUpdateMemberMC = true;
						break;
					case "3"://exp
						map = new HashMap<String,Object>();
						String expName = context.getResources().getString(R.string.message_myinfomation_exp);
						map.put("ivICO",R.drawable.goods_ico_exp);
						map.put("tvName", expName);
						map.put("tvName2", expName);
						map.put("tvNum", goods[2]);
						map.put("tvNum2", goods[2]);
						list.add(map);
						break;
				}
			}
		}
		
		return list;
	}
	
	 @Override
	 public void onBackPressed(){
		 // Back returns the same status, 1, as the return button.
		 close(1);
	 }
    
	 /**
	  * The caller receives RESULT_OK with the given value in the "status" extra.
	  */
	 private void close(int type){
	        Intent intent = new Intent();
	        intent.putExtra("status", type);
			setResult(RESULT_OK, intent); 
			finish();
	 }
	/**
	 * Returning true consumes every touch event, so the action runs here on ACTION_UP rather than
	 * through a click listener.
	 */
	public class ButtonTouchListener implements View.OnTouchListener{
		public boolean onTouch(View v,MotionEvent event){
			int eventaction = event.getAction(); 
            if (eventaction == MotionEvent.ACTION_DOWN){
            	ButtonAnimation.longButtonOnTouchIn(v);
            }
            if (eventaction == MotionEvent.ACTION_UP){
            	ButtonAnimation.longButtonOnTouchOut(v);

    			switch (v.getId()) {
					case R.id.ibReturn:
						close(1);
						break;
					case R.id.btWinnerFinish:
						lyWinner.setVisibility(android.view.View.GONE);
						break;
					default:
						break;
				}
            }
			return true;
		}
	}
	
	public class OnItemClickListenerImp implements AdapterView.OnItemClickListener{

		@SuppressLint("NewApi")
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Map<String,String> map = (HashMap<String,String>)adapter.getItem(position);
			// Only rows marked "1" start a challenge; _selectedIndex is kept for updateTaskView.
			if (Integer.parseInt(map.get("tvStatus"))==1){
				_selectedIndex = position;
				
				progressDialog = CustomProgressWaittingDialog.createDialog(MyTaskLevelActivity.this);
				progressDialog.setMessage("挑战中");
				progressDialog.show();
				
				// tvDbId is the taskLevel dbId sent with the finish request.
				ServerThread thread = new ServerThread("success",map.get("tvDbId"));
				new Thread(thread).start();
			}
		}
		
	}
	
	//db
	class ServerThread implements Runnable{
		private String name;
		private String tlId;//taskLevelId
		
		public ServerThread(String name,String tlId){
			this.name =name;
			this.tlId = tlId;
		}
		
		@Override
		public void run(){
			// "-1" is reported when the name matches no case, and the handler treats it as a lost
			// network.
			String status = "-1";
			
			switch(name){
				case "success":
					//没有本地memberTask行时以dbId 0提交，本地不更新
					status = TaskHelper.finishLevel(context, _tId,Integer.parseInt(tlId), _memberTaskCursor.getCount()>0?Integer.parseInt(_memberTaskCursor.getString(0)):0);
					break;
				case "update":
					// The "update" branch always reports "1", but the handler has no action for
					// "update", so nothing visible follows.
					if (dbh==null){dbh = new DBHelper(context);}
					if (winnerUpdateMemberGoods){dbh.updateData("memberGoods");}
					if (winnerUpdateMemberMC){dbh.updateData("memberMC");}
					status="1";
			}
			
			// handler was created on the main thread with the activity, so handleMessage runs
			// there and can touch views.
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("status", status);
			data.putString("name", name);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}
	
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			Bundle data = msg.getData();
			
			String status = data.getString("status");
			String name = data.getString("name");
			// For any status not listed below nothing happens, and the progress dialog stays on
			// screen.
			switch(status){
				case "1":
					switch(name){
						case "success":
							if (progressDialog!=null){progressDialog.cancel();}
							
							updateTaskView();
							
							showWinner();
							break;
					}
					break;
				case "-1"://com_nolink
					toast = Toast.makeText(MyTaskLevelActivity.this, MyTaskLevelActivity.this.getString(R.string.error_network_lost), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    switch(name){
						case "warsuccess":
							if (progressDialog!=null){progressDialog.cancel();}
							break;
						default:
							if (progressDialog!=null){progressDialog.cancel();}
                    }
					break;
				case "-290":
					toast = Toast.makeText(MyTaskLevelActivity.this, MyTaskLevelActivity.this.getString(R.string.error_290), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    if (progressDialog!=null){progressDialog.cancel();}
					break;
				case "-291":
					toast = Toast.makeText(MyTaskLevelActivity.this, MyTaskLevelActivity.this.getString(R.string.error_291), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    if (progressDialog!=null){progressDialog.cancel();}
                    break;
				case "-292":
					toast = Toast.makeText(MyTaskLevelActivity.this, MyTaskLevelActivity.this.getString(R.string.error_292), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    if (progressDialog!=null){progressDialog.cancel();}
                    break;
				case "-293":
					toast = Toast.makeText(MyTaskLevelActivity.this, MyTaskLevelActivity.this.getString(R.string.error_293), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    if (progressDialog!=null){progressDialog.cancel();}
                    break;
			}
		}
	};
	
	private ImageButton ibReturn;
	private TextView tvTitle;
	private ListView lv;
	private FrameLayout lyWinner = null;
	private TextView tvWinnerExp,tvWinnerExp2;
	private GridView gvWinnerGoods;
	private ImageView ivWinnerLightning;
	private Button btWinnerFinish; 
	private CustomProgressWaittingDialog progressDialog;
	private String _title;
	/**
	 * The number of finished levels; the open level under action type 2 has sort _finishCount+1.
	 */
	private int _finishCount;
	private Cursor _memberTaskCursor,_cursor,_taskCursor;
	private SimpleAdapter adapter;
	/**
	 * -1 means no row has been chosen; updateTaskView skips the row update when the index is out
	 * of range.
	 */
	private int _selectedIndex = -1;
	private int _tId;//taskId
	private int _actionType=2;
	/**
	 * Comma-separated ids of finished levels, empty when there is no progress row.
	 */
	private String _finishLevelIds="";
	private boolean winnerUpdateMemberGoods,winnerUpdateMemberMC;
	private Context context;
	private Toast toast;
	private DBHelper dbh;
	private AwardConvertHelper awardConvert;
}
