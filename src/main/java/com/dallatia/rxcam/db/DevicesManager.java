/*
 * Holds this run's devices in one synchronized in-memory list that screens and services share;
 * AppUtil.loadAllDevicesFromDB fills it at start. Lookups scan the list in insertion order and
 * return the first match or null. They hand back the stored object itself, so values a login sets
 * on it are seen by every caller.
 */
package com.dallatia.rxcam.db;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The devices of this run in memory, filled from DBhelper at start.
 */
public class DevicesManager {
	private static final String TAG = "DevicesManager";
	private static DevicesManager instance;
	private final List<EyeHomeDevice> mDevices = new ArrayList<EyeHomeDevice>();

	/**
	 * The context is not used, and every caller gets the same instance.
	 */
	public static synchronized DevicesManager getInstance(Context context) {
		if (instance == null) {
			instance = new DevicesManager();
		}
		return instance;
	}

	/**
	 * There is no duplicate check. Adding the same name twice keeps both entries, and the name
	 * lookup finds the earlier one.
	 */
	public synchronized void addDevice(EyeHomeDevice device) {
		mDevices.add(device);
	}

	/**
	 * Returns a copy as an array, so callers can loop over it while other threads add or clear.
	 */
	public synchronized EyeHomeDevice[] getAllDevices() {
		return mDevices.toArray(new EyeHomeDevice[mDevices.size()]);
	}

	public synchronized void deleteAllDevices() {
		mDevices.clear();
	}

	public synchronized EyeHomeDevice getEyeHomeDeviceByDevName(String name) {
		for (EyeHomeDevice device : mDevices) {
			if (name.equals(device.getDeviceName())) {
				return device;
			}
		}
		return null;
	}

	public synchronized EyeHomeDevice getEyeHomeDeviceByMacAddr(String macAddr) {
		for (EyeHomeDevice device : mDevices) {
			// A device whose MAC is still null never matches, and a null argument throws.
			if (macAddr.equalsIgnoreCase(device.getMacAddr())) {
				return device;
			}
		}
		return null;
	}

	public synchronized EyeHomeDevice getEyeHomeDeviceByPushID(String pushID) {
		for (EyeHomeDevice device : mDevices) {
			if (pushID.equals(device.getPushID())) {
				return device;
			}
		}
		return null;
	}
}
