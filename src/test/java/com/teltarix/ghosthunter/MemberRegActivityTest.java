/*
 * Robolectric tests drive the registration screen through its name, password and repeat-password
 * fields and its register button. setUp resets the start state, builds the activity and binds
 * MemberInfo to it. reg fills all three fields, clears one field's error, taps the button and
 * returns that field's error. The local checks answer at once. The taken-name check and a
 * successful registration arrive later, so both are awaited with until.
 */
package com.teltarix.ghosthunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import teltarix.game.member.MemberInfo;

@RunWith(RobolectricTestRunner.class)
public class MemberRegActivityTest {

	private MemberRegActivity activity;
	private EditText id, pw, pw2;

	@Before
	public void setUp() throws Exception {
		StartState.reset();
		activity = Robolectric.buildActivity(MemberRegActivity.class).setup().get();
		MemberInfo.init(activity.getApplicationContext());
		id = activity.findViewById(R.id.etID);
		pw = activity.findViewById(R.id.etPassword);
		pw2 = activity.findViewById(R.id.etPassword2);
	}

	private CharSequence reg(String name, String p1, String p2, EditText field) {
		id.setText(name);
		pw.setText(p1);
		pw2.setText(p2);
		// Clearing first makes the returned error belong to this tap only.
		field.setError(null);
		tap(activity.findViewById(R.id.btReg));
		return field.getError();
	}

	@Test
	public void fieldChecksAndTakenName() throws Exception {
		assertEquals(activity.getString(R.string.error_user_name), reg("", "abcd", "abcd", id));
		// A five-digit number fails the name check, just as an empty name does.
		assertEquals(activity.getString(R.string.error_user_name), reg("13800", "abcd", "abcd", id));
		assertEquals(activity.getString(R.string.error_short_password), reg("13812345678", "abc", "abc", pw));
		// Passwords that differ in one letter put the error on the repeat field.
		assertEquals(activity.getString(R.string.error_again_password), reg("13812345678", "abcd", "abce", pw2));

		// This name passes the local checks but already exists, so the refusal comes back
		// asynchronously on the name field and as a toast.
		reg("13800000001", "abcd", "abcd", id);
		until(() -> id.getError() != null);
		assertEquals(activity.getString(R.string.error_user_name_exist), id.getError().toString());
		assertEquals(activity.getString(R.string.error_user_name_exist), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void newNameRegisters() throws Exception {
		// nanoTime keeps the name unique, so it cannot already be taken.
		String name = "new" + System.nanoTime() + "@mail.example.com";
		// The returned error is ignored. Success shows as the activity finishing with RESULT_OK
		// and the new name in MemberInfo.
		reg(name, "abcd", "abcd", pw2);
		until(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(name, MemberInfo.userName());
		assertEquals(activity.getString(R.string.message_reg_success), ShadowToast.getTextOfLatestToast());
	}
}
