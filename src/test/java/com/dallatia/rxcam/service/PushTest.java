/*
 * Robolectric tests of the push path: Baidu broadcasts and Firebase messages become
 * PNotificationService intents with remapped alarm types, bind and unbind requests reach the
 * recorder SDK, result broadcasts set a device's flag and saved status, and the alarm screen's
 * switches drive and show that state. Started services are only recorded, so helpers take them
 * with next() and run them by hand.
 */
package com.dallatia.rxcam.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.dallatia.rxcam.MainScreenTest;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.activity.AlarmManagerActivity;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.service.firebaseservice.MyFirebaseInstanceIDService;
import com.dallatia.rxcam.service.firebaseservice.MyFirebaseMessagingService;
import com.dallatia.rxcam.service.firebaseservice.MyJobService;
import com.dallatia.rxcam.util.AppUtil;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import recorder.sdk.RecorderSdk;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * 9000 plus the count of stored devices gives each device in one test its own number: 9000,
	 * then 9001.
	 */
	private EyeHomeDevice device(String name) {
		return MainScreenTest.device(name, 9000 + DevicesManager.getInstance(app).getAllDevices().length, 4);
	}

	/**
	 * Takes the oldest started-service intent not yet taken, or null once none are left.
	 */
	private Intent next() {
		return shadowOf(app).getNextStartedService();
	}

	/**
	 * setPackage aims the broadcast at this app's receivers; idling the main looper runs them
	 * before the test goes on.
	 */
	private void broadcast(Intent intent) {
		app.sendBroadcast(intent.setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Handles the next started PushRegisterIntentService intent and delivers its result. */
	private void register() {
		// onHandleIntent is protected, but this test shares the service's package, so it runs here
		// on the test thread before the idle delivers its result.
		Intent i = next();
		Robolectric.buildIntentService(PushRegisterIntentService.class, i).create().get().onHandleIntent(i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int status(EyeHomeDevice d) {
		return AppUtil.getDevicePushServiceStatus(app, d.getDvrId());
	}

	/**
	 * The alarm fields sit under custom_content.key and the loc-key under title.
	 */
	private Intent baidu(String title, int type) {
		broadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE").putExtra("message_string",
				"{\"title\":{\"loc-key\":\"" + title + "\"},\"custom_content\":{\"key\":{\"pushID\":\"P1\",\"alarmType\":"
						+ type + ",\"alarmTime\":\"10:00\",\"channelName\":\"Door\"}}}"));
		return next();
	}

	/** A Firebase data message; checks that it schedules MyJobService after starting the notification. */
	private Intent fcm(String pushID, String type) {
		Intent msg = new Intent().putExtra("pushID", pushID).putExtra("alarmType", type).putExtra("alarmTime", "10:00")
				.putExtra("body_loc_args", new String[] { "NVR", "NVR - Front" });
		Robolectric.buildService(MyFirebaseMessagingService.class, msg).create().startCommand(0, 1);
		Intent i = next();
		// The notification intent is started before the MyJobService one.
		assertEquals(MyJobService.class.getName(), next().getComponent().getClassName());
		return i;
	}

	/**
	 * id goes into both pushid and devicename, so one value lets the receiver match by MAC, push
	 * ID or name.
	 */
	private void result(String action, int pushtype, String id) {
		broadcast(new Intent("com.dallatia.intent.action.DEVICE_" + action).putExtra("pushtype", pushtype)
				.putExtra("pushid", id).putExtra("devicename", id));
	}

	@Test
	public void baiduBindStoresFlagAndTokenUnbindClearsFlag() {
		String action = "com.baidu.android.pushservice.action.RECEIVE";
		broadcast(new Intent(action).putExtra("method", "method_bind").putExtra("channel_id", "bd-1"));
		// Each getBoolean default is the opposite of the expected value, so the check passes only
		// if bind_flag was written.
		assertTrue(app.getSharedPreferences("push", 0).getBoolean("bind_flag", false));
		assertEquals("bd-1", PushRegisterIntentService.baiduToken);
		// A bind carrying error_msg keeps the earlier token despite its channel_id.
		broadcast(new Intent(action).putExtra("method", "method_bind").putExtra("error_msg", 30607).putExtra("channel_id", "x"));
		assertEquals("bd-1", PushRegisterIntentService.baiduToken);
		broadcast(new Intent(action).putExtra("method", "method_unbind"));
		assertFalse(app.getSharedPreferences("push", 0).getBoolean("bind_flag", true));
	}

	@Test
	public void baiduMessageStartsNotificationServiceWithItsFields() {
		Intent i = baidu("MSG_PUSH_PIRDALARM", 1);
		assertEquals(PNotificationService.class.getName(), i.getComponent().getClassName());
		assertEquals("com.dallatia.intent.action.bd.RECEIVE", i.getAction());
		assertEquals("P1", i.getStringExtra("pushID"));
		assertEquals("10:00", i.getStringExtra("alarmTime"));
		assertEquals("Door", i.getStringExtra("channelName"));
		// Title MSG_PUSH_PIRDALARM with type 1 arrives as 14.
		assertEquals(14, i.getIntExtra("alarmType", 0));
	}

	@Test
	public void clickedBaiduNotificationOpensAlarmScreen() {
		broadcast(new Intent("com.baidu.android.pushservice.action.notification.CLICK").putExtra("custom_content", "{\"k\":1}"));
		Intent i = next();
		assertEquals("{\"k\":1}", i.getStringExtra("customContent"));
		Robolectric.buildService(PNotificationService.class, i).create().startCommand(0, 1);
		assertEquals(AlarmManagerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void firebaseMessageStartsNotificationServiceWithItsFields() {
		Intent i = fcm("P1", "31");
		assertEquals("com.dallatia.intent.action.gcm.RECEIVE", i.getAction());
		assertEquals("P1", i.getStringExtra("pushID"));
		assertEquals(15, i.getIntExtra("alarmType", 0));
		// channelName drops the "NVR - " part of the second loc arg.
		assertEquals("Front", i.getStringExtra("channelName"));
	}

	@Test
	public void alarmNotificationNamesDeviceChannelTimeAndType() {
		EyeHomeDevice d = device("Garage");
		Robolectric.buildService(PNotificationService.class, fcm(d.getPushID(), "13")).create().startCommand(0, 1);
		Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		assertEquals("Garage", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The message carries Garage's push ID, so the title is its name and the text joins
		// channel, time and the words for type "13".
		assertEquals("Front 10:00 Video loss", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void tokenRefreshBindsAgainDevicesWithPushOn() {
		device("Off");
		EyeHomeDevice on = device("On");
		AppUtil.saveDevicePushServiceStatus(app, 1, on.getDvrId());
		Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
		Intent i = next();
		assertEquals("On", i.getStringExtra("devicename"));
		assertTrue(i.getBooleanExtra("bind", false));
		// Only "On", whose saved status is 1, gets a bind request; "Off" gets none.
		assertNull(next());
	}

	private static Switch pushSwitch(ActivityController<AlarmManagerActivity> c, int index) {
		// Each child of alarm_device_list is one device's Switch, titled with its name.
		return (Switch) ((LinearLayout) c.get().findViewById(R.id.alarm_device_list)).getChildAt(index);
	}

	@Test
	public void alarmScreenSwitchBindsAndShowsSavedStateAfterRestart() throws Exception {
		EyeHomeDevice d = device("Garage");
		device("Porch");
		ActivityController<AlarmManagerActivity> c = Robolectric.buildActivity(AlarmManagerActivity.class).setup();
		assertTrue(AlarmManagerActivity.isOnLine);
		assertEquals("Garage", pushSwitch(c, 0).getText().toString());
		// Switching on binds: the recorder then holds the Firebase token for Garage's dvrId and
		// status 1 is saved.
		pushSwitch(c, 0).performClick();
		register();
		assertEquals(FirebaseInstanceId.getInstance().getToken(), RecorderSdk.getPushToken(d.getDvrId()));
		assertTrue(d.isUsedPush());
		assertEquals(1, status(d));
		c.pause();
		assertFalse(AlarmManagerActivity.isOnLine);
		// Reloading from the database checks that the state survives a restart; the screen is
		// rebuilt only once the second reloaded device has a positive dvrId.
		DevicesManager.getInstance(app).deleteAllDevices();
		AppUtil.loadAllDevicesFromDB(app);
		EyeHomeDevice[] loaded = DevicesManager.getInstance(app).getAllDevices();
		MainScreenTest.await(() -> loaded[1].getDvrId() > 0);
		c = Robolectric.buildActivity(AlarmManagerActivity.class).setup();
		assertTrue(pushSwitch(c, 0).isChecked());
		assertFalse(pushSwitch(c, 1).isChecked());
		// A second click unbinds, clearing the token, the flag and the saved status.
		pushSwitch(c, 0).performClick();
		register();
		assertNull(RecorderSdk.getPushToken(d.getDvrId()));
		assertFalse(loaded[0].isUsedPush());
		assertEquals(0, status(d));
	}

	@Test
	public void baiduTypeRemapping() {
		// The remap depends on the title too: 13 gives 15 under MSG_PUSH_INTELLECT but 6 under
		// MSG_PUSH_ALARM, and 31 stays 31.
		assertEquals(15, baidu("MSG_PUSH_INTELLECT", 13).getIntExtra("alarmType", 0));
		assertEquals(6, baidu("MSG_PUSH_ALARM", 13).getIntExtra("alarmType", 0));
		assertEquals(31, baidu("MSG_PUSH_ALARM", 31).getIntExtra("alarmType", 0));
	}

	@Test
	public void messagesLackingNestedObjectsOrSecondArgumentAreStillForwarded() {
		// Missing nested objects or a missing second loc arg still forward the message, with empty
		// fields.
		broadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE").putExtra("message_string", "{}"));
		assertEquals("", next().getStringExtra("pushID"));
		Intent msg = new Intent().putExtra("pushID", "P2").putExtra("body_loc_args", new String[] { "NVR" });
		Robolectric.buildService(MyFirebaseMessagingService.class, msg).create().startCommand(0, 1);
		Intent i = next();
		assertEquals("P2", i.getStringExtra("pushID"));
		assertEquals("", i.getStringExtra("channelName"));
	}

	@Test
	public void firebaseTypeRemapping() {
		assertEquals(6, fcm("P1", "13").getIntExtra("alarmType", 0));
		assertEquals(14, fcm("P1", "35").getIntExtra("alarmType", 0));
		assertEquals(16, fcm("P1", "38").getIntExtra("alarmType", 0));
		// Types 13, 35 and 38 become 6, 14 and 16; 3 passes as is.
		assertEquals(3, fcm("P1", "3").getIntExtra("alarmType", 0));
	}

	@Test
	public void receiverHandlesFourResultsFoundByMacPushIdOrName() {
		EyeHomeDevice d = device("Garage");
		// Marks the alarm screen online, as its setup does, without building it.
		AlarmManagerActivity.isOnLine = true;
		result("BIND_SUCCESSFUL", 1, d.getMacAddr());
		assertTrue(d.isUsedPush());
		assertEquals(1, status(d));
		result("UNBIND_SUCCESSFUL", 3, d.getPushID());
		assertFalse(d.isUsedPush());
		assertEquals(0, status(d));
		// A success then a failure for one name end unbound with status 0.
		result("BIND_SUCCESSFUL", 0, "Garage");
		result("BIND_FAIL", 0, "Garage");
		assertFalse(d.isUsedPush());
		assertEquals(0, status(d));
		assertEquals(app.getString(R.string.con_google_service_fail), ShadowToast.getTextOfLatestToast());
		AppUtil.saveDevicePushServiceStatus(app, 1, d.getDvrId());
		// Even with status 1 saved, an unbind failure leaves status 0.
		result("UNBIND_FAIL", 0, "Garage");
		assertEquals(0, status(d));
		assertEquals(app.getString(R.string.unregiste_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unbindFailureKeepsDeviceThatStillUsesPush() {
		EyeHomeDevice d = device("Garage");
		PushRegisterIntentService.start(app, "Garage", true);
		register();
		// With baiduToken set, the unbind leaves the device bound with status 1, and no toast is
		// shown in the whole test.
		PushRegisterIntentService.baiduToken = "bd-1";
		PushRegisterIntentService.start(app, "Garage", false);
		register();
		assertTrue(d.isUsedPush());
		assertEquals(1, status(d));
		assertEquals(0, ShadowToast.shownToastCount());
	}
}
