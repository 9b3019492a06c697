/*
 * Ties one date's list of recorded stretches to the year, month and day it belongs to.
 */
package com.dallatia.rxcam.timebar;

import java.util.List;

/**
 * The recorded segments of one day; month is 1-based.
 */
public class VideoOneDayInfo {
	private int year;
	private int month;
	private int day;
	/**
	 * Keeps the caller's list object itself, so later changes to that list show here.
	 */
	private List<VideoHourOfDayInfo> videoHourOfDayInfoList;

	public VideoOneDayInfo(int year, int month, int day, List<VideoHourOfDayInfo> videoHourOfDayInfoList) {
		this.year = year;
		this.month = month;
		this.day = day;
		this.videoHourOfDayInfoList = videoHourOfDayInfoList;
	}

	public int getYear() { return year; }
	public int getMonth() { return month; }
	public int getDay() { return day; }
	public List<VideoHourOfDayInfo> getVideoHourOfDayInfoList() { return videoHourOfDayInfoList; }
}
