/*
 * Updates a device's push-service status when a bind or unbind outcome is broadcast. It first
 * resolves the device from the extras through DevicesManager, with the lookup chosen by pushtype.
 * The action then decides whether the device is marked as using push and whether status 1 or 0 is
 * saved with AppUtil.saveDevicePushServiceStatus under the device's DVR ID. Failures also show a
 * short toast while AlarmManagerActivity.isOnLine is true.
 */
package com.dallatia.rxcam.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.activity.AlarmManagerActivity;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.util.AppUtil;

public class PushRegisterBroadcastReceiver extends BroadcastReceiver {
	private final String TAG = PushRegisterBroadcastReceiver.class
			.getSimpleName();
	String SYSTEM_REASON = "reason";
	String SYSTEM_HOME_KEY = "homekey";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.i(TAG, "onReceive*******************************" + action);
		// A broadcast without an action is ignored before any lookup.
		if (action == null) {
			return;
		}
		Bundle bundle = intent.getExtras();
		EyeHomeDevice device = null;
		if (bundle != null) {
			// pushtype 1 looks up pushid as a MAC address and 3 as a push ID; any other value,
			// including 0 when the extra is absent, falls back to devicename.
			if (bundle.getInt("pushtype") == 1) {
				if (bundle.getString("pushid") != null) {
					device = DevicesManager.getInstance(context)
							.getEyeHomeDeviceByMacAddr(bundle.getString("pushid"));
				}
			} else if (bundle.getInt("pushtype") == 3) {
				if (bundle.getString("pushid") != null) {
					device = DevicesManager.getInstance(context)
							.getEyeHomeDeviceByPushID(bundle.getString("pushid"));
				}
				Log.e("TAG", "==onReceive========>> dev: " + device);
			} else{
				 if(bundle.getString("devicename") != null) {
					device = DevicesManager.getInstance(context)
							.getEyeHomeDeviceByDevName(
									bundle.getString("devicename"));
				}
			}

		}
		// Every branch does nothing when no device was found, so an unknown or missing identifier
		// leaves the stored status unchanged.
		if (action.equals("com.dallatia.intent.action.DEVICE_BIND_SUCCESSFUL")) {
			Log.e("TAG", "===========>>> bind ok");
			if (device != null) {
				Log.e("TAG", "===========>>>2222 bind ok");
				Log.i(TAG, "##### bind ok");
				// 返回成功
				device.setUsedPush(true);
				AppUtil.saveDevicePushServiceStatus(context, 1,
						device.getDvrId());
			}
		} else if (action.equals("com.dallatia.intent.action.DEVICE_BIND_FAIL")) {
			if (device != null) {
				Log.i(TAG, "##### bind fail");
				// 返回失败
				device.setUsedPush(false);
				AppUtil.saveDevicePushServiceStatus(context, 0,
						device.getDvrId());
				// The toast text comes from the error_id extra, defaulting to
				// con_google_service_fail when the sender gave none.
				if(AlarmManagerActivity.isOnLine)
					Toast.makeText(
						context,
						intent.getIntExtra("error_id",
								R.string.con_google_service_fail),
						Toast.LENGTH_SHORT).show();
			}
		} else if (action.equals("com.dallatia.intent.action.DEVICE_UNBIND_SUCCESSFUL")) {
			if (device != null) {
				Log.i(TAG, "#### unbind ok");
				device.setUsedPush(false);
				AppUtil.saveDevicePushServiceStatus(context, 0,
						device.getDvrId());
			}
		} else if (action.equals("com.dallatia.intent.action.DEVICE_UNBIND_FAIL")) {
			if (device != null) {
				Log.i(TAG, "#### unbind fail");
				// On unbind failure the saved status is rewritten to 0 only when the device is
				// already marked as not using push; otherwise its current state is kept.
				if (!device.isUsedPush()) {
					device.setUsedPush(false);
					AppUtil.saveDevicePushServiceStatus(context, 0,
							device.getDvrId());
				}
				if(AlarmManagerActivity.isOnLine)
					Toast.makeText(context,
							R.string.unregiste_fail,
							Toast.LENGTH_SHORT).show();
			}
		}
	}

}
