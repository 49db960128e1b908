/*
 * Wraps the Baidu location client and a Baidu map view. It requests periodic high-accuracy fixes,
 * copies each fix into the static LocationData fields and the member's saved position, and shows
 * it on the map's my-location layer. The constructor registers the listener and centres the map on
 * the last saved position at zoom 19. listenerStart must run before fixes are kept, because
 * locationChanged stops the client while updateState is false. Each fix sets isRefresh for a
 * caller to poll, and setMonster projects monster coordinates to screen points.
 */
package teltarix.game.MapLocation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.PoiResult;

import java.util.ArrayList;
import java.util.List;

import teltarix.game.comm.MonsterHelper;
import teltarix.game.member.MemberInfo;
import teltarix.sensor.LocationData;

public class BaiduLocationHelper {

	private Context context;

	private LocationClient locationClient;
	private LocationClientOption option = null;
	private MyLocationListenner myListener;
	private LocationClientOption.LocationMode locationMode = null;

	private MyLocationConfiguration.LocationMode myLocationMode = null;
	private MapView mapView = null;
	private BaiduMap mBaiduMap = null;

	/**
	 * The last fix stored by locationChanged; setMapViewCenter does nothing until one has arrived.
	 */
	private BDLocation location;
	/**
	 * True between listenerStart and listenerStop; it decides whether incoming fixes are kept.
	 */
	private boolean updateState;
	private PoiSearchListenner mPoiSearch;

	private boolean isOverlay = false;
	private boolean isMapCenter = false;
	/**
	 * Set on every fix while isOverlay holds; nothing in this class clears it, so the reader
	 * resets it after acting.
	 */
	public boolean isRefresh = false;
	private ArrayList<Drawable> monsterDrawables = new ArrayList<Drawable>();

	public BaiduLocationHelper(Context c, MapView mapView, InterfaceHelper.OverlayOnClick overlayOnClick) {

		context = c;

		locationClient = new LocationClient(context);

		myListener = new MyLocationListenner();

		locationClient.registerLocationListener(myListener);

		bindMapView(mapView);
	}

	public boolean getUpdateState() {
		return updateState;
	}

	public void listenerStart() {
		listenerStart(2);
	}

	/**
	 * minTime is in seconds, so the default of 2 gives a scan span of 2000 ms. Address and device
	 * direction are requested so that each fix carries the city, street and heading that
	 * locationChanged copies. bd09ll yields Baidu latitude and longitude, which match the map's
	 * coordinates.
	 */
	public void listenerStart(int minTime) {
		updateState = true;
		option = new LocationClientOption();

		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

		// 百度坐标类型
		option.setCoorType("bd09ll");
		// 扫描
		option.setScanSpan(minTime * 1000);

		option.setIsNeedAddress(true);

		option.setNeedDeviceDirect(true);

		locationClient.setLocOption(option);

		locationClient.start();
		Log.d("BaiduLocationHelper", "定位已启动");

	}

	public void listenerStop() {
		locationClient.stop();
		updateState = false;
	}

