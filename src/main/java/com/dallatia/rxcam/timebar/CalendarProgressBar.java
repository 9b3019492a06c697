/*
 * Draws a horizontal time ruler: tick labels and small tick marks at fixed slot spacing, a
 * coloured band along the bottom, and recorded segments for one day coloured by record type. All
 * spacing and time values come from the TimeBarUtil set through setmTimeBarUtil, and the recording
 * list comes from init. Segments are drawn only after setHasVideoTime(true) and only when the
 * list's date matches the ruler's first visible time. onDraw recomputes its layout each pass. As a
 * side effect it writes the first visible recording time into the TimeBarUtil's getCurrFirstTime
 * calendar.
 */
package com.dallatia.rxcam.timebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dallatia.rxcam.R;

import java.util.Calendar;
import java.util.List;

public class CalendarProgressBar extends ImageView {
	private Paint paint = new Paint();

	private int mLayoutWidth;
	private int mLayoutHeight;

	/**
	 * Static, so every CalendarProgressBar shares one TimeBarUtil, and setting it on one view
	 * changes what all of them draw.
	 */
	private static TimeBarUtil mTimeBarUtil;
	private Calendar startTime = Calendar.getInstance();

	private boolean hasVideoTime = false;
	private Rect textBounds = new Rect();
	private StringBuffer strBuffer = new StringBuffer();
	private static String TAG = CalendarProgressBar.class.getSimpleName();
	private int timeColorBottom;// 颜色条的底部坐标
	private int tagLineBottom;// 垂直线的底部坐标
	private int lineTop;// 垂直小线的顶部坐标
	private int startDay;
	private int stopDay;
	private int hour;
	private int min;

	private VideoOneDayInfo mVideoOneDayInfo;
	private float oneTimeWidth; // 时间段宽度
	private float remainMinuteWidth; // 尾数时间宽度
	private float secondWidth; // 1秒所占像素
	private Calendar drawTime;

	private int textSize;
	private int spaceSize;

	/**
	 * Segments are matched against these values by equality, so a type value with several bits set
	 * gets no colour of its own and reuses whatever colour the paint last had.
	 */
	private static final int	NORMAL_RECORD_TYPE = 0X00000001;
	private static final int	ALARM_RECORD_TYPE = 0X00000002;
	private static final int	MOTION_RECORD_TYPE = 0X00000004;
	private static final int	IO_RECORD_TYPE = 0X00000008;
	private static final int	INTELLIGENT_RECORD_TYPE =0X00000080;
	private static final int	PIR_RECORD_TYPE = 0X00010000;


	public CalendarProgressBar(Context context) {
		this(context, null);
	}

	public CalendarProgressBar(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		textSize = getResources().getDimensionPixelOffset(R.dimen.x13);
		spaceSize = getResources().getDimensionPixelOffset(R.dimen.x2);
	}

