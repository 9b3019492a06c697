/*
 * Application object that, at start, records in AppUtil.isTable whether the screen is large or
 * bigger and loads the saved devices from the database, and that keeps a list of the activities
 * passed to addActivity and removeActivity.
 */
package com.dallatia.rxcam;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;

import com.dallatia.rxcam.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class AppApplication extends Application {
	private static final String TAG = "AppApplication";
	private List<Activity> mActivities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		// The size bits are masked out of screenLayout and compared with SIZE_LARGE, so large and
		// extra-large give true and SCREENLAYOUT_SIZE_NORMAL gives false.
		AppUtil.isTable = (getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		AppUtil.loadAllDevicesFromDB(this);
	}

	public void addActivity(Activity activity) {
		// The contains check keeps each activity in the list only once.
		if (!mActivities.contains(activity)) {
			mActivities.add(activity);
		}
	}

	public void removeActivity(Activity activity) {
		mActivities.remove(activity);
	}
}
