/*
 * Screen that shows the privacy policy layout under a head bar whose undo button finishes it.
 */
package com.dallatia.rxcam.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.HeadLayout;

public class PrivacyPolicyDescActivity extends AppBaseActivity {
	private static final String TAG = "PrivacyPolicyDescActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_privacypolicy);
		mHead = (HeadLayout) findViewById(R.id.privacypolicy_head);
		mHead.setTitle(R.string.undo, R.string.appinfoaboutmenu_privacypolicy_title, 0, 0);
		// The head's undo button is the only way this screen acts; it simply finishes.
		mHead.mUndoBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
