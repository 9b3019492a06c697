package com.dallatia.rxcam.customwidget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dallatia.rxcam.R;

/**
 * A spinner with a message, shown while the cloud or a recorder is asked.
 */
public class WaitDialog extends Dialog {
	private TextView mMsgText;

	public WaitDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setPadding(40, 40, 40, 40);
		layout.addView(new ProgressBar(context));
		mMsgText = new TextView(context);
		mMsgText.setPadding(30, 0, 0, 0);
		layout.addView(mMsgText);
		setContentView(layout);
		setMsgText(0);
	}

	/** 0 shows the default "please wait". */
	public void setMsgText(int resId) {
		mMsgText.setText(resId == 0 ? R.string.wait_please : resId);
	}
}
