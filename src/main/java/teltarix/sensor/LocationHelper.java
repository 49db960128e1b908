/*
 * Wraps Android's LocationManager. init picks the best enabled provider for high accuracy with
 * altitude and speed. update() registers one listener, and each fix then reads the provider's last
 * known location into static coordinates and writes them to this instance's bound TextViews.
 * updateStop() clears the flag and unregisters. The coordinates are static and so shared by every
 * helper, but the bound views belong to each instance.
 */
package teltarix.sensor;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.TextView;

import java.util.ArrayList;

public class LocationHelper {
	public LocationManager manager;
	public Location location;
	public String bestProvider;
	/**
	 * Read by the listener: a fix that arrives after updateStop unregisters the listener instead
	 * of updating anything.
	 */
	private boolean updateState;

	/**
	 * Static fields, so the last helper to get a fix sets the values every instance reads through
	 * getDataString.
	 */
	public static double latitude = 0, longitude = 0, altitude = 0;

	/**
	 * 基本控制模块
	 */
	private void init(final Context context) {
		manager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// 构建位置查询条件
		Criteria criteria = new Criteria();
		// 查询精度：高
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		// 是否查询海拨：是
		criteria.setAltitudeRequired(true);
		// 是否允许付费：是
		criteria.setCostAllowed(true);
		// 电量要求：高
		criteria.setPowerRequirement(Criteria.POWER_HIGH);
		// 是否查询速度:是
		criteria.setSpeedRequired(true);
		// 根据设置的Criteria对象，获取最符合此标准的provider对象
		bestProvider = manager.getBestProvider(criteria, true);
	}

	public LocationHelper(final Context context) {
		init(context);
	}

	/**
	 * minTime is in milliseconds. A minDistance of 0 means updates are limited by time only.
	 */
	public LocationHelper(final Context context, final int minTime) {
		init(context);
		update(minTime, 0);
	}

	public LocationHelper(final Context context, final int minTime,
			final int minDistance) {
		init(context);
		update(minTime, minDistance);
	}

	/**
	 * 读取并保存位置信息
	 */
	private void readLocationData() {

		// The provider's cached last fix is read here rather than the Location passed to
		// onLocationChanged.
		location = manager.getLastKnownLocation(bestProvider);
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		altitude = location.getAltitude();
		// The parameters shadow the static fields, so this passes the freshly read values on to
		// the views.
		setValues(latitude, longitude, altitude);

	}
	
	/**
	 * 显示坐标
	 * */
	private void setValues(double latitude,
			double longitude, double altitude) {
		for (int i = 0; i < latitudeTextViews.size(); i++) {
			latitudeTextViews.get(i).setText(latitude + "");
		}
		for (int i = 0; i < longitudeTextViews.size(); i++) {
			longitudeTextViews.get(i).setText(longitude + "");
		}
		for (int i = 0; i < altitudeTextViews.size(); i++) {
			altitudeTextViews.get(i).setText(altitude + "");
		}
		for (int i = 0; i < llaTextViews.size(); i++) {
			// Formats 0 and 1 match LocationData.setValues; any other format leaves the view
			// unchanged.
			switch (llaTextViewFormat.get(i)) {
			case 1:
				llaTextViews.get(i).setText(
						"经度:" + longitude + ";\n纬度:" + latitude + ";\n海拔:"
								+ altitude);
				break;
			case 0:
				llaTextViews.get(i).setText(
						"经度:" + longitude + ";纬度:" + latitude + ";海拔:"
								+ altitude);
				break;
			}
		}
	}
	
	/**
	 * GPS相关文本框集合module
	 */
	public ArrayList<TextView> latitudeTextViews = new ArrayList<TextView>();
	public ArrayList<TextView> longitudeTextViews = new ArrayList<TextView>();
	public ArrayList<TextView> altitudeTextViews = new ArrayList<TextView>();
	public ArrayList<TextView> llaTextViews = new ArrayList<TextView>();
	public ArrayList<Integer> llaTextViewFormat = new ArrayList<Integer>();

	/**
	 * 绑定相关文本框
	 * 
	 * @param latitudeTextView
	 *            纬度数据文本框
	 * @param longitudeTextView
	 *            经度数据文本框
	 * @param altitudeTextView
	 *            海拔文本框
	 */
	public void bindTextViews(TextView latitudeTextView,
			TextView longitudeTextView, TextView altitudeTextView) {
		if (latitudeTextView != null)
			latitudeTextViews.add(latitudeTextView);
		if (longitudeTextView != null)
			longitudeTextViews.add(longitudeTextView);
		if (altitudeTextView != null)
			altitudeTextViews.add(altitudeTextView);
	}

	/**
	 * 绑定经纬度海拔多功能文本框
	 * 
	 * @param llaTextView
	 *            多功能文本框
	 * @param format
	 *            文本框显示格式：0，一行显示，以；分隔；1：分行显示
	 */
	public void bindTextViews(TextView llaTextView, int format) {
		if (llaTextView != null) {
			llaTextViews.add(llaTextView);
			llaTextViewFormat.add(format);
		}
	}

	/**
	 * GPS信息自动更新模块
	 */
	public void update() {
		// Defaults to one update per second, with no distance limit.
		update(1000, 0);
	}

	/**
	 * Field initializers run before the constructor body, so the listener and view lists already
	 * exist when a constructor calls update().
	 */
	private MyLocationListener listener = new MyLocationListener();

	/**
	 * Each call registers this helper's one listener again with the new times. With no enabled
	 * provider nothing is registered.
	 */
	public void update(int minTime, int minDistance) {
		if (bestProvider == null)
			return;
		updateState=true;
		manager.requestLocationUpdates(bestProvider, minTime, minDistance,
				listener);
	}

	/**
	 * Clears the flag and removes the listener at once.
	 */
	public void updateStop() {
		updateState=false;
		manager.removeUpdates(listener);
	}

	private class MyLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			// Catches a callback that was already queued after updateStop and removes the listener
			// again.
			if(!updateState){
				manager.removeUpdates(this);
			}else{
				readLocationData();
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

	}

	/**
	 * 定位结果
	 */
	public double[] getDataArray() {
		// location is set only in readLocationData, so this returns null until the first fix
		// arrives.
		double[] reData = null;
		if (location != null) {
			reData = new double[] { latitude, longitude, altitude };
		}
		return reData;
	}

	/**
	 * 定位结果
	 */
	public String getDataString(final String splitStr) {
		// Unlike getDataArray, this always returns text. Before any fix it gives the static
		// defaults, e.g. "0.0,0.0,0.0" with ",".
		String reData = latitude + splitStr;
		reData += longitude + splitStr;
		reData += altitude;
		return reData;
	}

}
