package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the WeChat (Weixin) open SDK (not the real library): only what SendToWeixinActivity uses.
 * There is no WeChat app on the device: the handle it makes accepts every request of a
 * registered app, reports it sent and keeps it in {@link #sent}, in order, so that a test can see
 * what the game shared.
 */
public class WXAPIFactory {

	/** The requests sent through any handle (a stand-in's record; the real SDK has none). */
	public static final List<BaseReq> sent = new ArrayList<BaseReq>();

	public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			private String registered;

			@Override
			public boolean registerApp(String id) {
				registered = id == null || id.length() == 0 ? null : id;
				return registered != null;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (registered == null || req == null) {
					return false;
				}
				synchronized (sent) {
					sent.add(req);
				}
				Log.d("WXAPI", "sent " + req.getClass().getSimpleName() + " for " + registered);
				return true;
			}
		};
	}
}
