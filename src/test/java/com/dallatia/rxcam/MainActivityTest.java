/*
 * Starts the launcher screen against a local cloud server, checks its version text, then renders
 * the window to a PNG. The server starts on port 0. Its returned address reaches the app through
 * the rxcam.cloud.server system property, which is set before the activity is created. The finally
 * block stops the server even when an assertion fails.
 */
package com.dallatia.rxcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.dallatia.rxcam.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import cloud.stub.CloudServer;

/** The start as README runs it: the cloud stand-in on loopback, the launcher, its screenshot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	@Test
	public void startShowsAboutPageWithVersionName() throws Exception {
		CloudServer cloud = new CloudServer();
		System.setProperty("rxcam.cloud.server", cloud.start(0));
		try {
			MainActivity activity = Robolectric.setupActivity(MainActivity.class);
			TextView version = (TextView) activity.findViewById(R.id.appinfoabout_version);
			assertEquals("1.0.0", version.getText().toString());

			View window = activity.getWindow().getDecorView();
			// createBitmap needs the decor view's laid-out size, which setupActivity provides by
			// taking the activity through resume and making it visible.
			Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
			window.draw(new Canvas(bitmap));
			File png = new File("target/launcher.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			assertTrue(png.length() > 0);
		} finally {
			cloud.stop();
		}
	}
}
