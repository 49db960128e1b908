/*
 * Checks the three rankings and the nearby list as they open from the main menu, and checks that
 * the wait dialog closes when no reply comes. The first call to open builds a menu activity and
 * keeps it in the menu field, so later calls tap the next list's button on that same screen. rows
 * waits until the list has an adapter, then copies its items, which are maps keyed by row view
 * names. The nearby part registers a second member to post a position, then logs the first member
 * back in.
 */
package com.teltarix.ghosthunter;

import static com.teltarix.ghosthunter.Social2Support.tap;
import static com.teltarix.ghosthunter.Social2Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static teltarix.StartState.withoutServer;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import teltarix.game.comm.NearbyPlayerHelper;
import teltarix.game.member.MemberHelper;
import teltarix.game.member.MemberInfo;
import teltarix.sensor.LocationData;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {

	private Application app;
	private MainMenuActivity menu;

	@Before
	public void setUp() throws Exception {
		app = Social2Support.newMember();
	}

	@Test
	public void rankingsShowRanksAndMarkTheMember() throws Exception {
		// Each entry holds the list type, its expected title and the label that comes before the
		// value in a row's data text.
		String[][] lists = { { "exp", "经验排行榜", "经验:" }, { "riches", "财富排行榜", "金币:" }, { "reputation", "声望排行榜", "声望:" } };
		for (int n = 0; n < lists.length; n++) {
			String[] list = lists[n];
			ListActivity a = open(n);
			assertEquals(list[1], ((TextView) a.findViewById(R.id.tvTitle)).getText().toString());
			List<Map<?, ?>> rows = rows(a);
			assertEquals(list[0], R.drawable.list_board_0, rows.get(0).get("ivBoard"));
			assertEquals("1", rows.get(0).get("tvSort1"));
			assertEquals("2", rows.get(1).get("tvSort2"));
			assertEquals("3", rows.get(2).get("tvSort3"));
			assertEquals("3", rows.get(2).get("tvSortShadow"));
			long last = Long.MAX_VALUE;
			int mine = 0;
			for (Map<?, ?> row : rows) {
				String data = (String) row.get("tvData");
				// The value is the text after the label up to the next space; a data text with the
				// label followed by "5400 x" yields 5400.
				long value = Long.parseLong(data.substring(data.indexOf(list[2]) + list[2].length()).split(" ")[0]);
				// Only rows whose board is an Integer drawable id are held to descending order;
				// other rows are skipped.
				if (row.get("ivBoard") instanceof Integer) {
					assertTrue(list[0], value <= last);
					last = value;
				}
				// The member's own row has the "(我)" suffix after its nickname, and each list must
				// show that row exactly once.
				if (((String) row.get("tvNickName")).endsWith("(我)")) {
					mine++;
					assertTrue(((String) row.get("tvNickName")).startsWith(MemberInfo.get("nickName")));
				}
			}
			assertEquals(list[0], 1, mine);
		}

		// nearby: another player, seen where its map calls came from, is listed with its distance
		String me = MemberInfo.userName();
		MemberHelper mh = new MemberHelper(app);
		// A Reg that returns 1 leaves the new member in MemberInfo, so its nickname is read before
		// update posts its position and Login switches back.
		assertEquals(1, mh.Reg("temp__", ""));
		String other = MemberInfo.get("nickName");
		NearbyPlayerHelper.update(87.6, 43.8, "", "", "");
		assertEquals(1, mh.Login(me, ""));
		// The helper's static table is set to null through reflection, so the list is not built
		// from whatever that field already held.
		Field table = NearbyPlayerHelper.class.getDeclaredField("table");
		table.setAccessible(true);
		table.set(null, null);
		// Placing the device on the other player's point makes that player's distance zero.
		LocationData.longitude = 87.6;
		LocationData.latitude = 43.8;
		ListActivity a = open(3);
		assertEquals("离你最近的人", ((TextView) a.findViewById(R.id.tvTitle)).getText().toString());
		int seen = 0;
		for (Map<?, ?> row : rows(a)) {
			assertTrue((String) row.get("tvData"), ((String) row.get("tvData")).matches("距离约\\d*\\.\\d\\d米"));
			assertTrue(((String) row.get("tvDesc")).startsWith("经度:"));
			if (row.get("tvNickName").equals(other)) {
				seen++;
				// A zero distance prints with no digits before the point, which is why the loop's
				// pattern uses \d* there.
				assertEquals("距离约.00米", row.get("tvData"));
			}
		}
		assertEquals(1, seen);
	}

	@Test
	public void noReplyClosesTheWait() throws Exception {
		withoutServer(() -> {
			ListActivity a = Robolectric.buildActivity(ListActivity.class, new Intent().putExtra("type", "exp")).setup().get();
			// With no server the dialog is dismissed, and the list never gets an adapter.
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			assertNull(((ListView) a.findViewById(R.id.lvList)).getAdapter());
		});
	}

	/** Opened from the main menu: 星爵基地, 排行榜, then the list's row. */
	private ListActivity open(int row) {
		// The menu is built once per test with go=center; button 16 switches it to the rankings
		// rows, and later calls reuse that screen.
		if (menu == null) {
			Bundle b = new Bundle();
			b.putString("go", "center");
			menu = Robolectric.buildActivity(MainMenuActivity.class, new Intent().putExtras(b)).setup().get();
			tap(menu.findViewById(R.id.btMainMenu16));
		}
		// An index from 0 to 3 picks exp, riches, reputation or nearby, in the same order as the
		// lists array above.
		tap(menu.findViewById(new int[] { R.id.btMainMenu11, R.id.btMainMenu12, R.id.btMainMenu13, R.id.btMainMenu14 }[row]));
		Intent intent = shadowOf(menu).getNextStartedActivity();
		return Robolectric.buildActivity(ListActivity.class, intent).setup().get();
	}

	private static List<Map<?, ?>> rows(ListActivity a) throws Exception {
		ListView lv = a.findViewById(R.id.lvList);
		// The adapter is set only when the data arrives.
		waitFor(() -> lv.getAdapter() != null);
		List<Map<?, ?>> rows = new ArrayList<Map<?, ?>>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			rows.add((Map<?, ?>) lv.getAdapter().getItem(i));
		}
		return rows;
	}
}
