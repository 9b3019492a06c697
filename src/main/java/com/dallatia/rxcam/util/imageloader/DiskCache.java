/*
 * Stores and loads one JPEG bitmap in an imagecache folder on external storage. get and put both
 * find their target through getFile, which returns null when storage isn't mounted and otherwise
 * creates the folder and an empty file when they are missing. Neither method uses the url, so
 * every url reads and writes the same file.
 */
package com.dallatia.rxcam.util.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DiskCache implements ImageCache 
{
	private String path;
	private Context context;
	
	public DiskCache()
	{
		// Fixed file name under the imagecache folder, so each put overwrites the previous image.
		path = "www.vendor.example-ad-app-ad.jpg";
	}
	
	@Override
	public Bitmap get(String url) {
		File file = getFile();
		if(file == null)
		{
			return null;
		}
		// An empty file just created by getFile doesn't decode, so get returns null in that case
		// too.
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	@Override
	public void put(String url, Bitmap bitmap) {
		File file = getFile();
		if(file == null)
		{
			return;
		}
		FileOutputStream fos = null;
		try 
		{
			fos = new FileOutputStream(file);
			// Quality 100 is the highest JPEG quality; the stream is closed in finally whether or
			// not compression succeeded.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();	
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		finally
		{
			if(fos != null)
			{
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private File getFile()
	{
		String externalStorageState = Environment.getExternalStorageState();
		
		if(!externalStorageState.equals(Environment.MEDIA_MOUNTED))
		{
			return null;	//sd卡未挂载
		}
		
		String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/imagecache";
		String filePath = dirPath +"/"+path;
		
		
		//文件夹对象，文件对象
		File fDir = new File(dirPath);
		File fFile = new File(filePath);
		
		
		//判断文件夹是否存在
		if(!fDir.exists())
		{
			// mkdir creates only the last folder level, and its result is ignored.
			fDir.mkdir();
		}
		
		//判断文件是否存在
		if(!fFile.exists())
		{
			try 
			{
				fFile.createNewFile();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		return fFile;
	}
}
