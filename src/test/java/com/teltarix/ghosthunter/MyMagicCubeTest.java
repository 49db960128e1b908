/*
 * Tests the magic cube screen: listing a group's cubes, upgrading one, selling one, moving one to
 * another group, and adding, renaming, deleting and arming groups. ShopState helpers set up the
 * member, open() builds the activity and caches its list and group spinner, and each check covers
 * both the views and the stored rows through count queries. ShopCalls.luck is replaced with a
 * Random that returns a fixed number, which pins the server's upgrade outcome. tearDown puts a new
 * Random back so later tests draw normally.
 */
package com.teltarix.ghosthunter;

import static com.teltarix.ghosthunter.ShopState.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Map;
import java.util.Random;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import gameserver.ShopCalls;
import gameserver.Store;
import teltarix.game.member.MemberInfo;

@RunWith(RobolectricTestRunner.class)
public class MyMagicCubeTest {

	/**
	 * These are set only by open(), so every test must call it before touching them.
	 */
	private MyMagicCubeActivity my;
	private ListView lv;
	private Spinner groups;

	private void open() {
		my = Robolectric.buildActivity(MyMagicCubeActivity.class).setup().get();
		lv = my.findViewById(R.id.lvMC);
		groups = my.findViewById(R.id.spinner1);
	}

	@After
	public void tearDown() {
		// Restores a fresh Random after each test, undoing any fixed luck that test installed.
		ShopCalls.luck = new Random();
	}

	/** A text of a panel (the list rows reuse some ids). */
	private String text(int panel, int id) {
		return ((TextView) my.findViewById(panel).findViewById(id)).getText().toString();
	}

	/**
	 * Only nextInt(int) is overridden, and it ignores the bound and returns n; the other Random
	 * methods stay random.
	 */
	private static Random always(int n) {
		return new Random() {
			@Override
			public int nextInt(int bound) {
				return n;
			}
		};
	}

