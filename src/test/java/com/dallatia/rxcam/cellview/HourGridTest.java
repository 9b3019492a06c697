/*
 * Robolectric tests that draw the hour grids into bitmaps, check one cell's colour, toggle cells
 * by point and read the bytes back; HourView keeps hour h at byte 31 - h, while the floodlight
 * HalfHourView keeps half-hour n at byte n.
 */
package com.dallatia.rxcam.cellview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.dallatia.rxcam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HourGridTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Measure specs of 0 mean UNSPECIFIED, so the view takes its own size; getPixel sees the drawn
	 * colours only because the class uses NATIVE graphics.
	 */
	static Bitmap draw(View v) {
		v.measure(0, 0);
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		Bitmap bmp = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bmp));
		return bmp;
	}

	@Test
	public void hourViewReadsReversedFieldsTogglesOnTouchAndWritesBack() {
		HourView view = new HourView(activity);
		byte[] normal = "0".repeat(32).getBytes(), motion = "0".repeat(32).getBytes();
		normal[0] = 'x'; // bytes 0..7 are no hour
		normal[31] = '1'; // hour 0
		motion[8] = '1'; // hour 23
		view.setHourCellDataAndRefreshUI(normal, motion, null);
		Bitmap bmp = draw(view);
		// Rows are one cell high, so (cell/2, 3*cell/2) is column 0 of row 1, the normal row,
		// where byte 31 put hour 0.
		int cell = view.getMeasuredHeight() / HourView.TYPE_SIZE;
		assertEquals(activity.getColor(R.color.timebar_time_color_normal), bmp.getPixel(cell / 2, cell * 3 / 2));

		view.getCellAtPoint(cell / 2, cell * 3 / 2); // hour 0, normal row: off
		view.onTouchCellRefresh();
		view.getCellAtPoint(cell * 5 / 2, cell * 5 / 2); // hour 2, motion row: on
		view.onTouchCellRefresh();
		// Byte 0 keeps 'x' and byte 31 (hour 0) turned off; in motion, byte 8 (hour 23) stays and
		// byte 31 - 2 = 29 (hour 2) turned on.
		assertEquals("x" + "0".repeat(31), new String(view.getNormalHourBytes()));
		assertEquals("0".repeat(8) + "1" + "0".repeat(20) + "100", new String(view.getMotionHourBytes()));
	}

	@Test
	public void floodlightUsesOneRowFedByAndWrittenToTheMotionBytes() {
		HalfHourView view = new HalfHourLayout(activity, null).getMainView();
		view.setFloodLight(true);
		byte[] motion = "0".repeat(48).getBytes();
		motion[5] = '1';
		view.setHourCellDataAndRefreshUI(null, motion, null);
		Bitmap bmp = draw(view);
		// In floodlight mode row 1 draws the motion bytes; with the grid starting cell/8 from the
		// left, x is mid column 5, set by byte 5.
		int cell = view.getMeasuredHeight() / HalfHourView.TYPE_SIZE, shift = cell / 8;
		assertEquals(activity.getColor(R.color.title_top_menu_color), bmp.getPixel(shift + cell * 11 / 2, cell * 3 / 2));

		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, shift + cell * 13 / 2, cell * 3 / 2, 0));
		}
		// Down and up at one point stay under the layout's touch slop and toggle column 6, so
		// bytes 4..8 read 0,1,1,0,0.
		assertEquals("01100", new String(view.getMotionHourBytes(), 4, 5));
	}
}
