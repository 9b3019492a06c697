/*
 * Keeps one toast on screen for a chosen time by showing it again in slices of up to SHOW_STEP ms.
 * The slices are timed on a Handler bound to the thread that built the object, and the toast is
 * cancelled once no time remains.
 */
package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

/**
 * A toast that stays about the given time: it is shown again until the time is up, then
 * cancelled.
 */
public class CustomToast {
	private static final int SHOW_STEP = 3000;
	private final Toast mToast;
	private final Handler mHandler = new Handler();
	private int mRemain;

	private CustomToast(Toast toast, int durationMs) {
		mToast = toast;
		mRemain = durationMs;
	}

	public static CustomToast makeText(Context context, int resId, int durationMs, int yOffset) {
		Toast toast = Toast.makeText(context, resId, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, yOffset);
		return new CustomToast(toast, durationMs);
	}

	public void show() {
		mToast.show();
		// Each pass takes at most 3000 ms off mRemain. For example, 7000 runs as 3000, 3000 and
		// 1000 before the cancel, and 0 cancels at once.
		int step = Math.min(mRemain, SHOW_STEP);
		mRemain -= step;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// mRemain is read when the delay ends, after this pass has already subtracted its
				// step.
				if (mRemain > 0) {
					show();
				} else {
					mToast.cancel();
				}
			}
		}, step);
	}
}
