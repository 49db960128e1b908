/*
 * Drives the member profile screen through each of its settings in turn, on a single activity:
 * nickname, password, introducer, sex and face, then exit. After each save the test checks both
 * the screen and the member's stored row. That row is fetched once from Store and read again after
 * every save, and the test expects each new value to show up in it. The steps share one member and
 * one activity, so their order matters. The password step changes the login code that every later
 * server call runs with.
 */
package com.teltarix.ghosthunter;

import static com.teltarix.ghosthunter.SocialState.await;
import static com.teltarix.ghosthunter.SocialState.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import gameserver.Store;
import teltarix.game.member.MemberFaceData;
import teltarix.game.member.MemberInfo;

@RunWith(RobolectricTestRunner.class)
public class MyInfomationActivityTest {

	@Test
	public void profileShowsTheMemberAndSavesEachSetting() throws Exception {
		// newMember creates a fresh member and returns its id. The profile's default nickname is
		// "玩家" followed by that id, so names built from the id cannot clash with another member's.
		String id = SocialState.newMember();
		// The stored member row is read after each save below and must already hold the new value,
		// so the test expects these reads to see the saved data.
		Map<String, String> member = Store.first("member", "dbId", id);
		// opened as the map's face button opens it
		Activity a = Robolectric.buildActivity(MyInfomationActivity.class,
				new Intent().putExtras(new Bundle())).setup().get();
		// An empty Bundle is enough: the screen fills every field from the logged-in member, not
		// from the intent extras.
		assertEquals("玩家" + id, text(a, R.id.tvNickname));
		assertEquals(member.get("userName"), text(a, R.id.tvLoginId));
		// A fresh member starts with 1000 SC.
		assertEquals("1000", text(a, R.id.tvSC));
		assertEquals(a.getString(R.string.message_myinfomation_introducer_noset), text(a, R.id.tvIntroducer));

		// the hints of title and nickname
		a.findViewById(R.id.tvTitle).performClick();
		// ShadowToast only reports the latest toast, so each hint check has to come right after
		// its own click.
		assertEquals(a.getString(R.string.hint_myinfomation_tap_title), ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.tvNickname).performClick();
		assertEquals(a.getString(R.string.hint_myinfomation_tap_nickname), ShadowToast.getTextOfLatestToast());

		// nickname: one already taken (-106), then a new one with a space
		touch(a.findViewById(R.id.btNickNameSetting));
		EditText etEdit = a.findViewById(R.id.etEdit);
		assertEquals("玩家" + id, etEdit.getText().toString());
		etEdit.setText("阿飞");
		touch(a.findViewById(R.id.btEditSave));
		// A refused name does not close the edit panel; it sets an error on the field, so the wait
		// ends as soon as that error appears.
		await(() -> etEdit.getError() != null);
		etEdit.setText("夜 猎人" + id);
		touch(a.findViewById(R.id.btEditSave));
		// The edit panel going back to GONE is the only sign the save finished, so the assertions
		// on screen and store come after this wait.
		await(() -> a.findViewById(R.id.lyEdit).getVisibility() == View.GONE);
		assertEquals("夜 猎人" + id, text(a, R.id.tvNickname));
		assertEquals("夜 猎人" + id, member.get("nickName"));

		// password: the local checks, then the server; later calls go on with the new login code
		touch(a.findViewById(R.id.btChangePassword));
		EditText etOld = a.findViewById(R.id.etOldPassword), etNew = a.findViewById(R.id.etNewPassword);
		// Both fields are empty here, so the toast is read straight after the tap with no wait.
		// This refusal, and the equal-password one below, come before any reply is awaited.
		touch(a.findViewById(R.id.btPasswordEditSave));
		assertEquals(a.getString(R.string.error_7), ShadowToast.getTextOfLatestToast());
		etOld.setText("pass01");
		etNew.setText("pass01");
		touch(a.findViewById(R.id.btPasswordEditSave));
		assertEquals(a.getString(R.string.error_8), ShadowToast.getTextOfLatestToast());
		etNew.setText("new pass&2");
		touch(a.findViewById(R.id.btPasswordEditSave));
		await(() -> a.findViewById(R.id.lyPasswordEdit).getVisibility() == View.GONE);
		assertEquals("new pass&2", member.get("password"));
		// After the change, the login code held in MemberInfo must equal the one the store issued.
		assertEquals(member.get("loginCode"), MemberInfo.loginCode());

		// introducer: the own user name is refused here, another player's is saved
		touch(a.findViewById(R.id.btIntroducer));
		EditText etCode = a.findViewById(R.id.etIntroducerCode);
		etCode.setText(member.get("userName"));
		touch(a.findViewById(R.id.btIntroducerSave));
		// Using the member's own user name is refused on the field itself, synchronously, before
		// anything is sent.
		assertEquals(a.getString(R.string.error_9), etCode.getError().toString());
		// This user name belongs to the member whose id is 1, as the stored introducerId check
		// expects.
		etCode.setText("13800000001");
		touch(a.findViewById(R.id.btIntroducerSave));
		await(() -> MemberInfo.getInt("introducerId") == 1);
		assertEquals(a.getString(R.string.message_myinfomation_introducer_setok), text(a, R.id.tvIntroducer));
		assertEquals("1", member.get("introducerId"));

		// sex, from a tap on the sex icon
		touch(a.findViewById(R.id.ivSex));
		((RadioGroup) a.findViewById(R.id.rgSex)).check(R.id.rdSex0);
		touch(a.findViewById(R.id.btSexOK));
		// Picking rdSex0 and confirming saves sex 0 both locally and in the store.
		await(() -> MemberInfo.getSex() == 0);
		assertEquals("0", member.get("sex"));

		// face from the grid: camera, album, then the eight faces
		touch(a.findViewById(R.id.btFaceSetting));
		GridView grid = a.findViewById(R.id.gridView1);
		// The grid holds 10 tiles: camera and album first, then the eight faces. So position 6 is
		// a female face with code "0000", and position 4 saves face "1002".
		assertEquals(10, grid.getAdapter().getCount());
		Map<?, ?> female = (Map<?, ?>) grid.getAdapter().getItem(6);
		assertEquals("0000", female.get("code"));
		assertEquals(MemberFaceData.getFemaleName(0), female.get("title"));
		grid.performItemClick(null, 4, 0);
		await(() -> "1002".equals(MemberInfo.get("faceImage")));
		assertEquals("1002", member.get("faceImage"));
		// After a pick the face panel closes and the face button gets a background.
		assertEquals(View.GONE, a.findViewById(R.id.lyFaceEdit).getVisibility());
		assertNotNull(a.findViewById(R.id.ibFace).getBackground());

		// exit hands back the status the new-player area reads
		touch(a.findViewById(R.id.btExit));
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The exit result carries status 1, which the new-player area reads.
		assertEquals(1, shadowOf(a).getResultIntent().getExtras().getInt("status"));
	}

	/**
	 * Reads a TextView's current text as a String.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
