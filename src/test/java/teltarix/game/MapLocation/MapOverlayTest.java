/*
 * Drives the exploration map the way MapViewActivity does. fix() sets the shadow LocationManager's
 * last known GPS location, BaiduLocationHelper hands it on into LocationData and the member's
 * history point, and nextFix() advances the main looper one scan span and then calls
 * overlayHelper.refresh(). That refresh turns the monsters, NPC boxes and nearby players loaded
 * from GameServer into markers. Each marker's Bundle carries type, dbId, index and overlayIndex,
 * which the assertions compare with MonsterHelper, NPCHelper, NearbyPlayerHelper and the server's
 * MapCalls records. All these helpers keep static state, so openMap resets it before each test.
 */
package teltarix.game.MapLocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;

import gameserver.GameServer;
import gameserver.MapCalls;
import gameserver.Store;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import teltarix.api.data.APIHelper;
import teltarix.api.data.XDataTable;
import teltarix.game.comm.MonsterFace;
import teltarix.game.comm.MonsterHelper;
import teltarix.game.comm.NPCHelper;
import teltarix.game.comm.NearbyPlayerHelper;
import teltarix.game.member.MemberInfo;
import teltarix.sensor.LocationData;
import teltarix.setting.APIServer;

/**
 * The exploration map's location and markers, joined as MapViewActivity joins them: a
 * BaiduLocationHelper on the map view, an OverlayHelper on its map, overlayHelper.refresh() after
 * each fix, against the game server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MapOverlayTest {
	/**
	 * Every test starts from this point. One thousandth of a degree of latitude is about 111 of
	 * the distances used below, so LAT + 0.0063 is the 700 step.
	 */
	private static final double LAT = 23.1291, LON = 113.2644;

	private Context app;
	private LocationManager locationManager;
	private MapView mapView;
	private BaiduLocationHelper lh;
	private OverlayHelper overlayHelper;
	/**
	 * Each array holds index, overlayIndex, type and bundle from one call of the OverlayHelper
	 * listener, in call order.
	 */
	private final List<Object[]> opened = new ArrayList<Object[]>();

	@Before
	public void openMap() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Also called later to make the server reachable again after its URLs have been changed.
		GameServer.start();
		// The two faces are inserted only into an empty table, so repeated setUps do not add
		// duplicates.
		if (Store.rows("monsterFace").isEmpty()) {
			Store.insert("monsterFace", "name", "青面鬼", "code", "1");
			Store.insert("monsterFace", "name", "白衣鬼", "code", "2");
		}
		MemberInfo.init(app);
		MemberInfo.set("id", "901");
		MemberInfo.setInt("grade", 3);
		// Zeroed so the first test can see the position written into the history point.
		MemberInfo.setHistoryLatLon(0, 0);
		// Requests from here on carry member 901's login.
		APIHelper.Init("lc901", "1", "901");
		// Monster, NPC and player state is static and would otherwise carry one test's markers
		// into the next.
		MonsterHelper.monsters = new ArrayList<teltarix.game.comm.MonsterStructure>();
		MonsterHelper.hasNewMonster = false;
		MonsterHelper.hasDeathMonster = false;
		MonsterHelper.deathIndex = null;
		NPCHelper.hasNew = false;
		NearbyPlayerHelper.hasNew = false;
		LocationData.latitude = LocationData.longitude = 0;
		// LocationData.address starts empty, which the first test checks before any position
		// arrives.
		LocationData.address = LocationData.city = LocationData.province = "";
		locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

		SDKInitializer.initialize(app);
		ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).create();
		mapView = new MapView(host.get());
		host.get().setContentView(mapView);
		// Started, resumed and visible, so the map's projection turns positions into screen points
		// for the tap test.
		host.start().resume().visible();
		MonsterFace.init(host.get());
		lh = new BaiduLocationHelper(app, mapView, null);
		overlayHelper = new OverlayHelper(host.get(), mapView.getMap(), (index, overlayIndex, type, bundle) -> opened
				.add(new Object[] { index, overlayIndex, type, bundle }));
	}

	@Test
	public void aFixFillsLocationDataAndTheHistoryPoint() {
		lh.listenerStart();
		// With no last known location set, three seconds pass without a callback.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse("no fix, no callback", lh.isRefresh);
		assertEquals("", LocationData.address);

		Address a = new Address(Locale.CHINA);
		a.setCountryName("中国");
		a.setAdminArea("广东省");
		a.setLocality("广州市");
		a.setSubLocality("越秀区");
		a.setThoroughfare("中山五路");
		a.setAddressLine(0, "广东省广州市越秀区中山五路");
		// The geocoder returns this address, and the assertions below expect admin area, locality,
		// sub-locality and thoroughfare as province, city, district and street.
		shadowOf(LocationClient.geocoder(app)).setFromLocation(Collections.singletonList(a));
		Location fix = fix(LAT, LON);
		fix.setAltitude(21);
		fix.setBearing(90);
		Bundle extras = new Bundle();
		// The satellites extra reaches LocationData.starCount.
		extras.putInt("satellites", 7);
		fix.setExtras(extras);
		// Two seconds of looper time, one scan span, deliver the location set just before.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		assertTrue(lh.isRefresh);
		assertEquals(LAT, LocationData.latitude, 1e-9);
		assertEquals(LON, LocationData.longitude, 1e-9);
		assertEquals(21, LocationData.altitude, 1e-9);
		assertEquals(90, LocationData.direction, 1e-6);
		assertEquals(7, LocationData.starCount, 1e-9);
		assertEquals("广东省", LocationData.province);
		assertEquals("广州市", LocationData.city);
		assertEquals("越秀区", LocationData.district);
		assertEquals("中山五路", LocationData.street);
		assertEquals("广东省广州市越秀区中山五路", LocationData.address);
		double[] history = MemberInfo.getHistoryLatLon();
		assertEquals(LAT, history[0], 1e-4);
		assertEquals(LON, history[1], 1e-4);
		// The map's own location layer receives the same latitude.
		assertEquals(LAT, mapView.getMap().getLocationData().latitude, 1e-9);

		// the next scan span hands on the next fix; after listenerStop nothing more
		fix(LAT + 0.001, LON);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(LAT + 0.001, LocationData.latitude, 1e-9);
		lh.listenerStop();
		fix(LAT + 0.002, LON);
		// Six seconds, three scan spans, pass after listenerStop without the latitude changing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(LAT + 0.001, LocationData.latitude, 1e-9);
	}

	@Test
	public void monstersOfTheServerBecomeMarkersThatOpenTheirMonster() throws Exception {
		showMonstersAt(LAT, LON);
		List<Marker> monsters = markers("monster");
		// The server is expected to place at least six monsters around this point.
		assertTrue(monsters.size() >= 6);
		for (Marker m : monsters) {
			Bundle b = m.getExtraInfo();
			// MapCalls.monster reads the server's record for that dbId, and each Bundle field must
			// equal it.
			Map<String, String> served = MapCalls.monster(b.getString("dbId"));
			assertNotNull(served);
			assertEquals(Integer.parseInt(served.get("faceId")), b.getInt("faceId"));
			assertEquals(Integer.parseInt(served.get("grade")), b.getInt("grade"));
			assertEquals(Double.parseDouble(served.get("lat")), b.getDouble("lat"), 1e-9);
			assertEquals(Double.parseDouble(served.get("lon")), b.getDouble("lon"), 1e-9);
			assertEquals(Double.parseDouble(served.get("lat")), m.getPosition().latitude, 1e-9);
		}
		assertMarkersMatchMonsters();

		// a tap on a marker standing apart reaches the game's listener with its monster's index
		Marker target = apart(monsters);
		Point p = mapView.getMap().getProjection().toScreenLocation(target.getPosition());
		// Taps 20 pixels above the marker's projected position.
		tap(p.x, p.y - 20);
		assertEquals(1, opened.size());
		// The first element is the monster's index in MonsterHelper, checked below against the
		// marker's dbId.
		int index = (Integer) opened.get(0)[0];
		assertEquals("monster", opened.get(0)[2]);
		assertEquals(target.getExtraInfo().getInt("overlayIndex"), opened.get(0)[1]);
		assertEquals(target.getExtraInfo().getString("dbId"), MonsterHelper.getMonster(index).dbId);
	}

	@Test
	public void farMarkersLeaveTheMapAndComeBackWithTheirMonsters() throws Exception {
		showMonstersAt(LAT, LON);
		// Markers are keyed as type plus dbId, so a monster and a box with the same dbId never
		// merge.
		Set<String> here = dbIds(markers("monster"));

		// 0.02 degrees north is about 2200 away: every marker here is dropped, and so are the monsters
		showMonstersAt(LAT + 0.02, LON);
		Set<String> there = dbIds(markers("monster"));
		assertTrue(Collections.disjoint(here, there));
		// Compared against all overlays, not only monster markers, so no old monster survives
		// under any type.
		assertTrue(Collections.disjoint(here, dbIds(mapView.getMap().getOverlays())));
		for (teltarix.game.comm.MonsterStructure m : MonsterHelper.monsters) {
			assertFalse(here.contains(m.dbId));
		}
		assertMarkersMatchMonsters();

		// back again, the same monsters get their markers again
		showMonstersAt(LAT, LON);
		// containsAll rather than equals, since the server may add monsters between visits.
		assertTrue(dbIds(markers("monster")).containsAll(here));
		assertMarkersMatchMonsters();
	}

	@Test
	public void monstersGoneOrBeatenLeaveTheMapAndTheOthersKeepTheirIndex() throws Exception {
		showMonstersAt(LAT, LON);
		// Boxes are shown first, so the replacement monster's marker comes after the NPC markers
		// in the overlay list.
		refreshUntil(() -> !markers("box").isEmpty());
		// a monster another hunter has beaten is gone from the server; a new one takes its place,
		// its marker after the NPCs'
		String gone = markers("monster").get(0).getExtraInfo().getString("dbId");
		// Removes the monster from the server, so the next reload no longer lists it.
		MapCalls.removeMonster(gone);
		// A move of 0.0002 degrees, about 22, triggers the reload.
		showMonstersAt(LAT + 0.0002, LON);
		assertFalse(dbIds(mapView.getMap().getOverlays()).contains("monster" + gone));
		assertMarkersMatchMonsters();
		Marker last = markers("monster").get(markers("monster").size() - 1);
		// Once the marker's place in the overlay list follows the NPC markers, its overlayIndex
		// exceeds its monster index.
		assertTrue(last.getExtraInfo().getInt("overlayIndex") > last.getExtraInfo().getInt("index"));

		// the player beats it: its marker goes, and only that one
		Set<String> left = dbIds(mapView.getMap().getOverlays());
		// The expected set is every marker except the beaten monster's.
		left.remove("monster" + last.getExtraInfo().getString("dbId"));
		MonsterHelper.setDeath(last.getExtraInfo().getInt("index"));
		overlayHelper.clearDeathMonster();
		assertEquals(left, dbIds(mapView.getMap().getOverlays()));
		// The next refresh renumbers, restoring the overlayIndex and index rules that
		// assertMarkersMatchMonsters checks.
		nextFix();
		assertMarkersMatchMonsters();
	}

	@Test
	public void nearbyPlayersAndBoxesBecomeMarkersAndReloadAsThePlayerMoves() throws Exception {
		// Store.insert returns the stored row with its dbId, and the player stands 0.0005 degrees
		// east of the start.
		Map<String, String> other = Store.insert("member", "nickName", "路人甲", "title", "见习猎人", "grade", "4",
				"sex", "1", "faceImage", "1001", "reputation", "12", "lon", String.valueOf(LON + 0.0005), "lat",
				String.valueOf(LAT));
		try {
			showMonstersAt(LAT, LON);
			refreshUntil(() -> !markers("player").isEmpty() && !markers("box").isEmpty());
			Bundle player = markers("player").get(0).getExtraInfo();
			assertEquals(other.get("dbId"), player.getString("dbId"));
			assertEquals("1001", player.getString("faceImage"));
			assertEquals(4, player.getInt("grade"));
			// A player marker's index leads back to that player's dbId in NearbyPlayerHelper.
			assertEquals(other.get("dbId"), NearbyPlayerHelper.getDbId(player.getInt("index")));

			// 700 further north the lists reload: a box near the new spot gets its marker
			fix(LAT + 0.0063, LON);
			nextFix();
			refreshUntil(() -> {
				for (Marker box : markers("box")) {
					// A box counts only once it lies within 300 of the new position, so boxes left
					// from the first spot do not satisfy the wait.
					if (LocationData.getDistance(box.getPosition().latitude, box.getPosition().longitude) < 300) {
						return true;
					}
				}
				return false;
			});
			// the map counts all NPCs of the reload, those shown before too
			assertTrue(NPCHelper.getCount() > 1);
			// getCount(20) must equal NPCHelper's count after the reload.
			assertEquals(NPCHelper.getCount(), overlayHelper.getCount(20));
		} finally {
			// Removes the inserted player so other tests do not find it nearby.
			Store.delete("member", other);
		}
	}

	@Test
	public void playersAndBoxesNotReachedOnceAreLoadedAfterTheNextMove() throws Exception {
		Map<String, String> other = Store.insert("member", "nickName", "路人乙", "grade", "2", "sex", "0",
				"faceImage", "1001", "lon", String.valueOf(LON + 0.0005), "lat", String.valueOf(LAT));
		try {
			// the server cannot be reached while the first lists load
			Arrays.fill(APIServer.urls, "http://127.0.0.1:1/gameAPI/");
			// The current tables are kept so waitFor can compare by identity; a new table object
			// counts as a finished load, even a failed one.
			XDataTable players = NearbyPlayerHelper.getTable(), npcs = NPCHelper.getTable();
			fix(LAT, LON);
			lh.listenerStart();
			nextFix();
			waitFor(() -> NearbyPlayerHelper.getTable() != players && NPCHelper.getTable() != npcs);
			// The test relies on GameServer.start() making the server reachable again before the
			// next move.
			GameServer.start();

			fix(LAT + 0.0063, LON);
			nextFix();
			refreshUntil(() -> !markers("player").isEmpty() && !markers("box").isEmpty());
		} finally {
			// Run again here so a failure part way through does not leave the URLs unreachable.
			GameServer.start();
			Store.delete("member", other);
		}
	}

	/** Fixes and refreshes go on until the map shows what is asked. */
	private void refreshUntil(BooleanSupplier shown) throws InterruptedException {
		// Allows up to 50 rounds; on the 51st check it fails with "timed out".
		for (int i = 0; !shown.getAsBoolean(); i++) {
			assertTrue("timed out", i < 50);
			// Sleeping lets wall-clock time pass, which the looper's simulated time does not.
			Thread.sleep(100);
			nextFix();
		}
	}

	/** The player stands at lat/lon: fixes arrive, the map refreshes until the server's monsters show. */
	private void showMonstersAt(double lat, double lon) {
		fix(lat, lon);
		// getUpdateState tells whether the listener already runs, so listenerStart is called only
		// once.
		if (!lh.getUpdateState()) {
			lh.listenerStart();
		}
		nextFix();
		// Requiring the first monster within 1000 of the player keeps a list loaded for an earlier
		// spot from passing.
		waitFor(() -> MonsterHelper.hasNewMonster && MonsterHelper.monsters.size() > 0
				&& LocationData.getDistance(MonsterHelper.monsters.get(0).lat, MonsterHelper.monsters.get(0).lon) < 1000);
		// This second span's refresh turns the newly loaded list into markers.
		nextFix();
		assertEquals(MonsterHelper.monsters.size(), markers("monster").size());
	}

	/** One scan span: the fix arrives and, as MapViewActivity's loop does, the overlays refresh. */
	private void nextFix() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(lh.isRefresh);
		// Cleared as the activity's loop clears it, so the next nextFix asserts a new delivery.
		lh.isRefresh = false;
		overlayHelper.refresh();
	}

	private Location fix(double lat, double lon) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setAccuracy(10);
		fix.setTime(System.currentTimeMillis());
		// The helper picks this up as the last known GPS location on its next scan span.
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		return fix;
	}

	/** Each monster has one marker, whose index is the monster's place and overlayIndex the marker's. */
	private void assertMarkersMatchMonsters() {
		List<Overlay> all = mapView.getMap().getOverlays();
		for (int i = 0; i < all.size(); i++) {
			// Every overlay's overlayIndex must equal its place in the list, so any removal has to
			// renumber the rest.
			assertEquals(i, all.get(i).getExtraInfo().getInt("overlayIndex"));
		}
		List<Marker> monsters = markers("monster");
		assertEquals(MonsterHelper.monsters.size(), monsters.size());
		for (Marker m : monsters) {
			int index = m.getExtraInfo().getInt("index");
			assertEquals(m.getExtraInfo().getString("dbId"), MonsterHelper.getMonster(index).dbId);
		}
	}

	private List<Marker> markers(String type) {
		List<Marker> out = new ArrayList<Marker>();
		for (Overlay o : mapView.getMap().getOverlays()) {
			// The Bundle's type is "monster", "box" or "player".
			if (type.equals(o.getExtraInfo().getString("type"))) {
				out.add((Marker) o);
			}
		}
		return out;
	}

	private static Set<String> dbIds(List<? extends Overlay> overlays) {
		Set<String> out = new HashSet<String>();
		for (Overlay o : overlays) {
			out.add(o.getExtraInfo().getString("type") + o.getExtraInfo().getString("dbId"));
		}
		return out;
	}

	/** A marker whose picture no other marker's covers. */
	private Marker apart(List<Marker> candidates) {
		BaiduMap map = mapView.getMap();
		for (Marker m : candidates) {
			Point p = map.getProjection().toScreenLocation(m.getPosition());
			boolean alone = true;
			for (Overlay o : map.getOverlays()) {
				Point q = map.getProjection().toScreenLocation(((Marker) o).getPosition());
				// A marker is alone when every other overlay differs by more than 80 pixels on x
				// or y; the loop casts every overlay to Marker.
				alone &= o == m || Math.abs(p.x - q.x) > 80 || Math.abs(p.y - q.y) > 80;
			}
			if (alone) {
				return m;
			}
		}
		throw new AssertionError("every marker overlaps another");
	}

	private void tap(int x, int y) {
		long t = SystemClock.uptimeMillis();
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// A down and an up at the same point, 50 ms apart, make a tap.
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static void waitFor(BooleanSupplier done) {
		// The deadline is ten seconds of wall-clock time.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// idle runs the main looper's tasks that are due now without moving its clock.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
