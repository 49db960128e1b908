/*
 * Runs CCResourceHelper's battle pickups (power, life and green stones, and extra-time timers) on
 * the engine that BattleStage starts. The tests check that each pickup has its glow, and that a
 * pickup still blinking after a tap gives nothing the second time. inViewAlone plays until a
 * sprite shows, then hides the other stones, so a collision at its position can reach only it. A
 * timer is brought out by first drawing an extra-time award into AwardLog with extraTime.
 */
package teltarix.game.ccresource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.time.Duration;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import teltarix.game.BattleStage;
import teltarix.game.ccanim.Background;
import teltarix.game.war.AwardLog;

/** The battle's pickups on the engine, built as the battle layer builds them. */
@RunWith(RobolectricTestRunner.class)
public class CCResourceHelperTest {
	/**
	 * Built fresh in setUp for every test and closed in tearDown.
	 */
	private CCResourceHelper resources;

	@Before
	public void setUp() {
		Application app = BattleStage.start();
		CCSprite map = new Background(CCScene.node(), 1).get();
		resources = new CCResourceHelper(app, 1, 100, 100, 1, map);
	}

	@After
	public void tearDown() {
		resources.close();
	}

	/** Plays the battle until the sprite has come, hiding the other pickups so none shares its place. */
	private CCSprite inViewAlone(CCSprite sprite) {
		BattleStage.playUntil(sprite::getVisible, 5);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // its fade-in
		for (int i = 0; i < resources.getPowerCount(); i++) {
			resources.getPower(i).setVisible(false);
		}
		for (int i = 0; i < resources.getLifeCount(); i++) {
			resources.getLife(i).setVisible(false);
		}
		for (int i = 0; i < resources.getGreenCount(); i++) {
			// The sprite itself stays visible when it is one of the green stones.
			if (resources.getGreen(i) != sprite) resources.getGreen(i).setVisible(false);
		}
		assertTrue(sprite.getVisible());
		return sprite;
	}

	@Test
	public void everyStoneAndTimerHasItsOwnGlow() {
		for (int i = 0; i < resources.getPowerCount(); i++) {
			// Each stone has its glow as a child tagged -9.
			assertNotNull(resources.getPower(i).getChildByTag(-9));
		}
		for (int i = 0; i < resources.getLifeCount(); i++) {
			assertNotNull(resources.getLife(i).getChildByTag(-9));
		}
		for (int i = 0; i < resources.getGreenCount(); i++) {
			assertNotNull(resources.getGreen(i).getChildByTag(-9));
		}
		for (int i = 0; i < resources.getAddTimerCount(); i++) {
			// Each timer has exactly one child.
			assertEquals(1, resources.getAddTimer(i).getChildren().size());
		}
	}

	@Test
	public void aSecondTapOnAGreenStoneWhileItBlinksGivesNothing() {
		CGPoint p = inViewAlone(resources.getGreen(0)).getPosition();

		// A green stone reports 4 on the first tap and -1 on the second. gatherEnergy is positive
		// once and then 0, so reading the energy uses it up.
		assertEquals(4, resources.collision(p));
		assertTrue(resources.gatherEnergy() > 0);
		assertEquals(-1, resources.collision(p));
		assertEquals(0, resources.gatherEnergy());
	}

	/** Logs boss hits until one draws extra time; returns its index. */
	private static int extraTime() {
		do {
			// Each logged hit draws an award type, and the loop keeps logging until a hit draws
			// type 1. It may run many times, and every round adds an entry to AwardLog.
			AwardLog.put(CGPoint.ccp(200, 200), 0, 1);
		} while (AwardLog.getType(AwardLog.getCount() - 1) != 1);
		return AwardLog.getCount() - 1;
	}

	@Test
	public void aSecondTapOnATimerWhileItBlinksAddsNoTime() {
		int award = extraTime();
		CCSprite timer = resources.getAddTimer(0);
		CGPoint p = inViewAlone(timer).getPosition();

		// A timer reports 5, and a second tap while it blinks reports -1.
		assertEquals(5, resources.collision(p));
		assertEquals(-1, resources.collision(p));
		// The time added equals the number of the award that produced this timer.
		assertEquals(AwardLog.getNum(award), resources.gatherTimer());

		// gone after its blink and growth, it comes back at its own size for the next extra time
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		extraTime();
		inViewAlone(timer);
		// Shown again for the second award, the timer is back at scale 1 rather than its grown
		// size.
		assertEquals(1f, timer.getScale(), 0);
	}
}
