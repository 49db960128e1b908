/*
 * Keeps the current position and address as static fields shared across the app, along with every
 * TextView and the MapView that display them. Callers first bind views by id, then push
 * coordinates with setValues(lat, lon, alt). They can also call setLatLon followed by setValues().
 * Either way, every bound view is rewritten and the map is invalidated. Since setValues changes
 * views, Android requires it to run on the UI thread. refreshOldValues keeps a previous reading to
 * detect real movement, and getDistance gives a rough flat-plane distance between two coordinates.
 */
package teltarix.sensor;

import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;

import java.util.ArrayList;

public class LocationData {

	public static double starCount = 0;
	
	/**
	 * 地理数据
	 */
	public static double latitude = 0;	//纬度
	public static double longitude = 0;	//经度
	public static double altitude = 0;	//海拔
	/**
	 * The -9999 starting values make the first refreshOldValues call report movement. From the
	 * default 0,0,0 position the summed difference is 29997, which is larger than any smaller
	 * threshold.
	 */
	public static double oldLatitude = -9999;	//前一次纬度值
	public static double oldLongitude = -9999;	//前一次经度值
	public static double oldAltitude = -9999;	//前一次海拔值
	public static float direction = 0;	//方向
	public static double ltLatitude = 0;	//地图左上角的纬度
	public static double ltLongitude = 0;	//地图左上角的经度
	public static double rtLatitude = 0;	//地图右上角的纬度
	public static double rtLongitude = 0;	//地图右上角的经度
	public static String address = ""; 	//地址
	public static String city = ""; 	//所在市
	public static String province = ""; 	//所在省
	public static String district = ""; 	//所在区
	public static String street = ""; 	//所在街道
	public static int nearHotCount = 0;	//附近热点个数
	
	/**
	 * 赤道半径（单位m）  
	 */ 
    private final static double EARTH_RADIUS = 6378137.0;   
	
	/**
	 * 地图
	 */
	public static ArrayList<TextView> latitudeTextViews = new ArrayList<TextView>(); // 纬度文本框集合
	public static ArrayList<TextView> longitudeTextViews = new ArrayList<TextView>(); // 经度文本框集合
	public static ArrayList<TextView> altitudeTextViews = new ArrayList<TextView>(); // 海拔文本框集合
	/**
	 * llaTextViews and llaTextViewFormat are parallel lists: format i applies to view i. Both are
	 * filled only together, in bindTextViews, so their sizes stay equal.
	 */
	public static ArrayList<TextView> llaTextViews = new ArrayList<TextView>(); // 经纬度海拔多功能文本框集合
	public static ArrayList<Integer> llaTextViewFormat = new ArrayList<Integer>(); // 经纬度海拔多功能文本框显示格式集合
	public static ArrayList<TextView> addressTextViews = new ArrayList<TextView>(); // 地址文本框集合
	
	public static MapView mapView = null;	//地图控件
	public static ArrayList<LocationHistoryData> historyData=new ArrayList<LocationHistoryData>();	//轨迹历史数据
	
	/**
	 * 绑定地图
	 * 
	 * @param view
	 *            主Fragment
	 * @param ViewID
	 *            MapView控件id
	 */
	public static void bindMapView(View view, int ViewID) {
		// Binding replaces any earlier map. If the id is not found, mapView becomes null and
		// setValues skips the redraw.
		mapView = ((MapView) view.findViewById(ViewID));
	}
	
	/**
	 * 直接绑定文本框 TextView集合module
	 * 
	 * @param view
	 *            主Fragment
	 * @param latitudeTextViewID
	 *            显示纬度的TextView控件id
	 * @param longitudeTextViewID
	 *            显示经度的TextView控件id
	 * @param altitudeTextViewID
	 *            显示海拔的TextView控件id
	 */
	public static void bindTextViews(final View view,
			final int latitudeTextViewID, final int longitudeTextViewID,
			final int altitudeTextViewID) {
		// An id of 0 skips that view, so a caller can bind only some fields. Binding adds to a
		// list, so the same id bound twice is updated twice.
		if (latitudeTextViewID != 0)
			latitudeTextViews.add((TextView) view
					.findViewById(latitudeTextViewID));
		if (longitudeTextViewID != 0)
			longitudeTextViews.add((TextView) view
					.findViewById(longitudeTextViewID));
		if (altitudeTextViewID != 0)
			altitudeTextViews
					.add((TextView) view.findViewById(altitudeTextViewID));
	}
	
	/**
	 * 绑定经纬度海拔多功能集合
	 * 
	 * @param view
	 *            主Fragment
	 * @param llaTextViewID
	 *            多功能文本框控件id
	 * @param format
	 *            文本框显示格式：0，一行显示，以；分隔；1：分行显示
	 */
	public static void bindTextViews(final View view,
			final int llaTextViewID, int format) {
		if (llaTextViewID != 0) {
			llaTextViews.add(((TextView) view.findViewById(llaTextViewID)));
			llaTextViewFormat.add(format);
		}
	}
	/**
	 * 绑定地址文本框
	 * @param view	主Fragment
	 * @param addressTextViewId	地址文本框控件id
	 */
	public static void bindAddressTextViews(final View view,
			int addressTextViewId) {
		if (addressTextViewId != 0)
			addressTextViews.add(((TextView) view
					.findViewById(addressTextViewId)));
	}
	
