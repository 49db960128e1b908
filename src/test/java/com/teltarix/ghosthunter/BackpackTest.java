/*
 * Drives the backpack screen under Robolectric for a freshly made member. Each goods cell is found
 * by its "tvGId" entry, and its three-entry dialog is confirmed with one choice. The test then
 * checks the toast, the member's life, the cell's count and the memberGoods rows. The fields pack
 * and grid are set inside the test before any helper is called, so cell, choose and num work only
 * after that point. The run ends with the shortcut-key and shopping launches and the result
 * returned on Back.
 */
package com.teltarix.ghosthunter;

import static com.teltarix.ghosthunter.ShopState.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import gameserver.Store;
import teltarix.game.member.MemberInfo;

@RunWith(RobolectricTestRunner.class)
public class BackpackTest {

	private MyGoodsBackpackActivity pack;
	private GridView grid;

	/**
	 * Scans every adapter item, each a map; an id with no cell fails the test with that id as the
	 * message instead of returning -1.
	 */
	private int cell(String gId) {
		for (int i = 0; i < grid.getCount(); i++) {
			if (gId.equals(((Map<?, ?>) grid.getItemAtPosition(i)).get("tvGId"))) {
				return i;
			}
		}
		throw new AssertionError(gId);
	}

	/** Taps the cell of a goods and confirms the dialog's choice (0 use, 1 discard); returns the toast. */
	private String choose(String gId, int choice) throws Exception {
		int i = cell(gId);
		// idle lets the click's posted work run, so the dialog fetched next is the one this tap
		// opened.
		grid.performItemClick(null, i, i);
		idle();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(3, d.getListView().getCount());
		shadowOf(d).clickOnItem(choice);
		return toastAfter(() -> d.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
	}

	private Object num(String gId) {
		return ((Map<?, ?>) grid.getItemAtPosition(cell(gId))).get("tvGoodsNum");
	}

	@Test
	public void goodsAreUsedDiscardedAndBought() throws Exception {
		newMember();
		pack = Robolectric.buildActivity(MyGoodsBackpackActivity.class).setup().get();
		grid = pack.findViewById(R.id.gvGoods);
		TextView room = pack.findViewById(R.id.tvNum);
		assertEquals("容量:5/12", room.getText());
		assertEquals(12, grid.getCount());

		assertEquals(pack.getString(R.string.message_use_le_full), choose("20", 0));
		MemberInfo.setStatus(50, 100);
		// The life is lowered both in MemberInfo and in the server-side member row, so the life
		// potion is no longer refused; its +30 then takes 50 to 80.
		Store.change(Store.first("member", "dbId", MemberInfo.memberId()), "nowLife", "50");
		assertEquals(pack.getString(R.string.message_use_energy_full), choose("21", 0));
		assertEquals(pack.getString(R.string.message_use_lost), choose("23", 0));

		assertEquals("使用了生命药剂:1\n生命+30", choose("20", 0));
		assertEquals(80, MemberInfo.getNowLife());
		// Using one potion leaves 2, both on the cell and in the memberGoods row.
		assertEquals("2", num("20"));
		assertEquals(2, count("select num from memberGoods where gId=20"));

		assertEquals("丢弃了宝箱钥匙:1", choose("30", 1));
		// Discarding the key removes its whole row, so the used capacity falls from 5 to 4.
		assertEquals("容量:4/12", room.getText());
		assertEquals(0, count("select count(*) from memberGoods where gId=30"));

		// the third choice sets a shortcut key
		int i = cell("21");
		grid.performItemClick(null, i, i);
		idle();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(d).clickOnItem(2);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent key = shadowOf(pack).getNextStartedActivity();
		assertEquals(ShortcutKeySettingActivity.class.getName(), key.getComponent().getClassName());
		assertEquals("21", key.getStringExtra("dbId"));
		assertEquals("1", key.getStringExtra("type"));

		tap(pack.findViewById(R.id.btShopping));
		assertEquals(GoodsShoppingActivity.class.getName(),
				shadowOf(pack).getNextStartedActivity().getComponent().getClassName());

		pack.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(pack).getResultCode());
		// The -1 default tells a missing "status" extra apart from the expected 0.
		assertEquals(0, shadowOf(pack).getResultIntent().getExtras().getInt("status", -1));
	}
}
