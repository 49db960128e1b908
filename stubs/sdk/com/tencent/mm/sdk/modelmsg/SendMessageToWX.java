package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat (Weixin) open SDK (not the real library): only what SendToWeixinActivity uses.
 * Sharing a message to a chat (session) or to the friends' timeline.
 */
public class SendMessageToWX {

	/** The request to share message in scene. */
	public static class Req extends BaseReq {

		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;
	}
}
