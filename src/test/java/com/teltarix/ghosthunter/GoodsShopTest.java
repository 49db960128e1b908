/*
 * Drives the goods shop and its trade screen for a member that newMember creates before each test.
 * The first test goes from the shop list into a trade and buys two units. It then hands the
 * trade's result back to the shop through receiveResult, so the row and the coin line refresh. The
 * second test builds the trade screen straight from the extras the shop would send, to sell a last
 * unit and reach the sell limit; the third trades with no server reply. Coin and stock checks read
 * both MemberInfo and the local database through count, so a trade must land in both.
 */
package com.teltarix.ghosthunter;

import static com.teltarix.ghosthunter.ShopState.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static teltarix.StartState.withoutServer;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import teltarix.game.member.MemberInfo;

@RunWith(RobolectricTestRunner.class)
public class GoodsShopTest {

	@Before
	public void setUp() throws Exception {
		newMember();
	}

	/**
	 * Reads a view's text as a String; the cast fails with a ClassCastException if the id names a
	 * view that is not a TextView.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void shopListsGoodsAndARowTradesAndShowsTheNewCount() throws Exception {
		GoodsShoppingActivity shop = Robolectric.buildActivity(GoodsShoppingActivity.class).setup().get();
		ListView lv = shop.findViewById(R.id.lvGoods);
		// every goods in stock, the last one (the box key) too
		assertEquals(6, lv.getCount());
		// Row 5 is the sixth and last row, so this checks that the list is not cut short before
		// its end.
		Map<?, ?> key = (Map<?, ?>) lv.getItemAtPosition(5);
		assertEquals("宝箱钥匙", key.get("tvGoodsName"));
		Map<?, ?> life = (Map<?, ?>) lv.getItemAtPosition(0);
		assertEquals("3", life.get("tvNum"));
		// The coin line ends with the balance, which is 1000 for the member newMember makes.
		assertTrue(text(shop, R.id.tvSC).endsWith("1000"));

		click(lv, 0);
		// The row click starts the trade screen; its intent carries the row's held count as myNum,
		// here 3, which the trade screen needs for its sell limit.
		Intent toTrade = shadowOf(shop).getNextStartedActivity();
		assertEquals(GoodsTradeActivity.class.getName(), toTrade.getComponent().getClassName());
		assertEquals("3", toTrade.getStringExtra("myNum"));

		GoodsTradeActivity trade = Robolectric.buildActivity(GoodsTradeActivity.class, toTrade).setup().get();
		// 1000 SC buys 33 at 30
		assertEquals("33", text(trade, R.id.tvMax));
		// One add raises the count to 2, and the cost text then holds 60, which is 2 × 30.
		trade.findViewById(R.id.ibAdd).performClick();
		assertEquals("2", text(trade, R.id.tvNum));
		assertTrue(text(trade, R.id.tvSC).contains("60"));
		tap(trade.findViewById(R.id.btOK));
		// The OK reply is handled later, so the test waits for the activity to start finishing
		// before it reads the result.
		waitFor(trade::isFinishing);
		ShadowActivity st = shadowOf(trade);
		assertEquals(Activity.RESULT_OK, st.getResultCode());
		// nowNum is the held count after the trade, 3 + 2 = 5; the balance falls by 60 to 940, and
		// the database sum for gid 20 matches the 5.
		assertEquals("5", st.getResultIntent().getStringExtra("nowNum"));
		assertEquals(940, MemberInfo.getSC());
		assertEquals(5, count("select sum(num) from memberGoods where gid=20"));

		// The shop sees the new count only through its activity result, and it refreshes row 0 and
		// the coin line from that intent.
		shadowOf(shop).receiveResult(toTrade, Activity.RESULT_OK, st.getResultIntent());
		assertEquals("5", ((Map<?, ?>) lv.getItemAtPosition(0)).get("tvNum"));
		assertTrue(text(shop, R.id.tvSC).endsWith("940"));

		shop.onBackPressed();
		// Leaving the shop after a trade hands RESULT_OK to the screen that opened it.
		assertEquals(Activity.RESULT_OK, shadowOf(shop).getResultCode());
	}

	@Test
	public void sellingTheLastOneAndTheLimits() throws Exception {
		// The extras match what the shop sends for its last row: the goods id, its list index and
		// one held.
		Intent i = new Intent().putExtra("dbId", "30").putExtra("listIndex", 5).putExtra("myNum", "1");
		GoodsTradeActivity trade = Robolectric.buildActivity(GoodsTradeActivity.class, i).setup().get();
		// a key costs 50: the coins limit the buy
		assertEquals("20", text(trade, R.id.tvMax));
		trade.findViewById(R.id.rbSales).performClick();
		assertEquals(trade.getString(R.string.comm_sales), text(trade, R.id.btOK));
		// Switching to selling relabels OK and caps the max at the held count, so a further add
		// leaves the count at 1.
		assertEquals("1", text(trade, R.id.tvMax));
		trade.findViewById(R.id.ibAdd).performClick();
		assertEquals("1", text(trade, R.id.tvNum));
		tap(trade.findViewById(R.id.btOK));
		waitFor(trade::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(trade).getResultCode());
		// Selling the last unit hands back an empty nowNum rather than "0" and removes every gid
		// 30 row from memberGoods; it adds 16 to the balance, taking it from 1000 to 1016.
		assertEquals("", shadowOf(trade).getResultIntent().getStringExtra("nowNum"));
		assertEquals(1016, MemberInfo.getSC());
		assertEquals(0, count("select count(*) from memberGoods where gid=30"));

		// nothing left to sell; the server refuses what the member lacks
		GoodsTradeActivity none = Robolectric.buildActivity(GoodsTradeActivity.class, i.putExtra("myNum", "0")).setup().get();
		// With myNum 0 the sell max is 0, yet OK still sends the sale; the refusal comes back as
		// the error 102 toast, and the screen stays open.
		none.findViewById(R.id.rbSales).performClick();
		assertEquals("0", text(none, R.id.tvMax));
		String toast = toastAfter(() -> tap(none.findViewById(R.id.btOK)));
		assertEquals(none.getString(R.string.error_102), toast);
		assertTrue(!none.isFinishing());
	}

	@Test
	public void noReplyClosesTheWaitWithAnError() throws Exception {
		Intent i = new Intent().putExtra("dbId", "20").putExtra("listIndex", 0).putExtra("myNum", "3");
		GoodsTradeActivity trade = Robolectric.buildActivity(GoodsTradeActivity.class, i).setup().get();
		// Inside withoutServer no reply arrives, so the wait ends with the lost-operation toast.
		// Afterwards the wait dialog is closed, the screen is still open and the balance is
		// unchanged at 1000.
		withoutServer(() -> {
			String toast = toastAfter(() -> tap(trade.findViewById(R.id.btOK)));
			assertEquals(trade.getString(R.string.error_operation_lost), toast);
		});
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(trade.isFinishing());
		assertEquals(1000, MemberInfo.getSC());
	}
}
