/*
 * Buys and makes magic cubes in the cube shop for a member that newMember creates. setUp builds
 * the shop for each test, and a list row opens the lyMC info panel. The panel's buy and make
 * buttons lead through a group picker, whose OK sends the request. text searches lyMC before the
 * whole screen, because the list rows reuse some of the same ids.
 */
package com.teltarix.ghosthunter;

import static com.teltarix.ghosthunter.ShopState.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import teltarix.game.member.MemberInfo;

@RunWith(RobolectricTestRunner.class)
public class MagicCubeShopTest {

	private MagicCubeShoppingActivity shop;
	private ListView lv;

	@Before
	public void setUp() throws Exception {
		newMember();
		shop = Robolectric.buildActivity(MagicCubeShoppingActivity.class).setup().get();
		lv = shop.findViewById(R.id.lvGoods);
	}

	/** A text of the screen, looked up outside the list (its rows reuse some ids). */
	private String text(int id) {
		View v = shop.findViewById(R.id.lyMC).findViewById(id);
		// Falls back to the whole activity when lyMC holds no view with that id.
		return ((TextView) (v != null ? v : shop.findViewById(id))).getText().toString();
	}

	@Test
	public void cubesListAndOneIsBoughtIntoAGroup() throws Exception {
		// every cube for sale, ordered by type: the last row too
		assertEquals(4, lv.getCount());
		// row finds the row whose cube id is "1", so the test does not depend on where that cube
		// is listed.
		Map<?, ?> fire = (Map<?, ?>) lv.getItemAtPosition(row(lv, "1"));
		assertEquals("战", fire.get("tvSeries"));
		assertEquals(" [兵器]", fire.get("tvType"));
		assertEquals("1", fire.get("tvId"));

		click(lv, row(lv, "1"));
		assertEquals(View.VISIBLE, shop.findViewById(R.id.lyMC).getVisibility());
		assertEquals("火焰魔方", text(R.id.tvTitle));
		assertEquals("0", text(R.id.tvGrade));
		// The price is 200, against a balance of 1000.
		assertEquals("售价:200星币,你有1000星币.", text(R.id.tvTradeInfo));
		tap(shop.findViewById(R.id.btBuy));
		Spinner groups = shop.findViewById(R.id.spGroup);
		assertEquals(View.VISIBLE, shop.findViewById(R.id.lySelectGroup).getVisibility());
		assertEquals("战斗组", groups.getSelectedItem());
		String toast = toastAfter(() -> tap(shop.findViewById(R.id.btSelectGroupOK)));
		assertEquals(shop.getString(R.string.message_mc_success_buy), toast);
		assertEquals(800, MemberInfo.getSC());
		assertEquals("星币800", text(R.id.tvSC));
		// Two grade 0 fire cubes with 3 uses now exist, so the member already held one before the
		// buy; the group's count column reaches 3.
		assertEquals(2, count("select count(*) from memberMC where mcId=1 and grade=0 and maxUseCount=3"));
		assertEquals(3, count("select count from memberMCGroup"));
		// A successful buy closes the info panel.
		assertEquals(View.GONE, shop.findViewById(R.id.lyMC).getVisibility());

		// the group is full now: the server refuses the next one
		click(lv, row(lv, "1"));
		// The info panel is reopened, and the same group is offered again.
		tap(shop.findViewById(R.id.btBuy));
		toast = toastAfter(() -> tap(shop.findViewById(R.id.btSelectGroupOK)));
		assertEquals(shop.getString(R.string.error_265), toast);
	}

	@Test
	public void aCubeIsMadeFromMaterials() throws Exception {
		// the ice cube wants 3 shards and 50 SC; the fire cube cannot be made
		click(lv, row(lv, "1"));
		String toast = toastAfter(() -> tap(shop.findViewById(R.id.btMake)));
		assertEquals(shop.getString(R.string.error_270), toast);

		// btInfoReturn closes the fire cube's panel before the row of the ice cube, id 2, is
		// opened.
		tap(shop.findViewById(R.id.btInfoReturn));
		click(lv, row(lv, "2"));
		tap(shop.findViewById(R.id.btMake));
		assertEquals(View.VISIBLE, shop.findViewById(R.id.lyMCMake).getVisibility());
		// The conditions ask for 5 shards out of 20, 2 crystals out of 3 and 100 coins out of
		// 1000. Making the cube leaves 15 shards (gId 23), 1 crystal (gId 24) and 900 coins.
		assertEquals("魔方碎片需要5块,现有20块(√);\n能量晶石需要2颗,现有3颗(√);\n星币需要100枚,现有1000枚(√);\n",
				text(R.id.tvMakeCondition));
		tap(shop.findViewById(R.id.btMakeOK));
		toast = toastAfter(() -> tap(shop.findViewById(R.id.btSelectGroupOK)));
		assertEquals(shop.getString(R.string.message_mc_success_make), toast);
		assertEquals(900, MemberInfo.getSC());
		assertEquals("星币900", text(R.id.tvSC));
		assertEquals(15, count("select sum(num) from memberGoods where gId=23"));
		assertEquals(1, count("select sum(num) from memberGoods where gId=24"));
		// The made cube is id 2, with one use and attack 35.
		assertEquals(1, count("select count(*) from memberMC where mcId=2 and maxUseCount=1 and attack=35"));
		assertEquals(3, count("select count from memberMCGroup"));

		// not enough crystals for another
		tap(shop.findViewById(R.id.btMake));
		// With 1 crystal left against the 2 needed, OK is hidden and the conditions text ends with
		// error 269.
		assertEquals(View.GONE, shop.findViewById(R.id.btMakeOK).getVisibility());
		assertTrue(text(R.id.tvMakeCondition).endsWith(shop.getString(R.string.error_269)));
	}
}
