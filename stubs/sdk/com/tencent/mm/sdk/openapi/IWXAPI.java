package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat (Weixin) open SDK (not the real library): only what SendToWeixinActivity uses.
 * The app's handle on WeChat: register the app id, then send requests.
 */
public interface IWXAPI {

	/** Registers the app id; false for an empty one. */
	boolean registerApp(String appId);

	/** Hands a request to WeChat; true when it was sent. */
	boolean sendReq(BaseReq req);
}
