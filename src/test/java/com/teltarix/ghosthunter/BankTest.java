/*
 * Checks the bank screen for a new member who holds 10 gold and 1000 star coins. It covers
 * exchanging gold at 1 for 100, a send that gets no server reply, and the pay-card form's field
 * checks and refusal. Each test starts from setUp's fresh member and activity, and the shared
 * helpers tap buttons and return the toast that a step raised.
 */
package com.teltarix.ghosthunter;

import static com.teltarix.ghosthunter.ShopState.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static teltarix.StartState.withoutServer;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import gameserver.Store;
import teltarix.game.member.MemberInfo;

@RunWith(RobolectricTestRunner.class)
public class BankTest {

	private BankActivity bank;

	@Before
	public void setUp() throws Exception {
		newMember();
		bank = Robolectric.buildActivity(BankActivity.class).setup().get();
	}

	private String text(int id) {
		return ((TextView) bank.findViewById(id)).getText().toString();
	}

	@Test
	public void exchangeGoldForStarCoins() throws Exception {
		assertEquals("金币10,星币1000", text(R.id.tvMyInfo));
		assertEquals("1金币可兑换100星币", text(R.id.tvESPrice));
		// 10 gold at 100 each gives the 1000 shown as exchangeable.
		assertEquals("可兑换1000星币", text(R.id.tvESInfo));

		tap(bank.findViewById(R.id.btExchangeSC));
		assertEquals(View.VISIBLE, bank.findViewById(R.id.lyTrade).getVisibility());
		assertEquals("100", text(R.id.tvNum));
		// One tap on the add button raises the quantity by 100, from 100 to 200, so the cost shown
		// is 200 / 100 = 2 gold.
		tap(bank.findViewById(R.id.ibAdd));
		assertEquals("200", text(R.id.tvNum));
		assertEquals("需要2金币", text(R.id.tvAmount));
		String toast = toastAfter(() -> tap(bank.findViewById(R.id.btOK)));
		assertEquals("获得了200星币", toast);
		assertEquals(8, MemberInfo.getGC());
		assertEquals(1200, MemberInfo.getSC());
		// The server-side member row must show the same 8 gold (10 - 2) as MemberInfo, so the
		// exchange is stored and not only shown.
		assertEquals("8", Store.first("member", "dbId", MemberInfo.memberId()).get("gc"));
		assertEquals("金币8,星币1200", text(R.id.tvMyInfo));
		assertEquals("可兑换800星币", text(R.id.tvESInfo));
		assertEquals(View.GONE, bank.findViewById(R.id.lyTrade).getVisibility());

		// opened again, the panel keeps its quantity: what it shows is what is sent
		tap(bank.findViewById(R.id.btExchangeSC));
		assertEquals("200", text(R.id.tvNum));
		assertEquals("需要2金币", text(R.id.tvAmount));
		toast = toastAfter(() -> tap(bank.findViewById(R.id.btOK)));
		assertEquals("获得了200星币", toast);
		// A second send of the kept 200 takes the gold from 8 to 6.
		assertEquals(6, MemberInfo.getGC());
	}

	@Test
	public void noReplyClosesTheWaitWithAnError() throws Exception {
		tap(bank.findViewById(R.id.btExchangeSC));
		// withoutServer runs the tap with no reply, so the error toast comes from the wait ending.
		// Afterwards the wait dialog is closed, the gold stays at 10 and the trade panel stays
		// open.
		withoutServer(() -> {
			String toast = toastAfter(() -> tap(bank.findViewById(R.id.btOK)));
			assertEquals(bank.getString(R.string.error_operation_lost), toast);
		});
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(10, MemberInfo.getGC());
		assertEquals(View.VISIBLE, bank.findViewById(R.id.lyTrade).getVisibility());
	}

	@Test
	public void payCardIsCheckedAndRefused() throws Exception {
		tap(bank.findViewById(R.id.btExchangeGC));
		assertEquals(View.VISIBLE, bank.findViewById(R.id.lyPayCode).getVisibility());
		EditText[] code = { bank.findViewById(R.id.etPayCode1), bank.findViewById(R.id.etPayCode2),
				bank.findViewById(R.id.etPayCode3), bank.findViewById(R.id.etPayCode4) };
		code[0].setText("1234");
		code[1].setText("12");
		tap(bank.findViewById(R.id.btPayCodeOK));
		// The first field's four digits pass, while the two-digit second field gets the code
		// error.
		assertNull(code[0].getError());
		assertEquals(bank.getString(R.string.message_error_paycode_code), code[1].getError().toString());

		code[1].setText("5678");
		code[2].setText("9012");
		code[3].setText("3456");
		((EditText) bank.findViewById(R.id.etPayCodePassword)).setText("p w&1");
		String toast = toastAfter(() -> tap(bank.findViewById(R.id.btPayCodeOK)));
		assertEquals(bank.getString(R.string.error_20), toast);
		assertEquals(10, MemberInfo.getGC());
		assertEquals(View.VISIBLE, bank.findViewById(R.id.lyPayCode).getVisibility());

		tap(bank.findViewById(R.id.btPayCodeReset));
		// Reset clears the code fields; the return button then hides the form.
		assertEquals("", code[0].getText().toString());
		tap(bank.findViewById(R.id.ibPayCodeReturn));
		assertEquals(View.GONE, bank.findViewById(R.id.lyPayCode).getVisibility());
	}
}
