/*
 * Tracks which API base URL the app uses: setCode stores an index into urls in the static code
 * field and saves it in shared preferences under "ServerCode", and getUrl returns the entry at
 * code.
 */
package teltarix.setting;

import android.content.Context;
import android.content.SharedPreferences;

public class APIServer {
	private static SharedPreferences sharePreferences=null;
	// API base urls, selected by code
	public static String[] urls=new String[]{
		"http://game.example/gameAPI/",
		"http://game.example/gameAPI/"
	};
	
	public static int code=0;
	public static String token="YOUR_API_TOKEN";
	
	public static String getUrl() {
		// A code outside 0 to 1 throws ArrayIndexOutOfBoundsException here, because setCode does
		// not check the range.
		return APIServer.urls[APIServer.code];
	}
	
	public static void setCode(int code,Context con) {
		APIServer.code=code;
		if (APIServer.sharePreferences==null) {
			APIServer.sharePreferences=con.getApplicationContext().getSharedPreferences(Basic.sharePreferencesName, Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = APIServer.sharePreferences.edit();
		editor.putInt("ServerCode", code);
		editor.commit();
	}

}