	/**
	 * Only the stored coordinates change; altitude and the views are left as they are until
	 * setValues() is called.
	 */
	public static void setLatLon(double lat,double lon){
		LocationData.longitude = lon;
		LocationData.latitude = lat;
	}
	/**
	 * 显示数据
	 */
	public static void setValues() {
		for (int i = 0, c = latitudeTextViews.size(); i < c; i++) {
			// Number-plus-"" uses Java's double formatting, so 0 appears as "0.0" and very small
			// values may appear in E notation.
			latitudeTextViews.get(i).setText(latitude + "");
		}
		for (int i = 0, c = longitudeTextViews.size(); i < c; i++) {
			longitudeTextViews.get(i).setText(longitude + "");
		}
		for (int i = 0, c = altitudeTextViews.size(); i < c; i++) {
			altitudeTextViews.get(i).setText(altitude + "");
		}
		for (int i = 0, c = llaTextViews.size(); i < c; i++) {
			// A format other than 0 or 1 matches neither case, and that view keeps its old text.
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
		for (int i = 0, c = addressTextViews.size(); i < c; i++) {
			addressTextViews.get(i).setText(address);
		}

		if (mapView != null) {
			mapView.invalidate();
		}

	}

	/**
	 * The parameters shadow the static fields, so the class name is needed to assign the fields
	 * rather than the parameters.
	 */
	public static void setValues(double latitude,
			double longitude, double altitude) {
		LocationData.longitude = longitude;
		LocationData.latitude = latitude;
		LocationData.altitude = altitude;
		setValues();
	}
	/**
	 * 判断纬度、经度、海拔与前一次数值的差的绝对值之和是否大于minDiffValue，大于时刷新之前的数值
	 * 
	 * @param minDiffValue
	 * @return 是否已刷新
	 */
	public static boolean refreshOldValues(double minDiffValue){
		
		// The sum adds degrees of latitude and longitude to altitude as they are stored, with no
		// unit conversion. Example: moving 0.001 in latitude, 0.002 in longitude and 1 in altitude
		// gives 1.003.
		double latDiff = LocationData.latitude - LocationData.oldLatitude;
		double lonDiff = LocationData.longitude - LocationData.oldLongitude;
		double altDiff = LocationData.altitude - LocationData.oldAltitude;
		if (latDiff < 0)
			latDiff *= -1;
		if (lonDiff < 0)
			lonDiff *= -1;
		if (altDiff < 0)
			altDiff *= -1;
		// The test is strictly greater, so a difference equal to the threshold does not count. Old
		// values change only on success, so small moves add up against the same base until
		// together they pass the threshold.
		if (latDiff + lonDiff + altDiff > minDiffValue) {
			LocationData.oldLatitude = latitude;
			LocationData.oldLongitude = longitude;
			LocationData.oldAltitude = altitude;
			return true;
		}
		return false;
	}
	
	/**
	 * 获取经纬度海拔的当前字符串表示
	 * @param splitStr	分割符
	 * @return	经纬度海拔的当前字符串表示
	 */
	public static String getDataString(String splitStr){
		// The order is latitude, longitude, altitude. With "," this gives, for example,
		// "39.9,116.4,50.0".
		String reData = latitude+splitStr;
		reData += longitude +splitStr;
		reData += altitude;
		return reData;
	}
	
	/**
	 * 获取当前的经纬度海拔数组
	 */
	public static double[] getDataArray(){
		return new double[] {latitude,longitude,altitude};
	}
	
	private static double rad(double d) {
	   		return d * Math.PI / 180.0;
	}
		
	/**
	 * 计算GPS两个点的距离（近似值）
	 * 
	 */
	public static double getDistance(double lat1, double lng1, double lat2,double lng2) { 
	    // The degree differences are scaled by fixed factors: about 111111 per degree of latitude
	    // (roughly metres) and 83333 per degree of longitude, whatever the latitude. Example:
	    // differences of 0.0009 and 0.0012 each give 100, so the result is sqrt(20000), about
	    // 141.4.
	    double latD = (lat1 - lat2) * 1000000.0 / 9.0;
	    double lngD = (lng1 - lng2) * 1000000.0 / 12.0;
	    return Math.sqrt((Math.abs(lngD)*Math.abs(lngD)) + (Math.abs(latD)*Math.abs(latD)));
	}
	/**
	 * 计算GPS地理数据当前点到指定点的距离
	 * @param lat2	目标点的纬度
	 * @param lng2	目标点的经度
	 * @return	距离
	 */
	public static double getDistance(double lat2,double lng2){
		// The stored static position is used as the first point.
		return getDistance(latitude,longitude,lat2,lng2);
	}
}
