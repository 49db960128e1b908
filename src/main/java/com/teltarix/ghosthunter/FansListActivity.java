/*
 * Shows the player's fans from a local database table, with a pop-up menu that can switch to a
 * reputation ranking fetched from the server, refresh the fan list, or open a panel of incoming
 * invitations that the user can accept or reject. Each remote action runs in two background steps.
 * A readDBThread makes the API or database call and posts an action and status to handler. On
 * success, handler starts a downloadImageThread to fetch face images, which posts to
 * downloadImageHandler, and that handler rebuilds the affected list and closes the progress
 * dialog. Fields such as xdt, xdtInviteMe, xdr, selectFansId, selectIndex, type and progressDialog
 * are written on one side of this chain and read on the other.
 */
package com.teltarix.ghosthunter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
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
import teltarix.api.data.XDataRow;
import teltarix.api.data.XDataTable;
import teltarix.game.comm.FaceImageHelper;
import teltarix.game.comm.FansHelper;
import teltarix.game.member.MemberInfo;
import teltarix.tss.database.DBHelper;
import teltarix.viewHelper.ButtonAnimation;

public class FansListActivity extends Activity {

    private TextView tvTitle;
    private ImageButton ibExit;
    private ImageButton ibMenu;
    private ListView lvList;

    /**
     * Null until showInviteMeView first looks the panel up; that null check is what makes the
     * lookup and listener wiring happen only once.
     */
    private FrameLayout						lyInviteMe = null;		//邀请我的列表
    private ListView								lvInviteMe;
    private ImageButton 						ibInviteMeReturn;
    private ImageButton 						ibInviteMeRefresh;

    /**
     * Null until the first invitation row is tapped, so the invite-list return button checks it
     * before hiding it.
     */
    private FrameLayout						lyInviteMeSelect = null;
    private ImageButton 						ibInviteMeSelectReturn;
    private Button 								btInviteMeAgree;
    private Button 								btInviteMeRejectaccept;


    /**
     * Looked up lazily by initMenuView; the bt1 to bt10 handlers can only fire after that, so they
     * use it without a null check.
     */
    private FrameLayout lyMenu = null;
    private Button bt1;
    private Button bt2;
    private Button bt3;
    private Button bt9;
    private Button bt10;

    private DBHelper db;
    /**
     * Either "myfans" or "online"; it picks the row builder in listView and the click action for
     * its rows, and later redraws reuse it to refresh whichever list is current.
     */
    private String type;
    private Context context;

    /**
     * Only its row count is read, to decide in onCreate whether the fan list must first be
     * fetched.
     */
    private Cursor cursorMyFans;

    /**
     * Reputation table filled by the "reputation" background fetch and read by the row builders
     * and the image download.
     */
    private XDataTable xdt;
    private Toast toast;

    private SimpleAdapter	adapter;

    /**
     * Each background action creates and shows a new dialog here, replacing the reference; the
     * handlers cancel whichever one is current and guard against null.
     */
    private CustomProgressWaittingDialog	progressDialog;

    /**
     * Null until the first invitation fetch, which is what makes showInviteMeView fetch instead of
     * redrawing. Handled invitations are blanked in place rather than removed, so row indices stay
     * stable.
     */
    private XDataTable					xdtInviteMe = null;

    private SimpleAdapter				adapterInviteMe;
    /**
     * The fan id and table row of the last tapped invitation, used by the accept and reject
     * threads and by handler afterwards.
     */
    private String							selectFansId;
    private String							selectDbId;
    private int								selectIndex;

