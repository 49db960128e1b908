/*
 * Checks whether the server offers a newer build than the installed one, and keeps both versions
 * in static fields for the getters. checkNew reads the installed code and name from the package
 * info, reads the "code" status of the "appUpdate" table, and compares them. The getters return
 * meaningful values only after checkNew has run.
 */
package teltarix.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import teltarix.api.data.APIHelper;
import teltarix.api.data.XDataTable;

public class UpdateHelper {
	public static XDataTable updateTable				 = null;
	public static boolean isMustUpdate					 = false;
	
	// 版本信息.
	private static int newVerCode = 0;
	private static int nowVerCode = 0;
	private static String newVerName = "";
	private static String nowVerName = "";
	
	public static boolean checkNew(Context context) {
		boolean re = false;
		
		// 获取现在版本号
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			nowVerCode = pi.versionCode;
			nowVerName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		updateTable = APIHelper.getDataTable("appUpdate", "", "");
		String statusCode = updateTable.getStatus("code");
		// An empty status leaves newVerCode at its previous value, which is 0 on the first run, so
		// no update is reported.
		if(statusCode.length() > 0)
			newVerCode = Integer.parseInt(statusCode);
		
		// 版本前进.
		if(newVerCode > nowVerCode) {
			// 超过50前进.
			if((newVerCode - nowVerCode) >= 50) {
				isMustUpdate = true;
			}
			
			newVerName = updateTable.getStatus("message");
			re = true;
		} else {
			// 没有新版本的情况.
			newVerCode = nowVerCode;
			newVerName = nowVerName;
		}
			
		return re;
	}
	
	/**
	 * 获取当前版本号.
	 */
	public static int getNowVerCode() {
		return nowVerCode;
	}
	
	/**
	 * 获取当前版本号名.
	 */
	public static String getNowVerName() {
		return nowVerName;
	}
	
	/**
	 * 获取当前最新版本号.
	 */
	public static int getNewVerCode() {
		if(newVerCode == 0)
			Log.d("版本检测还没有进行", "请选进行checkNew");
		return newVerCode;
	}
	
	/**
	 * 获取当前最新版本号名.
	 */
	public static String getNewVerName() {
		if(newVerCode == 0)
			Log.d("版本检测还没有进行", "请选进行checkNew");
		return newVerName;
	}
}
