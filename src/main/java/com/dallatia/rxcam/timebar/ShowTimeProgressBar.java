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

/**
 * Draws the selected date left of centre and its time right of centre, split by a vertical line at
 * the middle.
 */
public class ShowTimeProgressBar extends ImageView {
	private Rect localRect;
	private Paint localPaint;
	private int space;
	private TimeBarUtil mTimeBarUtil;
	public Calendar startTime = Calendar.getInstance();
	private int textSize;
	private int mLayoutWidth;
	private int mLayoutHeight;
	private static final String TAG = ShowTimeProgressBar.class.getSimpleName();

	public ShowTimeProgressBar(Context context) {
		this(context, null);
	}

	public ShowTimeProgressBar(Context paramContext,
							   AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
		localRect = new Rect();
		localPaint = new Paint();
		localPaint.setStyle(Paint.Style.FILL);
		localPaint.setAntiAlias(true);
		space = getResources().getDimensionPixelOffset(R.dimen.x2);
		textSize = getResources().getDimensionPixelOffset(R.dimen.x16);

	}

	protected void onDraw(Canvas paramCanvas) {
		super.onDraw(paramCanvas);
		// Nothing beyond the ImageView content is drawn until setMTimeBarUtil supplies a
		// TimeBarUtil.
		if (mTimeBarUtil != null) {
			mLayoutWidth = getMeasuredWidth();
			mLayoutHeight = getMeasuredHeight();
			startTime.setTimeInMillis(mTimeBarUtil.getSelectTime()
					.getTimeInMillis());
			localPaint.setColor(getResources().getColor(
					R.color.show_time_bar_text_color));

			localPaint.setTextSize(textSize);
			String dateStr = TimeBarUtil.getDayOfCalendar2Str(startTime);
			localPaint.getTextBounds(dateStr, 0, dateStr.length(), localRect);

			// With width 400 and space 2, the date ends at 198, the line covers 200–202 and the
			// time starts at 202. The text baseline sits at a quarter of the height, using integer
			// division.
			paramCanvas.drawText(dateStr, mLayoutWidth / 2 - localRect.width() - space, mLayoutHeight / 4,
					localPaint);

			String timeStr = TimeBarUtil.getTimeOfCalendar2Str(startTime);

			paramCanvas.drawText(timeStr, mLayoutWidth / 2 + space,	mLayoutHeight / 4, localPaint);

			localPaint.setColor(getResources().getColor(	R.color.show_timebar_line_color));

			paramCanvas.drawRect(mLayoutWidth / 2, 0, mLayoutWidth / 2 + space,	mLayoutHeight, localPaint);
			Log.e(TAG,"===========>>mLayoutHeight:  "+ mLayoutHeight);
		}
	}

	public void setMTimeBarUtil(TimeBarUtil timeBarUtil) {
		mTimeBarUtil = timeBarUtil;
	}

}
