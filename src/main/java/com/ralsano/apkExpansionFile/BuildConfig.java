package com.ralsano.apkExpansionFile;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
