/*
 * Password screen for the device whose name comes in the devicename extra. The button stores the
 * new password in the database, then logs the device in again on a worker thread. The handler
 * finishes with RESULT_OK only if the login succeeded; otherwise it shows a toast and stays open
 * so another password can be tried.
 */
package com.dallatia.rxcam.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
 * A new password for the device named in the extras: saved, then the device logs in again.
 */
public class UpdatePasswdActivity extends AppBaseActivity {
	private static final String TAG = "UpdatePasswdActivity";
	private EditText mPwdEditText;
	private EyeHomeDevice mDevice;
	private ProcessHandler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.update_passwd);
		mHandler = new ProcessHandler(this);
		// The device is found by name in the in-memory manager, so the object changed below is the
		// one the rest of the app shares.
		mDevice = DevicesManager.getInstance(this).getEyeHomeDeviceByDevName(getIntent().getStringExtra("devicename"));
		mPwdEditText = (EditText) findViewById(R.id.updatepwd_et);
		findViewById(R.id.updatepwd_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The password is stored as typed, without trimming, and may be empty.
				mDevice.setUsrPassword(mPwdEditText.getText().toString());
				// It is saved before the login attempt, so the new password is kept even when the
				// login fails.
				DBhelper.getInstance(UpdatePasswdActivity.this).saveDevice(mDevice);
				waitDialog.show();
				new Thread() {
					@Override
					public void run() {
						AppUtil.loginDevice(getApplicationContext(), mDevice);
						mHandler.sendEmptyMessage(1);
					}
				}.start();
			}
		});
	}

	/**
	 * Holds the activity weakly so the login thread's message cannot keep a closed screen alive.
	 */
	static class ProcessHandler extends Handler {
		WeakReference<UpdatePasswdActivity> mWeakReference;

		public ProcessHandler(UpdatePasswdActivity activity) {
			mWeakReference = new WeakReference<UpdatePasswdActivity>(activity);
		}

		public void handleMessage(Message msg) {
			UpdatePasswdActivity activity = mWeakReference.get();
			if (activity == null) {
				return;
			}
			activity.waitDialog.dismiss();
			// The login result is read from the device object that the worker thread just used.
			if (activity.mDevice.isLogined()) {
				activity.setResult(RESULT_OK);
				activity.finish();
			} else {
				activity.showToast(R.string.connect_fail);
			}
		}
	}
}