	/**
	 * Only stores the reference. Nothing is redrawn here, and segments still need hasVideoTime and
	 * a matching date.
	 */
	public void init(VideoOneDayInfo videoOneDayInfo){
		mVideoOneDayInfo = videoOneDayInfo;
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		this.mLayoutWidth = getMeasuredWidth();
		this.mLayoutHeight = getMeasuredHeight();
		// Height 100 example: band from 100 up to tagLineBottom 60, lineTop = (int)(40 + 12) = 52,
		// ticks from 56 to 60, label baselines just above 52.
		timeColorBottom = mLayoutHeight;
		tagLineBottom = mLayoutHeight * 3 / 5;
		lineTop = (int) (mLayoutHeight * 2/5f + (mLayoutHeight / 5f) * 0.6f);

		// The layout fields are updated, but without a TimeBarUtil nothing at all is drawn.
		if (this.mTimeBarUtil == null) {
			return;
		}
		this.startTime.setTimeInMillis(this.mTimeBarUtil.getSelectTime()
				.getTimeInMillis());
		secondWidth = mTimeBarUtil.getOneSecWidth();
		oneTimeWidth = mTimeBarUtil.getOneTimeWidth();
		drawTime = mTimeBarUtil.getDrawFirstTime();

		startDay = TimeBarUtil.getTimeOfDayCalendar2Int(mTimeBarUtil.getStartTime());
		stopDay = TimeBarUtil.getTimeOfDayCalendar2Int(mTimeBarUtil.getStopCalendar());

		hour = TimeBarUtil.getTimeOfHourCalendar2Int(drawTime);
		min = TimeBarUtil.getMinuteCalendar2Int(drawTime);

		remainMinuteWidth = mTimeBarUtil.getRemainOneTimeWidth();
		int count = mTimeBarUtil.getAllCount();
		int oneDayCount = mTimeBarUtil.getOneDayCount();
		int currentMinute = min;
		int endHour = 0;
		int currentHour = hour;
		int type = mTimeBarUtil.getUseType();

		for (int i = 0; i < count; i++) {
			// The first three slots (i 0..2) and the last two (count-2, count-1) draw labels and
			// ticks in transparent colour, so only the inner slots are visible.
			if (i >= 3 && i <= count - 3) {
				paint.setColor(getResources().getColor(
						R.color.cal_time_bar_text_color));
			} else {
				paint.setColor(getResources().getColor(
						R.color.transparent));
			}
			paint.setTextSize(textSize);
			strBuffer.delete(0,strBuffer.length());

			// useType picks the label step: 0 gives 15 minutes, 1 gives 30 minutes, 3 gives 2
			// hours, 4 gives 4 hours, and any other value, including 2, gives 1 hour. The label is
			// centred on x = remainMinuteWidth + oneTimeWidth * i.
			switch (type) {
				case 0:
					endHour = currentHour;

					strBuffer.append(TimeBarUtil.pad(hour)).append(":").append(TimeBarUtil.pad(currentMinute));
					paint.getTextBounds(strBuffer.toString(), 0, strBuffer.length(), textBounds);

					float timeStartPositionX = (textBounds.right - textBounds.left) / 2f;
					canvas.drawText(strBuffer.toString(),
							remainMinuteWidth + oneTimeWidth * i
									- timeStartPositionX, lineTop
									- textBounds.bottom - 5, paint);

					// 0 15 30 45
					if (currentMinute == 15) {
						currentMinute = 30;
					} else if (currentMinute == 30) {
						currentMinute = 45;
					} else if (currentMinute == 45) {// 满一个小时
						// Trace: a label "10:45" moves hour to 11 and minute to 0, so the next
						// label is "11:00".
						currentHour = hour;
						hour++;
						currentMinute = 0;
					} else if (currentMinute == 0) {
						currentMinute = 15;
					}
					// When hour reaches 24 it wraps to 0, and startDay advances but never beyond
					// stopDay. For example, "23:45" is followed by "00:00".
					if (endHour != hour && hour == 24) {
						if (startDay < stopDay) {
							startDay++;
						}
						hour = hour % 24;
					}
					break;
				case 1:
					endHour = currentHour;


					strBuffer.append(TimeBarUtil.pad(hour)).append(":").append(TimeBarUtil.pad(currentMinute));

					paint.getTextBounds(strBuffer.toString(), 0, strBuffer.length(), textBounds);

					timeStartPositionX = (textBounds.right - textBounds.left) / 2f;
					canvas.drawText(strBuffer.toString(),
							remainMinuteWidth + oneTimeWidth * i
									- timeStartPositionX, lineTop
									- textBounds.bottom - 5, paint);
					// 0 30
					if (currentMinute == 30) {// 满一个小时
						// Trace: "23:30" sets hour to 24, and the wrap below turns the next label
						// into "00:00".
						currentHour = hour;
						hour++;
						currentMinute = 0;
					} else {
						currentMinute = 30;
					}

					if (endHour != hour && hour == 24) {
						if (startDay < stopDay) {
							startDay++;
						}
						hour = hour % 24;
					}
					break;
				case 3:
					int hourText = hour;
					hour += 2;
					currentMinute = 0;

					endHour = (hourText + 2) % 24;

					strBuffer.append(TimeBarUtil.pad(hourText)).append(":").append(TimeBarUtil.pad(currentMinute));

					paint.getTextBounds(strBuffer.toString(), 0, strBuffer.length(), textBounds);

					timeStartPositionX = (textBounds.right - textBounds.left) / 2f;
					canvas.drawText(strBuffer.toString(),
							remainMinuteWidth + oneTimeWidth * i
									- timeStartPositionX, lineTop
									- textBounds.bottom - 5, paint);


					// Crossing midnight: from hourText 22 the next hour is 24 % 24 = 0, and
					// startDay advances once if it is below stopDay.
					if (hourText + 2 >= 24) {
						if (startDay < stopDay) {
							startDay++;
						}
					}
					hour = hourText + 2;
					hour = hour % 24;

					break;
				case 4:
					hourText = hour;
					endHour = (hourText + 4) % 24;
					currentMinute = 0;
					hour = hourText + 4;


					strBuffer.append(TimeBarUtil.pad(hourText)).append(":").append(TimeBarUtil.pad(currentMinute));

					paint.getTextBounds(strBuffer.toString(), 0, strBuffer.length(), textBounds);

					timeStartPositionX = (textBounds.right - textBounds.left) / 2f;
					canvas.drawText(strBuffer.toString(),
							remainMinuteWidth + oneTimeWidth * i
									- timeStartPositionX, lineTop
									- textBounds.bottom - 5, paint);


					if (hourText + 4 >= 24) {
						if (startDay < stopDay) {
							startDay++;
						}
					}
					// For example, 22 advances to 26 % 24 = 2, so the labels read "22:00",
					// "02:00".
					hour = hourText + 4;
					hour = hour % 24;
					break;
				default:
					endHour = currentHour;

					strBuffer.append(TimeBarUtil.pad(hour)).append(":").append(TimeBarUtil.pad(0));

					paint.getTextBounds(strBuffer.toString(), 0, strBuffer.length(), textBounds);

					timeStartPositionX = (textBounds.right - textBounds.left) / 2f;
					canvas.drawText(strBuffer.toString(),
							remainMinuteWidth + oneTimeWidth * i
									- timeStartPositionX, lineTop
									- textBounds.bottom - 5, paint);

					// Hourly labels always show minute 00. After "23:00" the hour wraps to 0.
					if (hour + 1 == 24) {
						if (startDay < stopDay) {
							startDay++;
						}
					}
					hour = hour + 1;
					hour = hour % 24;
					break;
			}

			if (i >= 3 && i <= count - 3) {
				paint.setColor(getResources().getColor(
						R.color.cal_time_bar_color));
			} else {
				paint.setColor(getResources().getColor(
						R.color.transparent));
			}
			// 画刻度竖线
			canvas.drawRect(remainMinuteWidth + oneTimeWidth * i, tagLineBottom
							- (tagLineBottom - lineTop) / 2, remainMinuteWidth
							+ oneTimeWidth * i + spaceSize + 0.5f,
					tagLineBottom, paint);

			// The full band of width count * oneTimeWidth is redrawn in each loop iteration,
			// always in cal_time_bar_color.
			paint.setColor(getResources().getColor(R.color.cal_time_bar_color));
			// 画最底部的颜色条
			canvas.drawRect(0, tagLineBottom, count * oneTimeWidth,
					timeColorBottom, paint);
		}

		if (hasVideoTime && mVideoOneDayInfo != null) {
			//下面是画录像时间段的地方
			float dayEndX = oneTimeWidth * oneDayCount
					+ remainMinuteWidth;
			int currentYear;
			int currentMonth;
			int currentDay;
			int curHour;
			int curMinute;
			int currentSecond;
			Calendar curr = Calendar.getInstance();
			curr.setTimeInMillis(mTimeBarUtil.getFirstTime().getTimeInMillis());
			currentYear = curr.get(Calendar.YEAR);
			currentMonth = curr.get(Calendar.MONTH) + 1;// 因为月份是从0开始的
			currentDay = curr.get(Calendar.DATE);
			curHour = curr.get(Calendar.HOUR_OF_DAY);
			curMinute = curr.get(Calendar.MINUTE);
			currentSecond = curr.get(Calendar.SECOND);
			//日历起始时间，秒数
			int currSencods = TimeBarUtil.getSecondes(curHour, curMinute, currentSecond);
			//每天的最后一秒的时间，秒数
			int dayLastSencodes = TimeBarUtil.getSecondes(23, 59, 59);
			//当前日期是否有录像
			boolean currDayHasTime = mVideoOneDayInfo != null
					&& mVideoOneDayInfo.getVideoHourOfDayInfoList().size() > 0
					&& mVideoOneDayInfo.getYear() == currentYear
					&& mVideoOneDayInfo.getMonth() == currentMonth
					&& mVideoOneDayInfo.getDay() == currentDay;
			if(currDayHasTime
					&&mVideoOneDayInfo.getVideoHourOfDayInfoList().size() > 0){
				List<VideoHourOfDayInfo> videoHourOfDayInfoList = mVideoOneDayInfo.getVideoHourOfDayInfoList();

				// Also compared against each segment's start to find gaps between segments.
				int lastEndSencodes = -1;//-1为初始状态
				boolean needchange = true;
				int size = videoHourOfDayInfoList.size();

				float startLastTimePx = 0;//上一个时间段的开始位置，单位为px
				float endLastTimePx = 0;//上一个时间段的结束位置，单位为px

				for (int i = 0; i < size; i++) {
					VideoHourOfDayInfo videoHourOfDayInfo = videoHourOfDayInfoList.get(i);

					// While needchange is true, segments ending before the first visible second
					// change no position, so they reach drawRect with both positions still 0.
					if (needchange)
					{
						if (currSencods >= videoHourOfDayInfo.getStartSeconds()
								&& currSencods <= videoHourOfDayInfo.getEndSeconds()) {

							// endLastTimePx is still 0 here. Example: first visible second 3600,
							// segment 3000–4200, secondWidth 0.5: width (4200-3600)*0.5 = 300 px
							// from getStarTimePosition().
							startLastTimePx = mTimeBarUtil.getStarTimePosition() + endLastTimePx;
							endLastTimePx = startLastTimePx + (videoHourOfDayInfo.getEndSeconds() - currSencods) * secondWidth;

							lastEndSencodes = videoHourOfDayInfo.getEndSeconds();
							needchange = false;
							// Stores the first visible time in the shared calendar, converting the
							// month back to Calendar's zero-based value.
							mTimeBarUtil.getCurrFirstTime().set(currentYear, currentMonth-1, currentDay, curHour, curMinute, currentSecond);
						}else if(currSencods < videoHourOfDayInfo.getStartSeconds()){
							//移动bar的位置到此时间点
							startLastTimePx = mTimeBarUtil.getStarTimePosition() + endLastTimePx + (videoHourOfDayInfo.getStartSeconds() - currSencods) * secondWidth;
							// Example: first visible second 3600, segment 4000–4600, secondWidth
							// 0.5: the segment starts 200 px after getStarTimePosition() and is
							// 300 px wide.
							endLastTimePx =  startLastTimePx + (videoHourOfDayInfo.getEndSeconds() - videoHourOfDayInfo.getStartSeconds()) * secondWidth;

							lastEndSencodes = videoHourOfDayInfo.getEndSeconds();
							needchange = false;
							mTimeBarUtil.getCurrFirstTime().set(currentYear, currentMonth-1, currentDay, videoHourOfDayInfo.getStartHour(), videoHourOfDayInfo.getStartMinute(), videoHourOfDayInfo.getStartSecond());
						}
					}else {
						int start = videoHourOfDayInfo.getStartSeconds();
						int end = videoHourOfDayInfo.getEndSeconds();

						// Segments starting after 23:59:59 (86399 s) end the loop. One that
						// straddles it is cut at 86399.
						if (dayLastSencodes < start){
							break;
						}
						if(dayLastSencodes > start && dayLastSencodes < end){
							end =  dayLastSencodes;
						}

						if(lastEndSencodes != -1){
							// A gap of more than one second is skipped in pixels. Example:
							// previous end 5000, start 5010, end 5100, width 0.5: move 5 px, then
							// draw 45 px. Adjacent or overlapping segments continue from the
							// previous end.
							if((lastEndSencodes < start) && (lastEndSencodes+1 != start)){

								endLastTimePx += (start - lastEndSencodes) * secondWidth;
								startLastTimePx = endLastTimePx;
								endLastTimePx = endLastTimePx + (end - start) * secondWidth;
								lastEndSencodes = end;
							}else {
								startLastTimePx = endLastTimePx;
								endLastTimePx = endLastTimePx + (end - start) * secondWidth;
								lastEndSencodes = videoHourOfDayInfo.getEndSeconds();
							}
						}
					}

					if (videoHourOfDayInfo.getType() == NORMAL_RECORD_TYPE) {
						paint.setColor(getResources().getColor(
								R.color.timebar_time_color_normal));
					}else if(videoHourOfDayInfo.getType()== ALARM_RECORD_TYPE){
						paint.setColor(getResources().getColor(
								R.color.timebar_time_color_alarm));
					}else if(videoHourOfDayInfo.getType()== MOTION_RECORD_TYPE){
						paint.setColor(getResources().getColor(
								R.color.timebar_time_color_motion));
					}else if(videoHourOfDayInfo.getType()== IO_RECORD_TYPE){
						paint.setColor(getResources().getColor(
								R.color.timebar_time_color_io));
					}else if(videoHourOfDayInfo.getType()== INTELLIGENT_RECORD_TYPE){
						paint.setColor(getResources().getColor(
								R.color.timebar_time_color_Intelli));
					}else if(videoHourOfDayInfo.getType() == PIR_RECORD_TYPE){
						paint.setColor(getResources().getColor(
								R.color.timebar_time_color_pir));
					}

					// Segments starting at or past dayEndX are not drawn. One that runs past it is
					// cut at dayEndX.
					if(startLastTimePx < dayEndX){
						if(endLastTimePx > dayEndX){
							//画的时间段长度超出了1天，只画到当天最后的结束点
							canvas.drawRect(startLastTimePx, tagLineBottom, dayEndX,
									timeColorBottom, paint);
						}else {
							canvas.drawRect(startLastTimePx, tagLineBottom, endLastTimePx,
									timeColorBottom, paint);
						}
					}
				}
			}else{
				TimeBarUtil.getSecondes(23, 59, 59);
			}
		}
	}

	/**
	 * Does not call invalidate, so the change appears on the next draw.
	 */
	public void setHasVideoTime(boolean hasTime) {
		hasVideoTime = hasTime;
	}

	public boolean isHasVideoTime() {
		return hasVideoTime;
	}

	public TimeBarUtil getmTimeBarUtil() {
		return mTimeBarUtil;
	}

	/**
	 * Assigns the static field shared by all instances. No redraw is requested.
	 */
	public void setmTimeBarUtil(TimeBarUtil mTimeBarUtil) {
		this.mTimeBarUtil = mTimeBarUtil;
	}
}
