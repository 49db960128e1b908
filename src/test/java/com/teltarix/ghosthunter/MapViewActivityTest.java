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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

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
	static final double LAT = 39.9150, LON = 116.4040;

	private Application app;
	private ActivityController<MapViewActivity> controller;
	private MapViewActivity map;

	@Before
	public void setUp() throws Exception {
		StartState.reset();
		app = RuntimeEnvironment.getApplication();
		MemberInfo.init(app);
		assertEquals(1, new MemberHelper(app).Login("13800000001", "hunter01"));
		MonsterHelper.monsters = new ArrayList<MonsterStructure>();
		MonsterHelper.hasNewMonster = false;
		MonsterHelper.hasDeathMonster = false;
		MonsterHelper.deathIndex = null;
		NPCHelper.hasNew = false;
		NearbyPlayerHelper.hasNew = false;
		LocationData.latitude = LocationData.longitude = 0;
		LocationData.address = LocationData.city = LocationData.province = "";
		Address a = new Address(Locale.CHINA);
		a.setAdminArea("北京市");
		a.setLocality("北京市");
		a.setSubLocality("东城区");
		a.setThoroughfare("东长安街");
		a.setAddressLine(0, "北京市东城区东长安街");
		shadowOf(LocationClient.geocoder(app)).setFromLocation(Collections.singletonList(a));
	}

	/** The map as the start opens it for a member above grade 1. */
	private void open() {
		controller = Robolectric.buildActivity(MapViewActivity.class).setup();
		map = controller.get();
	}

	/** The device's next fix. */
	private void fix(double lat, double lon) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setBearing(45);
		fix.setAccuracy(10);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** Opens the map, gives it a fix beside the other members and waits for the server's markers. */
	private void openWithMarkers() {
		fix(LAT, LON);
		open();
		idle(10500);
		waitFor(() -> markers("monster").size() > 0 && markers("player").size() > 0 && markers("npc").size() > 0);
		idle(400);
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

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
			if (type.equals(t) || (type.equals("npc") && !"monster".equals(t) && !"player".equals(t))) {
				out.add((Marker) o);
			}
		}
		return out;
	}

	private Marker marker(String type, String dbId) {
		for (Marker m : markers(type)) {
			if (dbId.equals(m.getExtraInfo().getString("dbId"))) {
				return m;
			}
		}
		return null;
	}

	/** A tap on a marker's picture on the map view; the topmost marker there is the one tapped. */
	private void tap(Marker m) {
		MapView view = (MapView) map.findViewById(R.id.bmapView);
		Point p = view.getMap().getProjection().toScreenLocation(m.getPosition());
		for (Overlay o : view.getMap().getOverlays()) {
			// keep the tapped marker on top of any neighbour
			assertTrue(((Marker) o) == m || o.getExtraInfo().getInt("overlayIndex") < m.getExtraInfo().getInt("overlayIndex")
					|| distance(view, (Marker) o, p) > 60);
		}
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 10, 0));
		idle(100);
	}

	private static double distance(MapView view, Marker o, Point p) {
		Point q = view.getMap().getProjection().toScreenLocation(o.getPosition());
		return Math.hypot(p.x - q.x, p.y - q.y);
	}

	/** The marker of that type drawn last (so on top of its neighbours). */
	private Marker topmost(String type) {
		List<Marker> ms = markers(type);
		return ms.get(ms.size() - 1);
	}

	static void touch(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle(50);
	}

	@Test
	public void aFixWithAnAddressUnlocksTheMapAndShowsTheMember() {
		open();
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
		fix(LAT + 0.02, LON);
		waitFor(() -> marker("player", lily) == null && MonsterHelper.monsters.size() > 0
				&& LocationData.getDistance(MonsterHelper.monsters.get(0).lat, MonsterHelper.monsters.get(0).lon) < 1000
				&& markers("monster").size() == MonsterHelper.monsters.size());
		for (Marker m : monsters) {
			assertNull(marker("monster", m.getExtraInfo().getString("dbId")));
		}
		fix(LAT, LON);
		waitFor(() -> marker("player", lily) != null && marker("monster", monsters.get(0).getExtraInfo().getString("dbId")) != null);
	}
}
