package com.dallatia.rxcam;

import com.dallatia.rxcam.activity.AlarmManagerActivity;
import com.dallatia.rxcam.cloudservice.CloudServiceManager;
import com.dallatia.rxcam.cloudservice.HttpClientHelper;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.service.PushRegisterIntentService;

import java.lang.reflect.Field;

import recorder.sdk.RecorderSdk;

/**
 * The app as each test starts it: the singletons of an earlier test in this JVM are dropped
 * first, then AppApplication starts as usual.
 */
public class TestApp extends AppApplication {

	@Override
	public void onCreate() {
		clear(DBhelper.class, "instance");
		clear(DevicesManager.class, "instance");
		clear(SCDevice.class, "instance");
		clear(CloudServiceManager.class, "cloudServiceManager");
		clear(HttpClientHelper.class, "httpClient");
		RecorderSdk.clear();
		PushRegisterIntentService.baiduToken = null;
		AlarmManagerActivity.isOnLine = false;
		super.onCreate();
	}

	private static void clear(Class<?> type, String name) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
