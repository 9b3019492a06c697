/*
 * Draws a grid of 48 selectable columns by three data rows beneath a title row, lets touches
 * toggle single cells, and converts the selection to and from '0'/'1' byte arrays. The constructor
 * derives a square cell size from the screen, then initCells lays out the HourCell bounds that
 * onDraw paints shifted right by mMoreWidth / 2. Callers find a cell with getCellAtPoint and then
 * flip it with onTouchCellRefresh. setHourCellDataAndRefreshUI keeps the passed arrays, and the
 * get...HourBytes methods write the current selection back into those same arrays. In floodlight
 * mode only the first row is driven, from the motion data.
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
import android.util.Log;
import android.view.View;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.util.AppUtil;

import java.util.List;

/**
 * View definition and interaction for the half hours
 */
public class HalfHourView extends View {

	public static final int CURRENT_MOUNT = 0;
	public static final int PREVIOUS_MOUNT = -1;
	public static final int NEXT_MOUNT = 1;
	/**
	 * These are not final and are shared by every instance; mCells is sized from them when an
	 * instance is created, while onDraw and getCellAtPoint read whatever value they hold at call
	 * time.
	 */
	public static int TYPE_SIZE = 4;
	public static int HOURS_SIZE = 24 * 2;
	public static final int DEFAULT_BOARD_SIZE = 100;
	private static final String TAG = HalfHourView.class.getSimpleName();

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
	private boolean isFloodLight;
	/**
	 * Added once to the measured width; cells and lines are drawn offset right by half of it,
	 * leaving half on each side of the grid.
	 */
	private int mMoreWidth;

	/**
	 * The two-argument constructor already sets mContext and casts the context to Activity, so an
	 * Activity is required here too.
	 */
	public HalfHourView(Context context) {
		this(context, null);
		mContext = context;

	}

	public void setWeekTitle(List<String> weekTitle) {
		this.weekTitle = weekTitle;
		invalidate();
	}

	/**
	 * Because the field is static, the new value reaches every instance, but an already built view
	 * keeps the mCells, mWidth and mHeight computed from the old value.
	 */
	public void setHOURS_SIZE(int hOURS_SIZE) {
		HOURS_SIZE = hOURS_SIZE;
	}

	public void setTYPE_SIZE(int tYPE_SIZE) {
		TYPE_SIZE = tYPE_SIZE;
	}

	public HalfHourView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();

