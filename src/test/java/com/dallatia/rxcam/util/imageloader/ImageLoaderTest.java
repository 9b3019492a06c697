package com.dallatia.rxcam.util.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Handler;
import android.widget.ImageView;

import com.dallatia.rxcam.util.Utils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<Integer> answers = new CopyOnWriteArrayList<>();
	private HttpServer server;
	private String url;
	private volatile int width = 8;

	/** Serves a width x 6 PNG tagged with its width; a request naming that tag gets 304. */
	@Before
	public void serve() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // for DiskCache
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/ad.png", ex -> {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			Bitmap.createBitmap(width, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
			int code = ("\"v" + width + "\"").equals(ex.getRequestHeaders().getFirst("If-None-Match")) ? 304 : 200;
			answers.add(code);
			ex.getResponseHeaders().add("ETag", "\"v" + width + "\"");
			ex.getResponseHeaders().add("Last-Modified", "Wed, 01 May 2024 00:00:00 GMT");
			ex.sendResponseHeaders(code, code == 200 ? png.size() : -1);
			ex.getResponseBody().write(code == 200 ? png.toByteArray() : new byte[0]);
			ex.close();
		});
		server.createContext("/bad.png", ex -> {
			ex.sendResponseHeaders(200, 4);
			ex.getResponseBody().write("text".getBytes());
			ex.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ad.png";
	}

	@After
	public void stop() { server.stop(0); }

	@Test
	public void fetchedImageIsStoredAndA304ServesTheDiskCopy() throws Exception {
		ImageLoader loader = new ImageLoader(activity);
		ImageView view = new ImageView(activity);
		loader.downloadImageAsync(url, view);
		loader.mImgDownloadAsync.get(10, TimeUnit.SECONDS);
		shadowOf(getMainLooper()).idle();
		assertEquals(8, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());

		Bitmap[] got = new Bitmap[1];
		Handler handler = new Handler(getMainLooper(), msg -> {
			got[0] = (Bitmap) msg.obj;
			return true;
		});
		loader.displayImage(url, new ImageView(activity), handler);
		loader.mExecutorService.shutdown();
		loader.mExecutorService.awaitTermination(10, TimeUnit.SECONDS);
		shadowOf(getMainLooper()).idle();
		assertEquals(Arrays.asList(200, 304), answers);
		assertEquals(6, got[0].getHeight());
	}

	@Test
	public void a304WithNoCachedFileGivesNothingAndClearsTheValidators() {
		Utils.setETag(activity, "\"v8\"");
		ImageLoader loader = new ImageLoader(activity);
		assertNull(loader.downloadImage(url));
		assertEquals(8, loader.downloadImage(url).getWidth()); // sent without the cleared validators
	}

	@Test
	public void aChangedImageReplacesTheDiskCopyAndAnUndecodableOneIsNotStored() {
		ImageLoader loader = new ImageLoader(activity);
		assertNull(loader.downloadImage(url.replace("ad", "bad")));
		assertEquals("", Utils.getETag(activity));
		assertEquals(8, loader.downloadImage(url).getWidth());
		width = 9;
		assertEquals(9, loader.downloadImage(url).getWidth());
		assertEquals(9, loader.downloadImage(url).getWidth());
		assertEquals(Arrays.asList(200, 200, 304), answers);
	}
}