	@Test
	public void cubesListAndOneIsUpgradedAfterAFailure() throws Exception {
		newMember();
		open();
		// A new member opens on the battle group, holding 2 cubes out of a capacity of 3.
		assertEquals("战斗组", groups.getSelectedItem());
		assertEquals(2, lv.getCount());
		assertEquals("魔方数量:2/3", ((TextView) my.findViewById(R.id.tvMCCount)).getText());
		assertEquals("状态:战斗组", ((TextView) my.findViewById(R.id.tvStatus)).getText());
		// This is the list row for cube "1", the one whose grade and attack are later read from
		// memberMC with mcId=1.
		Map<?, ?> fire = (Map<?, ?>) lv.getItemAtPosition(row(lv, "1"));
		assertEquals("战", fire.get("tvSeries"));
		assertEquals(" [兵器]", fire.get("tvType"));

		click(lv, row(lv, "1"));
		assertEquals(View.VISIBLE, my.findViewById(R.id.lyMC).getVisibility());
		assertEquals("火焰魔方", text(R.id.lyMC, R.id.tvTitle));
		assertEquals("0", text(R.id.lyMC, R.id.tvGrade));
		tap(my.findViewById(R.id.btMCUpgrade));
		// One upgrade costs 8 shards and 160 SC. Starting from 20 shards and 1000 SC, the failed
		// try leaves 12 shards and 840 SC, and the successful one leaves 4 shards and 680 SC.
		assertEquals("魔方碎片需要8块,现有20块(√);\n星币需要160枚,现有1000枚(√);\n",
				((TextView) my.findViewById(R.id.tvMCUpgradeCriteria)).getText().toString());
		assertEquals(View.VISIBLE, my.findViewById(R.id.btMCUpgradeOK).getVisibility());

		// the server answers -268: the materials are gone, the cube stays
		ShopCalls.luck = always(0);
		String toast = toastAfter(() -> tap(my.findViewById(R.id.btMCUpgradeOK)));
		assertEquals(my.getString(R.string.error_268), toast);
		assertEquals(840, MemberInfo.getSC());
		assertEquals(12, count("select sum(num) from memberGoods where gId=23"));
		assertEquals(0, count("select grade from memberMC where mcId=1"));

		// With luck fixed at 1 the upgrade succeeds, raising the cube to grade 1 with attack 30.
		ShopCalls.luck = always(1);
		tap(my.findViewById(R.id.btMCUpgrade));
		toast = toastAfter(() -> tap(my.findViewById(R.id.btMCUpgradeOK)));
		assertEquals(my.getString(R.string.message_mc_upgrade_success), toast);
		assertEquals(680, MemberInfo.getSC());
		assertEquals(4, count("select sum(num) from memberGoods where gId=23"));
		assertEquals(1, count("select grade from memberMC where mcId=1"));
		assertEquals(30, count("select attack from memberMC where mcId=1"));
		assertEquals("1", text(R.id.lyMC, R.id.tvGrade));

		// grade 2 would need a player of grade 2
		tap(my.findViewById(R.id.btMCUpgrade));
		// The confirm button stays hidden when the criteria are not met.
		assertEquals(View.GONE, my.findViewById(R.id.btMCUpgradeOK).getVisibility());

		my.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(my).getResultCode());
		// Back hands RESULT_OK with status 0. The -1 default tells a missing extra apart from a
		// real 0.
		assertEquals(0, shadowOf(my).getResultIntent().getExtras().getInt("status", -1));
	}

	@Test
	public void aCubeIsSoldAnotherMovedToANewBattleGroup() throws Exception {
		newMember();
		open();
		click(lv, row(lv, "2"));
		tap(my.findViewById(R.id.btMCSales));
		// Cube "2" sells for 10 gold, which takes the member's GC from 10 to 20. It also drops the
		// group's list and stored count to 1.
		assertEquals("出售价格:10金币", ((TextView) my.findViewById(R.id.tvMCSalesPrice)).getText());
		String toast = toastAfter(() -> tap(my.findViewById(R.id.btMCSalesOK)));
		assertEquals("魔方已出售,获得金币:10", toast);
		assertEquals(20, MemberInfo.getGC());
		assertEquals(1, lv.getCount());
		assertEquals(1, count("select count from memberMCGroup"));

		// a cube can only move to another group
		click(lv, 0);
		toast = toastAfter(() -> tap(my.findViewById(R.id.btMCMove)));
		// While the member has only one group, a move is refused with a toast.
		assertEquals(my.getString(R.string.message_mc_group_error_nogroup), toast);

		tap(my.findViewById(R.id.btAdd));
		((EditText) my.findViewById(R.id.etGroupName)).setText("猎 鬼&组");
		toast = toastAfter(() -> tap(my.findViewById(R.id.btGroupNameSave)));
		assertEquals(my.getString(R.string.message_mc_add_success), toast);
		assertEquals(2, groups.getCount());
		assertEquals("猎 鬼&组", groups.getItemAtPosition(1));

		click(lv, 0);
		tap(my.findViewById(R.id.btMCMove));
		assertEquals(View.VISIBLE, my.findViewById(R.id.lySelectGroup).getVisibility());
		// The select-group panel defaults to the only other group, so OK moves the cube there
		// without any pick.
		toast = toastAfter(() -> tap(my.findViewById(R.id.btSelectGroupOK)));
		assertEquals(my.getString(R.string.message_mc_success_move), toast);
		assertEquals(0, lv.getCount());
		assertEquals(1, count("select count from memberMCGroup where name='猎 鬼&组'"));

		// the new group, holding a cube, becomes the battle group
		groups.setSelection(1);
		// Idling lets the spinner's selection listener reload the list for the newly chosen group.
		idle();
		assertEquals(1, lv.getCount());
		tap(my.findViewById(R.id.btSetting));
		RadioButton war = my.findViewById(R.id.rbIsWar);
		// The war option is enabled for this group, which holds a cube, unlike the empty group in
		// the next test.
		assertTrue(war.isEnabled());
		war.setChecked(true);
		toast = toastAfter(() -> tap(my.findViewById(R.id.btGroupNameSave)));
		assertEquals(my.getString(R.string.message_mc_set_success), toast);
		// Only one group is the battle group at a time: arming the new group sets its status to 1
		// and the old one's to 0.
		assertEquals(1, count("select status from memberMCGroup where name='猎 鬼&组'"));
		assertEquals(0, count("select status from memberMCGroup where name='战斗组'"));
		assertEquals(1, groups.getSelectedItemPosition());
		assertEquals("状态:战斗组", ((TextView) my.findViewById(R.id.tvStatus)).getText());
		assertEquals("1", Store.first("memberMCGroup", "name", "猎 鬼&组").get("status"));
	}

	@Test
	public void theFirstGroupIsAddedRenamedAndDeleted() throws Exception {
		// register gives a member with the default cubes and group; the loop below removes them.
		register();
		// a member without any group yet
		synchronized (Store.class) {
			for (Map<String, String> c : Store.find("memberMC", "memberId", MemberInfo.memberId())) {
				Store.delete("memberMC", c);
			}
			for (Map<String, String> g : Store.find("memberMCGroup", "memberId", MemberInfo.memberId())) {
				Store.delete("memberMCGroup", g);
			}
		}
		// sync brings the emptied server state into the local data before the screen opens.
		sync();
		open();
		assertEquals(0, groups.getCount());
		tap(my.findViewById(R.id.btSetting));
		// With no groups, the settings button opens no edit panel.
		assertEquals(View.GONE, my.findViewById(R.id.lyGroupEdit).getVisibility());

		tap(my.findViewById(R.id.btAdd));
		assertEquals(my.getString(R.string.title_mc_group_add), text(R.id.lyGroupEdit, R.id.tvGroupTitle));
		((EditText) my.findViewById(R.id.etGroupName)).setText("收藏");
		String toast = toastAfter(() -> tap(my.findViewById(R.id.btGroupNameSave)));
		assertEquals(my.getString(R.string.message_mc_add_success), toast);
		assertEquals("收藏", groups.getSelectedItem());

		tap(my.findViewById(R.id.btSetting));
		// The only group is empty, so it cannot be made the battle group, but it can be deleted.
		assertFalse(my.findViewById(R.id.rbIsWar).isEnabled());
		assertEquals(View.VISIBLE, my.findViewById(R.id.btGroupDelete).getVisibility());
		((EditText) my.findViewById(R.id.etGroupName)).setText("仓库");
		toast = toastAfter(() -> tap(my.findViewById(R.id.btGroupNameSave)));
		assertEquals(my.getString(R.string.message_mc_set_success), toast);
		assertEquals("仓库", groups.getSelectedItem());

		tap(my.findViewById(R.id.btSetting));
		toast = toastAfter(() -> tap(my.findViewById(R.id.btGroupDelete)));
		assertEquals(my.getString(R.string.message_mc_group_delete_success), toast);
		assertEquals(0, groups.getCount());
		// Deleting the last group leaves the spinner empty and no memberMCGroup rows.
		assertEquals(0, count("select count(*) from memberMCGroup"));
	}
}
