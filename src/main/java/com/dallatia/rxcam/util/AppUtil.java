/*
 * Static helpers shared across the app: string checks and an MD5 hex hash, the password encoding
 * that DBhelper uses, and a per-recorder push status kept in shared preferences. It also has the
 * start-up load, which copies saved devices into DevicesManager and then logs each one in on
 * another thread, announcing each successful login by local broadcast.
 */
package com.dallatia.rxcam.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;

import java.security.MessageDigest;
import java.util.List;

public class AppUtil {
	private static final String TAG = "AppUtil";
	public static boolean isTable = false;

	public static String md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masks each byte to 0..255 and prints two lowercase hex digits, so the 16-byte
				// digest always becomes 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static boolean isEmail(String email) {
		return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/**
	 * 0 digits only, 1 letters only, 2 letters and digits both, -1 empty or any other character.
	 */
	public static int cheackStrStatus(String str) {
		if (str == null || !str.matches("[A-Za-z0-9]+")) {
			return -1;
		}
		boolean hasDigit = str.matches(".*[0-9].*");
		boolean hasLetter = str.matches(".*[A-Za-z].*");
		// For example, abc12 gives 2, abc gives 1 and 123 gives 0.
		return hasDigit && hasLetter ? 2 : (hasLetter ? 1 : 0);
	}

	/** Passwords are stored Base64-encoded; null stays null. */
	public static String encodeDevPwd(String pwd) {
		// Uses the platform default charset, which decodeDevPwd also uses to turn the bytes back.
		// NO_WRAP keeps the stored text on one line.
		return pwd == null ? null : Base64.encodeToString(pwd.getBytes(), Base64.NO_WRAP);
	}

	public static String decodeDevPwd(String pwd) {
		return pwd == null ? null : new String(Base64.decode(pwd, Base64.NO_WRAP));
	}

	public static boolean checkStrIsIP(String str) {
		return str != null && str.matches("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
	}

	/**
	 * Fills DevicesManager from the database, then logs every device in to its recorder on a
	 * worker thread; each login is broadcast as LOGIN_DATA_CHANGE with its dvrId.
	 */
	public static void loadAllDevicesFromDB(Context context) {
		final Context appContext = context.getApplicationContext();
		// The database read runs on the caller's thread; only the logins move to the worker.
		final List<EyeHomeDevice> devices = DBhelper.getInstance(appContext).getAllDevices();
		// Appends without clearing, so a second call adds each device again.
		for (EyeHomeDevice device : devices) {
			DevicesManager.getInstance(appContext).addDevice(device);
		}
		// A single thread logs the devices in one after another, so a slow recorder delays every
		// device after it.
		new Thread() {
			@Override
			public void run() {
				for (EyeHomeDevice device : devices) {
					loginDevice(appContext, device);
				}
			}
		}.start();
	}

	/** Logs one device in (blocking) and tells the open screens. */
	public static void loginDevice(Context context, EyeHomeDevice device) {
		// Only a positive dvrId is broadcast; a failed login sends nothing.
		if (SCDevice.getInstance().login(device) > 0) {
			Intent intent = new Intent("com.dallatia.rxcamhd.LOGIN_DATA_CHANGE");
			intent.putExtra("dvrId", device.getDvrId());
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
	}

	public static String getChannelName(Context context, int channel, int channelNum) {
		// channelNum is not used here. Channels are numbered from 1, so channel 0 shows as 1.
		return context.getString(R.string.channel_name, channel + 1);
	}

	public static void saveDevicePushServiceStatus(Context context, int status, int dvrId) {
		// Keyed by the dvrId as text; commit writes synchronously on the calling thread.
		context.getSharedPreferences("push_status", Context.MODE_PRIVATE).edit()
				.putInt(String.valueOf(dvrId), status).commit();
	}

	public static int getDevicePushServiceStatus(Context context, int dvrId) {
		// Returns 0 when nothing is saved for this dvrId; GCMPushUtil treats 1 as on.
		return context.getSharedPreferences("push_status", Context.MODE_PRIVATE)
				.getInt(String.valueOf(dvrId), 0);
	}
}
