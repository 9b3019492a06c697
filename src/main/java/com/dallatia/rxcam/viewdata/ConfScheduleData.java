package com.dallatia.rxcam.viewdata;

/**
 * One channel's recording week: 7 days of 48 half-hour bytes (1 normal, 2 motion, 4 alarm).
 */
public class ConfScheduleData {
	private byte[][] halfHour;

	public ConfScheduleData(byte[][] halfHour) {
		this.halfHour = halfHour;
	}

	public byte[][] getHalfHour() {
		return halfHour;
	}
}
