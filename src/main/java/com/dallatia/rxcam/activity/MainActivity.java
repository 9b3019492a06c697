/*
 * Launcher screen. It fills the side menu with four items and shows the about fragment in the main
 * fragment area. Menu clicks either swap that fragment or start other screens. A RESULT_OK from
 * the channel picker, carrying a device name, is turned into a launch of the half-hour schedule
 * screen for that device and channel.
 */
package com.dallatia.rxcam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.ResideMenu;

/**
 * The launcher: a fragment area, the about page at start, and the side menu.
 */
public class MainActivity extends AppBaseActivity {
	private static final String TAG = "MainActivity";
	/**
	 * Used both as the request code and as the requestCode extra, so the picker can tell why it
	 * was opened.
	 */
	private static final int REQUEST_SCHEDULE_CHANNEL = 100;
	private ResideMenu resideMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// The four items use the same listener; they are told apart by id in mMenuClickListener.
		resideMenu = (ResideMenu) findViewById(R.id.main_reside_menu);
		resideMenu.addMenuItem(R.drawable.menu_remote_settting, R.string.menu_remote_settings, mMenuClickListener);
		resideMenu.addMenuItem(R.drawable.menu_record_schedule, R.string.menu_record_schedule, mMenuClickListener);
		resideMenu.addMenuItem(R.drawable.menu_alarm_push, R.string.menu_alarm_push, mMenuClickListener);
		resideMenu.addMenuItem(R.drawable.menu_account, R.string.menu_account, mMenuClickListener);
		// On recreation the FragmentManager restores the fragment that was shown, so it is only
		// added on first creation.
		if (savedInstanceState == null) {
			showAboutPage();
		}
	}

	public ResideMenu getResideMenu() {
		return resideMenu;
	}

	private void showAboutPage() {
		getFragmentManager().beginTransaction().replace(R.id.main_fragment, new AppInfoAboutActivity()).commit();
	}

	private View.OnClickListener mMenuClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The cases are the icon resource ids passed to addMenuItem, so the clicked view's id
			// must equal its item's icon id.
			switch (v.getId()) {
			// The remote-settings item puts the about fragment back in the main area.
			case R.drawable.menu_remote_settting:
				showAboutPage();
				break;
			case R.drawable.menu_record_schedule:
				Intent intent = new Intent(MainActivity.this, ChannelSetActivity.class);
				intent.putExtra("requestCode", REQUEST_SCHEDULE_CHANNEL);
				startActivityForResult(intent, REQUEST_SCHEDULE_CHANNEL);
				break;
			case R.drawable.menu_alarm_push:
				startActivity(new Intent(MainActivity.this, AlarmManagerActivity.class));
				break;
			case R.drawable.menu_account:
				startActivity(new Intent(MainActivity.this, UserAccountManagerActivity.class));
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// All four conditions must hold, so a cancel or a result without a devicename opens
		// nothing; a missing channel extra gives channel 0.
		if (requestCode == REQUEST_SCHEDULE_CHANNEL && resultCode == RESULT_OK && data != null
				&& data.getStringExtra("devicename") != null) {
			Intent intent = new Intent(this, ChannelScheduleHalfHourActivity.class);
			intent.putExtra("devicename", data.getStringExtra("devicename"));
			intent.putExtra("channel", data.getIntExtra("channel", 0));
			startActivity(intent);
		}
	}
}
