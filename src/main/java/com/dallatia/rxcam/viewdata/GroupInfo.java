package com.dallatia.rxcam.viewdata;

import com.dallatia.rxcam.db.EyeHomeDevice;

/**
 * One device row of the channel picker, with the checked state of each of its channels.
 */
public class GroupInfo {
	private EyeHomeDevice device;
	private boolean[] checked;

	public GroupInfo(EyeHomeDevice device) {
		this.device = device;
		this.checked = new boolean[channelCount()];
	}

	/** A device not logged in yet shows one channel, which leads to its password. */
	private int channelCount() {
		return Math.max(device.getChannelNum(), 1);
	}

	public EyeHomeDevice getDevice() {
		return device;
	}

	public boolean[] getChecked() {
		return checked;
	}

	/** Follows a new channel count after a login, keeping the checks that still fit. */
	public void refreshChannels() {
		boolean[] old = checked;
		checked = new boolean[channelCount()];
		System.arraycopy(old, 0, checked, 0, Math.min(old.length, checked.length));
	}
}
