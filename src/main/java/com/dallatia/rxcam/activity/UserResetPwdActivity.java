/*
 * Reset screen that checks the email format and asks the cloud service, on a worker thread, to
 * reset that account's password. The reply comes back as message 1116 and is shown as a toast for
 * success, unknown user or connection failure.
 */
package com.dallatia.rxcam.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.cloudservice.CloudServiceManager;
import com.dallatia.rxcam.util.AppUtil;

import java.lang.ref.WeakReference;

public class UserResetPwdActivity extends AppBaseActivity {
	private static final String TAG = "UserResetPwdActivity";
	private EditText mEmailEditText;
	private CloudServiceManager mCloudServiceManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_resetpwd);
		mCloudServiceManager = CloudServiceManager.getInstance(this);
		// No field keeps this handler; only the manager holds it, and it refers to the activity
		// only weakly.
		mCloudServiceManager.setHandler(new ProcessHandler(this));
		mEmailEditText = (EditText) findViewById(R.id.resetpwd_email_et);
		findViewById(R.id.resetpwd_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String email = mEmailEditText.getText().toString().trim();
				if (!AppUtil.isEmail(email)) {
					showToast(R.string.user_email_incorrect);
					return;
				}
				waitDialog.show();
				new Thread() {
					@Override
					public void run() {
						// No message is sent from here; the manager posts the reply as message
						// 1116.
						mCloudServiceManager.resetPwd(email);
					}
				}.start();
			}
		});
	}

	static class ProcessHandler extends Handler {
		WeakReference<UserResetPwdActivity> mWeakReference;

		public ProcessHandler(UserResetPwdActivity activity) {
			mWeakReference = new WeakReference<UserResetPwdActivity>(activity);
		}

		public void handleMessage(Message msg) {
			UserResetPwdActivity activity = mWeakReference.get();
			// Messages with other codes, or those arriving after the activity is gone, leave the
			// wait dialog as it is.
			if (activity == null || msg.what != 1116) {
				return;
			}
			activity.waitDialog.dismiss();
			int result = msg.getData().getInt("result", -1);
			// 0 maps to the success text, 1 to the unknown-user text, and anything else, including
			// a missing value (-1), to the connection failure text.
			activity.showToast(result == 0 ? R.string.resetpwd_success
					: result == 1 ? R.string.login_username_notexist : R.string.connect_fail);
		}
	}
}
