/*
 * Checks UpdateHelper.checkNew against the server version set in StartCalls. It checks whether a
 * newer version counts as an update, and from what version code the update is required.
 */
package teltarix.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gameserver.StartCalls;
import teltarix.StartState;

@RunWith(RobolectricTestRunner.class)
public class UpdateHelperTest {

	@Before
	public void setUp() throws Exception {
		StartState.reset();
	}

	@Test
	public void newerServerVersionIsAnUpdateAndFiftyAheadIsRequired() {
		// Right after the reset the server offers nothing newer, and the installed version name is
		// "1.0".
		assertFalse(UpdateHelper.checkNew(RuntimeEnvironment.getApplication()));
		assertEquals("1.0", UpdateHelper.getNowVerName());

		// Version code 50 is an update that is not required; 51 is required, so the limit lies
		// between the two.
		StartCalls.versionCode = 50;
		StartCalls.versionName = "1.5";
		assertTrue(UpdateHelper.checkNew(RuntimeEnvironment.getApplication()));
		assertFalse(UpdateHelper.isMustUpdate);
		assertEquals("1.5", UpdateHelper.getNewVerName());

		StartCalls.versionCode = 51;
		assertTrue(UpdateHelper.checkNew(RuntimeEnvironment.getApplication()));
		assertTrue(UpdateHelper.isMustUpdate);
	}
}
