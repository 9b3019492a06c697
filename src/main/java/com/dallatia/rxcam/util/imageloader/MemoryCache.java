package com.dallatia.rxcam.util.imageloader;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Keeps bitmaps in memory, up to an eighth of the heap, dropping the least recently used.
 */
public class MemoryCache implements ImageCache 
{
	private LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8))
	{
		@Override
		protected int sizeOf(String key, Bitmap bitmap)
		{
			return bitmap.getByteCount() / 1024;
		}
	};

	@Override
	public Bitmap get(String url) {
		return mCache.get(url);
	}

	@Override
	public void put(String url, Bitmap bitmap) {
		mCache.put(url, bitmap);
	}
}
