/*
 * Tests the cocos2d battle screen against a map monster. setUp creates a member through
 * WarSupport, refreshes the monsters around one point and waits until at least one exists. mapWar
 * opens the battle the way the map does and waits until the director runs. The helpers reach
 * private state through WarSupport.field (the layer, the boss ghost, the background, the resource
 * pools) and turn map points into screen touches. play advances game frames until a condition
 * holds. status reads the "status" result extra, which these tests expect to be 0 when no cube is
 * usable, 1 on a win, 2 on a loss and 3 on a flight.
 */
package com.teltarix.ghosthunter;

import static com.teltarix.ghosthunter.WarSupport.field;
import static com.teltarix.ghosthunter.WarSupport.play;
import static com.teltarix.ghosthunter.WarSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import gameserver.MapCalls;
import teltarix.StartState;
import teltarix.game.ccanim.Background;
import teltarix.game.ccanim.CCAnimComm;
import teltarix.game.ccghost.CCBossGhost;
import teltarix.game.ccghost.CCGhostHelper;
import teltarix.game.ccresource.CCResourceHelper;
import teltarix.game.comm.MonsterHelper;
import teltarix.game.comm.MonsterStructure;
import teltarix.game.magiccube.WarMC;
import teltarix.game.member.MemberInfo;
import teltarix.game.war.AwardLog;
import teltarix.game.war.WarHelper;
import teltarix.tss.database.DBHelper;

@RunWith(RobolectricTestRunner.class)
public class MonsterGreenWarActivityTest {

	private Application app;
	private MonsterGreenWarActivity war;
	private MonsterStructure monster;

	@Before
	public void setUp() throws Exception {
		app = WarSupport.newMember();
		// The static list is replaced, so index 0 can only be a monster from this refresh.
		MonsterHelper.monsters = new ArrayList<MonsterStructure>();
		MonsterHelper.refresh(116.404, 39.915, 1, "", "", "");
		StartState.until(() -> MonsterHelper.monsters.size() > 0);
		monster = MonsterHelper.getMonster(0);
	}

	/** Opens the battle against the first map monster as the map's btStartWar does. */
	private void mapWar() throws Exception {
		Intent intent = new Intent(app, MonsterGreenWarActivity.class);
		intent.putExtra("monsterIndex", 0);
		intent.putExtra("fromType", 1);
		war = Robolectric.buildActivity(MonsterGreenWarActivity.class, intent).setup().get();
		// The battle is only playable once the director is no longer paused.
		WarSupport.until(() -> !CCDirector.sharedDirector().getIsPaused());
	}

	private MonsterGreenWarLayer layer() {
		return (MonsterGreenWarLayer) field(war, "gameLayer");
	}

	private CCBossGhost boss() {
		return (CCBossGhost) field((CCGhostHelper) field(layer(), "ghost"), "bossGhost");
	}

	private boolean bossShown() {
		CCSprite group = boss().getMonster();
		// Only a fully faded-in boss counts. A boss still fading in is skipped.
		return group.getVisible() && group.getOpacity() == 255;
	}

	/** The middle of the boss's body, in map coordinates. */
	private CGPoint bossCenter() {
		CCSprite group = boss().getMonster();
		// Child tag 1 is the body sprite. Its position is offset inside the group, so the centre
		// is group + body offset + half the sprite size.
		CGPoint body = group.getChildByTag(1).getPosition();
		CGSize size = (CGSize) field(boss(), "spriteSize");
		return CGPoint.ccp(group.getPosition().x + body.x + size.width / 2, group.getPosition().y + body.y + size.height / 2);
	}

	/** The map's offset on the screen (the map sprite's position). */
	private CGPoint mapOffset() {
		return ((Background) field(layer(), "background")).getPosition();
	}

