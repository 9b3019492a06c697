package com.dallatia.rxcam.cellview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;


import java.util.ArrayList;
import java.util.List;

/**
 * Holds the HalfHourView. A tap toggles the cell under it; a drag is left to the scroll view
 * around this layout.
 */
public class HalfHourLayout extends LinearLayout implements View.OnTouchListener {
	private HalfHourView mMainView;
	private float mDownX;
	private float mDownY;
	private final int mTouchSlop;

	public HalfHourLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMainView = new HalfHourView(context);
		mMainView.setOnTouchListener(this);
		addView(mMainView);
	}

	public HalfHourView getMainView() {
		return mMainView;
	}

	/** Titles the view's columns with the hours 0 .. hours-1; the view has typeCount rows below them. */
	public void setWeekViewType(int hours, int typeCount) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < hours; i++) {
			titles.add(String.valueOf(i));
		}
		mMainView.setWeekTitle(titles);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			if (Math.abs(event.getX() - mDownX) < mTouchSlop && Math.abs(event.getY() - mDownY) < mTouchSlop) {
				mMainView.getCellAtPoint((int) event.getX(), (int) event.getY());
				mMainView.onTouchCellRefresh();
			}
			return true;
		}
		return false;
	}
}
