/*
 * Registration screen. register() checks email and password in a fixed order and toasts the first
 * problem found. Only when every check passes does it call registerAccout on a worker thread. The
 * reply arrives as message 1113: success toasts and goes to login, while the other codes toast a
 * reason and leave the form open. Back also goes to login.
 */
package com.dallatia.rxcam.activity;

import android.content.Intent;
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

public class UserRegisterActivity extends AppBaseActivity {
	private static final String TAG = "UserRegisterActivity";
	private EditText mEmailEditText;
	private EditText mPwdEditText;
	private EditText mRePwdEditText;
	private CloudServiceManager mCloudServiceManager;
	private ProcessHandler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_register);
		mHandler = new ProcessHandler(this);
		mCloudServiceManager = CloudServiceManager.getInstance(this);
		// The handler is registered with the manager before any request can be sent, so the reply
		// to register() comes here.
		mCloudServiceManager.setHandler(mHandler);
		mEmailEditText = (EditText) findViewById(R.id.register_email_et);
		mPwdEditText = (EditText) findViewById(R.id.register_pwd_et);
		mRePwdEditText = (EditText) findViewById(R.id.register_repwd_et);
		findViewById(R.id.register_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				register();
			}
		});
	}

	/**
	 * The checks run in order and stop at the first one that fails: empty email, email format,
	 * empty password, length, character rule, then the repeat.
	 */
	private void register() {
		final String email = mEmailEditText.getText().toString().trim();
		final String password = mPwdEditText.getText().toString().trim();
		if ("".equals(email)) {
			showToast(R.string.user_email_not_null);
		} else if (!AppUtil.isEmail(email)) {
			showToast(R.string.user_email_incorrect);
		} else if ("".equals(password)) {
			showToast(R.string.user_password_not_null);
		} else if (password.length() < 6 || password.length() > 32) {
			showToast(getString(R.string.user_password_length_limit) + " 6-32");
		} else if (AppUtil.cheackStrStatus(password) != 2) {
			showToast(R.string.user_password_incorrect);
		} else if (!password.equals(mRePwdEditText.getText().toString().trim())) {
			showToast(R.string.user_password_not_same);
		} else {
			waitDialog.show();
			new Thread() {
				@Override
				public void run() {
					mCloudServiceManager.registerAccout(email, password);
				}
			}.start();
		}
	}

	private void gotoLogin() {
		startActivity(new Intent(this, UserLoginActivity.class));
		finish();
	}

	/**
	 * Back opens the login screen and closes this one instead of returning to the previous screen.
	 */
	@Override
	public void onBackPressed() {
		gotoLogin();
	}

	static class ProcessHandler extends Handler {
		WeakReference<UserRegisterActivity> mWeakReference;

		public ProcessHandler(UserRegisterActivity activity) {
			mWeakReference = new WeakReference<UserRegisterActivity>(activity);
		}

		public void handleMessage(Message msg) {
			UserRegisterActivity activity = mWeakReference.get();
			if (activity == null || msg.what != 1113) {
				return;
			}
			activity.waitDialog.dismiss();
			// A result of 0 is success and 1 means the email is taken; any other value, or -1 when
			// the key is missing, counts as failure.
			int result = msg.getData().getInt("result", -1);
			if (result == 0) {
				activity.showToast(R.string.register_success);
				activity.gotoLogin();
			} else if (result == 1) {
				activity.showToast(R.string.register_email_exist);
			} else {
				activity.showToast(R.string.register_failure);
			}
		}
	}
}
