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
		//磁盘中无缓存时才写入
		synchronized (mDiskCache) 
		{
			// Check and write under one lock, so the first decodable image on disk is kept.
			if (mDiskCache != null && mDiskCache.get(url) == null) 
			{
				mDiskCache.put(url, bitmap);
			}
		}
	}

}
