/*
 * Alarm-push screen that lists one switch per stored device. Each switch starts as on or off from
 * the stored push status, and toggling it hands the device name and new state to
 * PushRegisterIntentService. isOnLine is true between onResume and onPause, so code elsewhere can
 * tell whether this screen is in front.
 */
package com.dallatia.rxcam.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.service.PushRegisterIntentService;
import com.dallatia.rxcam.util.AppUtil;

/**
 * Alarm push per device: each switch binds or unbinds the device's push on its recorder.
 */
public class AlarmManagerActivity extends AppBaseActivity {
	private static final String TAG = "AlarmManagerActivity";
	/** True while this screen is shown; push failures are toasted only then. */
	public static boolean isOnLine = false;
	private LinearLayout mDeviceList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alarm_manager);
		mHead = (HeadLayout) findViewById(R.id.alarm_head);
		mHead.setTitle(R.string.undo, R.string.menu_alarm_push, 0, 0);
		mHead.mUndoBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		mDeviceList = (LinearLayout) findViewById(R.id.alarm_device_list);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isOnLine = true;
		// onResume runs again each time the screen comes back, so the old switches are removed
		// first; without this every return would append a second set of rows.
		mDeviceList.removeAllViews();
		for (final EyeHomeDevice device : DevicesManager.getInstance(this).getAllDevices()) {
			Switch pushSwitch = new Switch(this);
			pushSwitch.setPadding(30, 30, 30, 30);
			pushSwitch.setText(device.getDeviceName());
			// Only a stored status of exactly 1 counts as on; any other value shows the switch
			// off.
			pushSwitch.setChecked(AppUtil.getDevicePushServiceStatus(this, device.getDvrId()) == 1);
			// The listener is attached after setChecked, so setting the initial state does not
			// start a push request; only a user toggle does.
			pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					PushRegisterIntentService.start(AlarmManagerActivity.this, device.getDeviceName(), isChecked);
				}
			});
			mDeviceList.addView(pushSwitch);
		}
	}

	@Override
	protected void onPause() {
		// Cleared before super.onPause so the flag is already false while the screen is leaving.
		isOnLine = false;
		super.onPause();
	}
}
