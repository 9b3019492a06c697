package com.dallatia.rxcam.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.dallatia.rxcam.AppApplication;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.customwidget.WaitDialog;

/**
 * Common base of the app's screens: the application, a wait dialog and toasts. Subclasses set
 * their own content view.
 */
public class AppBaseActivity extends Activity {
	public AppApplication application;
	public WaitDialog waitDialog;
	protected HeadLayout mHead;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (AppApplication) getApplication();
		waitDialog = new WaitDialog(this);
	}

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	protected void initBroadcastReceiver() {
	}
}
