package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK (not the real library): the SDK's start. It keeps the
 * application context, from which BitmapDescriptorFactory reads resources. Repeat calls are fine.
 */
public class SDKInitializer {

	private static Context appContext;

	public static void initialize(Context context) {
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/** The context given to initialize; the map SDK needs it before any resource is read. */
	public static Context getContext() {
		if (appContext == null) {
			throw new IllegalStateException("SDKInitializer.initialize(Context) must be called first");
		}
		return appContext;
	}
}
