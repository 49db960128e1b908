/*
 * Tests the member's message inbox and the sending panel against the in-process Store tables. A
 * fresh member from SocialState gets one older message inserted by hand, and its gold coins are
 * set both in the Store row and in MemberInfo so the screen and the server agree. The test opens
 * the screen, checks the list order and fields, then sends one message of each of the three kinds.
 * It checks the coin deductions and stored rows, and finally checks that a send with too few coins
 * is refused. send and await wait on toast counts instead of fixed delays.
 */
package com.teltarix.ghosthunter;

import static com.teltarix.ghosthunter.SocialState.await;
import static com.teltarix.ghosthunter.SocialState.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import gameserver.Store;
import teltarix.game.member.MemberInfo;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

	@Test
	public void messagesListNewestFirstAndEachKindIsSentForItsPrice() throws Exception {
		String id = SocialState.newMember();
		// Dated in the past, so the member's own welcome message sorts before it as the newest.
		Store.insert("memberMessage", "fromId", "1", "toId", id, "type", "1", "mode", "0", "status", "0",
				"fromNickName", "阿飞", "message", "明天一起抓鬼", "addDate", "2014-01-05 08:00:00",
				"updateDate", "2014-01-05 08:00:00");
		Map<String, String> member = Store.first("member", "dbId", id);
		// The Store row and the local MemberInfo copy are both set to 60, so the alert text and
		// the server's check use the same amount.
		Store.change(member, "gc", "60");
		MemberInfo.setLong("gc", 60);

		// opened as the me menu opens it
		Activity a = Robolectric.buildActivity(MessageActivity.class, new Intent()).setup().get();
		ListView list = a.findViewById(R.id.lvList);
		await(() -> list.getAdapter() != null);
		// Two rows: the welcome message and the one inserted above.
		assertEquals(2, list.getAdapter().getCount());
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("系统", text(newest, R.id.tvFrom));
		assertTrue(text(newest, R.id.tvMessage).startsWith("欢迎"));
		// The first stored row for this member is the welcome message, so its addDate must be the
		// one shown.
		assertEquals(Store.first("memberMessage", "toId", id).get("addDate"), text(newest, R.id.tvAddDate));
		View older = list.getAdapter().getView(1, null, list);
		assertEquals("阿飞", text(older, R.id.tvFrom));
		assertEquals("明天一起抓鬼", text(older, R.id.tvMessage));
		assertEquals("2014-01-05 08:00:00", text(older, R.id.tvAddDate));

		// the three kinds: 100 silver coins, 100 silver coins, 50 gold coins
		touch(a.findViewById(R.id.ibMenu));
		touch(a.findViewById(R.id.btSend));
		RadioGroup kinds = a.findViewById(R.id.rgSendMessage);
		TextView alert = a.findViewById(R.id.tvSendAlert);
		((EditText) a.findViewById(R.id.etSendMessage)).setText("广场见 & 带上魔方");
		// The first kind is selected by default: it costs 100 silver coins, and the member holds
		// 1000.
		assertEquals(need(a, 100, R.string.comm_sc, 1000), alert.getText().toString());
		send(a);
		kinds.check(R.id.radio1);
		send(a);
		kinds.check(R.id.radio2);
		assertEquals(need(a, 50, R.string.comm_gc, 60), alert.getText().toString());
		send(a);
		// 1000 − 100 − 100 = 800 silver coins, and 60 − 50 = 10 gold coins.
		assertEquals("800", member.get("sc"));
		assertEquals("10", member.get("gc"));
		// The member's row count rises from two to five, one more for each of the three sends.
		assertEquals(5, Store.find("memberMessage", "toId", id).size());
		// The text with "&" is stored unchanged in the row addressed to member 2.
		assertEquals("广场见 & 带上魔方", Store.find("memberMessage", "toId", "2").get(1).get("message"));

		// the server refuses what the coins do not cover; here too few gold coins hide the button
		int toasts = ShadowToast.shownToastCount();
		// The gold kind is still selected and only 10 gold coins remain, so the server refuses
		// without a toast.
		touch(a.findViewById(R.id.btSendOK));
		Thread.sleep(500);
		// The sleep and an always-true await let any pending reply run before the toast count is
		// compared.
		await(() -> true);
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertEquals(5, Store.find("memberMessage", "toId", id).size());
		MemberInfo.setLong("gc", 10);
		kinds.check(R.id.radio0);
		// Switching away and back re-runs the selection handler, so the alert is recomputed from
		// the new local 10 coins.
		kinds.check(R.id.radio2);
		assertEquals(a.getString(R.string.message_gc_not_enough), alert.getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.btSendOK).getVisibility());
	}

	private static void send(Activity a) throws InterruptedException {
		int toasts = ShadowToast.shownToastCount();
		touch(a.findViewById(R.id.btSendOK));
		// Waits until a new toast appears, since the send reply comes back asynchronously.
		await(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals(a.getString(R.string.message_message_send_succeed), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Builds the expected alert text: the need message, the price, the currency name, a comma, the
	 * has label and the amount held, e.g. 100 silver coins with 1000 held.
	 */
	private static String need(Activity a, int price, int currency, int has) {
		return a.getString(R.string.message_message_send_need) + price + a.getString(currency) + ","
				+ a.getString(R.string.message_sc_has) + has;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
