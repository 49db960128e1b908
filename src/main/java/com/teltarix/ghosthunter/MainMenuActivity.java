/*
 * Shows one of several animated sub-menus, picked by the "go" extra of the starting intent, and
 * routes touches on its buttons to other screens or to exit paths. onCreate measures the screen.
 * buttonInit then fills numbered layout slots from a string array whose first entry is the title,
 * and slides them in from alternating sides. getMenuString also sets the type field, which the
 * shared touch listener later reads to choose myAction, centerAction, systemAction, listAction or
 * system2Action by button index. Leaving goes through buttonAnimationOut and the delayed close(),
 * which finishes with RESULT_OK and a "status" extra.
 */
package com.teltarix.ghosthunter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import teltarix.game.member.MemberInfo;
import teltarix.tss.database.DBHelper;
import teltarix.viewHelper.ButtonAnimation;
import teltarix.viewHelper.ImageViewAnimation;

public class MainMenuActivity extends Activity {
	private Context context;
	private ImageButton ibClose;
	private LinearLayout lyMenu;
	private TextView tvTitle;
	/**
	 * Half the screen width in pixels; used both as the slide distance and as the time base for
	 * animation durations and the close delay.
	 */
	private float right;
	private float left;
	private ArrayList<Button> button=new ArrayList<Button>();
	private String go;
	private ArrayList<FrameLayout> lyMainMenu=new ArrayList<FrameLayout>();
	private ArrayList<ImageView> ivCircle=new ArrayList<ImageView>();
	private ImageViewAnimation imageViewAnimation=new ImageViewAnimation();
	/**
	 * Set only by getMenuString, as a side effect; MainButtonTouchListener reads it on every
	 * release to choose which action method handles the index.
	 */
	private  int type=0;//0:my;1:center;2:system;3:list;4:system2
	private DBHelper db;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getApplicationContext(); 
		setContentView(R.layout.activity_main_menu);
		
		//获得分辨率
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		
		// The integer division happens before widening to float, so a width of 1080 and a width of
		// 1081 both give 540; left is the same distance to the other side.
		right=dm.widthPixels/2;
		left=-1f*right;
		lyMenu=(LinearLayout) findViewById(R.id.lyMenu);
		
		tvTitle=(TextView) findViewById(R.id.tvTitle);
		
		ibClose=(ImageButton) findViewById(R.id.ibClose);
		// Index 0 is reserved for leaving the menu; the listener treats it as going back, not as a
		// menu entry.
		ibClose.setOnTouchListener(new MainButtonTouchListener(false,0)); 
		
		// The starting intent must carry extras with a "go" string; with no extras, getExtras
		// returns null and this line throws.
		Bundle b=getIntent().getExtras(); 
		go=b.getString("go");
		

