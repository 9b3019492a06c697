/*
 * Draws the TimeBarUtil's selected time as two labels, the date ending just left of centre and the
 * time starting just right of it, plus a full-height marker line at the centre. Nothing is drawn
 * until setMTimeBarUtil supplies a TimeBarUtil.
 */
package com.dallatia.rxcam.timebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.dallatia.rxcam.R;

import java.util.Calendar;

public class ShowTimeProgressBar extends ImageView {
	private Rect textBounds;
	private Paint paint;
	private int space;
	private TimeBarUtil mTimeBarUtil;
	/**
	 * Overwritten from getSelectTime on every draw, so outside changes to it do not persist.
	 */
	public Calendar startTime = Calendar.getInstance();
	private int textSize;
	private int mLayoutWidth;
	private int mLayoutHeight;
	private static final String TAG = ShowTimeProgressBar.class.getSimpleName();

	public ShowTimeProgressBar(Context context) {
		this(context, null);
	}

	public ShowTimeProgressBar(Context context,
							   AttributeSet attrs) {
		super(context, attrs);
		textBounds = new Rect();
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		space = getResources().getDimensionPixelOffset(R.dimen.x2);
		textSize = getResources().getDimensionPixelOffset(R.dimen.x16);

	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mTimeBarUtil != null) {
			mLayoutWidth = getMeasuredWidth();
			mLayoutHeight = getMeasuredHeight();
			startTime.setTimeInMillis(mTimeBarUtil.getSelectTime()
					.getTimeInMillis());
			paint.setColor(getResources().getColor(
					R.color.show_time_bar_text_color));

			paint.setTextSize(textSize);
			String dateStr = TimeBarUtil.getDayOfCalendar2Str(startTime);
			paint.getTextBounds(dateStr, 0, dateStr.length(), textBounds);

			// Integer centre example: width 400, space 2, date text width 80: x = 200-80-2 = 118,
			// so the date ends at 198, the time begins at 202, and the line spans 200–202.
			// Baselines sit at height/4.
			canvas.drawText(dateStr, mLayoutWidth / 2 - textBounds.width() - space, mLayoutHeight / 4,
					paint);

			String timeStr = TimeBarUtil.getTimeOfCalendar2Str(startTime);

			canvas.drawText(timeStr, mLayoutWidth / 2 + space,	mLayoutHeight / 4, paint);

			paint.setColor(getResources().getColor(	R.color.show_timebar_line_color));

			canvas.drawRect(mLayoutWidth / 2, 0, mLayoutWidth / 2 + space,	mLayoutHeight, paint);
			Log.e(TAG,"===========>>mLayoutHeight:  "+ mLayoutHeight);
		}
	}

	/**
	 * Does not call invalidate, so the new TimeBarUtil is used from the next draw onwards.
	 */
	public void setMTimeBarUtil(TimeBarUtil timeBarUtil) {
		mTimeBarUtil = timeBarUtil;
	}

}