	/** A tap on the battle field where the map point is drawn (map offset plus point times scale). */
	private void tapMap(CGPoint p) {
		CGPoint at = mapOffset();
		// Cocos y grows upward and view y grows downward, so y is flipped against the window
		// height. With offset (−100, 0), point (200, 300) and scale 1.5, the tap lands at x 200,
		// height − 450.
		touch((View) field(war, "view"), at.x + p.x * CCAnimComm.getScaleX(),
				CCAnimComm.getWinHeight() - (at.y + p.y * CCAnimComm.getScaleY()));
	}

	private int status(Activity a) {
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// -99 stands out if the result intent carries no status extra.
		return shadowOf(a).getResultIntent().getIntExtra("status", -99);
	}

	@Test
	public void mapWarStartsWithTheServersLifeAndTheUsableCubes() throws Exception {
		// The server's life is changed before opening, so the battle must take life from the
		// server rather than from the stored monster.
		MapCalls.monster(monster.dbId).put("nowLife", "15");
		mapWar();
		assertEquals(15, monster.nowLife);
		assertEquals(15, layer().getMonsterLife());
		assertEquals(monster.grade, layer().getEnemyGrade());
		assertEquals(2, ((GridView) war.findViewById(R.id.gvMC)).getCount());
		assertEquals("CE:5", ((TextView) war.findViewById(R.id.tvCE)).getText().toString());
		assertEquals("AT:20.0", ((TextView) war.findViewById(R.id.tvAttack)).getText().toString());
	}

	@Test
	public void tutorialWarStartsAtOnceAndNoUsableCubeCloses() throws Exception {
		Intent intent = new Intent(app, MonsterGreenWarActivity.class);
		intent.putExtra("monsterIndex", 0);
		intent.putExtra("fromType", 0);
		intent.putExtra("grade", 1);
		intent.putExtra("life", 100);
		intent.putExtra("attack", 10);
		intent.putExtra("defense", 10);
		intent.putExtra("sensitivity", 25);
		war = Robolectric.buildActivity(MonsterGreenWarActivity.class, intent).setup().get();
		// A tutorial battle (fromType 0) runs at once with the stats from the extras, such as life
		// 100.
		assertFalse(CCDirector.sharedDirector().getIsPaused());
		assertEquals(100, layer().getMonsterLife());
		assertFalse(war.isFinishing());

		// without an active cube group no cube is usable
		new DBHelper(app).execSQL("delete from memberMCGroup");
		war = Robolectric.buildActivity(MonsterGreenWarActivity.class, intent).setup().get();
		assertEquals(app.getString(R.string.message_mc_warerror_null), ShadowToast.getTextOfLatestToast());
		assertTrue(war.isFinishing());
		assertEquals(0, status(war));
	}

	@Test
	public void tapOnTheBossHitsAtTheMapsScaleAndCostsEnergy() throws Exception {
		mapWar();
		// The scale differs from 1, so a tap that ignored the scale would miss the boss.
		assertTrue(CCAnimComm.getScaleX() != 1);
		play(this::bossShown, 20);
		int life = layer().getMonsterLife();
		tapMap(bossCenter());
		// The cube's attack of 20 minus the monster's defense is the least damage, so life falls
		// to at most life − 20 + defense.
		assertTrue(layer().getMonsterLife() <= life - 20 + monster.defense);
		// One hit costs 5 energy out of 100.
		assertEquals(95, MemberInfo.getNowEnergy());
		assertTrue(AwardLog.getCount() > 0);

		// too little energy: the warning shows and nothing is paid
		MemberInfo.setStatus(-1, 4);
		tapMap(bossCenter());
		assertEquals(4, MemberInfo.getNowEnergy());
		boolean warning = false;
		for (CCNode n : layer().getChildren()) {
			// addImage returns the cached texture, so comparing by identity finds the warning
			// sprite.
			warning |= n instanceof CCSprite && ((CCSprite) n).getTexture() == CCTextureCache.sharedTextureCache().addImage("message/warning_energy_null.png");
		}
		assertTrue(warning);
	}

