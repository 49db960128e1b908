package com.teltarix.ghosthunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static teltarix.StartState.tap;
import static teltarix.StartState.until;

import android.app.Activity;
import android.view.View;

import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import gameserver.Store;
import teltarix.StartState;
import teltarix.game.member.MemberInfo;

@RunWith(RobolectricTestRunner.class)
public class SelectLoginActivityTest {

	private SelectLoginActivity activity;

	@Before
	public void setUp() throws Exception {
		StartState.reset();
		activity = Robolectric.buildActivity(SelectLoginActivity.class).setup().get();
		MemberInfo.init(activity.getApplicationContext());
	}

	@Test
	public void login360SignsInTheServiceAccount() throws Exception {
		// Before any tap, the old-login button is hidden on this screen.
		assertEquals(View.GONE, activity.findViewById(R.id.btOld).getVisibility());
		tap(activity.findViewById(R.id.bt360));
		// The 360 login finishes off the main thread, so until keeps running the main looper, for
		// at most 20 s, until finish has been called.
		until(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(Matrix.userName, MemberInfo.userName());
		// the server makes an account on a first login only for lt=360
		Map<String, String> m = Store.first("member", "userName", Matrix.userName);
		assertEquals(Matrix.nickName, m.get("nickName"));
		// The server stores the first four characters of the access token as the password;
		// substring(0, 4) would throw on a shorter token.
		assertEquals(Matrix.accessToken.substring(0, 4), m.get("password"));
	}

	@Test
	public void aLoginReplyThatIsNotJsonSignsNoOneIn() {
		// "cancel" does not parse as JSON, so no user comes back and the result is null.
		assertNull(activity.get360User("cancel"));
	}
}
