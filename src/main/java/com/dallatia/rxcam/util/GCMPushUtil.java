package com.dallatia.rxcam.util;

import android.content.Context;

import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.service.PushRegisterIntentService;

public class GCMPushUtil {
	private static final String TAG = "GCMPushUtil";
	private Context mContext;

	public GCMPushUtil(Context context) {
		mContext = context;
	}

	/** Binds again every device whose saved push status is on, e.g. after the token changed. */
	public void syncVVPushDev() {
		for (EyeHomeDevice device : DevicesManager.getInstance(mContext).getAllDevices()) {
			if (AppUtil.getDevicePushServiceStatus(mContext, device.getDvrId()) == 1) {
				PushRegisterIntentService.start(mContext, device.getDeviceName(), true);
			}
		}
	}
}
