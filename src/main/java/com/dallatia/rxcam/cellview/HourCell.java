package com.dallatia.rxcam.cellview;

import android.content.Context;
import android.graphics.Rect;

/**
 * One cell of an hour grid: its place, its type row (0 normal, 1 motion, 2 alarm) and whether it
 * is selected.
 */
public class HourCell {
	private int mType;
	private Rect mBound;
	private boolean isSelect;

	public HourCell(int row, int col, int type, Rect bound, Context context) {
		mType = type;
		mBound = bound;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public int getmType() {
		return mType;
	}

	public void setmType(int mType) {
		this.mType = mType;
	}

	public Rect getBound() {
		return mBound;
	}
}
