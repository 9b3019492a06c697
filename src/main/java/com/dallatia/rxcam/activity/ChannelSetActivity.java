/*
 * Hosts a ChannelSelLayout and relays the layout's messages, returning a device name and channel
 * to the caller through setResult. onCreate reads requestCode, isFavorite and a packed channel
 * list from the extras, then builds the layout with a ProcessHandler the layout can post to. The
 * handler opens the password or device-add screen, or sets a result and finishes. A local
 * broadcast receiver, set up on the first onResume and removed in onDestroy, rebuilds the view or
 * refreshes one device's data.
 */
package com.dallatia.rxcam.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Window;
import android.view.WindowManager;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.ChannelSelLayout;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.viewdata.GroupInfo;
import com.dallatia.rxcam.viewdata.PlayVideoData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ChannelSetActivity extends AppBaseActivity {
	/**
	 * Set in onCreate. onDestroy clears it only if it still points at this activity, so an older
	 * instance being destroyed does not clear a newer one.
	 */
	public static ChannelSetActivity instance;
	private static final String TAG = "ChannelSetActivity";
	private Handler handler;
	private ChannelSelLayout mChannelSetLayout;
	private List<PlayVideoData> mPlayVideoDataList = null;
	private List<GroupInfo> groupList = null;
	private int requestCode = -1;
	private boolean isFavorite = false;
	protected LocalBroadcastReceiver mNotifyReceiver;
	protected LocalBroadcastManager mLocalBroadcastManager;
	protected IntentFilter mIntentFilter;

	private EyeHomeDevice[] devices = null;
	private SQLiteDatabase db = null;

	public ChannelSetActivity() {
		super();
		mPlayVideoDataList = new ArrayList<PlayVideoData>();
		groupList = new ArrayList<GroupInfo>();
		requestCode = -1;
		isFavorite = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Full screen is used only in landscape; onConfigurationChanged repeats this check on
		// rotation.
		if (isOrientationPort()) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.channel_sel_layout);
		handler = new ProcessHandler(this);
		initData();
		initView(true);
	}

	private void initData() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			requestCode = extras.getInt("requestCode");
			isFavorite = extras.getBoolean("isFavorite");
			String datas = extras.getString("dataList");
			if (datas != null && !"".equals(datas)) {
				// Entries look like "channel:deviceName:stop", so "2:cam1:false;0:cam2:true"
				// yields two PlayVideoData. Each entry needs three fields with a numeric first
				// field, or parsing throws.
				String[] split = datas.split(";");
				if (split.length > 0) {
					for (String data : split) {
						String[] dt = data.split(":");
						PlayVideoData pd = new PlayVideoData();
						pd.setChannel(Integer.valueOf(dt[0]));
						pd.setDeviceName(dt[1]);
						// Boolean.valueOf is true only for "true", ignoring case; any other text
						// gives false.
						pd.setStop(Boolean.valueOf(dt[2]));
						mPlayVideoDataList.add(pd);
					}
				}
			}
		}
	}

	private void initView(boolean isDefault) {
		mChannelSetLayout = (ChannelSelLayout) findViewById(R.id.channel_sel_view);
		// isDefault is true on create and on the refresh broadcast, and false after a
		// configuration change.
		mChannelSetLayout.initView(requestCode, isFavorite, mPlayVideoDataList, groupList, handler, true, isDefault);
		mChannelSetLayout.onResume();
		// The header view is taken from the freshly built layout, so it must be fetched again
		// after each initView.
		mHead = mChannelSetLayout.getmHead();
	}

	@Override
	protected void initBroadcastReceiver() {
		super.initBroadcastReceiver();
		if (mIntentFilter != null) {
			return; // registered once, until onDestroy
		}
		if (mNotifyReceiver == null) {
			mNotifyReceiver = new LocalBroadcastReceiver();
		}
		if (mIntentFilter == null) {
			mIntentFilter = new IntentFilter();
		}
		if (mLocalBroadcastManager == null) {
			mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
		}
		mIntentFilter.addAction("com.dallatia.intent.action.REFRESH_SELCHANNELVIEW_MSG");
		mIntentFilter.addAction("com.dallatia.rxcamhd.LOGIN_DATA_CHANGE");
		// The receiver is registered on the first onResume and unregistered only in onDestroy.
		mLocalBroadcastManager.registerReceiver(mNotifyReceiver, mIntentFilter);
	}

	@Override
	protected void onResume() {
		// Paired with removeActivity in onDestroy.
		application.addActivity(this);
		initBroadcastReceiver();
		mChannelSetLayout.onReInit();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mChannelSetLayout.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (mNotifyReceiver != null) {
			mLocalBroadcastManager.unregisterReceiver(mNotifyReceiver);
		}
		application.removeActivity(this);
		// Dropping the handler reference keeps later use of this field from reaching a destroyed
		// activity.
		handler = null;
		mChannelSetLayout.onDestroy();
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		// Message 155 also comes here, so back from the layout simply finishes without setting a
		// result.
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mChannelSetLayout.onActivityResult(requestCode, resultCode, data);
		// Whatever the outcome of the child screen, the layout is told and this activity closes.
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (isOrientationPort()) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// The layout is inflated again for the new orientation, and the view is rebuilt with
		// isDefault false.
		setContentView(R.layout.channel_sel_layout);
		initView(false);
		super.onConfigurationChanged(newConfig);
	}

	private boolean isOrientationPort() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	static class ProcessHandler extends Handler {
		WeakReference<ChannelSetActivity> mWeakReference;

		public ProcessHandler(ChannelSetActivity activity) {
			mWeakReference = new WeakReference<ChannelSetActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ChannelSetActivity activity = mWeakReference.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case 200:
				Intent intent = new Intent(activity, UpdatePasswdActivity.class);
				intent.putExtras(msg.getData());
				// The request codes 200 and 300 match the message codes, and their results come
				// back through onActivityResult.
				activity.startActivityForResult(intent, 200);
				break;
			case 300:
				Intent intent2 = new Intent();
				intent2.putExtras(msg.getData());
				intent2.setClass(activity, DeviceAddActivity.class);
				activity.startActivityForResult(intent2, 300);
				break;

			case 154:
				Bundle dataBundle = msg.getData();
				Bundle dataBundle2 = new Bundle();
				dataBundle2.putString("devicename", dataBundle.getString("devicename"));
				// This result always names channel 0 with isFavorite false and carries the
				// selection list; the result code comes from arg1.
				dataBundle2.putInt("channel", 0);
				dataBundle2.putBoolean("isFavorite", false);
				dataBundle2.putParcelableArrayList("sel_list", dataBundle.getParcelableArrayList("sel_list"));
				activity.setResult(msg.arg1, new Intent().putExtras(dataBundle2));
				activity.finish();
				break;

			case 156:
				Bundle d = msg.getData();
				Bundle c = new Bundle();
				c.putString("devicename", d.getString("devicename"));
				// Unlike case 154, the channel and favourite flag are copied from the message.
				c.putInt("channel", d.getInt("channel"));
				c.putBoolean("isFavorite", d.getBoolean("isFavorite"));
				activity.setResult(msg.arg1, new Intent().putExtras(c));
				activity.finish();
				break;

			case 155:
				activity.onBackPressed();
				break;
			}

		}
	}

	class LocalBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Bundle extras = intent.getExtras();
			// Only the two actions added to mIntentFilter reach this receiver, so action is one of
			// them.
			if (action.equals("com.dallatia.intent.action.REFRESH_SELCHANNELVIEW_MSG")) {
				initView(true);
			} else if (action.equals("com.dallatia.rxcamhd.LOGIN_DATA_CHANGE")) {
				// Without extras the login change is ignored. Otherwise only the device with that
				// dvrId is refreshed before the list adapter is notified.
				if (extras != null) {
					int dvrId = extras.getInt("dvrId");
					mChannelSetLayout.refreshDevicesData(dvrId);
					mChannelSetLayout.exAdapter.notifyDataSetChanged();
				}
			}
		}

	}

}
