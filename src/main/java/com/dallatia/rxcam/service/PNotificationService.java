/*
 * Turns each start intent into one action and then stops that start. When the extras hold only
 * customContent, it opens the alarm screen. Any other extras become a high-importance notification
 * titled with the device found by pushID, naming the channel, alarm time and alarm type. All
 * notifications share one channel, and each gets its own id.
 */
package com.dallatia.rxcam.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.activity.AlarmManagerActivity;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;

/**
 * Posts a notification for each pushed alarm. A clicked Baidu notification (extras holding only
 * customContent) opens the alarm screen instead.
 */
public class PNotificationService extends Service {
	private static final String TAG = "PNotificationService";
	private static final String CHANNEL_ID = "alarm";
	/**
	 * Raised after each post so that alarms stack instead of replacing one another. It starts
	 * again at 1 in a new process.
	 */
	private static int notifyId = 1;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Bundle extras = intent == null ? null : intent.getExtras();
		// A null intent or a null bundle does nothing. Only a bundle whose single key is
		// customContent opens the screen.
		if (extras != null && extras.size() == 1 && extras.containsKey("customContent")) {
			startActivity(new Intent(this, AlarmManagerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} else if (extras != null) {
			notifyAlarm(extras);
		}
		// Stopping by startId lets a start that is already queued keep the service alive.
		// START_NOT_STICKY means the system does not restart it with a null intent after killing
		// it.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	private void notifyAlarm(Bundle extras) {
		String pushID = extras.getString("pushID", "");
		EyeHomeDevice device = DevicesManager.getInstance(this).getEyeHomeDeviceByPushID(pushID);
		String title = device != null ? device.getDeviceName() : pushID;
		String channel = extras.getString("channelName", "");
		// Falls back from the channel's name to its id, and gives an empty string when both are
		// missing.
		if (channel.isEmpty()) {
			channel = extras.getString("channelID", "");
		}
		// A missing alarmType reads as 0 and lands in the default case, which formats
		// alarm_type_other with 0.
		int alarmType = extras.getInt("alarmType");
		String type;
		switch (alarmType) {
		case 6:
			type = getString(R.string.alarm_type_videoloss);
			break;
		case 14:
			type = getString(R.string.alarm_type_pir);
			break;
		case 15:
			type = getString(R.string.alarm_type_intelligent);
			break;
		default:
			type = getString(R.string.alarm_type_other, alarmType);
			break;
		}
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Creating a channel whose id already exists keeps the existing channel, so repeating this
		// for each alarm is harmless.
		manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.menu_alarm_push),
				NotificationManager.IMPORTANCE_HIGH));
		// Every alarm uses request code 0 and the same intent, so all notifications share one
		// PendingIntent to the alarm screen.
		PendingIntent pending = PendingIntent.getActivity(this, 0, new Intent(this, AlarmManagerActivity.class),
				PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification.Builder(this, CHANNEL_ID)
				.setSmallIcon(R.drawable.menu_alarm_push)
				.setContentTitle(title)
				.setContentText(getString(R.string.alarm_notify_text, channel, extras.getString("alarmTime", ""), type))
				.setContentIntent(pending)
				.setAutoCancel(true)
				.build();
		manager.notify(notifyId++, notification);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