	private void bindMapView(MapView mv) {
		mapView = mv;
		mBaiduMap = mapView.getMap();
		// Element 0 is used as latitude and element 1 as longitude; each fix saves them in that
		// order.
		double[] latlon = MemberInfo.getHistoryLatLon();
		// 设置默认点到屏幕中心
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(latlon[0],
				latlon[1]), 19));

		// 地图区域三维
		mBaiduMap.setBuildingsEnabled(false);

		// 我的位置
		mBaiduMap.setMyLocationEnabled(true);
		isMapCenter = true;// 地图跟随位置运动
		myLocationMode = MyLocationConfiguration.LocationMode.COMPASS;// 方向
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(myLocationMode, true,
				null));

		// 地图类型
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

		// 启动怪物显示层
		isOverlay = true;
	}

	/**
	 * Any type other than normal, satellite included, switches back to normal.
	 */
	public void shiftMapType() {
		if (mBaiduMap.getMapType() == BaiduMap.MAP_TYPE_NORMAL)
		{
			mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
		} else
		{
			mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		}
	}

	public void initOnMapClickListener(final InterfaceHelper.MapOnClick mapOnClick) {
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				return false;
			}

			@Override
			public void onMapClick(LatLng point) {
				if (mapOnClick != null)
				{
					mapOnClick.action(point.latitude, point.longitude);
				}
			}
		});
	}

	/**
	 * The callback is invoked without a null check, so callers must pass a non-null one.
	 */
	public void initOnMapLongClickListener(final InterfaceHelper.MapOnLongClick mapOnLongClick) {
		mBaiduMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {
			@Override
			public void onMapLongClick(LatLng point) {
				mapOnLongClick.action(point.latitude, point.longitude);
			}
		});
	}

	/**
	 * Despite the parameter, the data always goes to mBaiduMap; the passed view is only checked
	 * for null. The my-location layer is fed the accuracy radius, heading and position of the last
	 * fix.
	 */
	public void setMapViewCenter(MapView mapView) {
		if (location == null || mapView == null)
			return;

		// 我的位置数据
		MyLocationData locData = new MyLocationData.Builder()
				.accuracy(location.getRadius())
				.direction(location.getDirection()).latitude(location.getLatitude())
				.longitude(location.getLongitude()).build();
		mBaiduMap.setMyLocationData(locData);
	}

	public void setMapViewCenter() {
		setMapViewCenter(mapView);
	}

	public void setMapViewOverlay() {
	}

	/**
	 * 设置怪物位置
	 */
	public void setMonster() {
		// Each monster's latitude and longitude is projected to a pixel on the current map view
		// and stored in its screenPoint. The points reflect the view at call time, so the method
		// must run again after the map moves.
		Projection pj = mBaiduMap.getProjection();
		int c = MonsterHelper.monsters.size();
		for (int i = 0; i < c; i++)
		{
			LatLng ll = new LatLng(MonsterHelper.monsters.get(i).lat,
					MonsterHelper.monsters.get(i).lon);
			if (ll != null)
			{
				Point p = pj.toScreenLocation(ll);
				MonsterHelper.monsters.get(i).screenPoint = p;
			}
		}
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		/**
		 * The fix is stored first, so that setMapViewCenter below reads the new location.
		 */
		@Override
		public void onReceiveLocation(BDLocation loca) {
			locationChanged(loca);
			if (isMapCenter)
			{
				setMapViewCenter();
			}
			if (isOverlay)
			{
				isRefresh = true;
			}
		}
	}

	/**
	 * On success, stores the POI count in LocationData.nearHotCount and logs each name with its
	 * distance from the current position.
	 */
	public class PoiSearchListenner implements PreferenceManager.OnActivityResultListener {
		public void onGetPoiResult(PoiResult result) {
			// A null result and RESULT_NOT_FOUND both reach the error log, AMBIGUOUS_KEYWORD is
			// only logged, and other error codes are ignored.
			if (result != null && result.error != SearchResult.ERRORNO.RESULT_NOT_FOUND) {
				if (result.error == SearchResult.ERRORNO.NO_ERROR) {
					List<PoiInfo> poi = result.getAllPoi();
					String info = "";
					int c = poi.size();
					for (int i = 0; i < c; i++)
					{
						info += poi.get(i).name + "(" + LocationData.getDistance(poi.get(i).location.latitude, poi.get(i).location.longitude) + ");";
					}
					LocationData.nearHotCount = result.getAllPoi().size();
					Log.d("PoiSearchListener", "数量:" + result.getAllPoi().size() + "==" + info);
				} else if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
					Log.d("PoiSearchListener", "500米附近没有公园");
				}
			} else {
				Log.e("PoiSearchListener", "Error");
			}
		}

		public void onGetPoiDetailResult(PoiResult result) {

		}

		@Override
		public boolean onActivityResult(int arg0, int arg1, Intent arg2) {
			return false;
		}
	}

	/**
	 * 定位数据变化时调用
	 * 
	 * @param loca
	 */
	private void locationChanged(BDLocation loca) {
		// A fix that arrives while updates are off stops the client instead of being stored.
		if (!updateState)
		{
			listenerStop();
		} else
		{
			location = loca;
			LocationData.starCount = location.getSatelliteNumber();
			LocationData.city = location.getCity();
			LocationData.province = location.getProvince();
			LocationData.district = location.getDistrict();
			LocationData.street = location.getStreet();
			LocationData.address = location.getAddrStr();
			LocationData.longitude = location.getLongitude();
			LocationData.latitude = location.getLatitude();
			LocationData.altitude = location.getAltitude();
			LocationData.direction = location.getDirection();

			mBaiduMap.getProjection();

			// Saving each fix means the next bindMapView opens the map at this position.
			MemberInfo.setHistoryLatLon(LocationData.latitude, LocationData.longitude);

		}
	}

	/**
	 * Stops the client but leaves updateState as it was, so listenerStart can restart updates.
	 */
	public void clear() {
		myListener = null;
		locationClient.stop();
		monsterDrawables.clear();
	}
}
