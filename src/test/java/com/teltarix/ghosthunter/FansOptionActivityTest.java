/*
 * Drives FansOptionActivity from a fan's row and from an invite bundle, checking the memo, the
 * deletion and the invitation both on screen and in the server-side memberFans rows. option taps
 * the fans list's first row, keeps the intent it asked for in started, and builds the options
 * screen from it. Each finished screen's result is then handed back to the list against that
 * intent, so the list redraws. A repeated invitation to the same player is refused.
 */
package com.teltarix.ghosthunter;

import static com.teltarix.ghosthunter.FansListActivityTest.text;
import static com.teltarix.ghosthunter.SocialState.await;
import static com.teltarix.ghosthunter.SocialState.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import gameserver.Store;
import teltarix.api.data.APIHelper;
import teltarix.game.member.MemberInfo;

@RunWith(RobolectricTestRunner.class)
public class FansOptionActivityTest {

	@Test
	public void memoDeleteAndInviteAndTheFansListShowsTheChange() throws Exception {
		String id = SocialState.newMember();
		String me = MemberInfo.userName();
		SocialState.invitedBy("13800000001", "hunter01", id, "");
		SocialState.login(me, "pass01");
		// Accepting fan 1's invitation through the API gives the list one fan before it opens.
		assertEquals("1", APIHelper.getDataRow("memberFans", "accept", "fansId=1").getStatus("code"));
		Activity list = Robolectric.buildActivity(FansListActivity.class, new Intent()).setup().get();
		ListView fans = list.findViewById(R.id.lvList);
		await(() -> fans.getAdapter() != null && fans.getAdapter().getCount() == 1);

		// a memo, from the fan's row
		Activity memo = option(list, fans);
		assertEquals("请选择与好友 [ 阿飞 ] 的操作", ((TextView) memo.findViewById(R.id.tvFansInfo)).getText().toString());
		touch(memo.findViewById(R.id.btMemo));
		((EditText) memo.findViewById(R.id.etMemo)).setText("老搭档");
		touch(memo.findViewById(R.id.btMemoOK));
		await(memo::isFinishing);
		shadowOf(list).receiveResult(started, shadowOf(memo).getResultCode(), shadowOf(memo).getResultIntent());
		// The list shows the memo with the nickname in brackets, and the server row holds the
		// memo.
		assertEquals("老搭档(阿飞)", text(fans, 0, R.id.tvNickName));
		assertEquals("老搭档", mine(id, "1").get("memo"));

		// delete: gone here and on the server, both ways
		Activity delete = option(list, fans);
		touch(delete.findViewById(R.id.btDelete));
		// The confirmation already uses the name with the memo in front.
		assertEquals("你确定要与 [ 老搭档(阿飞) ] 解除好友关系?", ((TextView) delete.findViewById(R.id.tvFansDeleteInfo)).getText().toString());
		touch(delete.findViewById(R.id.btFansDeleteOK));
		await(delete::isFinishing);
		assertEquals(delete.getString(R.string.message_fans_del_ok), ShadowToast.getTextOfLatestToast());
		shadowOf(list).receiveResult(started, shadowOf(delete).getResultCode(), shadowOf(delete).getResultIntent());
		assertEquals(0, fans.getAdapter().getCount());
		assertEquals(null, mine(id, "1"));
		// Deletion removes the row in both directions: this member's entry for fan 1 and fan 1's
		// entry for this member.
		assertEquals(null, mine("1", id));

		// invite a player from the map's player card; a second invitation is refused
		for (String toast : new String[] { "message_fans_invite_message_sendok", "error_141" }) {
			Bundle b = new Bundle();
			b.putString("option", "invite");
			b.putString("fansId", "3");
			b.putString("nickname", "夜行者");
			Activity invite = Robolectric.buildActivity(FansOptionActivity.class, new Intent().putExtras(b)).setup().get();
			assertEquals("向夜行者发出好友邀请", ((TextView) invite.findViewById(R.id.tvInviteMessage)).getText().toString());
			((EditText) invite.findViewById(R.id.etInviteMessage)).setText("组队 & 抓鬼");
			touch(invite.findViewById(R.id.btInviteOK));
			await(invite::isFinishing);
			// Each expected string is looked up by its resource name, so the same loop checks the
			// sent toast first and then the refusal error_141.
			assertEquals(invite.getString(invite.getResources().getIdentifier(toast, "string", invite.getPackageName())),
					ShadowToast.getTextOfLatestToast());
		}
		// The one invitation left on the server is pending (status "1") and keeps the message,
		// ampersand included, as its memo.
		assertEquals("1", mine(id, "3").get("status"));
		assertEquals("组队 & 抓鬼", mine(id, "3").get("memo"));
	}

	/**
	 * Set by option and read when a result is forwarded, so each result goes back against the last
	 * intent the list asked for.
	 */
	private Intent started;

	/** Taps the first fan and opens the options screen it asks for. */
	private Activity option(Activity list, ListView fans) {
		fans.performItemClick(null, 0, 0);
		IntentForResult asked = shadowOf(list).getNextStartedActivityForResult();
		started = asked.intent;
		Activity a = Robolectric.buildActivity(FansOptionActivity.class, started).setup().get();
		assertTrue(a.findViewById(R.id.lyFansMenu).isShown());
		return a;
	}

	/**
	 * Returns the first server row of memberId whose fansId matches, or null when there is none.
	 */
	private static Map<String, String> mine(String memberId, String fansId) {
		for (Map<String, String> f : Store.find("memberFans", "memberId", memberId)) {
			if (f.get("fansId").equals(fansId)) {
				return f;
			}
		}
		return null;
	}
}
