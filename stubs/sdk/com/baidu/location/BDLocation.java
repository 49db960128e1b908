package com.baidu.location;

import android.location.Address;
import android.location.Location;

/**
 * Stand-in for the Baidu location SDK (not the real library): one fix, made from the device's own
 * android.location.Location (coordinates as the device gives them), with the place named by
 * Android's Geocoder when an address was asked for. Parts that are not known are "";
 * the satellite number is -1 unless the fix carries one.
 */
public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final double altitude;
	private final float radius;
	private final float direction;
	private final int satelliteNumber;
	private String province = "";
	private String city = "";
	private String district = "";
	private String street = "";
	private String addrStr = "";

	BDLocation(Location fix) {
		latitude = fix.getLatitude();
		longitude = fix.getLongitude();
		altitude = fix.getAltitude();
		radius = fix.getAccuracy();
		direction = fix.getBearing();
		satelliteNumber = fix.getExtras() != null ? fix.getExtras().getInt("satellites", -1) : -1;
	}

	void setAddress(Address a) {
		province = text(a.getAdminArea());
		city = text(a.getLocality());
		district = text(a.getSubLocality());
		street = text(a.getThoroughfare());
		if (a.getMaxAddressLineIndex() >= 0 && a.getAddressLine(0) != null) {
			addrStr = a.getAddressLine(0);
		} else {
			addrStr = text(a.getCountryName()) + province + city + district + street + text(a.getSubThoroughfare());
		}
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getAltitude() {
		return altitude;
	}

	public float getRadius() {
		return radius;
	}

	public float getDirection() {
		return direction;
	}

	public int getSatelliteNumber() {
		return satelliteNumber;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
