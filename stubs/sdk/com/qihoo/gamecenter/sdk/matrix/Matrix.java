package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Qihoo 360 game SDK (not the real library): a plain sign-in service. init
 * readies it; execute with function_code 257 (login) signs in its one test account and hands
 * the result to the callback on the main thread, as JSON of the shape the SDK's login reply
 * has (data.access_token, data.user_login_res.data.{nick, accessinfo.user_me.{name, avatar}}).
 * Other function codes answer an error.
 */
public class Matrix {

	/** The stand-in's signed-in account. */
	public static String userName = "qh360_player01";
	public static String nickName = "三六零玩家";
	public static String accessToken = "360stand1nAccessT0ken2014";

	private static boolean ready = false;

	public static void init(Activity activity) {
		ready = true;
	}

	public static void execute(Context context, Intent intent, final IDispatcherCallback callback) {
		final String data = answer(intent.getIntExtra("function_code", 0));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onFinished(data);
			}
		});
	}

	private static String answer(int functionCode) {
		try {
			if (!ready || functionCode != 257) {
				return new JSONObject().put("error_code", -1).put("error_msg", "not supported").toString();
			}
			JSONObject me = new JSONObject().put("name", userName).put("avatar", "");
			JSONObject loginData = new JSONObject().put("nick", nickName)
					.put("accessinfo", new JSONObject().put("user_me", me));
			JSONObject data = new JSONObject().put("access_token", accessToken)
					.put("user_login_res", new JSONObject().put("data", loginData));
			return new JSONObject().put("error_code", 0).put("data", data).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
