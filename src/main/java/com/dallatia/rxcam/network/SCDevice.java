package com.dallatia.rxcam.network;

import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.viewdata.ConfScheduleData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import recorder.sdk.RecorderSdk;

/**
 * The app's device layer over the recorder SDK. Calls block: run them off the UI thread.
 */
public class SCDevice {
	private static final String TAG = "SCDevice";
	private static SCDevice instance;
	private final Map<Integer, ArrayList<ConfScheduleData>> mSchedules = new HashMap<Integer, ArrayList<ConfScheduleData>>();

	public static synchronized SCDevice getInstance() {
		if (instance == null) {
			instance = new SCDevice();
		}
		return instance;
	}

	/** Logs the device in and fills what the recorder tells; returns the dvrId, or -1. */
	public int login(EyeHomeDevice device) {
		String address = device.getDeviceIP() != null ? device.getDeviceIP() : device.getDdnsid();
		int dvrId = RecorderSdk.login(address, device.getDevicePort(), device.getUsrName(), device.getUsrPassword());
		device.setLogined(dvrId > 0);
		if (dvrId <= 0) {
			return -1;
		}
		device.setDvrId(dvrId);
		device.setChannelNum(RecorderSdk.getChannelNum(dvrId));
		device.setMacAddr(RecorderSdk.getMacAddr(dvrId));
		device.setPushID(RecorderSdk.getPushId(dvrId));
		return dvrId;
	}

	/** Reads every channel's week from the recorder; the channel count, or -1. */
	public int initScheduleParameter(int dvrId) {
		ArrayList<ConfScheduleData> list = new ArrayList<ConfScheduleData>();
		for (int channel = 0; ; channel++) {
			byte[][] week = RecorderSdk.readSchedule(dvrId, channel);
			if (week == null) {
				break;
			}
			list.add(new ConfScheduleData(week));
		}
		if (list.isEmpty()) {
			return -1;
		}
		mSchedules.put(dvrId, list);
		return list.size();
	}

	public ArrayList<ConfScheduleData> getScheduleParameter(int dvrId) {
		return mSchedules.get(dvrId);
	}

	/** Writes every channel's week; 1 on success, -1 on failure. */
	public int setScheduleParameter(int dvrId, ArrayList<ConfScheduleData> list) {
		for (int channel = 0; channel < list.size(); channel++) {
			if (!RecorderSdk.writeSchedule(dvrId, channel, list.get(channel).getHalfHour())) {
				return -1;
			}
		}
		return 1;
	}

	public boolean bindPush(int dvrId, String token) {
		return RecorderSdk.bindPush(dvrId, token);
	}

	public boolean unbindPush(int dvrId, String token) {
		return RecorderSdk.unbindPush(dvrId, token);
	}
}
