package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat (Weixin) open SDK (not the real library): only what SendToWeixinActivity uses.
 * A text to share.
 */
public class WXTextObject implements WXMediaMessage.IMediaObject {

	public String text;
}
