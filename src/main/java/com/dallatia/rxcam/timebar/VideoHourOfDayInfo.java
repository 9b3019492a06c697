/*
 * Immutable value for one recorded stretch of a day. The start is kept both as hour, minute and
 * second and as seconds since midnight. The end is kept only as seconds, and the type is stored as
 * given.
 */
package com.dallatia.rxcam.timebar;

/**
 * One recorded segment of a day, from its start to its end time, with its record type mask.
 */
public class VideoHourOfDayInfo {
	private int startHour;
	private int startMinute;
	private int startSecond;
	/**
	 * Seconds since midnight from TimeBarUtil.getSecondes; for example, 01:02:03 gives 3723.
	 */
	private int startSeconds;
	/**
	 * Computed the same way as the start, with no check that it comes after startSeconds.
	 */
	private int endSeconds;
	private int type;

	public VideoHourOfDayInfo(int startHour, int startMinute, int startSecond,
			int endHour, int endMinute, int endSecond, int type) {
		this.startHour = startHour;
		this.startMinute = startMinute;
		this.startSecond = startSecond;
		this.startSeconds = TimeBarUtil.getSecondes(startHour, startMinute, startSecond);
		this.endSeconds = TimeBarUtil.getSecondes(endHour, endMinute, endSecond);
		this.type = type;
	}

	public int getStartHour() { return startHour; }
	public int getStartMinute() { return startMinute; }
	public int getStartSecond() { return startSecond; }
	public int getStartSeconds() { return startSeconds; }
	public int getEndSeconds() { return endSeconds; }
	public int getType() { return type; }
}
