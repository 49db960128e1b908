package teltarix.game.war;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.cocos2d.types.CGPoint;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import teltarix.game.member.MemberInfo;

/** The loot of a battle, as the ghosts' hits log it (member grade 3). */
@RunWith(RobolectricTestRunner.class)
public class AwardLogTest {

	@Before
	public void setUp() {
		MemberInfo.init(RuntimeEnvironment.getApplication());
		MemberInfo.setStatus(100, 100, 100, 100, 3, 0, 0, 0);
		AwardLog.clear();
	}

	@Test
	public void theScoreTotalsTheScoresOfGhostsNotFarBelowTheMember() {
		AwardLog.put(CGPoint.ccp(1, 1), 2, 3); // small ghost
		AwardLog.put(CGPoint.ccp(2, 2), 1, 2); // bomb
		AwardLog.put(CGPoint.ccp(3, 3), 2, 4);
		int sum = 0;
		for (int i = 0; i < 3; i++) {
			assertEquals(0, AwardLog.getType(i));
			assertTrue(AwardLog.getNum(i) > 0);
			sum += AwardLog.getNum(i);
		}
		assertEquals(sum, AwardLog.getTotalScores());
		assertEquals(3, AwardLog.getNewCount());

		// A ghost two grades below the member scores, but not toward the total.
		AwardLog.put(CGPoint.ccp(4, 4), 2, 1);
		assertTrue(AwardLog.getNum(3) > 0);
		assertEquals(sum, AwardLog.getTotalScores());

		AwardLog.clear();
		assertEquals(0, AwardLog.getCount());
		assertEquals(0, AwardLog.getTotalScores());
	}

	@Test
	public void aNewBattleCanDropExtraTimeAgain() {
		// Five extra times still unshown when a battle ends fill the cap ...
		int timers = 0;
		for (int i = 0; i < 2000 && timers < AwardLog.addTimerMaxCount; i++) {
			AwardLog.put(CGPoint.ccp(1, 1), 0, 3);
			if (AwardLog.getType(AwardLog.getCount() - 1) == 1) timers++;
		}
		assertEquals(AwardLog.addTimerMaxCount, timers);
		AwardLog.put(CGPoint.ccp(1, 1), 0, 3);
		assertEquals(0, AwardLog.getType(AwardLog.getCount() - 1));

		// ... which the next battle starts without.
		AwardLog.clear();
		boolean timer = false;
		for (int i = 0; i < 2000 && !timer; i++) {
			AwardLog.put(CGPoint.ccp(1, 1), 0, 3);
			timer = AwardLog.getType(AwardLog.getCount() - 1) == 1;
		}
		assertTrue(timer);
	}
}
