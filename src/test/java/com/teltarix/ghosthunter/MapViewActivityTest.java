/*
 * Plays the exploration map as a player meets it. setUp logs in a fixed member and clears the
 * static monster, NPC, nearby-player and location state that the map reads. It also makes the
 * Geocoder answer with one address. fix sets the device's last known GPS location, which the map
 * takes up as main-looper time runs. Markers are read from the map's overlays by their "type"
 * extra, and takesFixes is the shared probe for whether the map is following fixes or holding
 * still. Each test opens a panel or screen from the map, feeds a result back with receiveResult
 * and checks that the map follows fixes again.
 */
package com.teltarix.ghosthunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import teltarix.StartState;
import teltarix.game.comm.GameHelper;
import teltarix.game.comm.MonsterHelper;
import teltarix.game.comm.MonsterStructure;
import teltarix.game.comm.NPCHelper;
import teltarix.game.comm.NearbyPlayerHelper;
import teltarix.game.member.MemberHelper;
import teltarix.game.member.MemberInfo;
import teltarix.sensor.LocationData;

/**
 * The exploration map as the player meets it: opened for a member above grade 1, fixes given
 * through the device's LocationManager and Geocoder, against the game server stand-in (the member
 * 阿飞, grade 6, stands beside 莉莉 in its data).
 */
@RunWith(RobolectricTestRunner.class)
public class MapViewActivityTest {
	/**
	 * The test point; per the class comment, the server's data places other members beside it.
	 */
	static final double LAT = 39.9150, LON = 116.4040;

	private Application app;
	private ActivityController<MapViewActivity> controller;
	private MapViewActivity map;

	@After
	public void tearDown() {
		// setUp switches real view animations on, and turning them off here keeps that setting
		// from reaching later tests.
		ShadowView.setUseRealViewAnimations(false);
	}

	@Before
	public void setUp() throws Exception {
		StartState.reset();
		// the panels' rings turn for ever: Robolectric's own animation runner would run them within one idle
		ShadowView.setUseRealViewAnimations(true);
		app = RuntimeEnvironment.getApplication();
		MemberInfo.init(app);
		assertEquals(1, new MemberHelper(app).Login("13800000001", "hunter01"));
		// These helpers hold static state that outlives a test, so it is reset before the map
		// opens.
		MonsterHelper.monsters = new ArrayList<MonsterStructure>();
		MonsterHelper.hasNewMonster = false;
		MonsterHelper.hasDeathMonster = false;
		MonsterHelper.deathIndex = null;
		NPCHelper.hasNew = false;
		NearbyPlayerHelper.hasNew = false;
		// Zero coordinates and empty address fields make the map wait for a first fix with an
		// address, which the first test relies on.
		LocationData.latitude = LocationData.longitude = 0;
		LocationData.address = LocationData.city = LocationData.province = "";
		Address a = new Address(Locale.CHINA);
		a.setAdminArea("北京市");
		a.setLocality("北京市");
		a.setSubLocality("东城区");
		a.setThoroughfare("东长安街");
		a.setAddressLine(0, "北京市东城区东长安街");
		// Every reverse lookup now returns this one address, so a fix resolves to a place.
		shadowOf(LocationClient.geocoder(app)).setFromLocation(Collections.singletonList(a));
	}

	/** The map as the start opens it for a member above grade 1. */
	private void open() {
		// setup runs the activity through create, start and resume.
		controller = Robolectric.buildActivity(MapViewActivity.class).setup();
		map = controller.get();
	}

