/*
 * Carries a device name, a channel number and a stop flag between screens through a Parcel.
 * writeToParcel and CREATOR must keep the same field order, int then string then int, because the
 * reader pulls the values back in sequence. The stop flag travels as an int: 1 for true and 0 for
 * false.
 */
package com.dallatia.rxcam.viewdata;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A device channel picked for playing.
 */
public class PlayVideoData implements Parcelable {
	private int channel;
	private String deviceName;
	private boolean stop;

	public PlayVideoData() {
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public boolean isStop() {
		return stop;
	}

	public void setStop(boolean stop) {
		this.stop = stop;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(channel);
		dest.writeString(deviceName);
		dest.writeInt(stop ? 1 : 0);
	}

	public static final Creator<PlayVideoData> CREATOR = new Creator<PlayVideoData>() {
		@Override
		public PlayVideoData createFromParcel(Parcel in) {
			PlayVideoData data = new PlayVideoData();
			data.channel = in.readInt();
			data.deviceName = in.readString();
			// Any int other than 1 reads back as false.
			data.stop = in.readInt() == 1;
			return data;
		}

		@Override
		public PlayVideoData[] newArray(int size) {
			return new PlayVideoData[size];
		}
	};
}
