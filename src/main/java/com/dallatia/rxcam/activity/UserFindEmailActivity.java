/*
 * Lookup screen that takes a device id and asks the cloud service, on a worker thread, which email
 * it is registered to. The reply comes back as message 1115 to the handler registered here. That
 * handler puts the found email, or a not-found text, into the result view.
 */
package com.dallatia.rxcam.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.cloudservice.CloudServiceManager;

import java.lang.ref.WeakReference;

public class UserFindEmailActivity extends AppBaseActivity {
	private static final String TAG = "UserFindEmailActivity";
	private EditText mDevIdEditText;
	private TextView mResultText;
	private CloudServiceManager mCloudServiceManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_findemail);
		mCloudServiceManager = CloudServiceManager.getInstance(this);
		// The manager comes from getInstance and has its handler replaced here, so replies go to
		// this screen's handler from now on.
		mCloudServiceManager.setHandler(new ProcessHandler(this));
		mDevIdEditText = (EditText) findViewById(R.id.findemail_devid_et);
		mResultText = (TextView) findViewById(R.id.findemail_result_tv);
		findViewById(R.id.findemail_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String devId = mDevIdEditText.getText().toString().trim();
				// The id is trimmed first, so an id of only spaces is refused before any request
				// is made.
				if (TextUtils.isEmpty(devId)) {
					showToast(R.string.findemail_devid_not_null);
					return;
				}
				waitDialog.show();
				new Thread() {
					@Override
					public void run() {
						// Blocking call kept off the main thread; nothing is posted here, because
						// the manager sends the answer itself as message 1115.
						mCloudServiceManager.findEmail(devId);
					}
				}.start();
			}
		});
	}

	static class ProcessHandler extends Handler {
		WeakReference<UserFindEmailActivity> mWeakReference;

		public ProcessHandler(UserFindEmailActivity activity) {
			mWeakReference = new WeakReference<UserFindEmailActivity>(activity);
		}

		public void handleMessage(Message msg) {
			UserFindEmailActivity activity = mWeakReference.get();
			// Other message codes the shared manager may post are ignored, and so are replies that
			// arrive after the activity was collected.
			if (activity == null || msg.what != 1115) {
				return;
			}
			activity.waitDialog.dismiss();
			Bundle data = msg.getData();
			// The bundle carries a boolean under result and, on success, the address under email.
			if (data.getBoolean("result")) {
				activity.mResultText.setText(data.getString("email"));
			} else {
				activity.mResultText.setText(R.string.findemail_not_found);
			}
		}
	}
}
