package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat (Weixin) open SDK (not the real library): only what SendToWeixinActivity uses.
 * The answer type of IWXAPIEventHandler.onResp (the stand-in never answers).
 */
public abstract class BaseResp {
}