    /**
     * Row returned by the accept call; on success handler inserts it into the local memberFans
     * table.
     */
    private XDataRow						xdr;				//邀请信息

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans_list);
        context = this;
        initView();

        // The activity always opens on the local fan list.
        type = "myfans";
        cursorMyFans = FansHelper.getMyFans(context);
        // With no local fans, the list is fetched first, behind a dialog; handler then starts the
        // image download, and downloadImageHandler draws the list and closes the dialog.
        if(cursorMyFans.getCount() == 0)
        {
            progressDialog = CustomProgressWaittingDialog.createDialog(context);
            progressDialog.show();

            readDBThread updateThread = new readDBThread("updatemyfans");
            new Thread(updateThread).start();
        }
        else
        {
            //下载朋友的的图片
            downloadImageThread	diThread = new downloadImageThread("myfans");
            new Thread(diThread).start();

            listView(type);
        }
    }

    private void initView()
    {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        lvList = (ListView) findViewById(R.id.lvList);

        ibExit = (ImageButton) findViewById(R.id.ibExit);
        // All buttons share one touch listener that dispatches on view id.
        ibExit.setOnTouchListener(new MainButtonTouchListener());

        ibMenu = (ImageButton) findViewById(R.id.ibMenu);
        ibMenu.setOnTouchListener(new MainButtonTouchListener());
    }

    private void initMenuView()
    {
        // Views and listeners are bound on the first call only; later calls just show the menu
        // again.
        if(lyMenu == null)
        {
            lyMenu = (FrameLayout) findViewById(R.id.lyMenu);
            bt1 = (Button) findViewById(R.id.bt1);
            bt2 = (Button) findViewById(R.id.bt2);
            bt3 = (Button) findViewById(R.id.bt3);
            bt9 = (Button) findViewById(R.id.bt9);
            bt10 = (Button) findViewById(R.id.bt10);

            bt1.setOnTouchListener(new MainButtonTouchListener());
            bt2.setOnTouchListener(new MainButtonTouchListener());
            bt3.setOnTouchListener(new MainButtonTouchListener());
            bt9.setOnTouchListener(new MainButtonTouchListener());
            bt10.setOnTouchListener(new MainButtonTouchListener());
        }
        lyMenu.setVisibility(View.VISIBLE);
    }


    //显示邀请我
    private void showInviteMeView()
    {
        if(lyInviteMe == null)
        {
            lyInviteMe = (FrameLayout) findViewById(R.id.lyInviteMe);
            lvInviteMe = (ListView) findViewById(R.id.lvInviteMe);

            ibInviteMeReturn = (ImageButton) findViewById(R.id.ibInviteMeReturn);
            ibInviteMeRefresh = (ImageButton) findViewById(R.id.ibInviteMeRefresh);

            ibInviteMeReturn.setOnTouchListener(new MainButtonTouchListener());
            ibInviteMeRefresh.setOnTouchListener(new MainButtonTouchListener());
        }
        lyInviteMe.setVisibility(View.VISIBLE);

        // A cached invitation table is redrawn directly; only the refresh button forces a new
        // fetch once one exists.
        if(xdtInviteMe == null)
        {
            progressDialog = CustomProgressWaittingDialog.createDialog(context);
            progressDialog.show();

            readDBThread inviteMeThread = new readDBThread("invitemeplayer");
            new Thread(inviteMeThread).start();
        }
        else
        {
            listViewInviteMe();
        }
    }

    //显示邀请我选择
    private void showInviteMeSelectView()
    {
        if(lyInviteMeSelect == null)
        {
            lyInviteMeSelect = (FrameLayout) findViewById(R.id.lyInviteMeSelect);
            ibInviteMeSelectReturn = (ImageButton) findViewById(R.id.ibInviteMeSelectReturn);
            btInviteMeAgree = (Button) findViewById(R.id.btInviteMeAgree);
            btInviteMeRejectaccept = (Button) findViewById(R.id.btInviteMeRejectaccept);

            ibInviteMeSelectReturn.setOnTouchListener(new MainButtonTouchListener());
            btInviteMeAgree.setOnTouchListener(new MainButtonTouchListener());
            btInviteMeRejectaccept.setOnTouchListener(new MainButtonTouchListener());
        }
        lyInviteMeSelect.setVisibility(View.VISIBLE);
    }

    //显示邀请我列表
    private void listViewInviteMe()
    {
        // Rows come only from xdtInviteMe, so this must run after the "invitemeplayer" fetch has
        // filled it.
        List<Map<String, Object>> data = getInviteMePlayerData();
        // Keys and view ids pair up by position; tvIndex carries each row's index in xdtInviteMe,
        // because skipped rows make list positions differ from table rows.
        adapterInviteMe = new SimpleAdapter(this, data, R.layout.view_list_row,
                new String[]{"tvDbId", "ivFace", "tvSort", "tvSort1", "tvSort2","tvSort3","tvSortShadow", "tvNickName", "tvData", "tvDesc", "ivSex", "ivBoard", "tvIndex" },
                new int[]{R.id.tvDbId, R.id.ivFace, R.id.tvSort, R.id.tvSort1, R.id.tvSort2,R.id.tvSort3,R.id.tvSortShadow, R.id.tvNickName, R.id.tvData, R.id.tvDesc, R.id.ivSex, R.id.ivBoard, R.id.tvIndex });

        adapterInviteMe.setViewBinder(new SimpleAdapter.ViewBinder()
        {
            @Override
            @SuppressLint("NewApi")
            public boolean setViewValue(View view, Object data, String textRepresentation)
            {
                // Face images arrive as Drawable objects, which SimpleAdapter cannot bind itself,
                // so they are set as the view background. Returning false leaves text and Integer
                // resource ids to the adapter's own binding.
                if((view instanceof ImageView) && (data instanceof Drawable))
                {
                    ImageView iv = (ImageView)view;
                    iv.setBackground((Drawable)data);
                    return true;
                }
                else
                {
                    return false;
                }
            }
        });

        lvInviteMe.setAdapter(adapterInviteMe);
        // Rows must not take focus, or the list would not get item clicks.
        lvInviteMe.setItemsCanFocus(false);
        //设置项可点击
        lvInviteMe.setOnItemClickListener(new OnItemClickListenerImp("inviteme"));
    }


    private void listView(String type)
    {
        List<Map<String, Object>> data = null;
        // Only "myfans", read from the local database, and "online", read from xdt, fill the list;
        // no other value sets data.
        switch (type)
        {
            case "myfans":
                data = getMyFansData();
                break;
            case "online":
                data = getReputationData();
                break;
        }

        // Same row layout as the invitation list; the key order differs, but binding is by key, so
        // only the pairing of each key with its view id matters.
        adapter = new SimpleAdapter(this, data, R.layout.view_list_row,
                new String[]{"tvDbId", "ivFace", "tvNickName", "tvData", "tvDesc", "ivSex", "tvSort", "tvSort1", "tvSort2", "tvSort3", "tvSortShadow", "ivBoard" },
                new int[]{R.id.tvDbId, R.id.ivFace, R.id.tvNickName, R.id.tvData, R.id.tvDesc, R.id.ivSex, R.id.tvSort, R.id.tvSort1, R.id.tvSort2, R.id.tvSort3, R.id.tvSortShadow, R.id.ivBoard });

        adapter.setViewBinder(new SimpleAdapter.ViewBinder()
        {
            @Override
            @SuppressLint("NewApi")
            public boolean setViewValue(View view, Object data, String textRepresentation)
            {
                if((view instanceof ImageView) && (data instanceof Drawable))
                {
                    ImageView iv = (ImageView)view;
                    iv.setBackground((Drawable)data);
                    return true;
                }
                else
                {
                    return false;
                }
            }
        });

        lvList.setAdapter(adapter);
        lvList.setItemsCanFocus(false);
        //设置项可点击
        lvList.setOnItemClickListener(new OnItemClickListenerImp(type));
    }


    /**
     *
     * @return	邀请我的玩家
     */
    private List<Map<String, Object>> getInviteMePlayerData()
    {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        // Every row is visited, but only rows that still have a fansId become list items.
        int c = xdtInviteMe.getRowCount();

        Drawable	drawable;
        Map<String, Object>	map;
        for (int i=0;i<c;i++)
        {
            //>0表示有邀请数据
            if(xdtInviteMe.getCol(i, "fansId").length() > 0)
            {
                map = new HashMap<String, Object>();
                // Here tvDbId holds memberId, and the click handler copies it into selectFansId
                // for the accept or reject call.
                map.put("tvDbId", xdtInviteMe.getCol(i, "memberId"));

                drawable = FaceImageHelper.getDrawable(context, xdtInviteMe.getCol(i, "faceImage"), "", "list");
                // If no image is available the key is left out and the face view gets no drawable
                // from this map.
                if(drawable != null)map.put("ivFace", drawable);

                //索引值
                map.put("tvIndex", String.valueOf(i));
                // Only "0" gets the sex_0 icon; any other value, empty included, gets sex_1.
                if(xdtInviteMe.getCol(i, "sex").equals("0"))
                    map.put("ivSex", R.drawable.sex_0);
                else
                    map.put("ivSex", R.drawable.sex_1);


                // Placeholder shown when the table has no nickname.
                String	nickname = "匿名";
                String	data;
                String desc;

                if(xdtInviteMe.getCol(i, "nickName").length() > 0)nickname = xdtInviteMe.getCol(i, "nickName");

                // The shared row layout has ranking views, so they are blanked for invitation
                // rows.
                map.put("tvSort1", "");
                map.put("tvSort2", "");
                map.put("tvSort3", "");
                map.put("ivBoard", "");
                map.put("tvSort", "");
                map.put("tvSortShadow", "");

                map.put("tvNickName", nickname);
                // Grade, a level suffix, a title label and the title; grade "5" and title "T" give
                // "5级,头衔:T".
                data = xdtInviteMe.getCol(i, "grade") + "级,头衔:" + xdtInviteMe.getCol(i, "title");
                desc = xdtInviteMe.getCol(i, "memo");

                map.put("tvDesc", desc);
                map.put("tvData", data);
                list.add(map);
            }
        }
        return list;
    }



    /**
     *
     * @return	得到我的粉丝
     */
    private List<Map<String, Object>> getMyFansData()
    {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        if(db == null)db = new DBHelper(context);
        // Selects the current member's fans with status 2, sorted by memo and then nickname. The
        // column indexes below follow this select list: 0 fansId, 1 nickname, 2 grade, 3 title, 4
        // sex, 5 faceImage, 6 memo.
        Cursor cursor = db.getCursor("select fansId,nickname,grade,title,sex,faceImage,memo from memberFans where memberid=" + MemberInfo.memberId() + " and status=2 order by memo,nickName");
        // The loop runs getCount times, stepping with moveToNext after each row; an empty result
        // builds an empty list.
        cursor.moveToFirst();
        int c = cursor.getCount();

        Drawable drawable;
        Map<String, Object>	map;

        for (int i=0;i<c;i++)
        {
            map = new HashMap<String, Object>();
            map.put("tvDbId", cursor.getString(0));

            Log.d("", "faceImage");
            drawable = FaceImageHelper.getDrawable(context, cursor.getString(5), "", "list");
            if(drawable != null)map.put("ivFace", drawable);

            if(cursor.getString(4).equals("0"))
                map.put("ivSex", R.drawable.sex_0);
            else
                map.put("ivSex", R.drawable.sex_1);

            String	nickname = "匿名";
            String	data;
            String desc;

            if(cursor.getString(1).length() > 0)nickname = cursor.getString(1);

            // A memo takes the lead, with the nickname in brackets: memo "Ann" and nickname "Kit"
            // show "Ann(Kit)". updateMemo builds the same form.
            if(cursor.getString(6).length() > 0)
            {
                nickname = cursor.getString(6) + "(" + nickname + ")";
            }
            map.put("tvNickName", nickname);

            // Title goes to tvData and the labelled grade to tvDesc, the opposite of the
            // invitation rows.
            data = cursor.getString(3);
            desc = "等级:" + cursor.getString(2);

            map.put("tvData", data);
            map.put("tvDesc", desc);

            list.add(map);
            cursor.moveToNext();
        }
        return list;
    }


    /**
     *
     * @return	获取在线的玩家
     */
    private List<Map<String, Object>> getReputationData()
    {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        // xdt must already hold the reputation table, since this runs from downloadImageHandler
        // after the fetch.
        int c = xdt.getRowCount();
        Drawable	drawable;
        Map<String, Object>	map;
        for (int i=0;i<c;i++)
        {
            map = new HashMap<String, Object>();
            map.put("tvDbId", xdt.getCol(i, "dbId"));

            String	nickname;
            String	data;
            String desc;

            // A row with sort "-1" shows only its nickName and title, with a fixed small face and
            // no sex, rank or data text.
            if(xdt.getCol(i, "sort").equals("-1"))
            {
                map.put("tvNickName", xdt.getCol(i, "nickName"));
                map.put("ivSex", "");
                map.put("ivFace", R.drawable.face_mini_);
                data = "";
                desc = xdt.getCol(i, "title");
                map.put("ivBoard", "");
            }
            else
            {
                // The player's own row uses the face held by MemberInfo instead of loading one by
                // faceImage.
                if(xdt.getCol(i, "dbId").equals(MemberInfo.memberId()))
                    drawable = MemberInfo.getFaceDrawable();
                else
                    drawable = FaceImageHelper.getDrawable(context, xdt.getCol(i, "faceImage"), "", "list");

                if(drawable != null)map.put("ivFace", drawable);

                if(xdt.getCol(i, "sex").equals("0"))
                    map.put("ivSex", R.drawable.sex_0);
                else
                    map.put("ivSex", R.drawable.sex_1);

                nickname = "匿名";
                if(xdt.getCol(i, "nickName").length() > 0)nickname = xdt.getCol(i, "nickName");

                // With sort "0" the rank is the row position plus one. Rows 0 to 2 get boards 0 to
                // 2 and their own rank fields tvSort1 to tvSort3. Later rows get list_board_3 and
                // tvSort, so i = 4 shows "5".
                if(xdt.getCol(i, "sort").equals("0"))		//按行号排名
                {
                    switch (i)
                    {
                        case 0:
                            map.put("ivBoard", R.drawable.list_board_0);
                            map.put("tvSort1", String.valueOf(i+1));
                            break;
                        case 1:
                            map.put("ivBoard", R.drawable.list_board_1);
                            map.put("tvSort2", String.valueOf(i+1));
                            break;
                        case 2:
                            map.put("ivBoard", R.drawable.list_board_2);
                            map.put("tvSort3", String.valueOf(i+1));
                            break;
                        default:
                            map.put("ivBoard", R.drawable.list_board_3);
                            map.put("tvSort", String.valueOf(i+1));
                            break;
                    }

                    // The shadow text always repeats the rank, whichever rank field is used.
                    map.put("tvSortShadow", String.valueOf(i+1));

                    if(xdt.getCol(i, "dbId").equals(MemberInfo.memberId()))
                    {
                        nickname += "(我)";
                    }
                }
                else
                {
                    map.put("tvSort1", "");
                    map.put("tvSort2", "");
                    map.put("tvSort3", "");
                    map.put("ivBoard", "");
                    map.put("tvSort", xdt.getCol(i, "sort"));
                    map.put("tvSortShadow", xdt.getCol(i, "sort"));

                    if(xdt.getCol(i, "dbId").equals(MemberInfo.memberId()))
                    {
                        nickname += "(我)";
                        // The player's own row also repeats its rank in tvSort3.
                        map.put("tvSort3", xdt.getCol(i, "sort"));	//给个铜牌
                    }

                }

                map.put("tvNickName", nickname);
                // Reputation goes to tvData, with grade and title together in tvDesc.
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
     * Builds distance rows from xdt, which for this layout needs dis, lon and lat columns; dis
     * must be numeric or Float.parseFloat throws NumberFormatException.
     */
    private List<Map<String, Object>> getNearbyData()
    {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        int c = xdt.getRowCount();

        Map<String, Object>	map;
        for (int i=0;i<c;i++)
        {
            map = new HashMap<String, Object>();
            map.put("tvDbId", xdt.getCol(i, "dbId"));
            if(xdt.getCol(i, "nickName").length() > 0)
                map.put("tvNickName", xdt.getCol(i, "nickName"));
            else
                map.put("tvNickName", "匿名");

            map.put("ivBoard", "");
            map.put("tvSort1", "");
            map.put("tvSort2", "");
            map.put("tvSort3", "");
            map.put("tvSortShadow", "");

            float dis = Float.parseFloat(xdt.getCol(i, "dis"));
            // Two fixed decimals with no forced integer digit, so a dis of 12.5 shows 12.50 and
            // 0.5 shows .50.
            DecimalFormat df = new DecimalFormat("###.00");
            String data = "距离约" + df.format(dis) + "米";
            String desc = "经度:" + xdt.getCol(i, "lon") + " 纬度:" + xdt.getCol(i, "lat");

            Drawable	drawable;
            if(xdt.getCol(i, "dbId").equals(MemberInfo.memberId()))
                drawable = MemberInfo.getFaceDrawable();
            else
                drawable = FaceImageHelper.getDrawable(context, xdt.getCol(i, "faceImage"), "", "list");

            if(drawable != null)map.put("ivFace", drawable);

            if(xdt.getCol(i, "sex").equals("0"))
                map.put("ivSex", R.drawable.sex_0);
            else
                map.put("ivSex", R.drawable.sex_1);

            String	nickname;
            nickname = "匿名";
            if(xdt.getCol(i, "nickName").length() > 0)nickname = xdt.getCol(i, "nickName");

            map.put("tvDesc", desc);
            map.put("tvData", data);
            list.add(map);
        }
        return list;
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data)
    {
        // Only resultCode is checked; requestCode is ignored, and any result other than RESULT_OK
        // does nothing.
        switch(resultCode)
        {
            case RESULT_OK:
                Bundle b = data.getExtras();
                String option = b.getString("option");
                switch (option)
                {
                    case "delete":
                        // Rebuilds the current list from its source so the fan list reflects the
                        // other screen's change.
                        listView(type);
                        break;
                    case "setmemo":		//设置昵称
                        String	memo = b.getString("memo");

                        // An empty memo leaves the row as it is.
                        if(memo.length() > 0)
                        {
                            // index is the list position that the myfans click handler sent to
                            // FansOptionActivity.
                            updateMemo(b.getInt("index"), b.getString("fansId"), memo);
                        }
                        break;
                }
                break;
            default:
                break;
        }
    }

    public void updateMemo(int selectedItem, String fansId, String memo) {
        // The position is checked against the list size before its map is edited.
        if (selectedItem < lvList.getCount()) {
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (HashMap<String, Object>) adapter.getItem(selectedItem);

            if(db == null)db = new DBHelper(context);
            // fansId is escaped as an SQL string literal; the stored nickname is read again so the
            // bracketed part stays correct after the memo changes.
            String nickname = db.getStr("select nickName from memberFans where memberId=" + MemberInfo.memberId() + " and fansId=" + DatabaseUtils.sqlEscapeString(fansId));
            if(nickname.length() == 0)nickname = "匿名";

            nickname = memo + "(" + nickname + ")";
            map.put("tvNickName", nickname);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 功能：页面按钮监听
     */
    public class MainButtonTouchListener implements View.OnTouchListener
    {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // ACTION_DOWN plays the press animation. ACTION_UP plays the release and runs the
            // button's action, even if the finger has moved off the button.
            int eventaction = event.getAction();
            if(eventaction == MotionEvent.ACTION_DOWN){
                ButtonAnimation.mainButtonOnTouchIn(v);
            }
            if(eventaction == MotionEvent.ACTION_UP){
                ButtonAnimation.mainButtonOnTouchOut(v);
                switch(v.getId()){
                    case R.id.ibExit:
                        finish();
                        break;
                    case R.id.ibMenu:
                        initMenuView();
                        break;

                    case R.id.bt1:
                        // bt1 opens the invitation panel and closes the menu.
                        showInviteMeView();
                        lyMenu.setVisibility(View.GONE);
                        break;
                    case R.id.bt2:		//声望榜
                        // type is set before the fetch so downloadImageHandler redraws with the
                        // reputation builder; the menu stays open here, unlike for the other menu
                        // buttons.
                        type = "online";
                        //读取声望榜
                        progressDialog = CustomProgressWaittingDialog.createDialog(context);
                        progressDialog.show();
                        readDBThread reputationThread = new readDBThread("reputation");
                        new Thread(reputationThread).start();
                        break;
                    case R.id.bt3:
                        type = "myfans";
                        // Local data needs no fetch, so the fan list is redrawn at once.
                        listView(type);
                        lyMenu.setVisibility(View.GONE);
                        break;
                    case R.id.bt9:		//更新粉丝列表
                        // Fetches the fan list again, then downloads its images, after which
                        // downloadImageHandler redraws it.
                        progressDialog = CustomProgressWaittingDialog.createDialog(context);
                        progressDialog.show();
                        readDBThread updateThread = new readDBThread("updatemyfans");
                        new Thread(updateThread).start();
                        lyMenu.setVisibility(View.GONE);
                        break;
                    case R.id.bt10:
                        lyMenu.setVisibility(View.GONE);
                        break;

                    case R.id.ibInviteMeReturn:
                        //隐藏小窗口
                        if(lyInviteMeSelect != null)lyInviteMeSelect.setVisibility(View.GONE);
                        // Safe to use without a check because this button is only wired once the
                        // panel has been looked up.
                        lyInviteMe.setVisibility(View.GONE);
                        break;
                    case R.id.ibInviteMeRefresh:
                        progressDialog = CustomProgressWaittingDialog.createDialog(context);
                        progressDialog.show();

                        // Refetches the invitation table even when a cached one exists.
                        readDBThread inviteMeThread = new readDBThread("invitemeplayer");
                        new Thread(inviteMeThread).start();
                        break;

                    case R.id.ibInviteMeSelectReturn:
                        //隐藏小窗口
                        lyInviteMeSelect.setVisibility(View.GONE);
                        break;
                    // Reject and accept act on selectFansId from the last tapped invitation;
                    // handler updates the panel when the call succeeds.
                    case R.id.btInviteMeRejectaccept:           //拒绝
                        progressDialog = CustomProgressWaittingDialog.createDialog(context);
                        progressDialog.show();

                        readDBThread rejectThread = new readDBThread("rejectaccept");
                        new Thread(rejectThread).start();
                        break;
                    case R.id.btInviteMeAgree:           //同意
                        progressDialog = CustomProgressWaittingDialog.createDialog(context);
                        progressDialog.show();

                        readDBThread acceptThread = new readDBThread("accept");
                        new Thread(acceptThread).start();
                        break;
                    default:
                        break;
                }

            }
            // Every event is consumed, so these views never get ordinary click callbacks.
            return true;
        }
    }



    public class OnItemClickListenerImp implements AdapterView.OnItemClickListener
    {
        /**
         * Chooses what a tap does: "inviteme", "myfans" or "online".
         */
        String action;
        public OnItemClickListenerImp(String action)
        {
            this.action = action;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,long id)
        {
            Intent intent;
            @SuppressWarnings("unchecked")
            Map<String, String> map;
            switch (action)
            {
                case "inviteme":
                    // The row map holds mixed values, but tvIndex and tvDbId were stored as
                    // strings, so reading them through this cast works.
                    map = (Map<String, String>) adapterInviteMe.getItem(position);
                    // tvIndex, not position, points at the table row, because blanked invitations
                    // are skipped in the list.
                    selectIndex = Integer.parseInt(map.get("tvIndex"));
                    selectFansId = map.get("tvDbId");
                    selectDbId = map.get("tvDbId");
                    showInviteMeSelectView();
                    break;

                case "myfans":
                    // Sends the fan id, the shown nickname and the list position; the position
                    // comes back as "index" for updateMemo.
                    map = (Map<String, String>) adapter.getItem(position);

                    Bundle mBundle1 = new Bundle(); //创建Bundle对象

                    intent = new Intent(context,FansOptionActivity.class);// 创建Intent对象
                    mBundle1.putString("option", "myfansmenu");
                    mBundle1.putString("fansId", map.get("tvDbId"));
                    mBundle1.putString("nickname", map.get("tvNickName"));
                    mBundle1.putInt("index", position);

                    intent.putExtras(mBundle1); //向Intent对象中添附加数据
                    // Request code 0; onActivityResult ignores it.
                    FansListActivity.this.startActivityForResult(intent, 0); //打开另一个activity并执行操作
                    break;
                case "online":
                    break;
            }
        }
    }


    class readDBThread implements Runnable {
        private String action;

        public readDBThread(String name)
        {
            this.action = name;
        }

        public void run() {
            // The default "-1" stays for an updatemyfans failure (num below zero) and for any
            // unmatched action, so those show the network error toast.
            String status = "-1";

            switch (action)
            {
                case "rejectaccept":
                    // These fields are written on this background thread and read by handler only
                    // after the message below is sent.
                    xdr = APIHelper.getDataRow("memberFans", action, "fansId=" + selectFansId);
                    status = xdr.getStatus("code");
                    break;
                case "accept":
                    xdr = APIHelper.getDataRow("memberFans", action, "fansId=" + selectFansId);
                    status = xdr.getStatus("code");
                    break;
                case "invitemeplayer":
                    xdtInviteMe = APIHelper.getDataTable("memberFans", action, "");
                    status = xdtInviteMe.getStatus("code");
                    break;
                case "reputation":
                    xdt = APIHelper.getDataTable("list", action, "");
                    status = xdt.getStatus("code");
                    break;
                case "updatemyfans":
                    // Refreshes the local fan data; a negative count counts as failure.
                    int num = FansHelper.updateMyFans(context);
                    if(num >= 0)status = "1";
                    break;
            }
            Message msg = new Message();
            Bundle data = new Bundle();

            data.putString("action", action);
            data.putString("status", status);
            msg.setData(data);
            // handler was created on the main thread, so the result is handled there and may touch
            // views.
            handler.sendMessage(msg);
        }
    }


    @SuppressLint("HandlerLeak")
    Handler	handler = new Handler()
    {
        @Override
        @SuppressLint("NewApi")
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            String status;
            //得到数据
            Bundle b = msg.getData();
            String	action	= b.getString("action");
            status = b.getString("status");

            // Status "1" is success. "-103", "-220" and "-1" show a centred error toast and close
            // the progress dialog. Any other code, such as "" when no reply came, only closes it.
            switch (status)
            {
                // Accept and reject finish here and close the dialog. Fetches keep it open until
                // downloadImageHandler closes it after the images.
                case "1":
                    switch (action)
                    {
                        case "rejectaccept":		//拒绝
                            // Blanking fansId rather than deleting the row keeps selectIndex and
                            // the other tvIndex values valid while the row leaves the list.
                            xdtInviteMe.setCol(selectIndex, "fansId", "");
                            lyInviteMeSelect.setVisibility(View.GONE);
                            listViewInviteMe();

                            if(progressDialog != null)progressDialog.cancel();
                            break;

                        case "accept":		//加入到memberfans表中
                            if(db == null)db = new DBHelper(context);
                            // Stores the accepted row locally so that rebuilding the fan list from
                            // the database can include it.
                            db.insertDataRow("memberFans", xdr);

                            xdtInviteMe.setCol(selectIndex, "fansId", "");
                            lyInviteMeSelect.setVisibility(View.GONE);
                            listViewInviteMe();

                            //更新粉丝数据
                            listView(type);
                            if(progressDialog != null)progressDialog.cancel();
                            break;

                        case "updatemyfans":		//更新数据后下载粉丝头像
                            downloadImageThread	diThread = new downloadImageThread("myfans");
                            new Thread(diThread).start();
                            break;

                        case "invitemeplayer":
                        case "reputation":
                            //下载邀请玩家
                            downloadImageThread diThread1 = new downloadImageThread(action);
                            new Thread(diThread1).start();
                            break;

                    }
                    break;

                case "-103":
                    if(progressDialog != null)progressDialog.cancel();
                    toast = Toast.makeText(context, getString(R.string.error_103), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    break;
                case "-220":
                    if(progressDialog != null)progressDialog.cancel();
                    toast = Toast.makeText(context, getString(R.string.error_220), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    break;
                case "-1":
                    if(progressDialog != null)progressDialog.cancel();
                    toast = Toast.makeText(context, getString(R.string.error_network_lost), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    break;
                default:
                    if(progressDialog != null)progressDialog.cancel();
                    break;
            }
        }
    };


    @SuppressLint("HandlerLeak")
    Handler	downloadImageHandler = new Handler()
    {
        @Override
        @SuppressLint("NewApi")
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            //得到数据
            Bundle b = msg.getData();
            String	action	= b.getString("action");

            // Redraws the list matching the finished download; reputation relies on type having
            // been set to "online" by bt2.
            switch (action)
            {
                case "myfans":
                    listView(type);
                    break;

                case "invitemeplayer":		//获取玩家头像
                    listViewInviteMe();
                    break;
                case "reputation":
                    listView(type);
                    break;
            }

            // Closes the dialog for every action, including the onCreate path that never opened
            // one, which the null check covers.
            if(progressDialog != null)progressDialog.cancel();
        }
    };


    class downloadImageThread implements Runnable {
        private String action;
        public downloadImageThread(String name)
        {
            this.action = name;
        }

        /**
         * Runs on a worker thread; the download helpers fill images that the row builders later
         * load through FaceImageHelper.
         */
        public void run() {
            switch (action)
            {
                case "myfans":
                    //下载朋友的的图片
                    FansHelper.downloadFaceImage(context);
                    break;

                case "invitemeplayer":		//下载玩家头像
                    FaceImageHelper.download(context, xdtInviteMe, MemberInfo.memberId());
                    break;
                case "reputation":		//下载声望榜头像
                    FaceImageHelper.download(context, xdt, MemberInfo.memberId());
                    break;
            }

            // A message is always sent, even for an unmatched action, so the dialog is still
            // closed.
            Message msg = new Message();
            Bundle b = new Bundle();
            b.putString("action", action);
            msg.setData(b);
            downloadImageHandler.sendMessage(msg);
        }
    }
}
