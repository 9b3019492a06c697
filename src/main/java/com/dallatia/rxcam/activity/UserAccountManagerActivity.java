/*
 * Account screen that shows the email remembered in the account preferences and offers login and
 * registration. Either button opens its screen and closes this one.
 */
package com.dallatia.rxcam.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dallatia.rxcam.R;

/**
 * Shows the remembered account and leads to login and register.
 */
public class UserAccountManagerActivity extends AppBaseActivity {
	private static final String TAG = "UserAccountManagerActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_accountmanager);
		// When nothing has been stored under email the default is the empty string, so the field
		// shows blank.
		String email = getSharedPreferences("account", Context.MODE_PRIVATE).getString("email", "");
		((TextView) findViewById(R.id.account_email_tv)).setText(email);
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				// One listener serves both buttons; any id other than the login button leads to
				// registration.
				Class<?> target = v.getId() == R.id.account_login_btn ? UserLoginActivity.class : UserRegisterActivity.class;
				startActivity(new Intent(UserAccountManagerActivity.this, target));
				// Finished, so pressing back on the next screen does not return here.
				finish();
			}
		};
		findViewById(R.id.account_login_btn).setOnClickListener(listener);
		findViewById(R.id.account_register_btn).setOnClickListener(listener);
	}
}
