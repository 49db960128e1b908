/*
 * Manages offline city maps. Adding a city through the province picker starts its download, and
 * the city list shows progress as main-looper time is run. The option panel pauses, resumes and
 * deletes a city. Stored maps outlive an activity, so a second activity built from scratch must
 * list what the first one left, and setUp removes every stored city before each test. touch,
 * clickRow and addCity each run the main looper afterwards, so the work they posted has landed
 * before the asserts.
 */
package com.teltarix.ghosthunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapManageActivityTest {

	@Before
	public void setUp() {
		// the offline maps on the "device" are kept for the process
		MKOfflineMap m = new MKOfflineMap();
		// getAllUpdateInfo can answer null when nothing is stored, which is why the list is
		// checked first.
		ArrayList<MKOLUpdateElement> stored = m.getAllUpdateInfo();
		if (stored != null) {
			for (MKOLUpdateElement e : stored) {
				m.remove(e.cityID);
			}
		}
	}

	static void touch(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// Zero times and coordinates are enough for a view's own click handling; the idle lets any
		// work the click posted run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void clickRow(ListView lv, int position) {
		// A row view is made straight from the adapter, so performItemClick has a view, position
		// and id to pass to the list's listener.
		View row = lv.getAdapter().getView(position, null, lv);
		lv.performItemClick(row, position, lv.getAdapter().getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	static String cell(ListView lv, int position, String key) {
		// Each list item is a map keyed by row view names such as tvName, tvDesc and tvPercent.
		return (String) ((Map<String, Object>) lv.getAdapter().getItem(position)).get(key);
	}

	/** Adds a city of a province through the add panel; the download starts at once. */
	static void addCity(MapManageActivity a, String province, int row) {
		touch(a.findViewById(R.id.btAdd));
		assertEquals(View.VISIBLE, a.findViewById(R.id.lySelect).getVisibility());
		Spinner sp = (Spinner) a.findViewById(R.id.spProvince);
		Adapter provinces = sp.getAdapter();
		// If no province matches, the selection stays as it was, and the row 0 check below fails.
		for (int i = 0; i < provinces.getCount(); i++) {
			if (province.equals(provinces.getItem(i))) {
				sp.setSelection(i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		ListView lvSelect = (ListView) a.findViewById(R.id.lvSelect);
		// Row 0 of the city picker is the province itself, so a city's row is 1 or more.
		assertEquals(province, cell(lvSelect, 0, "tvName"));
		clickRow(lvSelect, row);
	}

	@Test
	public void addedCitiesDownloadPauseAndGo() {
		ActivityController<MapManageActivity> c = Robolectric.buildActivity(MapManageActivity.class).setup();
		MapManageActivity a = c.get();
		ListView lvCity = (ListView) a.findViewById(R.id.lvCity);
		assertEquals("0", ((TextView) a.findViewById(R.id.tvNum)).getText().toString());

		// 广东省 lists itself, then its cities: 广州市 is row 1
		addCity(a, "广东省", 1);
		assertEquals(View.GONE, a.findViewById(R.id.lySelect).getVisibility());
		assertEquals("开始下载 [ 广州市 ] 离线地图.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, lvCity.getAdapter().getCount());
		assertEquals("广州市", cell(lvCity, 0, "tvName"));
		assertEquals("下载中", cell(lvCity, 0, "tvDesc"));
		assertEquals("1", ((TextView) a.findViewById(R.id.tvNum)).getText().toString());

		// After 1.6 s the percentage lies strictly between 0 and 100; 5 s more bring it to 100%
		// and the downloaded text.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		int percent = Integer.parseInt(cell(lvCity, 0, "tvPercent").replace("%", ""));
		assertTrue("climbing: " + percent, percent > 0 && percent < 100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("100%", cell(lvCity, 0, "tvPercent"));
		assertEquals("已下载", cell(lvCity, 0, "tvDesc"));

		// a city already chosen is not added twice
		addCity(a, "广东省", 1);
		assertEquals(" [ 广州市 ] 离线地图已选择.", ShadowToast.getTextOfLatestToast());
		// Re-adding a chosen city leaves the picker open, so its return button closes it.
		touch(a.findViewById(R.id.ibReturn2));
		assertEquals(View.GONE, a.findViewById(R.id.lySelect).getVisibility());

		// 深圳市 goes to the top; pause it on the way
		addCity(a, "广东省", 2);
		// A newly added city goes to row 0, which moves 广州市 to row 1.
		assertEquals("深圳市", cell(lvCity, 0, "tvName"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		clickRow(lvCity, 0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.lyOption).getVisibility());
		assertEquals("深圳市", ((TextView) a.findViewById(R.id.tvCityName)).getText().toString());
		touch(a.findViewById(R.id.btStop));
		assertEquals("暂停下载 [ 深圳市 ] 离线地图.", ShadowToast.getTextOfLatestToast());
		assertEquals("暂停下载", cell(lvCity, 0, "tvDesc"));
		String paused = cell(lvCity, 0, "tvPercent");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// While the download is paused, 2 s of looper time leave the percentage unchanged.
		assertEquals(paused, cell(lvCity, 0, "tvPercent"));
		c.pause().stop().destroy();

		// the stored cities: the paused one with its percentage, the finished one downloaded
		c = Robolectric.buildActivity(MapManageActivity.class).setup();
		a = c.get();
		lvCity = (ListView) a.findViewById(R.id.lvCity);
		assertEquals("2", ((TextView) a.findViewById(R.id.tvNum)).getText().toString());
		assertEquals("广州市", cell(lvCity, 0, "tvName"));
		assertEquals("已下载", cell(lvCity, 0, "tvDesc"));
		assertEquals("深圳市", cell(lvCity, 1, "tvName"));
		assertEquals("暂停下载", cell(lvCity, 1, "tvDesc"));
		assertEquals(paused, cell(lvCity, 1, "tvPercent"));

		// download goes on for the chosen city; delete removes the last row, and leaving is fine
		clickRow(lvCity, 1);
		touch(a.findViewById(R.id.btDownload));
		assertEquals("开始下载 [ 深圳市 ] 离线地图.", ShadowToast.getTextOfLatestToast());
		assertEquals("下载中", cell(lvCity, 1, "tvDesc"));
		clickRow(lvCity, 1);
		// Delete removes 深圳市 and closes the option panel; after the screen is destroyed, one
		// stored map remains.
		touch(a.findViewById(R.id.btDelete));
		assertEquals("删除 [ 深圳市 ] 地图. ", ShadowToast.getTextOfLatestToast());
		assertEquals(1, lvCity.getAdapter().getCount());
		assertEquals("1", ((TextView) a.findViewById(R.id.tvNum)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.lyOption).getVisibility());
		c.pause().stop().destroy();
		assertEquals(1, new MKOfflineMap().getAllUpdateInfo().size());
	}
}
