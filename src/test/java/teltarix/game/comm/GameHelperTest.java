/*
 * Checks that GameHelper.gradeExp(2) adds the truncated experience of grade 1 and grade 2.
 */
package teltarix.game.comm;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GameHelperTest {

	@Test
	public void experienceOfAGradeGrowsWithItsCube() {
		// grade 1: (1 + 60) / 3 * (2 + 60) = 1260.7, grade 2: (8 + 60) / 3 * (4 + 60) = 1450.7
		assertEquals(1260 + 1450, GameHelper.gradeExp(2));
	}
}
