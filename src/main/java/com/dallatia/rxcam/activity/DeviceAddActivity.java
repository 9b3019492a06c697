/*
 * Device-add screen. It checks the required fields and refuses a name already in DevicesManager.
 * It then builds an EyeHomeDevice, stores it both in the database and in the in-memory manager,
 * and logs it in on a worker thread. The main-thread ProcessHandler closes the wait dialog and
 * finishes with RESULT_OK.
 */
package com.dallatia.rxcam.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.util.AppUtil;

import java.lang.ref.WeakReference;

/**
 * Adds a recorder by name, address (IP or DDNS id), port, user and password, then logs it in.
 */
public class DeviceAddActivity extends AppBaseActivity {
	private static final String TAG = "DeviceAddActivity";
	private ProcessHandler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.device_add);
		mHandler = new ProcessHandler(this);
		findViewById(R.id.deviceadd_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addDevice();
			}
		});
	}

	/**
	 * Reads an EditText by id and trims it, so input that is all spaces counts as empty in the
	 * checks below.
	 */
	private String text(int id) {
		return ((EditText) findViewById(id)).getText().toString().trim();
	}

	private void addDevice() {
		String name = text(R.id.deviceadd_name_et);
		String address = text(R.id.deviceadd_address_et);
		String port = text(R.id.deviceadd_port_et);
		String user = text(R.id.deviceadd_user_et);
		// The password is the only field that may be left empty.
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(address) || TextUtils.isEmpty(port) || TextUtils.isEmpty(user)) {
			showToast(R.string.device_field_not_null);
			return;
		}
		// Device names must be unique because other screens look devices up by name.
		if (DevicesManager.getInstance(this).getEyeHomeDeviceByDevName(name) != null) {
			showToast(R.string.device_name_exist);
			return;
		}
		final EyeHomeDevice device = new EyeHomeDevice();
		device.setDeviceName(name);
		// A single address field feeds two properties: text that passes the IP check goes to
		// deviceIP, and anything else is taken as a DDNS id.
		if (AppUtil.checkStrIsIP(address)) {
			device.setDeviceIP(address);
		} else {
			device.setDdnsid(address);
		}
		device.setDevicePort(Integer.parseInt(port));
		device.setUsrName(user);
		device.setUsrPassword(text(R.id.deviceadd_pwd_et));
		// The device is saved and registered before the login is tried, so it stays in the list
		// even if the login fails.
		DBhelper.getInstance(this).saveDevice(device);
		DevicesManager.getInstance(this).addDevice(device);
		waitDialog.show();
		// The login runs off the main thread; the handler was created in onCreate on the main
		// thread, so handleMessage runs there.
		new Thread() {
			@Override
			public void run() {
				AppUtil.loginDevice(getApplicationContext(), device);
				mHandler.sendEmptyMessage(1);
			}
		}.start();
	}

	/**
	 * Holds the activity weakly, so a message from the login thread that is still pending does not
	 * keep a finished screen alive; if the activity is gone the message is dropped.
	 */
	static class ProcessHandler extends Handler {
		WeakReference<DeviceAddActivity> mWeakReference;

		public ProcessHandler(DeviceAddActivity activity) {
			mWeakReference = new WeakReference<DeviceAddActivity>(activity);
		}

		public void handleMessage(Message msg) {
			DeviceAddActivity activity = mWeakReference.get();
			if (activity == null) {
				return;
			}
			activity.waitDialog.dismiss();
			// RESULT_OK is sent whatever the login outcome. It is the result
			// ChannelSelLayout.onActivityResult waits for before rebuilding its device list.
			activity.setResult(RESULT_OK);
			activity.finish();
		}
	}
}
