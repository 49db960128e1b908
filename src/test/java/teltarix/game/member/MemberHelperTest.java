/*
 * Registers, logs in and checks sessions through MemberHelper against GameServer, reading the
 * results back from MemberInfo. setUp resets StartState, reinitialises MemberInfo and builds a new
 * MemberHelper, so each test begins with no member. The tests expect 1 for success, -3 when Reg
 * meets a taken name, -2 for a wrong password, -4 when no member is stored, and a server check
 * only once the stored login time is older than six hours.
 */
package teltarix.game.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import teltarix.StartState;
import teltarix.api.data.APIHelper;
import teltarix.comm.FileHelper;

@RunWith(RobolectricTestRunner.class)
public class MemberHelperTest {

	private Application app;
	private MemberHelper mh;

	@Before
	public void setUp() throws Exception {
		StartState.reset();
		app = RuntimeEnvironment.getApplication();
		MemberInfo.init(app);
		mh = new MemberHelper(app);
	}

	@Test
	public void regAndLoginFillMemberInfo() {
		// "temp__" with an empty password registers a guest whose name starts with temp__, and
		// each such call creates a different member.
		assertEquals(1, mh.Reg("temp__", ""));
		String guest = MemberInfo.memberId();
		assertTrue(MemberInfo.userName().startsWith("temp__"));
		assertEquals(1, MemberInfo.grade());
		assertEquals(100, MemberInfo.getNowLife());
		assertTrue(MemberInfo.getSC() > 0);
		assertEquals(1, mh.Reg("temp__", ""));
		assertNotEquals(guest, MemberInfo.memberId());

		// a name and password with characters a query would otherwise break
		String name = "a+" + System.nanoTime() + "@mail.example.com";
		// The + in the name and the &, #, % and space in the password would break a raw query
		// string, so they only pass if the request encodes them.
		String password = "p&w#%1 x";
		assertEquals(1, mh.Reg(name, password));
		assertEquals(name, MemberInfo.userName());
		assertEquals(-3, mh.Reg(name, "other"));

		MemberInfo.clear();
		assertEquals(1, mh.Login(name, password));
		assertEquals(name, MemberInfo.userName());
		assertTrue(MemberInfo.loginCode().length() > 0);
		// "p&w" is the password cut at its &, and it fails with -2.
		assertEquals(-2, mh.Login(name, "p&w"));
	}

	@Test
	public void sessionIsCheckedWithTheServerAfterSixHours() {
		assertEquals(1, mh.Reg("session" + System.nanoTime() + "@mail.example.com", "abcd"));
		String nickName = MemberInfo.get("nickName");
		MemberInfo.set("nickName", "changed");
		// Within six hours the check stays local, so the changed nickName survives.
		assertEquals(1, mh.CheckLoginStatus());
		assertEquals("changed", MemberInfo.get("nickName"));

		// A login time seven hours old forces a server check, which restores the server's
		// nickName.
		MemberInfo.setLong("loginTimeMillis", System.currentTimeMillis() - 7 * 3600 * 1000L);
		assertEquals(1, mh.CheckLoginStatus());
		assertEquals(nickName, MemberInfo.get("nickName"));

		MemberInfo.set("loginCode", "stale");
		MemberInfo.setLong("loginTimeMillis", 0);
		// A stale loginCode forced to the server is not accepted.
		assertNotEquals(1, mh.CheckLoginStatus());

		MemberInfo.clear();
		// With MemberInfo cleared the result is -4.
		assertEquals(-4, mh.CheckLoginStatus());
	}

	@Test
	public void customFaceIsDownloadedAtLoginAndDrawable() throws Exception {
		assertEquals(1, mh.Reg("face" + System.nanoTime() + "@mail.example.com", "face1234"));
		String name = "diyface" + MemberInfo.memberId();
		File png = new File(app.getCacheDir(), "up.png");
		// An 8 by 8 opaque red PNG written to the cache directory serves as the upload.
		Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		red.eraseColor(0xffff0000);
		FileOutputStream out = new FileOutputStream(png);
		red.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The upload's reply names the face diyface plus the member id.
		assertEquals(name, APIHelper.uploadFile("diyfacesave", "", png.getPath(), "txt=" + name).getColumn("faceImage"));

		// A login time of 0 forces the server check, which is expected to download the face into
		// the photo path.
		MemberInfo.setLong("loginTimeMillis", 0);
		assertEquals(1, mh.CheckLoginStatus());
		assertTrue(MemberInfo.isDiyFace());
		assertTrue(FileHelper.checkExists(FileHelper.getPhotoPath(app) + name + ".png"));
		Bitmap face = ((BitmapDrawable) MemberInfo.getFaceDrawable()).getBitmap();
		assertFalse(face.isRecycled());
		// OR-ing in full alpha compares only the red, green and blue of the pixel.
		assertEquals(0xffff0000, face.getPixel(4, 4) | 0xff000000);
	}
}