	/** The device's next fix. */
	private void fix(double lat, double lon) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		// A bearing of 45 shows as "45.0" in tvDir; the time is set to now so the fix is current.
		fix.setBearing(45);
		fix.setAccuracy(10);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The map reads this location on its next pass, so callers run looper time after setting
		// it.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** Opens the map, gives it a fix beside the other members and waits for the server's markers. */
	private void openWithMarkers() {
		fix(LAT, LON);
		open();
		// 10.5 s of looper time runs past the map's 10 s refresh; waitFor then lets the replies
		// arrive until all three kinds of marker are drawn.
		idle(10500);
		waitFor(() -> markers("monster").size() > 0 && markers("player").size() > 0 && markers("npc").size() > 0);
		idle(400);
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Each round runs 200 ms of looper time and sleeps 20 ms of real time so background replies
	 * can arrive; after 20 s of real time it fails with "timed out".
	 */
	private static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle(200);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	private String text(int id) {
		return ((TextView) map.findViewById(id)).getText().toString();
	}

	private BaiduMap baiduMap() {
		return ((MapView) map.findViewById(R.id.bmapView)).getMap();
	}

	/** Markers on the map of a type ("npc": any NPC kind). */
	private List<Marker> markers(String type) {
		List<Marker> out = new ArrayList<Marker>();
		for (Overlay o : baiduMap().getOverlays()) {
			String t = o.getExtraInfo().getString("type");
			// "npc" gathers every type that is neither monster nor player, so box markers are
			// counted among them.
			if (type.equals(t) || (type.equals("npc") && !"monster".equals(t) && !"player".equals(t))) {
				out.add((Marker) o);
			}
		}
		return out;
	}

	/**
	 * Returns null when no marker of that type has the given dbId.
	 */
	private Marker marker(String type, String dbId) {
		for (Marker m : markers(type)) {
			if (dbId.equals(m.getExtraInfo().getString("dbId"))) {
				return m;
			}
		}
		return null;
	}

	/**
	 * A marker of that type that no marker drawn above it covers; where the server placed each
	 * under another, the top one, with the markers over it taken off.
	 */
	private Marker pick(String type) {
		BaiduMap b = baiduMap();
		List<Marker> ms = markers(type);
		List<Overlay> over = new ArrayList<Overlay>();
		// Markers are checked from last to first. A marker counts as covered by any other overlay
		// whose overlayIndex is not lower and whose screen point lies within 80 px on both axes.
		// If A at (100, 100) has index 3 and B at (150, 120) has index 5, B covers A, while B is
		// free unless something lies over it.
		for (int i = ms.size() - 1; i >= 0; i--) {
			Marker m = ms.get(i);
			Point p = b.getProjection().toScreenLocation(m.getPosition());
			over.clear();
			for (Overlay o : b.getOverlays()) {
				Point q = b.getProjection().toScreenLocation(((Marker) o).getPosition());
				if (o != m && o.getExtraInfo().getInt("overlayIndex") >= m.getExtraInfo().getInt("overlayIndex")
						&& Math.abs(p.x - q.x) <= 80 && Math.abs(p.y - q.y) <= 80) {
					over.add(o);
				}
			}
			if (over.isEmpty()) {
				return m;
			}
		}
		// When every marker is covered, over still holds the overlays found for ms.get(0), the
		// last marker checked; removing them uncovers that marker for a tap.
		for (Overlay o : over) {
			o.remove();
		}
		return ms.get(0);
	}

	/** A tap on a marker's picture on the map view. */
	private void tap(Marker m) {
		MapView view = (MapView) map.findViewById(R.id.bmapView);
		Point p = view.getMap().getProjection().toScreenLocation(m.getPosition());
		long t = SystemClock.uptimeMillis();
		// The down and up events land 10 px above the marker's screen point, on its picture, and
		// come 50 ms apart so they read as a tap.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 10, 0));
		idle(100);
	}

	/** Whether the map still takes fixes: a step north shows in the latitude within a scan span. */
	private boolean takesFixes() {
		// Steps 0.00001 north, for example from 39.915 to 39.91501, then runs 2.5 s. A map that
		// follows fixes shows the new value in tvLat, while a map that is held keeps the old one.
		double lat = LocationData.latitude + 0.00001;
		fix(lat, LON);
		idle(2500);
		return text(R.id.tvLat).equals(String.valueOf(lat));
	}

	private ShadowActivity.IntentForResult started(Class<?> screen, int requestCode) {
		// Reads the next screen started for a result and checks its class and request code.
		ShadowActivity.IntentForResult r = shadowOf(map).getNextStartedActivityForResult();
		assertEquals(screen.getName(), r.intent.getComponent().getClassName());
		assertEquals(requestCode, r.requestCode);
		return r;
	}

	static void touch(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle(50);
	}

	@Test
	public void aFixWithAnAddressUnlocksTheMapAndShowsTheMember() {
		open();
		// Without a fix, the dimming background stays over the map.
		idle(3000);
		assertEquals(View.VISIBLE, map.findViewById(R.id.flBG).getVisibility());
		assertEquals("阿飞", text(R.id.tvNickName));
		assertEquals("猎鬼达人", text(R.id.tvTitle));
		assertEquals("LV:6", text(R.id.tvLV));
		assertEquals("Exp:5400", text(R.id.tvExp));
		assertEquals("8800", text(R.id.tvSC));
		assertEquals("60", text(R.id.tvGC));
		assertEquals("420/450", text(R.id.tvLife));
		assertEquals("300/300", text(R.id.tvEnergy));
		assertNotNull(map.findViewById(R.id.ivFace).getBackground());

		// before the first fix with an address, the buttons only ask to wait
		touch(map.findViewById(R.id.ibStatus));
		assertEquals(map.getString(R.string.message_link_waitting), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(map).getNextStartedActivity());

		fix(LAT, LON);
		idle(2500);
		// The fix lifts the background and fills in the coordinates and the direction.
		assertEquals(View.GONE, map.findViewById(R.id.flBG).getVisibility());
		assertEquals(String.valueOf(LON), text(R.id.tvLon));
		assertEquals(String.valueOf(LAT), text(R.id.tvLat));
		assertEquals("45.0", text(R.id.tvDir));
		touch(map.findViewById(R.id.ibStatus));
		assertEquals(MainMenuActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void monstersPlayersAndNpcsBecomeMarkersAndCounts() {
		openWithMarkers();
		List<Marker> monsters = markers("monster");
		assertEquals(MonsterHelper.monsters.size(), monsters.size());
		int[] bands = new int[3];
		for (MonsterStructure m : MonsterHelper.monsters) {
			// Each monster is banded by its grade against the member's grade 6, which gives the
			// low, mid and high counts shown.
			bands[GameHelper.getMonsterGradeDifference(m.grade, 6)]++;
			assertNotNull(marker("monster", m.dbId));
		}
		assertEquals(" " + monsters.size() + " ", text(R.id.tvMCCount));
		assertEquals("low:" + bands[0], text(R.id.tvLMCount));
		assertEquals("mid:" + bands[1], text(R.id.tvMMCount));
		assertEquals("high:" + bands[2], text(R.id.tvHMCount));
		// 莉莉 (member 2) stands beside the player; the server put a box and a statue around
		assertNotNull(marker("player", "2"));
		assertFalse(markers("box").isEmpty());
		assertEquals(" player:" + markers("player").size() + "\n npc:" + markers("npc").size(), text(R.id.tvOtherInfo));

		// 2 km north every marker here is dropped; back again, they return
		String lily = "2";
		// 0.02 degrees of latitude is about 2.2 km, since a degree of latitude is about 111 km.
		// The wait holds until 莉莉's marker is gone and the refetched monsters lie within 1000 m,
		// with one marker each.
		fix(LAT + 0.02, LON);
		waitFor(() -> marker("player", lily) == null && MonsterHelper.monsters.size() > 0
				&& LocationData.getDistance(MonsterHelper.monsters.get(0).lat, MonsterHelper.monsters.get(0).lon) < 1000
				&& markers("monster").size() == MonsterHelper.monsters.size());
		// None of the monster markers from the first position remains.
		for (Marker m : monsters) {
			assertNull(marker("monster", m.getExtraInfo().getString("dbId")));
		}
		fix(LAT, LON);
		waitFor(() -> marker("player", lily) != null && marker("monster", monsters.get(0).getExtraInfo().getString("dbId")) != null);
	}

	@Test
	public void aMonsterMarkerOpensItsPanelAndAWonFightClearsIt() {
		openWithMarkers();
		Marker m = pick("monster");
		int index = m.getExtraInfo().getInt("index");
		MonsterStructure monster = MonsterHelper.getMonster(index);
		tap(m);
		assertEquals(View.VISIBLE, map.findViewById(R.id.flMonster).getVisibility());
		assertEquals(View.VISIBLE, map.findViewById(R.id.flBG).getVisibility());
		assertEquals(monster.name, text(R.id.tvMonsterName));
		assertEquals(String.valueOf(monster.nowLife), text(R.id.tvMonsterLife));
		assertEquals(monster.grade + "级", text(R.id.tvMonsterGrade));
		assertEquals("防御:" + monster.defense, text(R.id.tvMonsterDefense));
		assertEquals("敏捷:" + monster.sensitivity, text(R.id.tvMonsterSensitivity));
		assertEquals("攻击:" + monster.lethal, text(R.id.tvMonsterLethal));
		touch(map.findViewById(R.id.btExit));
		assertEquals(View.GONE, map.findViewById(R.id.flMonster).getVisibility());
		assertEquals(View.GONE, map.findViewById(R.id.flBG).getVisibility());

		tap(m);
		touch(map.findViewById(R.id.btStartWar));
		ShadowActivity.IntentForResult war = started(MonsterGreenWarActivity.class, 0);
		assertEquals(index, war.intent.getIntExtra("monsterIndex", -1));
		assertEquals(1, war.intent.getIntExtra("fromType", -1));
		// While the fight is open, the map takes no fixes.
		assertFalse(takesFixes());

		// the battle is won: it marks its monster dead and hands back status 1
		MonsterHelper.setDeath(index);
		shadowOf(map).receiveResult(war.intent, Activity.RESULT_OK, new Intent().putExtra("status", 1));
		idle(100);
		assertEquals(View.GONE, map.findViewById(R.id.flMonster).getVisibility());
		// The monster count is redrawn as a number between spaces.
		assertTrue(text(R.id.tvMCCount), text(R.id.tvMCCount).matches(" \\d+ "));
		assertTrue(takesFixes());
		assertNull(marker("monster", monster.dbId));
		for (MonsterStructure left : MonsterHelper.monsters) {
			assertFalse(left.dbId.equals(monster.dbId));
		}
	}

	@Test
	public void theMapFollowsAgainAfterAScreenOpenedAtOnceAndAFightNotWon() {
		fix(LAT, LON);
		open();
		idle(3000);
		// opened in the map's first seconds and left open past its 10 s refresh
		touch(map.findViewById(R.id.ivbMyBackpack));
		ShadowActivity.IntentForResult pack = started(MyGoodsBackpackActivity.class, 2);
		// 3 s plus 9 s of looper time pass the map's 10 s refresh while the backpack is open.
		idle(9000);
		shadowOf(map).receiveResult(pack.intent, Activity.RESULT_OK, new Intent());
		idle(400);
		assertTrue(takesFixes());

		waitFor(() -> markers("monster").size() > 0);
		tap(pick("monster"));
		touch(map.findViewById(R.id.btStartWar));
		ShadowActivity.IntentForResult war = started(MonsterGreenWarActivity.class, 0);
		// fled
		shadowOf(map).receiveResult(war.intent, Activity.RESULT_OK, new Intent().putExtra("status", 3));
		idle(400);
		// After status 3 the map follows fixes again, as it does after status 1.
		assertTrue(takesFixes());
	}

	@Test
	public void aPlayerMarkerOpensItsPanelAndTheFanInvitation() {
		openWithMarkers();
		tap(marker("player", "2"));
		assertEquals(View.VISIBLE, map.findViewById(R.id.flPlayer).getVisibility());
		assertEquals("莉莉", text(R.id.tvPlayerNickname));
		assertEquals("见习猎人", text(R.id.tvPlayerTitle));
		assertEquals("3", text(R.id.tvPlayerGrade));
		assertEquals("30", text(R.id.tvPlayerReputation));
		assertNotNull(map.findViewById(R.id.ivPlayerSex).getBackground());
		touch(map.findViewById(R.id.btPlayerReturn));
		assertEquals(View.GONE, map.findViewById(R.id.flPlayer).getVisibility());

		tap(marker("player", "2"));
		touch(map.findViewById(R.id.btPlayerFans));
		ShadowActivity.IntentForResult fans = started(FansOptionActivity.class, 0);
		assertEquals("2", fans.intent.getStringExtra("fansId"));
		assertEquals("莉莉", fans.intent.getStringExtra("nickname"));
		assertEquals("invite", fans.intent.getStringExtra("option"));
		// the invitation closes without a result: the map comes back undimmed
		shadowOf(map).receiveResult(fans.intent, Activity.RESULT_CANCELED, null);
		idle(400);
		assertEquals(View.GONE, map.findViewById(R.id.flPlayer).getVisibility());
		assertEquals(View.GONE, map.findViewById(R.id.flBG).getVisibility());
		assertTrue(takesFixes());
	}

	@Test
	public void aBoxMarkerOpensTheBoxAndTheMapGoesOn() {
		openWithMarkers();
		Marker box = pick("box");
		tap(box);
		ShadowActivity.IntentForResult r = started(BoxActivity.class, 1);
		// The box screen gets the marker's dbId and the type "box", with request code 1.
		assertEquals(box.getExtraInfo().getString("dbId"), r.intent.getStringExtra("dbId"));
		assertEquals("box", r.intent.getStringExtra("type"));
		// the box hands back RESULT_OK without extras
		shadowOf(map).receiveResult(r.intent, Activity.RESULT_OK, new Intent());
		idle(400);
		assertFalse(map.isFinishing());
		assertEquals(View.GONE, map.findViewById(R.id.flBG).getVisibility());
		assertTrue(takesFixes());
	}

	@Test
	public void exploreTheFullMapRadarAndTheMapType() {
		fix(LAT, LON);
		open();
		idle(3000);
		assertTrue(takesFixes());
		// The explore button is clicked directly, and each press flips whether the map takes
		// fixes.
		map.findViewById(R.id.imageButtonExplore).performClick();
		assertFalse(takesFixes());
		map.findViewById(R.id.imageButtonExplore).performClick();
		assertTrue(takesFixes());

		// the full-map radar lifts the round mask and holds the fixes; pressed again, all comes back
		touch(map.findViewById(R.id.ivbScan));
		assertEquals(View.GONE, map.findViewById(R.id.lyMapMask).getVisibility());
		assertFalse(takesFixes());
		touch(map.findViewById(R.id.ivbScan));
		assertEquals(View.VISIBLE, map.findViewById(R.id.lyMapMask).getVisibility());
		assertTrue(takesFixes());

		touch(map.findViewById(R.id.ivbMapType));
		assertEquals(BaiduMap.MAP_TYPE_SATELLITE, baiduMap().getMapType());
		touch(map.findViewById(R.id.ivbMapType));
		assertEquals(BaiduMap.MAP_TYPE_NORMAL, baiduMap().getMapType());
		assertTrue(takesFixes());
		// GO opens nothing and leaves the map as it was
		touch(map.findViewById(R.id.ibGoto));
		assertNull(shadowOf(map).getNextStartedActivity());
		assertTrue(takesFixes());
	}

	@Test
	public void theBarsOpenTheirScreensTheirResultsComeBackAndBackAsks() {
		fix(LAT, LON);
		open();
		idle(3000);
		// Each row gives a button id, the screen it starts, the request code and the expected "go"
		// extra, which is null where none is sent.
		Object[][] screens = { { R.id.ibStatus, MainMenuActivity.class, 1, "me" },
				{ R.id.ibCenter, MainMenuActivity.class, 1, "center" }, { R.id.ibSystem, MainMenuActivity.class, 1, "system" },
				{ R.id.ibTask, MyTaskActivity.class, 2, null }, { R.id.ibMC, MyMagicCubeActivity.class, 1, null },
				{ R.id.ivbMyBackpack, MyGoodsBackpackActivity.class, 2, null },
				{ R.id.ivbShopping, GoodsShoppingActivity.class, 2, null }, { R.id.ivFace, MyInfomationActivity.class, 2, null } };
		for (Object[] s : screens) {
			touch(map.findViewById((Integer) s[0]));
			ShadowActivity.IntentForResult r = started((Class<?>) s[1], (Integer) s[2]);
			assertEquals(s[3], r.intent.getStringExtra("go"));
			// the menu's plain close (status 1), or a screen handing back nothing: the map goes on
			shadowOf(map).receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra("status", 1));
			idle(400);
			assertEquals(View.GONE, map.findViewById(R.id.flBG).getVisibility());
			assertTrue(takesFixes());
		}
		touch(map.findViewById(R.id.ibTask));
		// A cancel with no data also leaves the map open and following fixes.
		shadowOf(map).receiveResult(started(MyTaskActivity.class, 2).intent, Activity.RESULT_CANCELED, null);
		assertTrue(takesFixes());
		assertFalse(map.isFinishing());

		// Back asks first
		map.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		assertEquals(map.getString(R.string.message_exit), shadowOf(ask).getMessage().toString());
		// The negative button closes the question and keeps the map open.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(100);
		assertFalse(ask.isShowing());

		// 新手区 in the system menu hands back status 80: the new-player area takes over
		touch(map.findViewById(R.id.ibSystem));
		ShadowActivity.IntentForResult system = started(MainMenuActivity.class, 1);
		// Status 80 starts NewPlayerMapActivity and finishes the map.
		shadowOf(map).receiveResult(system.intent, Activity.RESULT_OK, new Intent().putExtra("status", 80));
		assertEquals(NewPlayerMapActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
		assertTrue(map.isFinishing());
	}
}
