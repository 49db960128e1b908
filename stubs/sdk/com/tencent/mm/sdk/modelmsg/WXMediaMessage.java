package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat (Weixin) open SDK (not the real library): only what SendToWeixinActivity uses.
 * A message to share: its object (text or web page), title, description and thumbnail.
 */
public class WXMediaMessage {

	/** What a message carries: a text or a web page. */
	public interface IMediaObject {
	}

	public IMediaObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject object) {
		this.mediaObject = object;
	}
}
