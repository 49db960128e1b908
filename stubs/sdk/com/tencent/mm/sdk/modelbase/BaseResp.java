package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat (Weixin) open SDK (not the real library): only what SendToWeixinActivity uses.
 * The answer type of IWXAPIEventHandler.onResp (the stand-in never answers).
 */
public abstract class BaseResp {

	/** The outcome, one of ErrCode. */
	public int errCode;

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
	}
}
