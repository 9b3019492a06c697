package com.dallatia.rxcam.timebar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.dallatia.rxcam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimeBarTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/** Draws v w x 100 px, keeping the visible texts. */
	class Rec extends Canvas {
		final Bitmap bmp;
		final ArrayList<String> texts = new ArrayList<>();
		final ArrayList<Float> xs = new ArrayList<>();

		Rec(View v, int w) {
			this(Bitmap.createBitmap(w, 100, Bitmap.Config.ARGB_8888));
			int exactly = View.MeasureSpec.EXACTLY;
			v.measure(View.MeasureSpec.makeMeasureSpec(w, exactly), View.MeasureSpec.makeMeasureSpec(100, exactly));
			v.layout(0, 0, w, 100);
			v.draw(this);
		}

		private Rec(Bitmap bmp) {
			super(bmp);
			this.bmp = bmp;
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			if (paint.getColor() != color(R.color.transparent)) {
				texts.add(text);
				xs.add(x);
			}
			super.drawText(text, x, y, paint);
		}

		int strip(int x) { return bmp.getPixel(x, 80); }
	}

	int color(int res) { return activity.getColor(res); }

	static Calendar at(int hour, int minute, int second) {
		Calendar c = Calendar.getInstance();
		c.set(2024, Calendar.MAY, 10, hour, minute, second);
		return c;
	}

	Rec drawBar(int type, Calendar select, VideoHourOfDayInfo... segments) {
		CalendarProgressBar bar = new CalendarProgressBar(activity);
		bar.setmTimeBarUtil(new TimeBarUtil(1200, type, select));
		bar.init(new VideoOneDayInfo(2024, 5, 10, Arrays.asList(segments)));
		bar.setHasVideoTime(true);
		return new Rec(bar, 1200);
	}

	@Test
	public void hourlyBarLabelsTicksAndSegmentsAroundTheSelectedTime() {
		// 12:00 at x 600, 100 px an hour
		Rec r = drawBar(2, at(12, 0, 0), new VideoHourOfDayInfo(10, 0, 0, 11, 0, 0, 1),
				new VideoHourOfDayInfo(13, 0, 0, 13, 30, 0, 4));
		assertEquals("[09:00, 10:00, 11:00, 12:00, 13:00, 14:00, 15:00, 16:00]", r.texts.toString());
		assertEquals(color(R.color.timebar_time_color_normal), r.strip(450));
		assertEquals(color(R.color.cal_time_bar_color), r.strip(600));
		assertEquals(color(R.color.timebar_time_color_motion), r.strip(725));
	}

	@Test
	public void labelsOfEveryStepRunOnPastMidnight() {
		String[] expected = {
				"[23:45, 00:00, 00:15, 00:30, 00:45, 01:00, 01:15, 01:30]",
				"[23:00, 23:30, 00:00, 00:30, 01:00, 01:30, 02:00, 02:30]", null,
				"[20:00, 22:00, 00:00, 02:00, 04:00, 06:00, 08:00]",
				"[16:00, 20:00, 00:00, 04:00, 08:00, 12:00, 16:00]"};
		for (int type : new int[] {0, 1, 3, 4}) {
			assertEquals(expected[type], drawBar(type, at(0, 30, 0)).texts.toString());
		}
	}

	@Test
	public void segmentPastTheDaysEndStopsAtMidnight() {
		// 2 h is 100 px, 18:00 at x 600, midnight at x 900
		Rec r = drawBar(3, at(18, 0, 0), new VideoHourOfDayInfo(20, 0, 0, 23, 0, 0, 1),
				new VideoHourOfDayInfo(23, 30, 0, 25, 0, 0, 2));
		assertEquals(color(R.color.timebar_time_color_normal), r.strip(800));
		assertEquals(color(R.color.timebar_time_color_alarm), r.strip(890));
		assertEquals(color(R.color.cal_time_bar_color), r.strip(910));
	}

	@Test
	public void readoutShowsDateLeftAndTimeRightOfTheMiddleLine() {
		ShowTimeProgressBar bar = new ShowTimeProgressBar(activity);
		bar.setMTimeBarUtil(new TimeBarUtil(400, 2, at(12, 34, 56)));
		Rec r = new Rec(bar, 400);
		assertEquals("[2024-05-10, 12:34:56]", r.texts.toString());
		assertTrue(r.xs.get(0) < 200 && r.xs.get(1) > 200);
		assertEquals(color(R.color.show_timebar_line_color), r.bmp.getPixel(201, 50));
	}
}