		// The display size is read through the window manager, so a context that is not an
		// Activity makes this cast throw.
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;
		float densityDPI = context.getResources().getDisplayMetrics().density;
		int num = 8;
		if (AppUtil.isTable) {
			num = 10;
		}
		// Width in portrait, height otherwise, minus a 30 dp margin, split into num cells; at 1080
		// px wide and density 3 the margin is (int) 90.5 = 90, so (1080 - 90) / 8 = 123 px.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mCellHeight = mCellWidth = (screenWidth - (int) (30 * densityDPI + 0.5F)) / num;
		} else {
			mCellHeight = mCellWidth = (screenHeight - (int) (30 * densityDPI + 0.5F)) / num;
		}
		// On tablets the cell is capped at the R.dimen.y20 size.
		if (AppUtil.isTable) {
			int imgSize = getResources().getDimensionPixelOffset(
					R.dimen.y20);
			if (mCellHeight > imgSize) {
				mCellHeight = imgSize;
				mCellWidth = imgSize;
			}
		}
		
		// With 123 px cells, mMoreWidth is 30, so mWidth is 123 * 48 + 30 = 5934 and mHeight is
		// 123 * 4 = 492.
		mMoreWidth = mCellWidth / 4;// Additional control time display canvas
									// mMoreWidth

		mWidth = mCellWidth * HOURS_SIZE + mMoreWidth;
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

		mWeekTitlePant = new Paint(Paint.ANTI_ALIAS_FLAG
				| Paint.LINEAR_TEXT_FLAG);
		mWeekTitlePant.setColor(getResources().getColor(R.color.item_text_color));
		mWeekTitlePant.setFakeBoldText(true);
	}

	/**
	 * Starts one cell down, below the title row, moves the rect one cell right per column and back
	 * to the left edge one cell lower per row; each HourCell gets its own Rect copy because rect
	 * keeps moving, and the row index doubles as the cell type.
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
		canvas.drawRect(getPaddingLeft(), getPaddingTop(), HOURS_SIZE
				* mCellWidth + getPaddingLeft() + mMoreWidth * 2, TYPE_SIZE
				* mCellHeight + getPaddingTop(), mBackgroundColor);

		// Titles step two cells each; centerX - mCellWidth / 2 is the rect's left edge and +
		// mMoreWidth / 2 matches the line offset, so each text is centered on an even, full-hour
		// line, with halfTextHeight centering it vertically in the title row.
		if (weekTitle != null) {
			Rect rect = new Rect(getPaddingLeft(), getPaddingTop(),
					getPaddingLeft() + mCellWidth, getPaddingTop()
							+ mCellHeight);
			for (String weekTitl : weekTitle) {
				int textWidth = (int) (mWeekTitlePant.measureText(weekTitl) / 2);
				int halfTextHeight = (int) (-mWeekTitlePant.ascent() + mWeekTitlePant
						.descent()) / 2;
				canvas.drawText(weekTitl, rect.centerX() - textWidth
						- mCellWidth / 2 + mMoreWidth / 2, rect.centerY()
						+ halfTextHeight, mWeekTitlePant);
				rect.offset(mCellWidth * 2, 0);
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
						if (isFloodLight) {
							mBackgroundColorSelect.setColor(getResources()
									.getColor(R.color.title_top_menu_color));
						} else {
							mBackgroundColorSelect.setColor(getResources()
									.getColor(R.color.timebar_time_color_motion));
						}
					} else if (cell.getmType() == 2) {
						mBackgroundColorSelect.setColor(getResources()
								.getColor(R.color.timebar_time_color_alarm));
					}

				} else {
					mBackgroundColorSelect.setColor(getResources().getColor(
							R.color.show_timebar_time_color));
				}

				// The mMoreWidth / 2 shift matches the grid lines and is undone in getCellAtPoint.
				Rect bound = cell.getBound();
				canvas.drawRect(bound.left + mMoreWidth / 2, bound.top,
						bound.right + mMoreWidth / 2, bound.bottom,
						mBackgroundColorSelect);
			}
		}

		// draw vertical line; full hours start higher than half hours

		for (int i = 0; i <= HOURS_SIZE; i++) {
			float startY = 0;
			// Even lines start mMoreWidth / 2 up into the title row, odd lines start at the top of
			// the data rows.
			if (i%2 == 0) {
				startY = getPaddingTop() + mCellHeight - mMoreWidth / 2;
			} else {
				 startY = getPaddingTop() + mCellHeight;
			}
			float startX = i * mCellWidth + getPaddingLeft() - 0.5f;			
			canvas.drawLine(startX + mMoreWidth / 2, startY, startX + mMoreWidth / 2, TYPE_SIZE
					* mCellHeight + getPaddingTop(), mLinePaint);

		}

		// draw horizontal line
		for (int i = 1; i <= TYPE_SIZE; i++) {
			// Starting at 1 skips the top edge of the title row; i = TYPE_SIZE draws the bottom
			// edge.
			float startY = i * mCellHeight + getPaddingTop();
			float startX = getPaddingLeft() + mMoreWidth / 2;
			canvas.drawLine(startX, startY - 0.5f, HOURS_SIZE * mCellWidth
					+ getPaddingLeft() + mMoreWidth / 2, startY - 0.5f,
					mLinePaint);
		}
	}

	public void getCellAtPoint(int x, int y) {

		// Cells are drawn shifted right by mMoreWidth / 2, so the touch x is
		// shifted back by the same amount
		x = x - mMoreWidth / 2;

		// Example with 123 px cells, mMoreWidth 30 and no padding: touch (200, 300) becomes x 185,
		// row 300 / 123 = 2, column 185 / 123 = 1, giving mCells[1][1].
		int row = (y - getPaddingTop()) / mCellHeight;
		int colum = (x - getPaddingLeft()) / mCellWidth;

		// Touches in the title row or outside the grid leave no touched cell; view row n
		// maps to mCells row n - 1.
		if (colum < 0 || colum >= HOURS_SIZE || row < 1 || row >= TYPE_SIZE) {
			mTouchedCell = null;
		} else {
			mTouchedCell = mCells[row - 1][colum];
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

	/**
	 * Byte j drives column j and only the character '1' selects, so each non-null array needs at
	 * least mCells[0].length entries; the arrays are kept so the getters later write into them.
	 */
	public void setHourCellDataAndRefreshUI(byte[] normalHourBytes,
			byte[] motionHourBytes, byte[] alarmHourBytes) {
		mNormalHourBytes = normalHourBytes;
		mMotionHourBytes = motionHourBytes;
		mAlarmHourBytes = alarmHourBytes;

		int rowLength = mCells.length;
		// Floodlight mode rewrites only row 0, retyping each cell as 1 from the motion data; rows
		// 1 and 2 keep their state, and a null motion array leaves row 0 unchanged.
		if (isFloodLight) {
			int coloumLength = mCells[0].length;
			for (int j = 0; j < coloumLength; j++) {
				if (motionHourBytes == null)
					continue;
				boolean isSelec = motionHourBytes[j] == '1' ? true : false;
				HourCell cell = mCells[0][j];
				if (cell != null) {
					cell.setmType(1);
					cell.setSelect(isSelec);
				}
			}

		} else {
			for (int i = 0; i < rowLength; i++) {
				int coloumLength = mCells[i].length;

				for (int j = 0; j < coloumLength; j++) {
					// In normal mode a null array clears its whole row.
					boolean isSelec = false;
					if (i == 0 && normalHourBytes != null) {
						isSelec = normalHourBytes[j] == '1' ? true : false;
					} else if (i == 1 && motionHourBytes != null) {
						isSelec = motionHourBytes[j] == '1' ? true : false;
					} else if (i == 2 && alarmHourBytes != null) {
						isSelec = alarmHourBytes[j] == '1' ? true : false;
					}

					HourCell cell = mCells[i][j];
					if (cell != null) {
						cell.setSelect(isSelec);
					}
				}
			}
		}

		invalidate();
	}

	/**
	 * Writes row 0's selection into the array stored by setHourCellDataAndRefreshUI and returns
	 * that same array, or null with nothing written if none was stored.
	 */
	public byte[] getNormalHourBytes() {
		int rowLength = mCells.length;
		for (int i = 0; i < rowLength; i++) {
			int coloumLength = mCells[i].length;
			if (i == 0 && mNormalHourBytes != null) {
				for (int j = 0; j < coloumLength; j++) {
					if (mCells[i][j].isSelect()) {
						mNormalHourBytes[j] = '1';
					} else {
						mNormalHourBytes[j] = '0';
					}
				}
				break;
			}
		}

		return mNormalHourBytes;
	}

	public byte[] getMotionHourBytes() {
		
		int rowLength = mCells.length;
		if (rowLength > 0) {
			int coloumLength = mCells[0].length;
			// The motion row is row 1, or row 0 in floodlight mode.
			int motionRow = isFloodLight ? 0 : 1;
			for (int j = 0; j < coloumLength; j++) {
				HourCell cell = mCells[motionRow][j];
				// Only type 1 cells are written: initCells types all of row 1 as 1, and floodlight
				// mode in setHourCellDataAndRefreshUI retypes row 0.
				if (cell.getmType() == 1) {
					if (mMotionHourBytes == null)
						continue;
					if (cell.isSelect()) {
						mMotionHourBytes[j] = '1';
					} else {
						mMotionHourBytes[j] = '0';
					}
				}
			}
		}
		Log.e(TAG, "=========>> length: " + (mMotionHourBytes == null ? 0 : mMotionHourBytes.length));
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
						mAlarmHourBytes[j] = '1';
					} else {
						mAlarmHourBytes[j] = '0';
					}
				}
				break;
			}
		}

		return mAlarmHourBytes;
	}


	public boolean isFloodLight() {
		return isFloodLight;
	}

	/**
	 * Read by setHourCellDataAndRefreshUI, onDraw and getMotionHourBytes; setting it does not
	 * trigger a redraw.
	 */
	public void setFloodLight(boolean isFloodLight) {
		this.isFloodLight = isFloodLight;
	}

}
