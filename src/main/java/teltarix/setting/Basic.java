/*
 * Static app settings: HTTP timeout values, the shared-preferences file name, the server base URL
 * and the APK file name.
 */
package teltarix.setting;

public class Basic {
	public static final int httpUrlConnectTimeout=200000;
	public static final int httpUrlReadTimeout=120000;
	public static String sharePreferencesName="GhostHunter";
	public static String serverUrl="http://game.example/";
	public static String apkFileName="GhostHunter.apk";
	
	public static String getDiyFaceUrl() {
		// Built from serverUrl on each call, so a changed serverUrl shows up here.
		return serverUrl+"uploadFiles/face/";
	}
	
	public static String getLoginType() {
    	return "360";
	}
	
}
