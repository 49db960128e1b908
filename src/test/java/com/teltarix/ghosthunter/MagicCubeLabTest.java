/*
 * Compounds two like magic cubes in the lab screen. secondFireCube registers a member, buys cube 1
 * through the API into the member's first group and then syncs, so the lab lists two copies of
 * that cube. The second test also gives that cube an icon code the game lacks. The checks follow
 * the slot pickers, the price and the member rows left after the upgrade.
 */
package com.teltarix.ghosthunter;

import static com.teltarix.ghosthunter.ShopState.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import gameserver.Store;
import teltarix.api.data.APIHelper;
import teltarix.game.member.MemberInfo;

@RunWith(RobolectricTestRunner.class)
public class MagicCubeLabTest {

	@Test
	public void twoLikeCubesCompound() throws Exception {
		String gId = secondFireCube();
		MagicCubeLabActivity lab = Robolectric.buildActivity(MagicCubeLabActivity.class).setup().get();
		TextView price = lab.findViewById(R.id.tvPrice);

		// Make with both slots empty is refused with error 273.
		String toast = toastAfter(() -> tap(lab.findViewById(R.id.btMake)));
		assertEquals(lab.getString(R.string.error_273), toast);

		tap(lab.findViewById(R.id.ibMC1));
		ListView lv = lab.findViewById(R.id.lvMC);
		assertEquals(View.VISIBLE, lab.findViewById(R.id.lySelectMC).getVisibility());
		assertEquals(lab.getString(R.string.mnessage_mc_lab_select_1), ((TextView) lab.findViewById(R.id.tvSelectTitle)).getText());
		// Picking the first row, cube 1, fills slot one and shows its use count of 3.
		assertEquals(3, lv.getCount());
		Map<?, ?> first = (Map<?, ?>) lv.getItemAtPosition(0);
		assertEquals("1", first.get("tvMCId"));
		click(lv, 0);
		assertEquals("3", ((TextView) lab.findViewById(R.id.tvUN1)).getText());

		// the second slot offers only the same cube at the same grade
		tap(lab.findViewById(R.id.ibMC2));
		assertEquals(1, lv.getCount());
		click(lv, 0);
		// The price appears once both slots hold a cube.
		assertEquals("需要320星币", price.getText().toString());

		toast = toastAfter(() -> tap(lab.findViewById(R.id.btMake)));
		assertEquals(lab.getString(R.string.message_mc_upgrade_success), toast);
		// The compound charges the 320 shown, leaving 480; the result slot shows a use count of 6,
		// which is 3 + 3, and the price text resets.
		assertEquals(480, MemberInfo.getSC());
		assertEquals("6", ((TextView) lab.findViewById(R.id.tvUN3)).getText());
		assertEquals(lab.getString(R.string.comm_none), price.getText().toString());
		// The two cubes become one memberMC row with maxUseCount 6, and the group's count drops to
		// 2.
		assertEquals(1, count("select count(*) from memberMC where mcId=1"));
		assertEquals(6, count("select maxUseCount from memberMC where mcId=1"));
		assertEquals(2, count("select count from memberMCGroup where dbId=" + gId));
	}

	@Test
	public void aCubeWithoutAnIconCompounds() throws Exception {
		secondFireCube();
		// a cube whose icon this version of the game does not carry
		dbh.execSQL("update magicCube set icoCode='999' where dbId=1");
		MagicCubeLabActivity lab = Robolectric.buildActivity(MagicCubeLabActivity.class).setup().get();
		ListView lv = lab.findViewById(R.id.lvMC);
		tap(lab.findViewById(R.id.ibMC1));
		// row finds the row by cube id, so the test does not assume that cube 1 is row 0.
		click(lv, row(lv, "1"));
		tap(lab.findViewById(R.id.ibMC2));
		click(lv, 0);

		String toast = toastAfter(() -> tap(lab.findViewById(R.id.btMake)));
		assertEquals(lab.getString(R.string.message_mc_upgrade_success), toast);
		assertEquals("6", ((TextView) lab.findViewById(R.id.tvUN3)).getText());
	}

	/** A second fire cube, bought as the cube shop does, then synced; gives the member's group. */
	private static String secondFireCube() throws Exception {
		register();
		// The member's group is its first memberMCGroup row, and the buy query names it; status
		// code "1" means the buy was accepted. sync then brings the new cube into the local
		// tables.
		String gId = Store.first("memberMCGroup", "memberId", MemberInfo.memberId()).get("dbId");
		assertEquals("1", APIHelper.getDataRow("memberMC", "buy", "mcId=1&gId=" + gId).getStatus("code"));
		sync();
		return gId;
	}
}
