/*
 * Serializable record of one recorder. It holds the address, port and credentials that DBhelper
 * saves, plus values set while the app runs, such as the dvrId, channel count, MAC, push ID and
 * login flag. Instances are shared through DevicesManager, so a setter changes the device that
 * every screen sees.
 */
package com.dallatia.rxcam.db;

import java.io.Serializable;

/**
 * One recorder the user added. The address is either deviceIP or ddnsid; the fields from
 * dvrId on are filled by the login to the recorder.
 */
public class EyeHomeDevice implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * -1 until set; it is saved in the indexid column.
	 */
	private int indexid = -1;
	private String ddnsid;
	private String deviceIP;
	private String deviceName;
	private int devicePort;
	private String usrName;
	private String usrPassword;
	/**
	 * -1 until a login succeeds. SCDevice.login sets it only when the recorder returns an id above
	 * 0, so a failed login keeps any earlier id.
	 */
	private int dvrId = -1;
	private int channelNum;
	/**
	 * Set on every login attempt. PushRegisterIntentService calls the recorder only when this is
	 * true.
	 */
	private boolean logined;
	private boolean usedPush;
	private String macAddr;
	/**
	 * getEyeHomeDeviceByPushID matches this value to find the device an incoming alarm belongs to.
	 */
	private String pushID;

	public int getIndexid() {
		return indexid;
	}

	/**
	 * The long is narrowed to int, which keeps only its low 32 bits.
	 */
	public void setIndexid(long indexid) {
		this.indexid = (int) indexid;
	}

	public String getDdnsid() {
		return ddnsid;
	}

	public void setDdnsid(String ddnsid) {
		this.ddnsid = ddnsid;
	}

	public String getDeviceIP() {
		return deviceIP;
	}

	public void setDeviceIP(String deviceIP) {
		this.deviceIP = deviceIP;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public int getDevicePort() {
		return devicePort;
	}

	public void setDevicePort(int devicePort) {
		this.devicePort = devicePort;
	}

	public String getUsrName() {
		return usrName;
	}

	public void setUsrName(String usrName) {
		this.usrName = usrName;
	}

	public String getUsrPassword() {
		return usrPassword;
	}

	public void setUsrPassword(String usrPassword) {
		this.usrPassword = usrPassword;
	}

	public int getDvrId() {
		return dvrId;
	}

	public void setDvrId(int dvrId) {
		this.dvrId = dvrId;
	}

	public int getChannelNum() {
		return channelNum;
	}

	public void setChannelNum(int channelNum) {
		this.channelNum = channelNum;
	}

	public boolean isLogined() {
		return logined;
	}

	public void setLogined(boolean logined) {
		this.logined = logined;
	}

	public boolean isUsedPush() {
		return usedPush;
	}

	public void setUsedPush(boolean usedPush) {
		this.usedPush = usedPush;
	}

	public String getMacAddr() {
		return macAddr;
	}

	public void setMacAddr(String macAddr) {
		this.macAddr = macAddr;
	}

	public String getPushID() {
		return pushID;
	}

	public void setPushID(String pushID) {
		this.pushID = pushID;
	}
}
