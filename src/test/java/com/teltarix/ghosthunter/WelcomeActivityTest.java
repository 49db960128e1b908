/*
 * Robolectric tests of the start screen, each run through a Host that begins with WelcomeActivity.
 * host.run waits up to the given milliseconds for a condition and returns whether it held. The
 * tests cover a first start that ends on the login choice, a guest start, the exit dialog, and a
 * saved session that is routed by its age. They also cover an optional update prompt and a
 * required one.
 */
package com.teltarix.ghosthunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static teltarix.StartState.tap;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import gameserver.StartCalls;
import gameserver.Store;
import launcher.Host;
import teltarix.StartState;
import teltarix.api.data.APIHelper;
import teltarix.comm.FileHelper;
import teltarix.game.member.MemberHelper;
import teltarix.game.member.MemberInfo;
import teltarix.tss.database.DBHelper;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		StartState.reset();
		app = RuntimeEnvironment.getApplication();
	}

	/** The Host opens only these screens of the game; others are only started. */
	private static Predicate<Intent> opens(Class<?>... screens) {
		// Matches on the intent component's full class name; if no classes are given, nothing
		// matches.
		return i -> Arrays.stream(screens).anyMatch(c -> c.getName().equals(i.getComponent().getClassName()));
	}

	private static boolean started(Host host, Class<?> screen) {
		// Only the most recent start is compared, so an earlier start is hidden once another
		// follows it.
		return host.lastStarted != null && host.lastStarted.getComponent().getClassName().equals(screen.getName());
	}

	@Test
	public void firstStartEndsOnTheLoginChoice() throws Exception {
		Host host = new Host(WelcomeActivity.class, opens(SelectLoginActivity.class));
		WelcomeActivity welcome = (WelcomeActivity) host.top();
		assertTrue(host.run(() -> host.top() instanceof SelectLoginActivity, 30000));
		// The welcome title stays at 50% while the login choice is shown.
		assertEquals("等待登录50%", ((TextView) welcome.findViewById(R.id.textViewTitle)).getText().toString());
		assertEquals("v1.0 for Android", ((TextView) welcome.findViewById(R.id.tvVer)).getText().toString());
		assertEquals(3, new DBHelper(app).getInt("select count(*) from monsterFace"));
		for (int id : new int[] { R.id.btNew, R.id.bt360, R.id.btExit }) {
			assertTrue(host.top().findViewById(id).isShown());
		}
	}

	@Test
	public void guestStartGoesOnToTheBeginnerMap() throws Exception {
		Host host = new Host(WelcomeActivity.class, opens(SelectLoginActivity.class));
		host.run(() -> host.top() instanceof SelectLoginActivity, 30000);
		tap(host.top().findViewById(R.id.btNew));
		assertTrue(host.run(() -> started(host, NewPlayerMapActivity.class), 30000));
		assertTrue(host.top().isFinishing());
		// A guest start registers a member whose name begins with temp__.
		assertTrue(MemberInfo.userName().startsWith("temp__"));
	}

	@Test
	public void exitAsksAndYesClosesTheGame() throws Exception {
		Host host = new Host(WelcomeActivity.class, opens(SelectLoginActivity.class));
		host.run(() -> host.top() instanceof SelectLoginActivity, 30000);
		tap(host.top().findViewById(R.id.btExit));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.comm_exit), shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Either no screen is left on top or the top one is finishing.
		assertTrue(host.run(() -> host.top() == null || host.top().isFinishing(), 1000));
	}

	@Test
	public void sessionRoutesToTheMap() throws Exception {
		MemberInfo.init(app);
		MemberHelper mh = new MemberHelper(app);
		mh.Reg("route" + System.nanoTime() + "@mail.example.com", "abcd");
		// The grade is changed only on the server, so reading 5 locally later shows that the
		// session check fetched it.
		Store.change(Store.first("member", "dbId", MemberInfo.memberId()), "grade", "5");
		String face = "diyface" + MemberInfo.memberId();
		File png = new File(app.getCacheDir(), "face.png");
		FileOutputStream out = new FileOutputStream(png);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Uploads an 8x8 PNG as the member's custom face, named diyface followed by the member id.
		APIHelper.uploadFile("diyfacesave", "", png.getPath(), "txt=" + face);

		// an old session: checked with the server, which gives the new grade and face
		MemberInfo.setLong("loginTimeMillis", 0);
		Host host = new Host(WelcomeActivity.class, opens());
		assertTrue(host.run(() -> started(host, MapViewActivity.class), 30000));
		assertEquals(5, MemberInfo.grade());
		// The session check also downloads the face into the photo folder.
		assertTrue(FileHelper.checkExists(FileHelper.getPhotoPath(app) + face + ".png"));

		// a session under 6 hours old is not checked again
		MemberInfo.set("loginCode", "stale");
		Host again = new Host(WelcomeActivity.class, opens());
		assertTrue(again.run(() -> started(again, MapViewActivity.class), 30000));

		// Made old again with the stale code, the start lands on the login choice instead of the
		// map.
		MemberInfo.setLong("loginTimeMillis", 0);
		Host old = new Host(WelcomeActivity.class, opens());
		assertTrue(old.run(() -> started(old, SelectLoginActivity.class), 30000));
	}

	@Test
	public void updatePromptOpensTheUpdateAndGoesOn() throws Exception {
		// One version ahead gives the prompt that can be accepted and then passed.
		StartCalls.versionCode = 2;
		Host host = new Host(WelcomeActivity.class, opens(UpdateAppActivity.class, SelectLoginActivity.class));
		assertTrue(host.run(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.message_update), shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Yes opens the update screen.
		assertTrue(host.run(() -> host.top() instanceof UpdateAppActivity, 1000));
		tap(host.top().findViewById(R.id.btExit));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After the update screen exits, the start goes on to the login choice.
		assertTrue(host.run(() -> host.top() instanceof SelectLoginActivity, 30000));

		// fifty versions ahead: the update is required
		StartCalls.versionCode = 51;
		// Clears the earlier dialogs so that the wait below sees only the new prompt.
		ShadowAlertDialog.reset();
		Host forced = new Host(WelcomeActivity.class, opens());
		assertTrue(forced.run(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
		assertEquals(app.getString(R.string.message_update_must), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// With the required-update message shown, the start launches no screen.
		assertNull(forced.lastStarted);
	}
}
