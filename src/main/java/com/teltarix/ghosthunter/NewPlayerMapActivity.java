/*
 * Shows the beginner hunting map: spinning radar rings with a looping radar sound, six monster
 * spots, the player's stats and the next step of beginner task 3. Tapping a monster fills and
 * animates a detail panel over a half-transparent mask. The start button there launches the battle
 * screen with request code 0 and that monster's stats, and a status 1 result hides the monster for
 * 3 to 9 seconds. The other buttons open menus with request code 1, whose status can switch to the
 * full map, exit the app, or refresh the task text. The slot lists and selectMonsterIndex are the
 * state the touch listeners and onActivityResult share; back opens a system dialog instead of
 * closing.
 */
package com.teltarix.ghosthunter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

import teltarix.game.comm.GameHelper;
import teltarix.game.comm.MonsterFace;
import teltarix.game.member.MemberInfo;
import teltarix.tss.database.DBHelper;
import teltarix.viewHelper.ButtonAnimation;
import teltarix.viewHelper.ImageViewAnimation;
import teltarix.viewHelper.ImageViewAnimationDrawable;

/**
 * 新手探险视图Activity
 */
@SuppressLint("NewApi")
public class NewPlayerMapActivity extends FragmentActivity {

    /**
     * Holds the application context, used for database access, sound loading and several of the
     * menu intents.
     */
    public Context context;
    /**
     * The most recent alpha animation made by showMap or closeMap; viewMonsterInfo attaches it to
     * the monster face, so before any mask fade it may still be null.
     */
    private Animation animation;
    private DisplayMetrics dm = new DisplayMetrics();
    // 怪兽
    public FrameLayout flMonster = null;
    /**
     * Slot of the last tapped monster; the start button reads it to pick stats, and
     * onActivityResult reads it to hide that slot after a status 1 result.
     */
    private int selectMonsterIndex;


    /**
     * 地图界面上的UI对象
     */
    public FrameLayout flBG, flMap;
    public ImageButton imageButtonExplore, imageButtonMain;
    public ImageView ivEP, ivHP, ivExplore1, ivExplore2, ivExplore3, ivExplore4, ivExplore5, ivExplore21, ivExplore22, ivExplore23, ivExploreScan, ivExploreScanLine, ivExploreScanLine2, ivExploreScanLine3;
    private Button tvStarCount;    // 星星图标
    private ImageButton ibStatus, ibTask, ibSystem, ibCenter, ibMC, ibGoto;// 状态, 任务, 系统, 晶石, 魔方, 装备
    private ImageView ivFace, ivMonsterFace, ivMonsterCountLight, ivMonsterCountSemicircle, ivMonsterInfoBG1, ivMonsterInfoBG2, ivMonsterInfoBG3, ivMonsterTitle1, ivMonsterTitle2, ivMonsterTitle3, ivMonsterStatus1, ivMonsterStatus2; // 头像view
    public Button btExit, btStartWar; // 返回/炸蛋
    private TextView tvTitle, tvLV, tvExp, tvEnergy, tvLife, tvSC, tvGC, tvNickName, tvMCCount, tvMonsterCount; // 头衔, 等级, 经验, 活力, 生命
    private TextView tvMonsterGrade, tvMonsterDefense, tvMonsterLethal, tvMonsterSensitivity, tvMonsterName, tvMonsterLife, tvMonsterInfo; // 怪兽等级, 防御, 杀伤力, 敏感度, 属性名, 属性生命

    /**
     * 任务等级相关对象
     */
    private TextView tvTaskLevelTitle = null, tvTaskLevelDesc = null;
    /**
     * Created on the first radarSound(true) call; later calls resume or pause the same pool
     * instead of loading the sample again.
     */
    private SoundPool radarSoundPool = null;
    /**
     * Set inside the load callback, so it stays 0 until the sample has loaded and play() has
     * returned a stream.
     */
    private int radarSoundStreamID;
    /**
     * Built on the first battle start and reused by later ones.
     */
    private CustomProgressWaittingDialog progressDialog; // 等待画面对象


    // 怪兽属型
    private int[][] _monsterData = {{0, 20, 5, 20, 5}, {1, 100, 10, 25, 10}, {2, 200, 20, 30, 15}};
    // 体型动画
    private int[][] _monsterBody = {
            {R.anim.map_monster_body_0, R.anim.map_monster_bottom_0},
            {R.anim.map_monster_body_1, R.anim.map_monster_bottom_1},
            {R.anim.map_monster_body_2, R.anim.map_monster_bottom_2}
    };
    // 属型名称
    private String[] _monsterName = {"白衣幽灵", "黄衣幽灵", "铜衣幽灵"};