	/** The first stone of the pool that can be gathered (shown at full opacity), or null. */
	private CCSprite stone(String kind) throws Exception {
		CCResourceHelper resources = (CCResourceHelper) field(layer(), "resourceHelper");
		// The getters are built from kind, e.g. "Power" gives getPowerCount and getPower(int).
		int n = (int) CCResourceHelper.class.getMethod("get" + kind + "Count").invoke(resources);
		for (int i = 0; i < n; i++) {
			CCSprite s = (CCSprite) CCResourceHelper.class.getMethod("get" + kind, int.class).invoke(resources, i);
			if (s.getVisible() && s.getOpacity() == 255) {
				return s;
			}
		}
		return null;
	}

	private CCSprite waitForStone(String kind) throws Exception {
		play(() -> {
			try {
				return stone(kind) != null;
			} catch (Exception e) {
				// The checked reflection exceptions are wrapped so the lambda can serve as play's
				// condition.
				throw new AssertionError(e);
			}
		}, 30);
		return stone(kind);
	}

	@Test
	public void gatherStonesAndTheTimeBox() throws Exception {
		mapWar();
		MemberInfo.setStatus(50, 50);
		tapMap(waitForStone("Power").getPosition());
		assertTrue(MemberInfo.getNowEnergy() > 50);
		tapMap(waitForStone("Life").getPosition());
		assertTrue(MemberInfo.getNowLife() > 50);

		// extra time drawn for a boss hit is shown as a time box where the boss was hit
		while (AwardLog.getCount() == 0 || AwardLog.getType(AwardLog.getCount() - 1) != 1) {
			AwardLog.put(CGPoint.ccp(200, 200), 0, monster.grade);
		}
		CCSprite timeBox = waitForStone("AddTimer");
		int time = layer().getTime();
		tapMap(timeBox.getPosition());
		assertTrue(layer().getTime() > time);
	}

	@Test
	public void dragTheFieldThenEnemyAttacksAndTheCountdownLose() throws Exception {
		mapWar();
		CGPoint before = mapOffset();
		assertTrue(before.x < 0);
		// Drags left by half the offset: with before.x = −300 the finger moves from 100 to 250,
		// and the offset becomes −150.
		touch((View) field(war, "view"), 100, 200, 100 - before.x / 2, 200);
		assertEquals(before.x / 2, mapOffset().x, 0.01);
		// Dragging the field costs no energy.
		assertEquals(100, MemberInfo.getNowEnergy());

		int time = layer().getTime();
		// Advancing the main looper by 10 s takes 10000 ms off the battle clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(time - 10000, layer().getTime());
		// The label shows minutes:seconds, e.g. 170000 ms gives "02:50".
		assertEquals(String.format("%02d:%02d", (time - 10000) / 60000, (time - 10000) / 1000 % 60), field(field(layer(), "lbTime"), "string"));
		// Life is set to 30 so the enemy's attacks visibly lower it and lead to the loss.
		MemberInfo.setStatus(30, -1);
		play(() -> MemberInfo.getNowLife() < 30, 40);
		play(() -> war.findViewById(R.id.lyLose).getVisibility() == View.VISIBLE, 60);
		// The loss is reported to the server. The test waits for a result whose wr is "0".
		WarSupport.until(() -> WarHelper.dr != null && "0".equals(WarHelper.dr.getStatus("wr")));
		assertEquals(0, MemberInfo.getNowEnergy());
		touch(war.findViewById(R.id.btLoseOK), 1, 1);
		assertEquals(2, status(war));
	}

