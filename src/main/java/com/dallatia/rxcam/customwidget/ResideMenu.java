package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallatia.rxcam.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Side menu of icon and title items. Each item's view id is its icon id; a click closes the menu
 * and runs the item.
 */
public class ResideMenu extends LinearLayout {
	private final List<TextView> mItems = new ArrayList<TextView>();

	public ResideMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setVisibility(GONE);
	}

	public void addMenuItem(int iconRes, int titleRes, final View.OnClickListener listener) {
		TextView item = new TextView(getContext());
		item.setId(iconRes);
		item.setText(titleRes);
		item.setTextSize(18);
		item.setPadding(30, 30, 30, 30);
		item.setCompoundDrawablePadding(30);
		item.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeMenu();
				listener.onClick(v);
			}
		});
		mItems.add(item);
		addView(item);
	}

	/** Shows the menu with the item of this icon marked. */
	public void openMenu(int iconRes) {
		for (TextView item : mItems) {
			item.setBackgroundResource(item.getId() == iconRes ? R.color.menu_marked_color : R.color.transparent);
		}
		setVisibility(VISIBLE);
	}

	public void closeMenu() {
		setVisibility(GONE);
	}
}
