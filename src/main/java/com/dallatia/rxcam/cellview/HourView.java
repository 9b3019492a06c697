/*
 * Draws a 24-column grid of selectable cells in three data rows under a title row, toggles cells
 * on touch, and maps the selection to and from '0'/'1' byte arrays. The constructor derives a
 * square cell size from the screen and initCells lays out the HourCell bounds that onDraw fills
 * before drawing the grid lines. getCellAtPoint records the cell under a touch and
 * onTouchCellRefresh flips it. setHourCellDataAndRefreshUI keeps the passed arrays and reads them
 * with a reversed index, and the get...HourBytes methods write the selection back into those same
 * arrays with that index.
 */
package com.dallatia.rxcam.cellview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.util.AppUtil;

import java.util.List;

public class HourView extends View {

	public static final int CURRENT_MOUNT = 0;
	public static final int PREVIOUS_MOUNT = -1;
	public static final int NEXT_MOUNT = 1;
	public static final int TYPE_SIZE = 4;
	public static final int HOURS_SIZE = 24;
	public static final int DEFAULT_BOARD_SIZE = 100;
	private static final String TAG = HourView.class.getSimpleName();

	private Paint mBackgroundColorSelect;
	private Paint mBackgroundColor;
	private Paint mLinePaint;
	private Paint mWeekTitlePant;

	private int mCellWidth = 120;
	private int mCellHeight = 120;
	private List<String> weekTitle = null;
	/**
	 * One row fewer than TYPE_SIZE because view row 0 holds the titles; mCells row i is drawn in
	 * view row i + 1.
	 */
	private HourCell[][] mCells = new HourCell[TYPE_SIZE - 1][HOURS_SIZE];
	private HourCell mTouchedCell = null;
	private int mWidth = 0;
	private int mHeight = 0;
	private Context mContext;

	private byte[] mNormalHourBytes;
	private byte[] mMotionHourBytes;
	private byte[] mAlarmHourBytes;

	/**
	 * The two-argument constructor already sets mContext and casts the context to Activity, so an
	 * Activity is required here too.
	 */
	public HourView(Context context) {
		this(context, null);
		mContext = context;

	}

	public void setWeekTitle(List<String> weekTitle) {
		this.weekTitle = weekTitle;
		invalidate();
	}

