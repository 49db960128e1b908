package teltarix.game.ccghost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static teltarix.game.BattleStage.playUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.time.Duration;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import teltarix.game.BattleStage;
import teltarix.game.ccanim.Background;
import teltarix.game.comm.MonsterStructure;
import teltarix.game.war.AwardLog;
import teltarix.game.war.EnemyAttackLog;

/** The battle's enemies on the engine, built as the battle layer builds them. */
@RunWith(RobolectricTestRunner.class)
public class CCGhostHelperTest {
	private CCGhostHelper ghost;
	private CCSprite map;
	private Background background;

	@Before
	public void setUp() {
		Application app = BattleStage.start();
		EnemyAttackLog.clear();
		MonsterStructure monster = new MonsterStructure();
		monster.grade = 1;
		monster.sensitivity = 20;
		monster.maxLife = monster.nowLife = 100;
		monster.lethal = 20;
		monster.defense = 5;
		background = new Background(CCScene.node(), monster.grade);
		map = background.get();
		ghost = new CCGhostHelper(app, map, monster, background.getSize());
		ghost.start();
	}

	@After
	public void tearDown() {
		ghost.clearup();
		map.cleanup();
	}

	/** Plays the battle forward until the boss has faded in, at most 3 s. */
	private CCSprite bossInView() {
		for (int i = 0; i < 300; i++) {
			CCSprite boss = ghost.getBoss();
			if (boss.getVisible() && boss.getOpacity() == 255) {
				return boss;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		throw new AssertionError("the boss never came");
	}

	private static CGPoint middleOf(CCSprite boss) {
		// The boss hit box: the group and body positions plus the body picture's size.
		CGSize size = CCTextureCache.sharedTextureCache().addImage("ghost/body/110.png").getContentSize();
		CGPoint group = boss.getPosition();
		CGPoint body = boss.getChildByTag(1).getPosition();
		return CGPoint.ccp(group.x + body.x + size.width / 2, group.y + body.y + size.height / 2);
	}

	@Test
	public void aHitOnTheBossLowersItsLifeAndLogsTheAward() {
		CCSprite boss = bossInView();
		CGPoint p = middleOf(boss);
		// the other enemies come at random places: hidden, none shares the boss's hit
		for (int i = 0; i < ghost.getSmallCount(); i++) {
			ghost.getSmall(i).setVisible(false);
		}
		for (int i = 0; i < ghost.getBombCount(); i++) {
			ghost.getBomb(i).setVisible(false);
		}

		assertEquals(1f, ghost.collision(p, 30), 0);
		// a second tap while it blinks out misses
		assertEquals(-1f, ghost.collision(p, 30), 0);
		assertEquals(70f, ghost.getLife(), 0);
		assertEquals(1, AwardLog.getCount());
		assertTrue(AwardLog.isNew(0));

		// The hit boss blinks and goes away (no new enemy comes while the battle is paused); a touch
		// there then misses.
		ghost.stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		assertFalse(boss.getVisible());
		assertEquals(-1f, ghost.collision(p, 30), 0);
		assertEquals(70f, ghost.getLife(), 0);
		assertEquals(1, AwardLog.getCount());
	}

	@Test
	public void aHitBombNeverExplodes() {
		CCSprite bomb = null;
		for (int i = 0; i < 300 && bomb == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			for (int b = 0; b < ghost.getBombCount(); b++) {
				if (ghost.getBomb(b).getVisible() && ghost.getBomb(b).getOpacity() == 255) bomb = ghost.getBomb(b);
			}
		}
		assertTrue(bomb != null);

		assertEquals(1f, ghost.collision(bomb.getPosition(), 30), 0);
		assertTrue(AwardLog.getCount() > 0);
		// No new enemy comes; the bomb's flight (15 s) and blast would be over by now.
		ghost.stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertFalse(bomb.getVisible());
		assertEquals(0, EnemyAttackLog.getCount());
	}

	/** Plays the battle forward until the condition holds, at most the given seconds. */
	@Test
	public void aHitSmallGhostSparks() {
		CCSprite small = ghost.getSmall(0);
		playUntil(() -> small.getVisible() && small.getOpacity() == 255, 3);

		assertEquals(1f, ghost.collision(small.getPosition(), 30), 0);
		assertTrue(small.getChildByTag(-2).getVisible());
	}

	@Test
	public void smallGhostsThatGetAwayHealTheBossByFractions() {
		CCSmallGhost small = new CCSmallGhost(map, 3, 0.5f);
		CGPoint[] path = { CGPoint.ccp(100, 100), CGPoint.ccp(200, 100), CGPoint.ccp(200, 200), CGPoint.ccp(100, 200) };
		small.show(path, 0.003f);
		playUntil(() -> !small.getMonster(0).getVisible(), 3);

		assertEquals(0.5f, small.getAddLife(), 0);
		small.overWar();
	}

	@Test
	public void aBombShownAgainAfterItsBlastShowsNoBlast() {
		CCSprite bomb = ghost.getBomb(0);
		CCNode blast = bomb.getChildByTag(-8);
		playUntil(blast::getVisible, 20);
		// shown again: its face is back
		playUntil(() -> bomb.getChildByTag(-3).getVisible(), 5);

		assertFalse(blast.getVisible());
		assertEquals(1f, blast.getScale(), 0);
	}

	@Test
	public void aNimbleMonsterStillBombsLateInTheFight() {
		ghost.clearup();
		MonsterStructure monster = new MonsterStructure();
		monster.grade = 1;
		monster.sensitivity = 500;
		monster.maxLife = monster.nowLife = 100;
		monster.lethal = 20;
		ghost = new CCGhostHelper(RuntimeEnvironment.getApplication(), map, monster, background.getSize());
		ghost.start();

		// past 60000 ticks the bomb base (500) less the sensitivity leaves no wait; the tick runs on
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
	}
}
