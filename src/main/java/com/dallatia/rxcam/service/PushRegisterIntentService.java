/*
 * Handles bind and unbind requests one at a time on the IntentService worker thread, since
 * SCDevice calls block. start() puts the device name and direction into the intent. onHandleIntent
 * finds the device by name, picks a push token and calls the recorder. It then sends a broadcast,
 * limited to this package, whose action names the direction and the outcome.
 */
package com.dallatia.rxcam.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Binds or unbinds a device's alarm push on its recorder with this app's push token (Baidu's
 * when bound, else Firebase's), then broadcasts the result with the device name.
 */
public class PushRegisterIntentService extends IntentService {
	private static final String TAG = "PushRegisterIntentService";
	/**
	 * Set by other code. While it is null, the Firebase token is used.
	 */
	public static String baiduToken;

	public PushRegisterIntentService() {
		super(TAG);
	}

	public static void start(Context context, String devicename, boolean bind) {
		context.startService(new Intent(context, PushRegisterIntentService.class)
				.putExtra("devicename", devicename).putExtra("bind", bind));
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String name = intent.getStringExtra("devicename");
		// An intent without the flag counts as a bind.
		boolean bind = intent.getBooleanExtra("bind", true);
		EyeHomeDevice device = DevicesManager.getInstance(this).getEyeHomeDeviceByDevName(name);
		String token = baiduToken != null ? baiduToken : FirebaseInstanceId.getInstance().getToken();
		boolean ok = false;
		// A device that is not found, or not logged in, counts as a failure, and the recorder is
		// not called.
		if (device != null && device.isLogined()) {
			ok = bind ? SCDevice.getInstance().bindPush(device.getDvrId(), token)
					: SCDevice.getInstance().unbindPush(device.getDvrId(), token);
		}
		// For example, an unbind that fails sends com.dallatia.intent.action.DEVICE_UNBIND_FAIL.
		String action = "com.dallatia.intent.action.DEVICE_" + (bind ? "BIND_" : "UNBIND_") + (ok ? "SUCCESSFUL" : "FAIL");
		sendBroadcast(new Intent(action).setPackage(getPackageName()).putExtra("devicename", name));
	}
}