	public HourView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();

		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;
		float densityDPI = context.getResources().getDisplayMetrics().density;
		// Example: 1080 px wide at density 3 gives (1080 - 90) / 6 = 165 px cells, so mWidth is
		// 165 * 24 = 3960 and mHeight 660; on tablets the cell is capped at 50 px.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mCellHeight = mCellWidth = (screenWidth - (int) (30 * densityDPI + 0.5F)) / 6;
		} else {
			mCellHeight = mCellWidth = (screenHeight - (int) (30 * densityDPI + 0.5F)) / 6;
		}
		if (AppUtil.isTable && mCellHeight > 50) {
			mCellHeight = mCellWidth = 50;
		}

		mWidth = mCellWidth * HOURS_SIZE;
		mHeight = mCellHeight * TYPE_SIZE;

		initCells();
	}

	private void initView() {
		mBackgroundColor = new Paint();
		mBackgroundColor.setColor(getResources().getColor(
				R.color.calendar_cell_bg));
		mBackgroundColorSelect = new Paint();
		mBackgroundColorSelect.setColor(getResources().getColor(
				R.color.show_timebar_time_color));
		mLinePaint = new Paint();
		mLinePaint.setColor(getResources().getColor(R.color.calendar_line1));
		mLinePaint.setStrokeWidth(2);

		mWeekTitlePant = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		mWeekTitlePant.setColor(getResources().getColor(R.color.item_text_color));
		mWeekTitlePant.setFakeBoldText(true);
	}

	/**
	 * The first data row starts one cell below the title row, the row index doubles as the cell
	 * type, and each HourCell gets its own Rect copy because rect keeps moving.
	 */
	private void initCells() {
		Rect rect = new Rect(getPaddingLeft(), mCellHeight + getPaddingTop(),
				mCellWidth + getPaddingLeft(), mCellHeight * 2 + getPaddingTop());

		int type = 3;
		for (int i = 0; i < mCells.length; i++) {
			for (int j = 0; j < mCells[i].length; j++) {
				if (i == 0) {
					type = 0;
				} else if (i == 1) {
					type = 1;
				} else if (i == 2) {
					type = 2;
				}
				mCells[i][j] = new HourCell(i, j, type,
						new Rect(rect), mContext);
				rect.offset(mCellWidth, 0);
			}
			rect.offset(0, mCellHeight);
			rect.left = getPaddingLeft();
			rect.right = getPaddingLeft() + mCellWidth;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's specs are ignored, so the view always takes the size fixed in the
		// constructor; title text is sized at 30% of a cell height.
		setMeasuredDimension(mWidth, mHeight);
		mWeekTitlePant.setTextSize(mCellHeight * 0.3f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// draw background
		canvas.drawRect(getPaddingLeft(), getPaddingTop(), mCellWidth
				* HOURS_SIZE + getPaddingLeft(), mCellHeight * TYPE_SIZE
				+ getPaddingTop(), mBackgroundColor);

		// One title per column, each centered in its cell; titles beyond HOURS_SIZE are drawn past
		// the grid.
		if (weekTitle != null) {
			Rect rect = new Rect(getPaddingLeft(), getPaddingTop(),
					getPaddingLeft() + mCellWidth, getPaddingTop()
							+ mCellHeight);
			for (String weekTitl : weekTitle) {
				int textWidth = (int) (mWeekTitlePant.measureText(weekTitl) / 2);
				int halfTextHeight = (int) (-mWeekTitlePant.ascent() + mWeekTitlePant
						.descent()) / 2;
				canvas.drawText(weekTitl, rect.centerX() - textWidth,
						rect.centerY() + halfTextHeight, mWeekTitlePant);
				rect.offset(mCellWidth, 0);
			}
		}
		for (HourCell[] cellRow : mCells) {
			for (HourCell cell : cellRow) {
				// One shared Paint is recolored before every cell, so a selected cell whose type
				// is outside 0 to 2 is drawn with the previous cell's color.
				if (cell.isSelect()) {
					if (cell.getmType() == 0) {
						mBackgroundColorSelect.setColor(getResources()
								.getColor(R.color.timebar_time_color_normal));
					} else if (cell.getmType() == 1) {
						mBackgroundColorSelect.setColor(getResources()
								.getColor(R.color.timebar_time_color_motion));
					} else if (cell.getmType() == 2) {
						mBackgroundColorSelect.setColor(getResources()
								.getColor(R.color.timebar_time_color_alarm));
					}

				} else {
					mBackgroundColorSelect.setColor(getResources().getColor(
							R.color.show_timebar_time_color));
				}

				canvas.drawRect(cell.getBound(), mBackgroundColorSelect);
			}
		}

		// draw vertical line

		for (int i = 0; i <= HOURS_SIZE; i++) {
			// Vertical lines run through the title row as well; with i up to HOURS_SIZE the right
			// edge is included.
			float startX = i * mCellWidth + getPaddingLeft() - 0.5f;
			canvas.drawLine(startX, getPaddingTop(), startX, TYPE_SIZE * mCellHeight + getPaddingTop(), mLinePaint);
		}

		// draw horizontal line
		for (int i = 0; i <= TYPE_SIZE; i++) {
			// Starting at 0 also draws the top edge of the title row.
			float startY = i * mCellHeight + getPaddingTop();
			canvas.drawLine(getPaddingLeft(), startY - 0.5f, HOURS_SIZE
					* mCellWidth + getPaddingLeft(), startY - 0.5f, mLinePaint);
		}
	}

	public void getCellAtPoint(int x, int y) {
		// Example with 165 px cells and no padding: touch (400, 200) gives row 1 and column 2, so
		// mCells[0][2].
		int row = (y - getPaddingTop()) / mCellHeight;
		int colum = (x - getPaddingLeft()) / mCellWidth;

		// The title row and points outside the grid give no touched cell; view row n
		// maps to mCells row n - 1.
		if (colum < 0 || colum >= HOURS_SIZE || row < 1 || row >= TYPE_SIZE) {
			mTouchedCell = null;
		} else {
			mTouchedCell = mCells[ row - 1][colum];
		}
	}

	public HourCell getmTouchedCell() {
		return mTouchedCell;
	}

	public void setmTouchedCell(HourCell mTouchedCell) {
		this.mTouchedCell = mTouchedCell;
	}

	/**
	 * Acts on the cell stored by the last getCellAtPoint; with no touched cell it neither toggles
	 * nor redraws.
	 */
	public void onTouchCellRefresh() {
		if (mTouchedCell != null) {
			if (mTouchedCell.isSelect()) {
				mTouchedCell.setSelect(false);
			} else {
				mTouchedCell.setSelect(true);
			}
			invalidate();
		}
	}

	// Hour flags are stored in reverse order, counted from the end of a 32-byte field
	public void setHourCellDataAndRefreshUI(byte[] normalHourBytes,
			byte[] motionHourBytes, byte[] alarmHourBytes) {
		// Column j reads index 32 - j - 1, so j = 0 uses byte 31 and j = 23 uses byte 8; each
		// non-null array needs at least 32 bytes, and bytes 0 to 7 are never read. Only '1'
		// selects, and a null array clears its row.
		mNormalHourBytes = normalHourBytes;
		mMotionHourBytes = motionHourBytes;
		mAlarmHourBytes = alarmHourBytes;

		int rowLength = mCells.length;
		for (int i = 0; i < rowLength; i++) {
			int coloumLength = mCells[i].length;

			for (int j = 0; j < coloumLength; j++) {
				boolean isSelec = false;
				if (i == 0 && normalHourBytes != null) {
					isSelec = normalHourBytes[32 - j - 1] == '1' ? true
							: false;
				} else if (i == 1 && motionHourBytes != null) {
					isSelec = motionHourBytes[32 - j - 1] == '1' ? true
							: false;
				} else if (i == 2 && alarmHourBytes != null) {
					isSelec = alarmHourBytes[32 - j - 1] == '1' ? true
							: false;
				}
				
				
				HourCell cell = mCells[i][j];
				if (cell != null) {
					cell.setSelect(isSelec);
				}
			}
		}

		invalidate();
	}

	/**
	 * Writes row 0 back with the same reversed index, leaving bytes 0 to 7 as they were, and
	 * returns the stored array, or null with nothing written if none was stored.
	 */
	public byte[] getNormalHourBytes() {
		int rowLength = mCells.length;
		for (int i = 0; i < rowLength; i++) {
			int coloumLength = mCells[i].length;
			if (i == 0 && mNormalHourBytes != null) {
				for (int j = 0; j < coloumLength; j++) {
					if (mCells[i][j].isSelect()) {
						mNormalHourBytes[32 - j - 1] = '1';
					} else {
						mNormalHourBytes[32 - j - 1] = '0';
					}
				}
				break;
			}
		}

		return mNormalHourBytes;
	}

	/**
	 * Same write-back as getNormalHourBytes, applied to row 1.
	 */
	public byte[] getMotionHourBytes() {
		int rowLength = mCells.length;
		for (int i = 0; i < rowLength; i++) {
			int coloumLength = mCells[i].length;
			if (i == 1 && mMotionHourBytes != null) {
				for (int j = 0; j < coloumLength; j++) {
					if (mCells[i][j].isSelect()) {
						mMotionHourBytes[32 - j - 1] = '1';
					} else {
						mMotionHourBytes[32 - j - 1] = '0';
					}
				}
				break;
			}
		}

		return mMotionHourBytes;
	}

	/**
	 * Same write-back as getNormalHourBytes, applied to row 2.
	 */
	public byte[] getAlarmHourBytes() {
		int rowLength = mCells.length;
		for (int i = 0; i < rowLength; i++) {
			int coloumLength = mCells[i].length;
			if (i == 2 && mAlarmHourBytes != null) {
				for (int j = 0; j < coloumLength; j++) {
					if (mCells[i][j].isSelect()) {
						mAlarmHourBytes[32 - j - 1] = '1';
					} else {
						mAlarmHourBytes[32 - j - 1] = '0';
					}
				}
				break;
			}
		}

		return mAlarmHourBytes;
	}

}
