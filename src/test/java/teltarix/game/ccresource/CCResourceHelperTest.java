package teltarix.game.ccresource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.time.Duration;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabelAtlas;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.types.CGPoint;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import teltarix.game.ccanim.Background;
import teltarix.game.ccanim.CCAnimComm;
import teltarix.game.member.MemberInfo;
import teltarix.game.war.AwardLog;

/** The battle's pickups on the engine, built as the battle layer builds them (max life and energy 100). */
@RunWith(RobolectricTestRunner.class)
public class CCResourceHelperTest {
	private CCResourceHelper resources;
	private CCSprite map;

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		MemberInfo.init(app);
		MemberInfo.setStatus(100, 100, 100, 100, 1, 0, 0, 0);
		AwardLog.clear();
		CCDirector.sharedDirector().attachInView(new CCGLSurfaceView(app), 1.0F);
		CCDirector.sharedDirector().resume();
		CCAnimComm.init(app);
		Background background = new Background(CCScene.node(), 1);
		map = background.get();
		resources = new CCResourceHelper(app, 1, 100, 100, 1, map);
	}

	@After
	public void tearDown() {
		resources.close();
		map.cleanup();
	}

	@Test
	public void aTouchedPowerStoneGivesEnergy() {
		// A power stone shows within 2000 ticks of 1 ms.
		CCSprite stone = null;
		for (int i = 0; i < 25 && stone == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			for (int s = 0; s < resources.getPowerCount(); s++) {
				if (resources.getPower(s).getVisible()) stone = resources.getPower(s);
			}
		}
		assertTrue(stone != null);
		CGPoint p = stone.getPosition();

		assertEquals(2, resources.collision(p));
		int energy = resources.gatherEnergy();
		assertTrue(energy >= 50 && energy < 100);
		assertEquals(0, resources.gatherEnergy());
		// The amount floats up over the map, then goes.
		CCLabelAtlas label = (CCLabelAtlas) map.getChildByTag(3);
		assertEquals(String.valueOf(energy).length() * 33, label.getContentSize().width, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		assertNull(map.getChildByTag(3));
	}

	@Test
	public void aTouchedTimeBoxGivesItsExtraTime() {
		// Score awards first, then extra time dropped by the boss at (20, 20).
		AwardLog.put(CGPoint.ccp(300, 300), 2, 1);
		AwardLog.put(CGPoint.ccp(300, 300), 2, 1);
		int timer = -1;
		for (int i = 0; i < 500 && timer < 0; i++) {
			AwardLog.put(CGPoint.ccp(20, 20), 0, 1);
			if (AwardLog.getType(AwardLog.getCount() - 1) == 1) timer = AwardLog.getCount() - 1;
		}
		assertTrue(timer >= 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));

		assertEquals(5, resources.collision(CGPoint.ccp(20, 20)));
		assertEquals(AwardLog.getNum(timer), resources.gatherTimer());
		assertEquals(0, AwardLog.getStatus(timer));
	}
}
