/*
 * Walks the fans screen for a new member against the test server. It covers the list loaded on
 * opening and the invitations panel, where one invitation is accepted and one rejected. It then
 * covers a refresh that picks up a server change, the reputation ranking, and the intent a fan's
 * row sends to FansOptionActivity. Members and invitations are made through SocialState, and each
 * server call is awaited rather than assumed to have finished. A second test checks that the
 * reputation wait closes when no reply comes. The text helper builds a row's view from the adapter
 * and is shared with FansOptionActivityTest.
 */
package com.teltarix.ghosthunter;

import static com.teltarix.ghosthunter.SocialState.await;
import static com.teltarix.ghosthunter.SocialState.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static teltarix.StartState.withoutServer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import gameserver.Store;
import teltarix.api.data.APIHelper;
import teltarix.game.comm.FansHelper;
import teltarix.game.member.MemberInfo;
import teltarix.tss.database.DBHelper;

@RunWith(RobolectricTestRunner.class)
public class FansListActivityTest {

	@Test
	public void fansInvitationsReputationAndTheOptionsOfAFan() throws Exception {
		String other = SocialState.newMember();
		// The second member made is the one whose fans are checked.
		String id = SocialState.newMember();
		String me = MemberInfo.userName();
		// my own invitation, not answered yet: not a fan
		assertEquals("1", FansHelper.sendInvite(other, ""));
		SocialState.invitedBy("13900000003", "ghost303", id, "一起去抓鬼吧");
		SocialState.invitedBy("lily@mail.example.com", "lily2014", id, "");
		SocialState.invitedBy("13800000001", "hunter01", id, "");
		// The session is switched back to this member before fan 1's invitation is accepted
		// through the API, so the screen opens with one fan.
		SocialState.login(me, "pass01");
		assertEquals("1", APIHelper.getDataRow("memberFans", "accept", "fansId=1").getStatus("code"));

		// opened as the me menu opens it: no fans here yet, so they come from memberFans/update
		Activity a = Robolectric.buildActivity(FansListActivity.class, new Intent()).setup().get();
		ListView fans = a.findViewById(R.id.lvList);
		await(() -> fans.getAdapter() != null);
		assertEquals(1, fans.getAdapter().getCount());
		assertEquals("阿飞", text(fans, 0, R.id.tvNickName));
		assertEquals("等级:6", text(fans, 0, R.id.tvDesc));

		// the invitations: accept one (the fan is stored), reject the other
		touch(a.findViewById(R.id.ibMenu));
		touch(a.findViewById(R.id.bt1));
		ListView invites = a.findViewById(R.id.lvInviteMe);
		await(() -> invites.getAdapter() != null);
		// Three invitations, one of them already accepted, leave two pending.
		assertEquals(2, invites.getAdapter().getCount());
		assertEquals("夜行者", text(invites, 0, R.id.tvNickName));
		assertEquals("一起去抓鬼吧", text(invites, 0, R.id.tvDesc));
		invites.performItemClick(null, 0, 0);
		touch(a.findViewById(R.id.btInviteMeAgree));
		await(() -> fans.getAdapter().getCount() == 2);
		assertEquals(1, invites.getAdapter().getCount());
		// The accepted fan (id 3) is stored locally with status "2".
		assertEquals("2", new DBHelper(a).getStr("select status from memberFans where memberId=" + id + " and fansId=3"));
		invites.performItemClick(null, 0, 0);
		touch(a.findViewById(R.id.btInviteMeRejectaccept));
		await(() -> invites.getAdapter().getCount() == 0);
		touch(a.findViewById(R.id.ibInviteMeRefresh));
		await(() -> a.findViewById(R.id.lyInviteMeSelect).getVisibility() == View.GONE);
		assertEquals(0, invites.getAdapter().getCount());
		// On the server, every row naming this member as fansId has status "2" after one accept
		// and one reject.
		assertTrue(Store.find("memberFans", "fansId", id).stream().allMatch(f -> f.get("status").equals("2")));
		touch(a.findViewById(R.id.ibInviteMeReturn));

		// refresh: a change on the server reaches the list
		Thread.sleep(1100);
		for (Map<String, String> f : Store.find("memberFans", "memberId", id)) {
			if (f.get("fansId").equals("1")) {
				Store.change(f, "nickName", "飞哥");
			}
		}
		touch(a.findViewById(R.id.ibMenu));
		touch(a.findViewById(R.id.bt9));
		await(() -> "飞哥".equals(text(fans, 1, R.id.tvNickName)));

		// 声望榜: ranked by reputation, the first with the gold board
		touch(a.findViewById(R.id.ibMenu));
		touch(a.findViewById(R.id.bt2));
		// Waiting for more than two rows tells the ranking apart from the two-row fans list still
		// on screen.
		await(() -> fans.getAdapter().getCount() > 2);
		assertEquals("夜行者", text(fans, 0, R.id.tvNickName));
		assertEquals("声望:560", text(fans, 0, R.id.tvData));
		assertEquals("1", text(fans, 0, R.id.tvSort1));
		boolean mine = false;
		for (int i = 0; i < fans.getAdapter().getCount(); i++) {
			// The member's own row carries "(我)" after its name.
			mine |= text(fans, i, R.id.tvNickName).equals("玩家" + id + "(我)");
		}
		assertTrue(mine);
		fans.performItemClick(null, 0, 0);
		// A ranking row starts no activity.
		assertNull(shadowOf(a).getNextStartedActivity());

		// back to my fans: a fan's row opens its options
		touch(a.findViewById(R.id.bt3));
		fans.performItemClick(null, 0, 0);
		// The row passes the option "myfansmenu", the fan's id and nickname, and its row index.
		IntentForResult option = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(FansOptionActivity.class.getName(), option.intent.getComponent().getClassName());
		assertEquals("myfansmenu", option.intent.getStringExtra("option"));
		assertEquals("3", option.intent.getStringExtra("fansId"));
		assertEquals("夜行者", option.intent.getStringExtra("nickname"));
		assertEquals(0, option.intent.getIntExtra("index", -1));
	}

	@Test
	public void noReplyToTheReputationListClosesTheWait() throws Exception {
		SocialState.newMember();
		Activity a = Robolectric.buildActivity(FansListActivity.class, new Intent()).setup().get();
		await(() -> ((ListView) a.findViewById(R.id.lvList)).getAdapter() != null);
		withoutServer(() -> {
			touch(a.findViewById(R.id.ibMenu));
			touch(a.findViewById(R.id.bt2));
			await(() -> !ShadowDialog.getLatestDialog().isShowing());
		});
	}

	static String text(ListView list, int row, int id) {
		// A null convertView makes the adapter build a new row, so the text reflects the current
		// data and not a recycled view.
		View v = list.getAdapter().getView(row, null, list);
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
