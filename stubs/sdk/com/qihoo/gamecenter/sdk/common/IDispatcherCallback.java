package com.qihoo.gamecenter.sdk.common;

/**
 * Stand-in for the Qihoo 360 game SDK (not the real library): the callback that receives the
 * result of a Matrix.execute call as JSON text.
 */
public interface IDispatcherCallback {
	void onFinished(String data);
}
