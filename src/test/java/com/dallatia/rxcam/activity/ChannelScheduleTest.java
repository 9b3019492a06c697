/*
 * Checks that saved devices are loaded and logged in at start, and that the half-hour schedule
 * editor reads, shows, edits and writes back a channel's week through RecorderSdk. start() saves
 * the devices and loads them as the app does. settle() then joins the worker threads and idles the
 * main looper, so logins and schedule reads have finished before any assertion. Each schedule byte
 * packs normal, motion and alarm as bits 1, 2 and 4. The editor shows these as three rows of 48
 * half-hour cells for the day picked in the spinner.
 */
package com.dallatia.rxcam.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.cellview.HalfHourLayout;
import com.dallatia.rxcam.cellview.HalfHourView;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.util.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import recorder.sdk.RecorderSdk;

@RunWith(RobolectricTestRunner.class)
public class ChannelScheduleTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Saves devices as name/port/password triples, then starts as the app does. */
	private void start(Object... devs) throws Exception {
		// Arguments come in name, port, password triples; a password that differs from the
		// recorder's keeps that device logged out.
		for (int i = 0; i < devs.length; i += 3) {
			EyeHomeDevice d = new EyeHomeDevice();
			d.setDeviceName((String) devs[i]);
			d.setDeviceIP("127.0.0.1");
			d.setDevicePort((Integer) devs[i + 1]);
			d.setUsrName("admin");
			d.setUsrPassword((String) devs[i + 2]);
			DBhelper.getInstance(app).saveDevice(d);
		}
		AppUtil.loadAllDevicesFromDB(app);
		settle();
	}

	private static void settle() throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Joins threads with the default Thread- names, waiting up to five seconds each, so
			// background logins and schedule reads are done.
			if (t.getName().startsWith("Thread-")) t.join(5000);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ChannelScheduleHalfHourActivity open(int channel, int day) throws Exception {
		Intent intent = new Intent(app, ChannelScheduleHalfHourActivity.class)
				.putExtra("devicename", "dvr").putExtra("channel", channel);
		ChannelScheduleHalfHourActivity a = Robolectric.buildActivity(ChannelScheduleHalfHourActivity.class, intent).setup().get();
		settle();
		((Spinner) a.findViewById(R.id.schedulehalfhour_spinner)).setSelection(day);
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private static HalfHourView grid(ChannelScheduleHalfHourActivity a) {
		return ((HalfHourLayout) a.findViewById(R.id.schedulehalfhour_halfHourlayout)).getMainView();
	}

	/** The day shown, rows normal/motion/alarm, as '0'/'1' strings. */
	private static String rows(ChannelScheduleHalfHourActivity a) {
		HalfHourView v = grid(a);
		return new String(v.getNormalHourBytes()) + "/" + new String(v.getMotionHourBytes()) + "/"
				+ new String(v.getAlarmHourBytes());
	}

	/** Taps the cell of row 0 normal, 1 motion, 2 alarm through the scroll view. */
	private static void tap(ChannelScheduleHalfHourActivity a, int row, int col) {
		// The grid is four cells tall, a header row then normal, motion and alarm, and a leading
		// eighth of a cell precedes column 0. For example, height 200 gives cell 50, and row 1 col
		// 5 gives x = 6 + 250 + 25 = 281, y = 100 + 25 = 125.
		int cell = grid(a).getHeight() / 4;
		float x = cell / 8 + col * cell + cell / 2f, y = (row + 1) * cell + cell / 2f;
		View scroll = a.findViewById(R.id.schedulehalfhour_horScrollView);
		long t = SystemClock.uptimeMillis();
		// The touches go through the scroll view, which passes them on to the grid the way a
		// finger's touch would reach it.
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static void save(ChannelScheduleHalfHourActivity a) throws Exception {
		((HeadLayout) a.findViewById(R.id.schedulehalfhour_head)).mNextTextBtn.performClick();
		settle();
	}

	private static String zeros(int n) {
		// Builds n '0' characters; for example, zeros(3) is 000.
		return new String(new char[n]).replace('\0', '0');
	}

	@Test
	public void startLoadsSavedDevicesAndLogsThemIn() throws Exception {
		RecorderSdk.place("127.0.0.1", 8000, "admin", "pw", 4);
		start("dvr", 8000, "pw", "gone", 8001, "pw");
		DevicesManager dm = DevicesManager.getInstance(app);
		assertEquals(2, dm.getAllDevices().length);
		EyeHomeDevice dvr = dm.getEyeHomeDeviceByDevName("dvr");
		assertTrue(dvr.isLogined());
		assertEquals(4, dvr.getChannelNum());
		assertSame(dvr, dm.getEyeHomeDeviceByMacAddr(dvr.getMacAddr()));
		assertFalse(dm.getEyeHomeDeviceByDevName("gone").isLogined());
	}

	@Test
	public void scheduleIsReadShownPerDayToggledSavedAndReloaded() throws Exception {
		// place returns a handle used to read and write this recorder's schedule directly.
		int h = RecorderSdk.place("127.0.0.1", 8000, "admin", "pw", 2);
		byte[][] week = new byte[7][48];
		// Value 7 sets all three bits for day 1, half hour 0.
		week[1][0] = 7;
		RecorderSdk.writeSchedule(h, 1, week);
		start("dvr", 8000, "pw");

		ChannelScheduleHalfHourActivity a = open(1, 0);
		assertEquals(zeros(48) + "/" + zeros(48) + "/" + zeros(48), rows(a));
		((Spinner) a.findViewById(R.id.schedulehalfhour_spinner)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1" + zeros(47) + "/1" + zeros(47) + "/1" + zeros(47), rows(a));

		tap(a, 1, 5); // a motion edit on the normal grid
		save(a);
		assertEquals(app.getString(R.string.msg_save_success), ShadowToast.getTextOfLatestToast());
		// Only the motion bit, 2, is written to cell 5. Reopening day 1 shows that edit next to
		// the unchanged first cell.
		assertEquals(2, RecorderSdk.readSchedule(h, 1)[1][5]);

		assertEquals("1" + zeros(47) + "/1" + zeros(4) + "1" + zeros(42) + "/1" + zeros(47), rows(open(1, 1)));
	}

	@Test
	public void eachFlagPacksToItsOwnBitBothWays() throws Exception {
		int h = RecorderSdk.place("127.0.0.1", 8000, "admin", "pw", 1);
		byte[][] week = new byte[7][48];
		week[0][0] = 1;
		week[0][1] = 2;
		week[0][2] = 4;
		RecorderSdk.writeSchedule(h, 0, week);
		start("dvr", 8000, "pw");

		ChannelScheduleHalfHourActivity a = open(0, 0);
		// Values 1, 2 and 4 in cells 0, 1 and 2 each light only their own row.
		assertEquals("1" + zeros(47) + "/01" + zeros(46) + "/001" + zeros(45), rows(a));
		tap(a, 0, 10);
		tap(a, 1, 11);
		tap(a, 2, 12);
		save(a);
		byte[] day = RecorderSdk.readSchedule(h, 0)[0];
		// Tapping one cell per row writes 1, 2 and 4, and the cells set before are kept.
		assertArrayEquals(new byte[] { 1, 2, 4 }, new byte[] { day[10], day[11], day[12] });
		assertArrayEquals(new byte[] { 1, 2, 4 }, new byte[] { day[0], day[1], day[2] });
	}

	@Test
	public void wrongPasswordLeavesDeviceLoggedOutAndScreenRefuses() throws Exception {
		int h = RecorderSdk.place("127.0.0.1", 8000, "admin", "pw", 1);
		start("dvr", 8000, "bad");
		assertFalse(DevicesManager.getInstance(app).getEyeHomeDeviceByDevName("dvr").isLogined());

		String fail = app.getString(R.string.connect_fail);
		ChannelScheduleHalfHourActivity a = open(0, 0);
		// Opening the editor for a logged-out device shows the connect failure toast.
		assertEquals(fail, ShadowToast.getTextOfLatestToast());
		// Reset, so the next assertion sees only a toast from the save.
		ShadowToast.reset();
		tap(a, 0, 0);
		save(a);
		assertEquals(fail, ShadowToast.getTextOfLatestToast());
		// The save is refused, so the recorder's cell stays 0.
		assertEquals(0, RecorderSdk.readSchedule(h, 0)[0][0]);
	}
}