	@Test
	public void chooseAnotherCubeDetailsFoldPauseAndBackpack() throws Exception {
		mapWar();
		GridView grid = war.findViewById(R.id.gvMC);
		// a finger on the second cube's place in the strip (100 px a cube); the list clicks once its press is shown
		int[] at = new int[2];
		grid.getLocationInWindow(at);
		// The strip gives each cube 100 px, so +150 hits the middle of the second one.
		touch(war.getWindow().getDecorView(), at[0] + 150, at[1] + 50);
		// The list only clicks after its pressed state is shown, so the looper is idled past that
		// delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals("CE:8", ((TextView) war.findViewById(R.id.tvCE)).getText().toString());
		assertEquals("AT:35.0", ((TextView) war.findViewById(R.id.tvAttack)).getText().toString());
		assertEquals(2, WarMC.main.mcId);
		// A long click on the first cube opens its details, whose attack of 20 differs from the
		// selected second cube's 35.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		assertEquals(View.VISIBLE, war.findViewById(R.id.lyMCInfo).getVisibility());
		assertEquals("火焰魔方", ((TextView) war.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals(20, Float.parseFloat(((TextView) war.findViewById(R.id.tvAttack2)).getText().toString()), 0);
		touch(war.findViewById(R.id.ibDownUp), 1, 1);
		// Folding collapses the cube strip to zero height.
		assertEquals(0, grid.getLayoutParams().height);

		touch(war.findViewById(R.id.ibPausePlay), 1, 1);
		assertEquals(View.VISIBLE, war.findViewById(R.id.lyMenu).getVisibility());
		int time = layer().getTime();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// While paused, the battle clock does not move over 3 s.
		assertEquals(time, layer().getTime());
		touch(war.findViewById(R.id.btGoods), 1, 1);
		Intent backpack = shadowOf(war).getNextStartedActivity();
		assertEquals(MyGoodsBackpackActivity.class.getName(), backpack.getComponent().getClassName());
		// The backpack returns OK before the battle resumes, so the resume follows a result.
		shadowOf(war).receiveResult(backpack, Activity.RESULT_OK, new Intent());
		touch(war.findViewById(R.id.ibPausePlay), 1, 1);
		assertEquals(View.GONE, war.findViewById(R.id.lyMenu).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(layer().getTime() < time);
	}

	@Test
	public void fleeAsksReportsAndCloses() throws Exception {
		mapWar();
		war.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.message_war_flee), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		WarSupport.until(war::isFinishing);
		assertEquals("-1", WarHelper.dr.getStatus("wr"));
		assertEquals(3, status(war));
		// Fleeing leaves the monster on the server map.
		assertNotNull(MapCalls.monster(monster.dbId));
		// the battle's loops end with the screen
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// ZERO means nothing is left scheduled on the main looper.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void winShowsExperienceAndTheSyncedAward() throws Exception {
		// With life 15, the single tap below is expected to win.
		MapCalls.monster(monster.dbId).put("nowLife", "15");
		mapWar();
		play(this::bossShown, 20);
		tapMap(bossCenter());
		View finish = war.findViewById(R.id.btWinnerFinish);
		WarSupport.until(() -> finish.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, war.findViewById(R.id.lyWinner).getVisibility());
		assertEquals("经验+" + WarHelper.dr.getColumn("addExp"), ((TextView) war.findViewById(R.id.tvWinnerExp)).getText().toString());
		assertEquals(3, ((GridView) war.findViewById(R.id.gvWinnerGoods)).getCount());
		DBHelper db = new DBHelper(app);
		assertEquals(3, db.getInt("select count(*) from memberMC"));
		// The local experience matches the exp the server reported.
		assertEquals(WarHelper.dr.getColumn("exp"), String.valueOf(MemberInfo.getLong("exp")));
		// the layer ended its own loops too: the controls are hidden and its refresh is not posted again
		assertFalse(layer().getChildByTag(5).getVisible());
		assertFalse(((Handler) field(layer(), "listenerHandler")).hasCallbacks((Runnable) field(layer(), "listenerRunnable")));
		// the war is over: back offers no flee
		war.onBackPressed();
		// Null because no dialog has been shown in this test.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		touch(finish, 1, 1);
		assertEquals(1, status(war));
		assertTrue(monster.isDeath);
		// A win marks the local monster dead and removes it from the server map.
		assertNull(MapCalls.monster(monster.dbId));
	}
}
