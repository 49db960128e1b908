/*
 * Robolectric test of the shortcut-key screen as it is reached from the backpack. open clicks the
 * goods' cell and picks the third dialog choice. It then builds the screen from the intent the
 * backpack started, so that the screen gets the goods id from it. Each save taps OK, waits until
 * the screen finishes and expects the success toast. Goods 21 goes into slot 1 and goods 20 into
 * slot 3. The test then checks the slot labels, which radio is checked, the member's local
 * shortcut fields and the shortcutKey string on the server.
 */
package com.teltarix.ghosthunter;

import static com.teltarix.ghosthunter.Social2Support.tap;
import static com.teltarix.ghosthunter.Social2Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import gameserver.Store;
import teltarix.game.member.MemberInfo;

@RunWith(RobolectricTestRunner.class)
public class ShortcutKeySettingActivityTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = Social2Support.newMember();
	}

	@Test
	public void slotsShowAndSave() throws Exception {
		// Slot 1 is chosen for goods 21 and saved.
		ShortcutKeySettingActivity a = open("21");
		((RadioButton) a.findViewById(R.id.rbSK1)).performClick();
		save(a);

		a = open("20");
		assertEquals("快捷键-1:能量药剂", slot(a, R.id.rbSK1).getText().toString());
		assertEquals("快捷键-2:未设定", slot(a, R.id.rbSK2).getText().toString());
		// Slot 1 holds goods 21, so it is not checked when the screen is opened for goods 20.
		assertFalse(slot(a, R.id.rbSK1).isChecked());
		slot(a, R.id.rbSK3).performClick();
		save(a);
		assertEquals("1", MemberInfo.get("shortcutKey3_type"));
		assertEquals("20", MemberInfo.get("shortcutKey3_dbId"));
		// The string holds two fields per slot, type then goods id, joined by pipes into ten
		// fields. Here slot 1 is 1,21, slot 2 is empty, slot 3 is 1,20, and slots 4 and 5 are
		// empty.
		assertEquals("1|21|||1|20||||", Store.first("member", "dbId", MemberInfo.memberId()).get("shortcutKey"));

		a = open("20");
		assertEquals("快捷键-3:生命药剂", slot(a, R.id.rbSK3).getText().toString());
		// Reopened for goods 20, the slot that holds it is checked.
		assertTrue(slot(a, R.id.rbSK3).isChecked());
	}

	/** Opened from the backpack: the goods' cell, then the item dialog's third choice 快捷设置. */
	private ShortcutKeySettingActivity open(String goodsId) {
		MyGoodsBackpackActivity pack = Robolectric.buildActivity(MyGoodsBackpackActivity.class).setup().get();
		GridView grid = pack.findViewById(R.id.gvGoods);
		for (int i = 0; i < grid.getCount(); i++) {
			if (goodsId.equals(((Map<?, ?>) grid.getItemAtPosition(i)).get("tvGId"))) {
				grid.performItemClick(null, i, i);
			}
		}
		// Running the looper lets the item click show its dialog before the latest dialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Index 2 is the dialog's third choice.
		shadowOf(d).clickOnItem(2);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric only records the started intent. The screen is built from that intent so it
		// receives the backpack's extras.
		Intent intent = shadowOf(pack).getNextStartedActivity();
		return Robolectric.buildActivity(ShortcutKeySettingActivity.class, intent).setup().get();
	}

	private static void save(ShortcutKeySettingActivity a) throws Exception {
		tap(a.findViewById(R.id.btOK));
		// Saving goes through a worker thread, so waitFor runs the looper for up to 10 s until the
		// screen has finished.
		waitFor(a::isFinishing);
		assertEquals(a.getString(R.string.message_setting_success), ShadowToast.getTextOfLatestToast());
	}

	private static RadioButton slot(ShortcutKeySettingActivity a, int id) {
		return (RadioButton) a.findViewById(id);
	}
}
