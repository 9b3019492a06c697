/*
 * Drives the side menu and the channel picker with Robolectric, using recorders that RecorderSdk
 * places on loopback ports. device() saves an EyeHomeDevice to the database, registers it with
 * DevicesManager and logs it in. It must run before the picker opens for the device to be listed,
 * unless a broadcast or a returned result rebuilds the list afterwards. Screens started for a
 * result are built by hand from the recorded intent, and their outcome is fed back with
 * receiveResult. Work that finishes on a worker thread is reached by polling with await, which
 * idles the main looper between sleeps.
 */
package com.dallatia.rxcam;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.*;

import com.dallatia.rxcam.activity.*;
import com.dallatia.rxcam.customwidget.*;
import com.dallatia.rxcam.db.*;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.PlayVideoData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

import recorder.sdk.RecorderSdk;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/** A saved device, logged in as AppApplication does it; channels > 0 first places its recorder. */
	public static EyeHomeDevice device(String name, int port, int channels) {
		// With zero channels no recorder is placed, so the login does not succeed and the device
		// stays logged out. The picker then shows it as a single row that leads to the password
		// screen.
		if (channels > 0) {
			RecorderSdk.place("127.0.0.1", port, "admin", "pw", channels);
		}
		EyeHomeDevice d = new EyeHomeDevice();
		d.setDeviceName(name);
		d.setDeviceIP("127.0.0.1");
		d.setDevicePort(port);
		d.setUsrName("admin");
		d.setUsrPassword("pw");
		DBhelper.getInstance(RuntimeEnvironment.getApplication()).saveDevice(d);
		DevicesManager.getInstance(RuntimeEnvironment.getApplication()).addDevice(d);
		AppUtil.loginDevice(RuntimeEnvironment.getApplication(), d);
		return d;
	}

	static ActivityController<ChannelSetActivity> open(Intent i) {
		// setup() runs create, start and resume, so the channel list is built before a test reads
		// it.
		return Robolectric.buildActivity(ChannelSetActivity.class, i).setup();
	}

	static Intent pick(String dataList) {
		// Request code 100 with isFavorite set; dataList is passed through as given, and tests
		// pass null when no channel should start checked.
		return new Intent().putExtra("requestCode", 100).putExtra("isFavorite", true).putExtra("dataList", dataList);
	}

	static ChannelSelLayout picker(Activity a) {
		return (ChannelSelLayout) a.findViewById(R.id.channel_sel_view);
	}

	/** A channel row as the list shows it: name, check box. */
	static LinearLayout row(Activity a, int group, int child) {
		// Passes no convertView, so the row is built from the adapter's current state rather than
		// taken from a view on screen.
		return (LinearLayout) picker(a).exAdapter.getChildView(group, child, false, null, null);
	}

	static CheckBox check(Activity a, int group, int child) {
		// Index 1 is the check box. Index 0 is the name, and clicking it picks the channel in the
		// tests below.
		return (CheckBox) row(a, group, child).getChildAt(1);
	}

	static void idle() {
		shadowOf(RuntimeEnvironment.getApplication().getMainLooper()).idle();
	}

	/** Waits for the worker thread's message to the screen. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		// Polls at most 500 rounds of 10 ms, about five seconds. It returns quietly on timeout, so
		// the caller's next assertion is what reports it.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			// Idling the main looper delivers the message the worker posted, which would otherwise
			// stay queued.
			idle();
		}
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String started(Activity a) {
		// getNextStartedActivity consumes the intent, so repeated calls see successive launches in
		// order.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void aboutHeadOpensMenuWhoseItemsOpenTheirScreens() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		((HeadLayout) main.findViewById(R.id.appinfoabout_head)).mUndoBtn.performClick();
		ResideMenu menu = main.getResideMenu();
		assertTrue(menu.isShown());
		// The remote settings item starts marked, matching the about page already shown.
		assertEquals(main.getColor(R.color.menu_marked_color),
				((ColorDrawable) menu.findViewById(R.drawable.menu_remote_settting).getBackground()).getColor());
		Fragment about = main.getFragmentManager().findFragmentById(R.id.main_fragment);
		menu.findViewById(R.drawable.menu_remote_settting).performClick();
		idle();
		Fragment shown = main.getFragmentManager().findFragmentById(R.id.main_fragment);
		// The same fragment class is shown again, but as a new instance, and the menu closes.
		assertTrue(shown instanceof AppInfoAboutActivity && shown != about && !menu.isShown());
		menu.findViewById(R.drawable.menu_alarm_push).performClick();
		// The alarm and account items start activities instead of swapping the fragment.
		assertEquals(AlarmManagerActivity.class.getName(), started(main));
		menu.findViewById(R.drawable.menu_account).performClick();
		assertEquals(UserAccountManagerActivity.class.getName(), started(main));

		menu.findViewById(R.drawable.menu_record_schedule).performClick();
		// The schedule item first asks for a channel, by starting the picker for a result.
		IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(ChannelSetActivity.class.getName(), pick.intent.getComponent().getClassName());
		// The device is added after the picker intent is recorded but before the picker is built,
		// so the list holds it.
		device("dvr1", 9001, 4);
		ChannelSetActivity picker = open(pick.intent).get();
		row(picker, 0, 2).getChildAt(0).performClick();
		idle();
		// Feeding the picker's result back makes main open the half-hour schedule editor, passing
		// the picked device name and channel.
		shadowOf(main).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		Intent editor = shadowOf(main).getNextStartedActivity();
		assertEquals(ChannelScheduleHalfHourActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals("dvr1", editor.getStringExtra("devicename"));
		assertEquals(2, editor.getIntExtra("channel", -1));
	}

	@Test
	public void privacyRowShowsThePolicy() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// The about page's rows are found by drawable resource ids used as view ids.
		main.findViewById(R.drawable.appinfoaboutmenu_privacypolicy).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(PrivacyPolicyDescActivity.class.getName(), intent.getComponent().getClassName());
		Activity policy = Robolectric.buildActivity(PrivacyPolicyDescActivity.class, intent).setup().get();
		assertEquals(policy.getString(R.string.privacy_policy_text),
				((TextView) policy.findViewById(R.id.privacypolicy_text)).getText().toString());
	}

	@Test
	public void listsDevicesWithDataListChecksAndChannelClickReturnsIt() {
		device("dvr1", 9001, 4);
		device("dvr2", 9002, 2);
		// Entries are channel:device:flag separated by semicolons. Both a false and a true
		// trailing flag leave their channel checked. The 3:dvr2 entry lies past dvr2's two
		// channels, and gone names no saved device, so only two groups appear.
		ChannelSetActivity a = open(pick("1:dvr1:false;0:dvr2:true;3:dvr2:false;0:gone:false")).get();
		assertEquals(2, picker(a).exAdapter.getGroupCount());
		assertTrue(check(a, 0, 1).isChecked() && check(a, 1, 0).isChecked());
		assertFalse(check(a, 0, 0).isChecked() || check(a, 1, 1).isChecked());
		// Clicking a channel's name returns that one channel at once, finishes, and carries
		// isFavorite back.
		row(a, 1, 1).getChildAt(0).performClick();
		idle();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Intent r = shadowOf(a).getResultIntent();
		assertEquals("dvr2", r.getStringExtra("devicename"));
		assertEquals(1, r.getIntExtra("channel", -1));
		assertTrue(a.isFinishing() && r.getBooleanExtra("isFavorite", false));
	}

	@Test
	public void checksSurviveRotationAndHeadButtonsReturnOrClose() {
		device("dvr1", 9001, 4);
		ActivityController<ChannelSetActivity> c = open(pick("0:dvr1:false"));
		// Channel 2 of dvr1 is checked on top of the preset channel 0. The configuration change
		// then recreates the activity, and the check must survive it.
		check(c.get(), 0, 2).performClick();
		Configuration land = new Configuration(c.get().getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		c.configurationChange(land);
		// The head's next button returns every checked channel in sel_list. Index 1 holds the
		// hand-checked channel 2, so the preset channel 0 comes first.
		picker(c.get()).getmHead().mNextTextBtn.performClick();
		idle();
		assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
		List<PlayVideoData> sel = shadowOf(c.get()).getResultIntent().getParcelableArrayListExtra("sel_list");
		assertEquals(2, sel.size());
		assertEquals("dvr1", sel.get(1).getDeviceName());
		assertEquals(2, sel.get(1).getChannel());

		ChannelSetActivity b = open(pick(null)).get();
		// The undo button finishes the picker with RESULT_CANCELED.
		picker(b).getmHead().mUndoBtn.performClick();
		idle();
		assertTrue(b.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(b).getResultCode());
	}

	@Test
	public void refreshAndLoginBroadcastsRebuildTheList() {
		ChannelSetActivity a = open(pick(null)).get();
		// The device is added after the picker opened, so only the refresh broadcast brings it
		// into the list. It has one row because it is not logged in.
		EyeHomeDevice d = device("dvr1", 9001, 0);
		LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("com.dallatia.intent.action.REFRESH_SELCHANNELVIEW_MSG"));
		idle();
		assertEquals(1, picker(a).exAdapter.getChildrenCount(0));
		RecorderSdk.place("127.0.0.1", 9001, "admin", "pw", 4);
		// A login that now succeeds grows the group to four rows without another explicit
		// broadcast.
		AppUtil.loginDevice(a, d);
		idle();
		assertEquals(4, picker(a).exAdapter.getChildrenCount(0));
	}

	@Test
	public void channelOfDeviceNotLoggedInAsksPasswordAndLogsIn() throws InterruptedException {
		EyeHomeDevice d = device("dvr1", 9001, 0);
		// The recorder now expects a different password, so the saved pw does not log in and the
		// row leads to the password screen.
		RecorderSdk.place("127.0.0.1", 9001, "admin", "new", 4);
		ChannelSetActivity a = open(pick(null)).get();
		row(a, 0, 0).getChildAt(0).performClick();
		idle();
		IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
		// 200 is the request code of the password screen.
		assertEquals(200, next.requestCode);
		UpdatePasswdActivity p = Robolectric.buildActivity(UpdatePasswdActivity.class, next.intent).setup().get();
		type(p, R.id.updatepwd_et, "new");
		p.findViewById(R.id.updatepwd_button).performClick();
		// The login runs off the main thread; waiting for the screen to finish lets the checks
		// below see its outcome.
		await(p::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		assertTrue(d.isLogined());
		// The accepted password is written back to the device's database row.
		assertEquals("new", DBhelper.getInstance(a).getAllDevices().get(0).getUsrPassword());
		shadowOf(a).receiveResult(next.intent, Activity.RESULT_OK, null);
		assertEquals(4, picker(a).exAdapter.getChildrenCount(0));
	}

	@Test
	public void emptyListAddsDeviceThatIsSavedListedAndLoggedIn() throws InterruptedException {
		RecorderSdk.place("127.0.0.1", 9001, "admin", "pw", 2);
		ChannelSetActivity a = open(pick(null)).get();
		picker(a).getChildAt(1).performClick(); // "Add device", shown as the list is empty
		idle();
		IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
		// 300 is the request code of the add-device screen.
		assertEquals(300, next.requestCode);
		DeviceAddActivity d = Robolectric.buildActivity(DeviceAddActivity.class, next.intent).setup().get();
		type(d, R.id.deviceadd_name_et, "dvr1");
		type(d, R.id.deviceadd_address_et, "127.0.0.1");
		type(d, R.id.deviceadd_port_et, "9001");
		type(d, R.id.deviceadd_pwd_et, "pw");
		d.findViewById(R.id.deviceadd_button).performClick();
		// With the user field empty, a toast reports it and nothing reaches the database.
		assertEquals(d.getString(R.string.device_field_not_null), ShadowToast.getTextOfLatestToast());
		assertEquals(0, DBhelper.getInstance(d).getAllDevices().size());
		type(d, R.id.deviceadd_user_et, "admin");
		d.findViewById(R.id.deviceadd_button).performClick();
		await(d::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		assertEquals("127.0.0.1", DBhelper.getInstance(d).getAllDevices().get(0).getDeviceIP());
		assertTrue(DevicesManager.getInstance(d).getEyeHomeDeviceByDevName("dvr1").isLogined());
		shadowOf(a).receiveResult(next.intent, Activity.RESULT_OK, null);
		// Two rows, because the recorder placed at the start has two channels.
		assertEquals(2, picker(a).exAdapter.getChildrenCount(0));
	}
}