		buttonInit(go);		
	} 
	
	/**
	 * Returns the array for go and records the matching type; the first element is the title and
	 * the rest are button labels, whose positions become button indices. A go value matching no
	 * case returns null and leaves type unchanged, and a null go throws in the string switch.
	 */
	private String[] getMenuString(String go){
		String[] myMenu={"我的功能","我的状态","我的背包","我的魔方","我的消息","我的好友","邀请朋友"}; 
		String[] centerMenu={"星爵基地","物品商店","魔方研究所","魔方交易","仓库","魔方实验室","排行榜","星际金库"}; 
		String[] systemMenu={"系统专区","离线地图","新手区","注销账户退出","清空数据退出","直接退出"}; 
		String[] listMenu={"排行榜","验验排行榜","财富排行榜","声望排行榜","离你最近的人"}; 
		String[] system2Menu={"系统专区","探索区","注销账户退出","清空数据退出","直接退出"}; 
		
		String[] menu=null;
		switch(go){
			case "me":
				menu=myMenu;
				type=0;
				break;
			case "center":
				menu=centerMenu;
				type=1;
				break;
			case "system":
				menu=systemMenu;
				type=2;
				break;
			case "list":
				menu=listMenu;
				type=3;
				break;
			case "system2":
				menu=system2Menu;
				type=4;
				break;
		}
		return menu;
	}
	
	private void buttonInit(String go){
		// Each id table has a placeholder 0 at position 0 so that menu position i maps straight to
		// slot i; slots run from 1 to 8, so a menu holds at most eight entries including the
		// title.
		int[] lyIds={0,R.id.lyMainMenu11,R.id.lyMainMenu12,R.id.lyMainMenu13,
				R.id.lyMainMenu14,R.id.lyMainMenu15,R.id.lyMainMenu16,
				R.id.lyMainMenu17,R.id.lyMainMenu18};
		int[] icIds={0,R.id.ivCircle11,R.id.ivCircle12,R.id.ivCircle13,
				R.id.ivCircle14,R.id.ivCircle15,R.id.ivCircle16,
				R.id.ivCircle17,R.id.ivCircle18};
		int[] btIds={0,R.id.btMainMenu11,R.id.btMainMenu12,R.id.btMainMenu13,
				R.id.btMainMenu14,R.id.btMainMenu15,R.id.btMainMenu16,
				R.id.btMainMenu17,R.id.btMainMenu18};
		
		String[] menu=getMenuString(go);
		
		tvTitle.setText(menu[0]);
		
		// Emptying the lists first means a rebuild, as from centerAction, holds only the slots of
		// the new menu, which the slide animations iterate.
		lyMainMenu.clear();
		button.clear();
		ivCircle.clear();
		
		int c=menu.length;
		
		for(int i=1;i<c;i++){
			// An empty label skips its slot, so later slots shift down in the lists while their
			// listener still gets the original i.
			if(menu[i].length()>0){
				FrameLayout ly=(FrameLayout) this.findViewById(lyIds[i]);
				ly.setVisibility(FrameLayout.VISIBLE);
				lyMainMenu.add(ly);
				ImageView iv=(ImageView) this.findViewById(icIds[i]);
				// Odd and even slots spin their circle images in opposite directions over 1000 ms,
				// and odd slots get a listener with isLeft set to true.
				if(i %2>0){
					imageViewAnimation.rotatePlay(iv, 0f, 360f, 1000);
				}
				else{
					imageViewAnimation.rotatePlay(iv, 360f, 0f, 1000);
				}
				ivCircle.add(iv);
				
				Button bt=(Button) this.findViewById(btIds[i]);
				bt.setText(menu[i]);
				if(i % 2>0){
					bt.setOnTouchListener(new MainButtonTouchListener(true,i)); 
				}
				else{
					bt.setOnTouchListener(new MainButtonTouchListener(false,i)); 
				}
				button.add(bt);
			}
		}
		buttonAnimationIn();
	}
	
	private void myAction(int index){
		switch(index){
			case 1:
				Intent intent1 = new Intent(this, MyInfomationActivity.class);
				startActivity(intent1);
				break;
			case 2:
				Intent intent2 = new Intent(this, MyGoodsBackpackActivity.class);
				startActivity(intent2);
				break;
			case 3:
				Intent intent3 = new Intent(this, MyMagicCubeActivity.class);
				startActivity(intent3);
				break;
			case 4:
				Intent intent4 = new Intent(this, MessageActivity.class);
				startActivity(intent4);
				break;
			case 5:
				Intent intent5 = new Intent(this, FansListActivity.class);
				startActivity(intent5);
				break;
			case 6:
				Intent intent6 = new Intent(this, SendToWeixinActivity.class);
				startActivity(intent6);
				break;
		}
	}
	
	/**
	 * Indices 3 and 4 have no case here, so releasing those buttons does nothing.
	 */
	private void centerAction(int index){
		switch(index){
			case 1:
				Intent intent1 = new Intent(this, GoodsShoppingActivity.class);
				startActivity(intent1);
				break;
			case 2:
				Intent intent2 = new Intent(this, MagicCubeShoppingActivity.class);
				startActivity(intent2);
				break;
			case 5:
				Intent intent5 = new Intent(this, MagicCubeLabActivity.class);
				startActivity(intent5);
				break;
			case 6://排行榜
				// This case swaps the menu in place instead of starting an activity: it slides the
				// current slots out, empties the lists and rebuilds with the "list" menu, which
				// also sets type to 3.
				buttonAnimationOut();
				clear();
				buttonInit("list");
				break;
			case 7:
				Intent intent7 = new Intent(this, BankActivity.class);
				startActivity(intent7);
				break;
		}
	}
	
	private void systemAction(int index){
		switch(index){
			case 1://离线地图
				Intent intent1 = new Intent(this, MapManageActivity.class);
				startActivity(intent1);
				break;
			case 2://新手区
				close(80);
				break;
			case 3://注销账户退出
				// The database helper is created lazily on first use and then kept in db.
				if(db==null) db=new DBHelper(context);
				// memberId is read before MemberInfo.clear(), so the rows removed belong to the
				// member who was signed in.
				db.clearMemberData(MemberInfo.memberId());
				MemberInfo.clear();
				System.exit(0);
				this.finish();
				break;
			case 4://清空数据退出
				// All tables are wiped here, so no member id is needed and MemberInfo can be
				// cleared first.
				MemberInfo.clear();
				if(db==null) db=new DBHelper(context);
				db.clearAllTable();
				System.exit(0);
				this.finish();
				break;
			case 5://直接退出
				close(99);
				break;
		}
	}
	
	private void listAction(int index){
		// Every case opens the same list screen with request code 1 and differs only in the "type"
		// extra; one Bundle is enough because only one case runs.
		Bundle b=new Bundle();
		switch(index){
			case 1:
				Intent intent1 = new Intent(this, ListActivity.class);
				b.putString("type", "exp");
				intent1.putExtras(b);
				startActivityForResult(intent1,1); 
				break;
			case 2:
				Intent intent2 = new Intent(this, ListActivity.class);
				b.putString("type", "riches");
				intent2.putExtras(b);
				startActivityForResult(intent2,1); 
				break;
			case 3:
				Intent intent3 = new Intent(this, ListActivity.class);
				b.putString("type", "reputation");
				intent3.putExtras(b);
				startActivityForResult(intent3,1); 
				break;
			case 4:
				Intent intent4 = new Intent(this, ListActivity.class);
				b.putString("type", "nearby");
				intent4.putExtras(b);
				startActivityForResult(intent4,1); 
				break;
		}
	}
	
	private void system2Action(int index){
		switch(index){
			case 1://探索区
				close(80);
				break;
			case 2://注销账户退出
				if(db==null) db=new DBHelper(context);
				db.clearMemberData(MemberInfo.memberId());
				MemberInfo.clear();
				System.exit(0);
				break;
			case 3://清空数据退出
				MemberInfo.clear();
				if(db==null) db=new DBHelper(context);
				db.clearAllTable();
				System.exit(0);
				break;
			case 4:
				close(99);
				break;
		}
		// Runs after the switch for any index, so the close(80) and close(99) cases also schedule
		// the delayed close(1), and an index with no case still closes the menu.
		close();
	}
	
	/**
	 * One instance per button, holding its menu index; the press plays ButtonAnimation's touch-in
	 * effect, and the work runs only on ACTION_UP.
	 */
	public class MainButtonTouchListener implements View.OnTouchListener {  
        boolean isLeft;
        int index;
		
		public MainButtonTouchListener(boolean isLeft,int index){
			this.isLeft=isLeft;
			this.index=index;
		}
		
        @Override  
        public boolean onTouch(View v, MotionEvent event) {   
            
            int eventaction = event.getAction();  
  
            if (eventaction == MotionEvent.ACTION_DOWN) {  
                // finger touches the screen  
            	
            	ButtonAnimation.mainButtonOnTouchIn(v);
            }  
            
            if (eventaction == MotionEvent.ACTION_UP) {  
                // finger leaves the screen  
            	
            	ButtonAnimation.mainButtonOnTouchOut(v);
            	
            	if(index==0){
            		//回首页
            		buttonAnimationOut();
            		close();
            	}
            	else{
            		switch(type){
		            	case 0:
		            		myAction(index);
		            		break;
		            	case 1:
		            		centerAction(index);
		            		break;  
		            	case 2:
		            		systemAction(index);
		            		break;
		            	case 3:
		            		listAction(index);
		            		break;
		            	case 4:
		            		system2Action(index);
		            		break; 
            		}
            	}
            }  
  
            // Returning true consumes the gesture, which this listener needs in order to receive
            // the later ACTION_UP.
            return true;  
        }
    } 
	
	/**
	 * ivCircle is left alone here; buttonInit empties that list itself.
	 */
	private void clear(){
		button.clear(); 
		lyMainMenu.clear();
	}
	
	
	private void buttonAnimationIn(){
		// The slide time scales with the screen width and is divided by the slot count: with right
		// 540 and 6 slots, t is 180, so durations are 180, 270, 360, 450, 540 and 630 ms, and
		// later slots arrive later. Odd positions enter from the right, even ones from the left.
		float t=right*2/lyMainMenu.size();
		
		int c=lyMainMenu.size();
		for(int i=0;i<c;i++){
		    Animation animation =null; 
		    if(i % 2>0){
		    	animation = new TranslateAnimation(right,0,0,0); 
		    }
		    else{
		    	animation = new TranslateAnimation(left,0,0, 0); 
		    }
			animation.setDuration((int) ((t+(i*t/2)))); 
		    lyMainMenu.get(i).startAnimation(animation);
		}
	}
	
	
	private void buttonAnimationOut(){
		// Duration is (i+1)*t/2: with right 540 and 6 slots, t is 360, giving 180, 360 and so on
		// up to 1080 ms. Fill-after keeps each slot off screen once its slide ends.
		float t=right*4/lyMainMenu.size();
		
		int c=lyMainMenu.size();
		for(int i=0;i<c;i++){
		    Animation animation =null; 
		    if(i % 2>0){
		    	animation = new TranslateAnimation(0,right,0,0); 
		    }
		    else{
		    	animation = new TranslateAnimation(0,left,0, 0); 
		    }
			animation.setDuration((int) ((t/2+(i*t/2)))); 
			animation.setFillAfter(true);
			animation.setFillEnabled(true); 
		    lyMainMenu.get(i).startAnimation(animation);
		}
	}
	
	
	@Override
	 public void onBackPressed() {
		buttonAnimationOut();
		close();
	 } 
	 
	private void close(){
		Handler handler = new Handler();  
		Runnable runnable= new Runnable() {  
	    	@Override
	    	@SuppressLint("NewApi")
			public void run() {  
	        	MainMenuActivity.this.close(1);
	        }  
	    };
	    // The delay is half of right in milliseconds, for example 270 ms on a screen 1080 px wide,
	    // so the slide-out shows before close(1) finishes.
	    handler.postDelayed(runnable, (int) right / 2);  
	}
	
	private void close(int status){
		lyMenu.setVisibility(LinearLayout.GONE);  
		Intent intent = new Intent(); 
		// The status extra is put into the same Intent object that was handed to setResult.
		setResult(Activity.RESULT_OK,intent);  
		Bundle b=new Bundle();
		b.putInt("status",status);
		intent.putExtras(b);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		if(button!=null) button.clear();
		if(lyMainMenu!=null) lyMainMenu.clear();
		if(ivCircle!=null){
			int c=ivCircle.size();
			for(int i=0;i<c;i++){
				ivCircle.get(i).setVisibility(ImageView.GONE);
				// Each circle is hidden and its current animation cancelled before the list is
				// cleared.
				ivCircle.get(i).getAnimation().cancel();
			}
			ivCircle.clear();
		}
		imageViewAnimation=null;
		context=null;
		super.onDestroy();
	} 
}
