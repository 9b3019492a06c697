package com.dallatia.rxcam.util.imageloader;

import android.graphics.Bitmap;

public class DoubleCache implements ImageCache 
{
	
	ImageCache mMemoryCache = new MemoryCache();
	DiskCache mDiskCache = new DiskCache();
	
	@Override
	public Bitmap get(String url) {
		return mDiskCache.get(url);
	}

	@Override
	public void put(String url, Bitmap bitmap)
	{
		// A 200 brings a new image with new validators, so it replaces the one on disk.
		synchronized (mDiskCache) 
		{
			if (mDiskCache != null) 
			{
				mDiskCache.put(url, bitmap);
			}
		}
	}

}
