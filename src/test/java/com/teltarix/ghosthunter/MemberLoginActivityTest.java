/*
 * Robolectric tests drive the member login screen through its email and password fields and its
 * sign-in button. Before each test, setUp resets the shared start state, builds the activity and
 * binds MemberInfo to its context, so member data read later belongs to this run. signIn fills
 * both fields, clears the error on the field under test, taps the button and returns that field's
 * error. Field checks answer at once. A real login replies later, so goodInputLogsIn waits with
 * until.
 */
package com.teltarix.ghosthunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static teltarix.StartState.tap;
import static teltarix.StartState.until;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import teltarix.StartState;
import teltarix.game.member.MemberHelper;
import teltarix.game.member.MemberInfo;

@RunWith(RobolectricTestRunner.class)
public class MemberLoginActivityTest {

	private MemberLoginActivity activity;
	private EditText email, password;

	@Before
	public void setUp() throws Exception {
		StartState.reset();
		activity = Robolectric.buildActivity(MemberLoginActivity.class).setup().get();
		MemberInfo.init(activity.getApplicationContext());
		email = activity.findViewById(R.id.email);
		password = activity.findViewById(R.id.password);
	}

	private CharSequence signIn(String name, String pw, EditText field) {
		email.setText(name);
		password.setText(pw);
		// Clearing first means a non-null result comes from this tap, not from an earlier one.
		field.setError(null);
		tap(activity.findViewById(R.id.sign_in_button));
		return field.getError();
	}

	@Test
	public void fieldChecks() {
		assertEquals(activity.getString(R.string.error_user_name), signIn("", "abcd", email));
		// A name that is not empty but has the wrong form gets the same error as an empty one.
		assertEquals(activity.getString(R.string.error_user_name), signIn("player", "abcd", email));
		assertEquals(activity.getString(R.string.error_password), signIn("13800000001", "", password));
		// A three-letter password is rejected with the retype-password message, shown on the
		// password field.
		assertEquals(activity.getString(R.string.error_again_password), signIn("13800000001", "abc", password));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void goodInputLogsIn() throws Exception {
		// nanoTime makes the account name unique, so registration cannot collide with accounts
		// from earlier runs.
		String name = "login" + System.nanoTime() + "@mail.example.com";
		new MemberHelper(activity).Reg(name, "abcd1234");
		// Cleared so the later MemberInfo assertions can only come from the login, not from the
		// registration.
		MemberInfo.clear();
		signIn(name, "wrong", password);
		// The wrong-password reply arrives asynchronously, so the test waits for a toast before
		// reading it.
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(activity.getString(R.string.error_login_lost), ShadowToast.getTextOfLatestToast());

		signIn(name, "abcd1234", password);
		until(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(name, MemberInfo.userName());
		assertEquals(1, MemberInfo.grade());
		assertTrue(MemberInfo.loginCode().length() > 0);
	}
}
