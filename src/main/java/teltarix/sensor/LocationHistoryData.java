/*
 * One track point; set() takes longitude before latitude and stamps the current time.
 */
package teltarix.sensor;

import java.util.Date;

public class LocationHistoryData {
	public double lat;
	public double lon;
	public double alt;
	public Date dateTime;
	public void set(double lon,double lat,double alt){
		this.lon=lon;
		this.lat=lat;
		this.alt=alt;
		dateTime=new Date();
	}
}
