/*
 * Fetches bitmaps over HTTP with conditional GETs and delivers them either through a thread pool
 * that posts results to a caller's Handler or through an AsyncTask that sets the ImageView
 * directly. Both paths go through downloadImage, which sends the validators kept by Utils and
 * saves the server's new ones. On a 200 it decodes and caches the bitmap, and on a 304 it reads
 * the bitmap back from mImageCache. The cache defaults to a DoubleCache and can be replaced with
 * setImageCache before loading.
 */
package com.dallatia.rxcam.util.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.dallatia.rxcam.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader 
{
	ImageCache mImageCache = new DoubleCache();
	/**
	 * The pool has one thread per available processor, e.g. 4 threads on a 4-core device; further
	 * tasks wait in the queue.
	 */
	ExecutorService mExecutorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
	private Context context;
	
    public ImageLoader(Context context) 
    {
    	this.context = context;
	}
	
	public void setImageCache(ImageCache imageCache)
	{
		mImageCache = imageCache;
	}
	
	public void displayImage(final String url, final ImageView imageView, final Handler handler)
	{
		//ImageView绑定路径。防串位
		imageView.setTag(url);
		
		// Each call queues its own task, and the tag set just before lets the worker drop its
		// result if the view has been rebound to another url in the meantime.
		mExecutorService.submit(new Runnable() 
		{
			@Override
			public void run() 
			{
				Bitmap bitmap = downloadImage(url);
				if(bitmap == null)
					return;
				if(imageView.getTag().equals(url) && handler != null)
				{
					//传递bitmap给主线程
					Message message = Message.obtain();
					message.obj = bitmap;
					// The handler must recognise this what value to take the bitmap from obj on
					// the main thread.
					message.what = 0x10;
					handler.sendMessage(message);
				}
			}
		});
	}
	
	public void downloadImageAsync(String url, ImageView imageView)
	{
		// Only the latest task is kept in the field, so onDestoryAsync can cancel only that one.
		mImgDownloadAsync = new ImageDownloadAsync(imageView);
		mImgDownloadAsync.execute(url);
	}
	
	public void onDestoryAsync()
	{
		if(mImgDownloadAsync != null)
		{
			mImgDownloadAsync.cancel(true);
		}
	}
	
	ImageDownloadAsync mImgDownloadAsync;
	
	class ImageDownloadAsync extends AsyncTask<String, Integer, Bitmap>
	{
		ImageView imageView;
		public ImageDownloadAsync(ImageView imageView) 
		{
			super();
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(String... paths) 
		{
			String path = paths[0];
			return downloadImage(path);
		}
		
		@Override
		protected void onPostExecute(Bitmap result) 
		{
			super.onPostExecute(result);
			
			// A failed download yields null, which clears the view's current image.
			imageView.setImageBitmap(result);
			
		}
		
	}
	
	protected Bitmap downloadImage(String urlPath)
	{
		Bitmap bitmap = null;
		
		// Local, so that downloads running at once on the pool don't swap each other's validators.
		String lastModified = Utils.getLastModified(context);
		String eTag = Utils.getETag(context);
		
		HttpURLConnection conn = null;
		try 
		{
			URL url = new URL(urlPath);
			
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setReadTimeout(1000*10);
			conn.setConnectTimeout(1000*10);
			conn.setUseCaches(true);
			if(lastModified != null)
			{
				conn.addRequestProperty("If-Modified-Since", lastModified);
			}
			if(eTag != null)
			{
				conn.addRequestProperty("If-None-Match", eTag);
			}
			
			// Reading a header sends the request, so the new validators are saved before the
			// response code is checked, and the ETag is saved even when the response has none.
			lastModified = conn.getHeaderField("Last-Modified");
			eTag = conn.getHeaderField("ETag");
			
			if(lastModified != null)
			{
				Utils.setLastModified(context, lastModified);
			}
			
			Utils.setETag(context, eTag);
			
			int responseCode = conn.getResponseCode();
			if(responseCode == 200)
			{
				//得到服务器返回的二进制流
				InputStream is = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(is);
				if(bitmap == null)
				{
					// A body that doesn't decode leaves nothing cached, so the stored validators
					// are reset.
					Utils.setLastModified(context, "");
					Utils.setETag(context, "");
				}
				else
				{
					mImageCache.put(urlPath, bitmap);
				}
				
			}else if(responseCode == 304)
			{
				// 304 means the server copy is unchanged, so the bitmap comes from whichever
				// ImageCache is set, looked up by the same url string that put used.
				bitmap = mImageCache.get(urlPath);
				
				if(bitmap == null)
				{
					Utils.setLastModified(context, "");
					Utils.setETag(context, "");
				}
				
			}
			
		} 
		catch (MalformedURLException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		finally
		{
			if(conn != null)
			{
				conn.disconnect();
			}
		}
		
		return bitmap;
	}
}
