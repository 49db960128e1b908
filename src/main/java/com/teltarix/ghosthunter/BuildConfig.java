package com.teltarix.ghosthunter;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
