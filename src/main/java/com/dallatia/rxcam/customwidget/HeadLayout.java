/*
 * Builds a horizontal title bar in code: a left button, a title that takes all the spare width, a
 * right text button and a right image button, in that order. The buttons are public so that
 * screens can attach their click listeners. setTitle(int...) picks which parts show from resource
 * ids, and setTitle(String) changes only the title text.
 */
package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallatia.rxcam.R;

/**
 * Title bar placed in the screens' layouts: a left text button, the title, a right text button
 * and a right icon button.
 */
public class HeadLayout extends LinearLayout {
	public Button mUndoBtn;
	public Button mNextTextBtn;
	public ImageButton mNextImgBtn;
	private TextView mTitleText;

	public HeadLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(getResources().getColor(R.color.title_top_menu_color));
		mUndoBtn = new Button(context);
		mTitleText = new TextView(context);
		mTitleText.setGravity(Gravity.CENTER);
		mTitleText.setTextColor(0xFFFFFFFF);
		mTitleText.setTextSize(18);
		mNextTextBtn = new Button(context);
		mNextImgBtn = new ImageButton(context);
		addView(mUndoBtn);
		// Width 0 with weight 1 lets the title fill whatever width the buttons leave, so it sits
		// between them.
		addView(mTitleText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(mNextTextBtn);
		addView(mNextImgBtn);
	}

	/** Each argument is a resource id; 0 hides that part. */
	public void setTitle(int leftText, int title, int rightText, int rightIcon) {
		// The left button turns INVISIBLE rather than GONE, so it keeps its space. The right
		// buttons below turn GONE and give their width to the title.
		mUndoBtn.setVisibility(leftText == 0 ? View.INVISIBLE : View.VISIBLE);
		if (leftText != 0) {
			mUndoBtn.setText(leftText);
		}
		// Handled apart, because setText with id 0 would look up a resource that does not exist.
		mTitleText.setText(title == 0 ? "" : getResources().getString(title));
		mNextTextBtn.setVisibility(rightText == 0 ? View.GONE : View.VISIBLE);
		if (rightText != 0) {
			mNextTextBtn.setText(rightText);
		}
		mNextImgBtn.setVisibility(rightIcon == 0 ? View.GONE : View.VISIBLE);
		if (rightIcon != 0) {
			mNextImgBtn.setImageResource(rightIcon);
		}
	}

	public void setTitle(String title) {
		mTitleText.setText(title);
	}
}
