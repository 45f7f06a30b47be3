package com.fendetra.MixFarm;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
