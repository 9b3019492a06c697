/*
 * Reads and writes a few values in two private shared-preference files: the bind flag in push, and
 * the last-modified and ETag strings in imageloader. Both getters return null until their value is
 * first set.
 */
package com.dallatia.rxcam.util;

import android.content.Context;

/**
 * Small stored flags: the push bind state and the image loader's validators.
 */
public class Utils {
	private static final String TAG = "Utils";

	public static void setBind(Context context, boolean flag) {
		// commit saves synchronously on the calling thread before it returns.
		context.getSharedPreferences("push", Context.MODE_PRIVATE).edit().putBoolean("bind_flag", flag).commit();
	}

	public static String getLastModified(Context context) {
		// Read from the same imageloader file that setLastModified writes.
		return context.getSharedPreferences("imageloader", Context.MODE_PRIVATE).getString("lastModified", null);
	}

	public static void setLastModified(Context context, String lastModified) {
		context.getSharedPreferences("imageloader", Context.MODE_PRIVATE).edit().putString("lastModified", lastModified).commit();
	}

	public static String getETag(Context context) {
		return context.getSharedPreferences("imageloader", Context.MODE_PRIVATE).getString("eTag", null);
	}

	public static void setETag(Context context, String eTag) {
		context.getSharedPreferences("imageloader", Context.MODE_PRIVATE).edit().putString("eTag", eTag).commit();
	}
}
