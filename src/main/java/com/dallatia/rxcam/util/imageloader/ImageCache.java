/*
 * Looks up and stores bitmaps keyed by their URL string.
 */
package com.dallatia.rxcam.util.imageloader;

import android.graphics.Bitmap;

public interface ImageCache 
{
	Bitmap get(String url);

	void put(String url, Bitmap bitmap);
}
