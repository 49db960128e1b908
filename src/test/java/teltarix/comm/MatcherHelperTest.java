/*
 * Checks MatcherHelper's user-name rules and StringHelper.getRightString. A name passes when it is
 * an email address or an 11-digit mobile number starting with 1.
 */
package teltarix.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MatcherHelperTest {

	@Test
	public void userNamesAreAnEmailOrAMobileNumber() {
		assertTrue(MatcherHelper.isEmail("player.one+x@mail.example.com"));
		assertTrue(MatcherHelper.isMobileNO("13912345678"));
		assertFalse(MatcherHelper.isEmail("player@"));
		assertFalse(MatcherHelper.isMobileNO("1391234567"));
		// A number of the right length is still rejected when its first digit is not 1.
		assertFalse(MatcherHelper.isMobileNO("23912345678"));
		assertFalse(MatcherHelper.isEmail("temp__"));
		// null is rejected without an exception.
		assertFalse(MatcherHelper.isEmail(null));
	}

	@Test
	public void rightmostCharacters() {
		assertEquals("jpg", StringHelper.getRightString("photo.jpg", 3));
	}
}
