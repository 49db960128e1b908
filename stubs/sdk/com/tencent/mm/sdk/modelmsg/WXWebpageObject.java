package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat (Weixin) open SDK (not the real library): only what SendToWeixinActivity uses.
 * A web page to share, by its address.
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;
}