    // 怪兽
    private ArrayList<FrameLayout> lyMonster = new ArrayList<FrameLayout>();
    /**
     * Body and base images per slot, kept index-aligned with lyMonster and monsterGrade because
     * initMapMonster adds to all four lists in the same loop pass.
     */
    private ArrayList<ImageView> ivMonsterBody = new ArrayList<ImageView>(), ivMonsterBottom = new ArrayList<ImageView>();
    /**
     * Per-slot row index into _monsterData and _monsterName: slots 0 to 2 hold 0, slots 3 and 4
     * hold 1, slot 5 holds 2.
     */
    private ArrayList<Integer> monsterGrade = new ArrayList<Integer>();
    /**
     * Seeded from the current time truncated to int; it is only used to pick the respawn delay of
     * a beaten monster.
     */
    private Random rd = new Random((int) System.currentTimeMillis());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 保持屏幕唤醒状态
        getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_new_player_map);
        context = getApplicationContext();//获取应用Context

        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // init must run first, because exploreAnim, refreshMyInfo and initMapMonster all use views
        // that init or its own lookups bind; showTaskLevelDesc binds its views on its own.
        init(); // UI对象初始化
        exploreAnim();
        refreshMyInfo();
        initMapMonster();
        showTaskLevelDesc();
    }

    /**
     * UI对象初始化
     */
    private void init() {
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/Moire-Regular.ttf");
        Typeface.createFromAsset(getAssets(), "fonts/impact.ttf");

        imageButtonExplore = (ImageButton) findViewById(R.id.imageButtonExplore);

        flBG = (FrameLayout) findViewById(R.id.flBG);
        // The mask starts hidden so the map is visible; closeMap and showMap later toggle it with
        // fades.
        flBG.setVisibility(View.GONE);

        tvMCCount = (TextView) findViewById(R.id.tvMCCount);
        tvMonsterCount = (TextView) findViewById(R.id.tvMonsterCount);

        tvMCCount.setTypeface(typeFace);
        tvMonsterCount.setTypeface(typeFace);

        ivExplore1 = (ImageView) findViewById(R.id.ivExplore1);
        ivExplore2 = (ImageView) findViewById(R.id.ivExplore2);
        ivExplore3 = (ImageView) findViewById(R.id.ivExplore3);
        ivExplore4 = (ImageView) findViewById(R.id.ivExplore4);
        ivExplore5 = (ImageView) findViewById(R.id.ivExplore5);
        ivExplore21 = (ImageView) findViewById(R.id.ivExplore21);
        ivExplore22 = (ImageView) findViewById(R.id.ivExplore22);
        ivExplore23 = (ImageView) findViewById(R.id.ivExplore23);


        ibStatus = (ImageButton) findViewById(R.id.ibStatus);
        // Each button gets its own listener instance, but they all share one handler that
        // dispatches on the view id.
        ibStatus.setOnTouchListener(new ImageButtonTouchListener());
        ibCenter = (ImageButton) findViewById(R.id.ibCenter);
        ibCenter.setOnTouchListener(new ImageButtonTouchListener());
        ibGoto = (ImageButton) findViewById(R.id.ibGoto);
        ibGoto.setOnTouchListener(new ImageButtonTouchListener());
        ibTask = (ImageButton) findViewById(R.id.ibTask);
        ibTask.setOnTouchListener(new ImageButtonTouchListener());
        ibSystem = (ImageButton) findViewById(R.id.ibSystem);
        ibSystem.setOnTouchListener(new ImageButtonTouchListener());
        ibMC = (ImageButton) findViewById(R.id.ibMC);
        ibMC.setOnTouchListener(new ImageButtonTouchListener());

        tvStarCount = (Button) findViewById(R.id.tvStarCount);
        tvStarCount.setTypeface(typeFace);

        ivFace = (ImageView) findViewById(R.id.ivFace);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvLV = (TextView) findViewById(R.id.tvLV);
        tvExp = (TextView) findViewById(R.id.tvExp);
        tvEnergy = (TextView) findViewById(R.id.tvEnergy);
        tvLife = (TextView) findViewById(R.id.tvLife);
        tvSC = (TextView) findViewById(R.id.tvSC);
        tvGC = (TextView) findViewById(R.id.tvGC);
        tvNickName = (TextView) findViewById(R.id.tvNickName);

        tvLV.setTypeface(typeFace);
        tvExp.setTypeface(typeFace);
        tvEnergy.setTypeface(typeFace);
        tvLife.setTypeface(typeFace);
        tvSC.setTypeface(typeFace);
        tvGC.setTypeface(typeFace);
    }

    /**
     * 魔法阵, 放怪兽
     */
    private void initMapMonster() {
        // Grade of the monster in each slot; this array and the three id arrays must all have six
        // entries, since the loop indexes them by the length of lyId.
        int[] monsters = {0, 0, 0, 1, 1, 2};
        int[] lyId = {R.id.lyMonster01, R.id.lyMonster02, R.id.lyMonster03, R.id.lyMonster04, R.id.lyMonster05, R.id.lyMonster06};
        int[] bodyId = {R.id.ivMonsterBody01, R.id.ivMonsterBody02, R.id.ivMonsterBody03, R.id.ivMonsterBody04, R.id.ivMonsterBody05, R.id.ivMonsterBody06};
        int[] bottomId = {R.id.ivMonsterBottom01, R.id.ivMonsterBottom02, R.id.ivMonsterBottom03, R.id.ivMonsterBottom04, R.id.ivMonsterBottom05, R.id.ivMonsterBottom06};

        for (int i = 0; i < lyId.length; i++) {
            // 怪兽等级差异
            int gradeDiff = GameHelper.getMonsterGradeDifference(monsters[i], MemberInfo.grade());

            // Layouts, bodies, bases and grades are appended in slot order, so list index i always
            // refers to slot i.
            FrameLayout ly = (FrameLayout) findViewById(lyId[i]);
            lyMonster.add(ly);

            ImageView monsterView = (ImageView) findViewById(bodyId[i]);
            // The listener keeps i, so a tap on slot 4 later calls viewMonsterInfo(4).
            monsterView.setOnTouchListener(new MonsterTouchListener(i));
            // gradeDiff selects the row in _monsterBody, so it must be 0, 1 or 2; the body and its
            // base use the same row so they match.
            ImageViewAnimationDrawable ivad = new ImageViewAnimationDrawable(monsterView, _monsterBody[gradeDiff][0]);
            // The start delay grows by 600 per slot: 0 for slot 0, 1200 for slot 2, 3000 for slot
            // 5, so the monsters do not animate in step.
            ivad.waitPlay(i * 600);
            ivMonsterBody.add(monsterView);

            monsterView = (ImageView) findViewById(bottomId[i]);
            ivad = new ImageViewAnimationDrawable(monsterView, _monsterBody[gradeDiff][1]);
            ivad.waitPlay(i * 600);
            ivMonsterBottom.add(monsterView);

            monsterGrade.add(monsters[i]);
        }
    }

    /**
     * 怪兽详细初始化
     */
    private void initMonsterView() {
        // Only called from viewMonsterInfo while flMonster is null, so a null flMonster means the
        // panel views are not bound yet; the index set here is overwritten right after by the
        // caller.
        selectMonsterIndex = 0;
        // 怪兽信息
        flMonster = (FrameLayout) findViewById(R.id.flMonster);
        tvMonsterGrade = (TextView) findViewById(R.id.tvMonsterGrade);
        tvMonsterDefense = (TextView) findViewById(R.id.tvMonsterDefense);
        tvMonsterLethal = (TextView) findViewById(R.id.tvMonsterLethal);
        tvMonsterSensitivity = (TextView) findViewById(R.id.tvMonsterSensitivity);
        tvMonsterName = (TextView) findViewById(R.id.tvMonsterName);
        tvMonsterLife = (TextView) findViewById(R.id.tvMonsterLife);
        tvMonsterInfo = (TextView) findViewById(R.id.tvMonsterInfo);
        ivMonsterFace = (ImageView) findViewById(R.id.ivMonsterFace);

        // 返回/炸蛋
        btExit = (Button) findViewById(R.id.btExit);
        // Both panel buttons share one listener that dispatches on the view id.
        btExit.setOnTouchListener(new LongButtonTouchListener());
        btStartWar = (Button) findViewById(R.id.btStartWar);
        btStartWar.setOnTouchListener(new LongButtonTouchListener());

        // 怪兽信息界面动画对象
        ivMonsterInfoBG1 = (ImageView) findViewById(R.id.ivMonsterInfoBG1);
        ivMonsterInfoBG2 = (ImageView) findViewById(R.id.ivMonsterInfoBG2);
        ivMonsterInfoBG3 = (ImageView) findViewById(R.id.ivMonsterInfoBG3);
        ivMonsterTitle1 = (ImageView) findViewById(R.id.ivMonsterTitle1);
        ivMonsterTitle2 = (ImageView) findViewById(R.id.ivMonsterTitle2);
        ivMonsterTitle3 = (ImageView) findViewById(R.id.ivMonsterTitle3);
        ivMonsterStatus1 = (ImageView) findViewById(R.id.ivMonsterStatus1);
        ivMonsterStatus2 = (ImageView) findViewById(R.id.ivMonsterStatus2);
    }

    /**
     * 新手任务等级描述显示
     */
    private void showTaskLevelDesc() {
        // Reads how many levels of task 3 this member finished and shows the level whose sort is
        // one higher: with 2 finished it shows sort 3.
        DBHelper dbh = new DBHelper(context);
        int finishLevelCount = dbh.getInt("select finishLevelCount from memberTask where tid=3 and memberId=" + MemberInfo.memberId());
        String[] desc = dbh.getColumnArray("select title,memo from taskLevel where tid=3 and sort=" + (finishLevelCount + 1));

        // Views are looked up only on the first call; later calls from onActivityResult reuse them
        // and only change the text.
        if (tvTaskLevelDesc == null) {
            tvTaskLevelTitle = (TextView) findViewById(R.id.tvTaskLevelTitle);
            // The title and description are tappable and route through the button listener to open
            // the task list.
            tvTaskLevelTitle.setOnTouchListener(new ImageButtonTouchListener());
            tvTaskLevelDesc = (TextView) findViewById(R.id.tvTaskLevelDesc);
            tvTaskLevelDesc.setOnTouchListener(new ImageButtonTouchListener());
        }

        // desc[0] and desc[1] follow the column order "title,memo" in the query above; desc is
        // null when no level is left (or the tasks are not synced yet).
        if (desc != null) {
            tvTaskLevelTitle.setText(desc[0]);
            tvTaskLevelDesc.setText(desc[1]);
        }
    }

    /**
     * 雷达探测动画
     */
    private void exploreAnim() {
        // On the first call each ring gets its own rotation, direction and period: ring 1 turns 0
        // to 360 in 2000, ring 2 turns back in 3600, ring 5 takes 36000 for one turn.
        ImageViewAnimation ivAnimation = new ImageViewAnimation();

        // Rings 1 to 3 restart an existing animation on a repeat call, while rings 4, 5 and 21 to
        // 23 are only given one when they have none.
        if (ivExplore1.getAnimation() == null) {
            ivAnimation.rotatePlay(ivExplore1, 0, 360, 2000);
        } else ivExplore1.getAnimation().start();
        if (ivExplore2.getAnimation() == null)
            ivAnimation.rotatePlay(ivExplore2, 360, 0, 3600);
        else ivExplore2.getAnimation().start();
        if (ivExplore3.getAnimation() == null)
            ivAnimation.rotatePlay(ivExplore3, 0, 360, 1800);
        else ivExplore3.getAnimation().start();
        if (ivExplore4.getAnimation() == null)
            ivAnimation.rotatePlay(ivExplore4, 360, 0, 1200);
        if (ivExplore5.getAnimation() == null)
            ivAnimation.rotatePlay(ivExplore5, 0, 360, 36000);
        if (ivExplore21.getAnimation() == null)
            ivAnimation.rotatePlay(ivExplore21, 360, 0, 12000);
        if (ivExplore22.getAnimation() == null)
            ivAnimation.rotatePlay(ivExplore22, 0, 360, 18000);
        if (ivExplore23.getAnimation() == null)
            ivAnimation.rotatePlay(ivExplore23, 360, 0, 16000);

        // The first call creates the pool and starts the looping sample; a later call resumes the
        // paused stream.
        radarSound(true);
    }

    /**
     * 取消雷达探测动画以及扫描
     */
    private void exploreAnimStop() {
        if (ivExplore1.getAnimation() != null)
            ivExplore1.getAnimation().cancel();
        if (ivExplore2.getAnimation() != null)
            ivExplore2.getAnimation().cancel();
        if (ivExplore3.getAnimation() != null)
            ivExplore3.getAnimation().cancel();

        if (ivExploreScan.getAnimation() != null)
            ivExploreScan.getAnimation().cancel();
        ivExploreScan.setAlpha(0);
        if (exploreButtonScanAnim != null)
            exploreButtonScanAnim.stop();
        ivExploreScanLine2.setAlpha(0.5f);
        ivExploreScanLine.setAlpha(0.5f);

        radarSound(false);
    }

    private AnimationDrawable exploreButtonScanAnim;

    /**
     * 显示怪兽信息
     *
     * @param index 怪兽索引
     */
    private void viewMonsterInfo(int index) {
        // The slot's grade indexes _monsterData and _monsterName directly, while the grade
        // difference only chooses the face animation.
        int grade = monsterGrade.get(index);
        // 怪兽类型差异等级
        int gradeDiff = GameHelper.getMonsterGradeDifference(grade, MemberInfo.grade());

        // Binds the panel views lazily on the first monster tap.
        if (flMonster == null) initMonsterView();

        selectMonsterIndex = index;
        flMonster.setVisibility(View.VISIBLE);

        // The face is hidden, its old animation cleared and its background removed so the new face
        // drawable starts from a clean view.
        ivMonsterFace.setVisibility(View.GONE);
        ivMonsterFace.clearAnimation();
        ivMonsterFace.setAnimation(animation);
        ivMonsterFace.setBackground(null);

        // 怪兽表情动画
        ImageViewAnimationDrawable ivad =
                new ImageViewAnimationDrawable(ivMonsterFace, MonsterFace.getAnimationDrawableID(gradeDiff));
        ivad.play();
        ivMonsterFace.setVisibility(View.VISIBLE);

        // 怪兽浮动动画
        ImageViewAnimation ivAnimation = new ImageViewAnimation();
        // Adds a floating back-and-forth movement on top of the face frames.
        ivAnimation.translatePlayReturn(ivMonsterFace, -50, 50, -10, 10, 1600);

        // 怪兽HP及属型显示
        tvMonsterInfo.setVisibility(View.GONE);
        tvMonsterName.setText(_monsterName[grade]);
        // Life comes from column 1; for slot 3, grade 1, the panel shows life 100, attack 10,
        // sensitivity 25 and defense 10.
        tvMonsterLife.setText(_monsterData[grade][1] + "");
        // Shows the grade number with the suffix 级, e.g. 2级.
        tvMonsterGrade.setText(grade + "级");

        // 怪兽防御杀伤等
        tvMonsterDefense.setText(getString(R.string.message_monster_defenseinfo) + _monsterData[grade][4]);
        tvMonsterSensitivity.setText(getString(R.string.message_monster_agilityinfo) + _monsterData[grade][3]);
        tvMonsterLethal.setText(getString(R.string.message_monster_attackinfo) + _monsterData[grade][2]);

        // 怪兽信息动画
        viewMonsterInfoAnim();
    }

    /**
     * 显示怪兽信息界面动画
     */
    public void viewMonsterInfoAnim() {
        // Each ring is made visible right before its rotation starts; BG1 and Title3 swing out and
        // back, the others spin, and Status2 spins two full turns (0 to 720).
        ImageViewAnimation ivAnimation = new ImageViewAnimation();
        ivMonsterInfoBG1.setVisibility(View.VISIBLE);
        ivAnimation.rotateReturnPlay(ivMonsterInfoBG1, 0, 90, 2000);
        ivMonsterInfoBG2.setVisibility(View.VISIBLE);
        ivAnimation.rotatePlay(ivMonsterInfoBG2, 0, 360, 2000);
        ivMonsterInfoBG3.setVisibility(View.VISIBLE);
        ivAnimation.rotatePlay(ivMonsterInfoBG3, 360, 0, 2000);

        ivMonsterTitle3.setVisibility(View.VISIBLE);
        ivAnimation.rotateReturnPlay(ivMonsterTitle3, 0, 180, 2000);
        ivMonsterTitle2.setVisibility(View.VISIBLE);
        ivAnimation.rotatePlay(ivMonsterTitle2, 360, 0, 2000);

        ivMonsterStatus2.setVisibility(View.VISIBLE);
        ivAnimation.rotatePlay(ivMonsterStatus2, 0, 720, 2000);

        // The mask goes up last so it lies over the map behind the panel.
        closeMap();
    }

    /**
     * 关闭怪兽信息界面
     */
    public void closeMonsterInfo() {
        // Guard for the case where no monster was ever tapped and the panel views are still
        // unbound.
        if (flMonster != null) {
            ivMonsterFace.setVisibility(View.GONE);
            flMonster.setVisibility(View.GONE);
            ivMonsterInfoBG1.setVisibility(View.GONE);
            ivMonsterInfoBG2.setVisibility(View.GONE);
            ivMonsterInfoBG3.setVisibility(View.GONE);
            ivMonsterTitle3.setVisibility(View.GONE);
            ivMonsterTitle2.setVisibility(View.GONE);
            ivMonsterStatus2.setVisibility(View.GONE);
            // Fades the mask out from 0.5, the level closeMap fades it up to.
            showMap(0.5f);
        }
    }

    /**
     * 雷达声音播放
     *
     * @param play 播放/停止
     */
    private void radarSound(boolean play) {
        if (play) {
            if (radarSoundPool == null) {
                // At most 10 streams at once, on the music stream, with a source quality argument
                // of 5.
                radarSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5); //第一个参数为同时播放数据流的最大个数，第二数据流类型，第三为声音质量
                // load() returns before the sample is ready, so play() waits for the load to
                // complete; its stream ID is what pause/resume/stop take.
                radarSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                        // Both volumes 1, priority 0, loop -1 repeats the sample without end, rate
                        // 1 plays it at normal speed.
                        radarSoundStreamID = soundPool.play(sampleId, 1, 1, 0, -1, 1);//播放（左右声道的音量，优先级，循环次数，速率）
                    }
                });
                radarSoundPool.load(context, R.raw.new_player_map, 1);// 最后一个参数为播放优先级
            } else radarSoundPool.resume(radarSoundStreamID);
        } else {
            // Pausing only happens if the pool exists, so a stop before any play does nothing.
            if (radarSoundPool != null) radarSoundPool.pause(radarSoundStreamID);
        }
    }

    /**
     * 淡出并隐藏遮罩背景, 显示地图
     */
    private void showMap(float from) {
        // A 200 ms fade from the given alpha down to 0; the view is set to GONE at once and the
        // attached animation still plays the fade.
        animation = new AlphaAnimation(from, 0f);
        animation.setDuration(200);
        flBG.setAnimation(animation);
        flBG.setVisibility(View.GONE);
    }

    /**
     * 显示半透明遮罩背景, 遮住地图
     */
    private void closeMap() {
        // Visibility is set before the 300 ms fade from 0 to 0.5 so the fade is drawn.
        flBG.setVisibility(View.VISIBLE);
        animation = new AlphaAnimation(0f, 0.5f);
        animation.setDuration(300);
        flBG.setAnimation(animation);
    }

    /**
     * 更新我的信息显示
     */
    @SuppressWarnings("deprecation")
    private void refreshMyInfo() {
        // 用户头像
        if (MemberInfo.getFaceDrawable() != null)
            ivFace.setBackground(MemberInfo.getFaceDrawable());

        tvTitle.setText(MemberInfo.get("title"));
        tvLV.setText("LV:" + MemberInfo.getInt("grade"));
        // An empty nickname is shown as 匿名.
        if (MemberInfo.get("nickName").length() > 0)
            tvNickName.setText(MemberInfo.get("nickName"));
        else tvNickName.setText("匿名");

        // Values above 9999999 are capped in the display: 12000000 shows as >9999999, while
        // 9999999 still shows as itself.
        if (MemberInfo.getSC() > 9999999) {
            tvSC.setText(">9999999");
        } else {
            tvSC.setText(MemberInfo.getSC() + "");
        }
        if (MemberInfo.getGC() > 9999999) {
            tvGC.setText(">9999999");
        } else {
            tvGC.setText(MemberInfo.getGC() + "");
        }
        tvExp.setText("Exp:" + MemberInfo.getLong("exp"));
        // Life and energy show as current/max, e.g. 40/100.
        tvLife.setText(MemberInfo.getNowLife() + "/" + MemberInfo.getMaxLife());
        tvEnergy.setText(MemberInfo.getNowEnergy() + "/" + MemberInfo.getMaxEnergy());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. Any other result leaves the map and panel as they are.
        // An OK result without extras reads as status 0.
        switch (resultCode) {
            case RESULT_OK:
                // Falls back to an empty Bundle so the status lookups below return 0 instead of
                // failing on missing extras.
                Bundle bundle = (data != null && data.getExtras() != null) ? data.getExtras() : new Bundle();
                switch (requestCode) {
                    case 0: // 捉鬼模式退出
                        // Status 1 from the battle screen hides the fought monster's spot; other
                        // statuses leave it shown.
                        if (bundle.getInt("status") == 1) {
                            // The panel must already be bound here, since the battle is only
                            // started from its start button.
                            flMonster.setVisibility(View.GONE);

                            // The monster's view is kept in a final local so the delayed Runnable keeps
                            // this monster even if the selection changes, or onDestroy empties the
                            // list, before it runs.
                            final FrameLayout monster = lyMonster.get(selectMonsterIndex);
                            monster.setVisibility(View.GONE);
                            Handler handler = new Handler();
                            Runnable runnable = new Runnable() {
                                public void run() {
                                    // 怪兽消失后再次出现
                                    monster.setVisibility(View.VISIBLE);
                                }
                            };
                            // The delay is 3000 plus 0 to 5999, so the monster comes back after
                            // 3000 to 8999 ms.
                            handler.postDelayed(runnable, rd.nextInt(6000) + 3000);
                        }
                        break;
                    // Request code 1 covers every menu opened from the button listener.
                    case 1: // MAIN MENU COMEBACK
                        switch (bundle.getInt("status")) {
                            case 80:    // 转入地图模式
                                Intent mainIntent = new Intent(NewPlayerMapActivity.this, MapViewActivity.class);
                                startActivity(mainIntent);
                                // Closes this screen with RESULT_OK after starting the full map
                                // activity.
                                this.close();
                                break;
                            case 99:    // 完全退出程序
                                System.exit(0);
                                break;
                            default:
                                // Any other status refreshes the task text, since the menu may
                                // have changed task progress.
                                showTaskLevelDesc();
                                break;
                        }
                        break;
                }

                // Every OK result, from either request, ends with the panel closed, stats reloaded
                // and the mask faded out.
                closeMonsterInfo();
                refreshMyInfo();
                showMap(0.5f);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back never finishes this screen directly; it opens the system dialog.
        exitSystem();
    }

    /**
     * 退出系统
     */
    private void exitSystem() {
        AlertDialog.Builder builder = new AlertDialog.Builder(NewPlayerMapActivity.this);
        // The item position is the case index below; item 4 (返回,继续练习) has no case, so choosing it
        // only closes the dialog.
        String[] cs = {"探索区", "直接退出系统", "注销账户退出", "清空数据退出", "返回,继续练习"};
        builder.setTitle("系统");
        builder.setItems(cs, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // Choosing "探索区" opens the exploration map and finishes this screen.
                        Intent mainIntent = new Intent(NewPlayerMapActivity.this, MapViewActivity.class);
                        startActivity(mainIntent);
                        finish();
                        break;
                    case 1:
                        System.exit(0);
                        break;
                    case 2:
                        // Clears this member's stored data, then the in-memory member info, then
                        // ends the process.
                        DBHelper dbh = new DBHelper(context);
                        dbh.clearMemberData(MemberInfo.memberId());
                        MemberInfo.clear();
                        System.exit(0);
                        break;
                    case 3:
                        // Clears the in-memory member, then every table, then ends the process.
                        MemberInfo.clear();
                        DBHelper db = new DBHelper(context);
                        db.clearAllTable();
                        System.exit(0);
                        break;
                }
            }
        });
        AlertDialog ad = builder.create();
        ad.show();
    }

    /**
     * 回退关闭
     */
    private void close() {
        // Returns RESULT_OK with an empty intent to whichever activity started this one.
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        Log.d("close", "==============");
        // Monster views are hidden and every slot list emptied so the lists hold no views after
        // destruction.
        lyMonster.clear();
        int c = ivMonsterBody.size();
        for (int i = 0; i < c; i++) {
            ivMonsterBody.get(i).setVisibility(View.GONE);
        }
        c = ivMonsterBottom.size();
        for (int i = 0; i < c; i++) {
            ivMonsterBottom.get(i).setVisibility(View.GONE);
        }
        ivMonsterBody.clear();
        ivMonsterBottom.clear();
        monsterGrade.clear();

        // The looping stream is stopped before the pool is released.
        radarSoundPool.stop(radarSoundStreamID);
        radarSoundPool.release();

        super.onDestroy();
    }

    /**
     * 探险中点击时事件
     */
    public class MonsterTouchListener implements View.OnTouchListener {
        /**
         * The slot index passed to viewMonsterInfo when this monster is released.
         */
        private int _index;

        public MonsterTouchListener(int index) {
            _index = index;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int eventaction = event.getAction();

            switch (eventaction) {
                // Only a release opens the panel; returning true consumes every event, so down and
                // move events go no further.
                case MotionEvent.ACTION_UP:
                    viewMonsterInfo(_index);
                    break;
            }
            return true;
        }
    }

    /**
     * 按钮事件处理
     */
    public class ImageButtonTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int eventaction = event.getAction();
            // The press animation runs on every event, and the release animation on ACTION_UP
            // before dispatching.
            ButtonAnimation.icoButtonOnTouchIn(v);
            switch (eventaction) {
                case MotionEvent.ACTION_UP:// 当按钮被松开时发生。
                    ButtonAnimation.icoButtonOnTouchOut(v);
                    Bundle bundle = new Bundle();
                    // Every target is started with request code 1, so its result lands in
                    // onActivityResult's menu branch; the go extra tells MainMenuActivity which
                    // section to open.
                    switch (v.getId()) {
                        case R.id.ibStatus:
                            Intent intent = new Intent(context, MyInfomationActivity.class);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 1);
                            // Status, center, magic cube and equipment raise the mask, but the
                            // task and system entries leave it down.
                            closeMap();
                            break;
                        case R.id.ibCenter:
                            intent = new Intent(context, MainMenuActivity.class);
                            bundle.putString("go", "center");
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 1);
                            closeMap();
                            break;
                        case R.id.ibMC:
                            intent = new Intent(context, MyMagicCubeActivity.class);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 1);
                            closeMap();
                            break;
                        case R.id.ibTask:
                        // The task title and description views share this case and open task 3,
                        // the same task showTaskLevelDesc reads.
                        case R.id.tvTaskLevelTitle:
                        case R.id.tvTaskLevelDesc:
                            intent = new Intent(NewPlayerMapActivity.this, MyTaskLevelActivity.class);
                            Bundle taskBundle = new Bundle();
                            taskBundle.putString("title", "新手任务");
                            taskBundle.putInt("tId", 3);
                            intent.putExtras(taskBundle);
                            startActivityForResult(intent, 1);
                            break;
                        case R.id.ibGoto:
                            intent = new Intent(context, MyGoodsBackpackActivity.class);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 1);
                            closeMap();
                            break;
                        case R.id.ibSystem:
                            intent = new Intent(context, MainMenuActivity.class);
                            bundle.putString("go", "system2");
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 1);
                            break;
                    }

                    break;
            }
            return true;
        }
    }

    public class LongButtonTouchListener implements View.OnTouchListener {
        @SuppressWarnings("deprecation")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int eventaction = event.getAction();

            // Press animation on down, release animation and action on up; other events are
            // consumed with no effect.
            if (eventaction == MotionEvent.ACTION_DOWN) ButtonAnimation.longButtonOnTouchIn(v);

            if (eventaction == MotionEvent.ACTION_UP) {
                ButtonAnimation.longButtonOnTouchOut(v);
                switch (v.getId()) {
                    case R.id.btExit:
                        closeMonsterInfo();
                        break;
                    case R.id.btStartWar: // 开始捉鬼
                        // The waiting dialog is made once and reused by later battle starts.
                        if (progressDialog == null) {
                            progressDialog = CustomProgressWaittingDialog.createDialog(NewPlayerMapActivity.this);
                        }
                        progressDialog.show();

                        Intent warIntent = new Intent(NewPlayerMapActivity.this, MonsterGreenWarActivity.class);
                        Bundle bundle = new Bundle();
                        // Column 0 goes out as grade, 1 as life, 2 as attack, 4 as defense, 3 as
                        // sensitivity; slot 5 sends grade 2, life 200, attack 20, defense 15,
                        // sensitivity 30.
                        bundle.putInt("monsterIndex", selectMonsterIndex); // 怪兽索引
                        bundle.putInt("fromType", 0);
                        int grade = monsterGrade.get(selectMonsterIndex);
                        bundle.putInt("grade", _monsterData[grade][0]); // 怪兽等级
                        bundle.putInt("life", _monsterData[grade][1]);
                        bundle.putInt("attack", _monsterData[grade][2]);
                        bundle.putInt("defense", _monsterData[grade][4]);
                        bundle.putInt("sensitivity", _monsterData[grade][3]);
                        warIntent.putExtras(bundle);
                        // Request code 0 makes the result take the battle branch of
                        // onActivityResult.
                        startActivityForResult(warIntent, 0);
                        closeMonsterInfo();

                        // The dialog is cancelled in the same handler, right after the battle
                        // activity is requested.
                        progressDialog.cancel();
                        break;
                }
            }
            return true;
        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        // Animation
        private AnimationDrawable animationDrawable;
        /**
         * Four lightning images, each started with its own frame animation in lightningInit.
         */
        private ImageView ivLightning1, ivLightning2, ivLightning3, ivLightning4;

        /**
         * Fragments need a public no-argument constructor so the framework can recreate them.
         */
        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflated with attachToRoot false; the returned view is attached to the container by
            // the fragment manager.
            View rootView = inflater.inflate(R.layout.fragment_map_view, container, false);
            // 闪电设定
            lightningInit(rootView);
            return rootView;
        }

        /**
         * 设定闪电初始化
         */
        private void lightningInit(View rootView) {
            // Each image gets an animation-list resource, its drawable is cast to
            // AnimationDrawable and started; the field ends up holding the fourth one.
            ivLightning1 = (ImageView) rootView.findViewById(R.id.ivLightning1);
            ivLightning2 = (ImageView) rootView.findViewById(R.id.ivLightning2);
            ivLightning3 = (ImageView) rootView.findViewById(R.id.ivLightning3);
            ivLightning4 = (ImageView) rootView.findViewById(R.id.ivLightning4);

            ivLightning1.setImageResource(R.anim.lightning_left_1);
            // The cast holds only if the resource set on the line above is an animation-list.
            animationDrawable = (AnimationDrawable) ivLightning1.getDrawable();
            animationDrawable.start();

            ivLightning2.setImageResource(R.anim.lightning_right_1);
            animationDrawable = (AnimationDrawable) ivLightning2.getDrawable();
            animationDrawable.start();

            ivLightning3.setImageResource(R.anim.lightning_left_2);
            animationDrawable = (AnimationDrawable) ivLightning3.getDrawable();
            animationDrawable.start();

            ivLightning4.setImageResource(R.anim.lightning_right_2);
            animationDrawable = (AnimationDrawable) ivLightning4.getDrawable();
            animationDrawable.start();
        }
    }
}
