package com.dallatia.rxcam.timebar;

import java.util.Calendar;

/**
 * Model of the time bar: the selected time sits at the middle of the bar, and the zoom type sets
 * the tick step (0 every 15 min, 1 every 30 min, 2 hourly, 3 every 2 h, 4 every 4 h). The bar
 * always spans STEPS_PER_WIDTH steps, so with width 1200 a step is 100 px at every zoom.
 */
public class TimeBarUtil {
	private static final String TAG = TimeBarUtil.class.getSimpleName();
	private static final int[] STEP_MINUTES = {15, 30, 60, 120, 240};
	private static final int STEPS_PER_WIDTH = 12;

	private int width;
	private int useType;
	private Calendar selectTime;
	private Calendar startTime; // time at x = 0
	private Calendar stopTime; // time at x = width
	private Calendar firstTime; // startTime, but not before the selected day's 00:00:00
	private Calendar drawFirstTime; // first tick: first step boundary at or after startTime
	private Calendar currFirstTime; // first recorded time shown, moved by CalendarProgressBar
	private float oneTimeWidth;
	private float oneSecWidth;
	private float remainOneTimeWidth;
	private float starTimePosition;
	private int allCount;
	private int oneDayCount;

	public TimeBarUtil(int width, int useType, Calendar selectTime) {
		this.width = width;
		this.useType = useType;
		setSelectTime(selectTime);
	}

	public void setSelectTime(Calendar time) {
		selectTime = (Calendar) time.clone();
		selectTime.set(Calendar.MILLISECOND, 0);
		int stepSec = STEP_MINUTES[useType] * 60;
		oneTimeWidth = (float) width / STEPS_PER_WIDTH;
		oneSecWidth = oneTimeWidth / stepSec;
		int halfSec = stepSec * STEPS_PER_WIDTH / 2;
		startTime = shift(selectTime, -halfSec);
		stopTime = shift(selectTime, stepSec * STEPS_PER_WIDTH - halfSec);

		Calendar dayStart = shift(selectTime, -secondsOfDay(selectTime));
		firstTime = (Calendar) (startTime.before(dayStart) ? dayStart : startTime).clone();
		starTimePosition = (firstTime.getTimeInMillis() - startTime.getTimeInMillis()) / 1000 * oneSecWidth;
		currFirstTime = (Calendar) firstTime.clone();

		int toTick = (stepSec - secondsOfDay(startTime) % stepSec) % stepSec;
		drawFirstTime = shift(startTime, toTick);
		remainOneTimeWidth = toTick * oneSecWidth;
		allCount = (int) ((width - remainOneTimeWidth) / oneTimeWidth) + 1;

		Calendar dayEnd = (Calendar) dayStart.clone();
		dayEnd.add(Calendar.DATE, 1);
		oneDayCount = (int) ((dayEnd.getTimeInMillis() - drawFirstTime.getTimeInMillis()) / 1000 / stepSec);
	}

	public void setUseType(int useType) {
		this.useType = useType;
		setSelectTime(selectTime);
	}

	private static Calendar shift(Calendar time, int seconds) {
		Calendar c = (Calendar) time.clone();
		c.add(Calendar.SECOND, seconds);
		return c;
	}

	private static int secondsOfDay(Calendar c) {
		return getSecondes(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
	}

	public Calendar getSelectTime() { return selectTime; }
	public Calendar getFirstTime() { return firstTime; }
	public Calendar getCurrFirstTime() { return currFirstTime; }
	public Calendar getDrawFirstTime() { return drawFirstTime; }
	public Calendar getStartTime() { return startTime; }
	public Calendar getStopCalendar() { return stopTime; }
	public float getOneSecWidth() { return oneSecWidth; }
	public float getOneTimeWidth() { return oneTimeWidth; }
	public float getRemainOneTimeWidth() { return remainOneTimeWidth; }
	public int getAllCount() { return allCount; }
	/** Ticks from the first tick to the end of the selected day. */
	public int getOneDayCount() { return oneDayCount; }
	public int getUseType() { return useType; }
	/** x of getFirstTime. */
	public float getStarTimePosition() { return starTimePosition; }

	/** The date as yyyyMMdd, so later days compare greater. */
	public static int getTimeOfDayCalendar2Int(Calendar c) {
		return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DATE);
	}

	public static int getTimeOfHourCalendar2Int(Calendar c) {
		return c.get(Calendar.HOUR_OF_DAY);
	}

	public static int getMinuteCalendar2Int(Calendar c) {
		return c.get(Calendar.MINUTE);
	}

	public static String pad(int value) {
		return value < 10 ? "0" + value : String.valueOf(value);
	}

	public static int getSecondes(int hour, int minute, int second) {
		return hour * 3600 + minute * 60 + second;
	}

	public static String getDayOfCalendar2Str(Calendar c) {
		return c.get(Calendar.YEAR) + "-" + pad(c.get(Calendar.MONTH) + 1) + "-" + pad(c.get(Calendar.DATE));
	}

	public static String getTimeOfCalendar2Str(Calendar c) {
		return pad(c.get(Calendar.HOUR_OF_DAY)) + ":" + pad(c.get(Calendar.MINUTE)) + ":" + pad(c.get(Calendar.SECOND));
	}
}
