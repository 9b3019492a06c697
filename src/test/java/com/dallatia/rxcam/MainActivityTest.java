package com.dallatia.rxcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dallatia.rxcam.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startShowsAboutPageWithVersionName() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		TextView version = (TextView) activity.findViewById(R.id.appinfoabout_version);
		assertEquals("1.0.0", version.getText().toString());
		assertTrue(activity.getApplication() instanceof AppApplication);
	}
}
