package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat (Weixin) open SDK (not the real library): only what SendToWeixinActivity uses.
 * A request handed to IWXAPI.sendReq; transaction names it.
 */
public abstract class BaseReq {

	public String transaction;
}
