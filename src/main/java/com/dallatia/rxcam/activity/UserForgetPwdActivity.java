/*
 * Runs the forgotten-password screen. It has two buttons that open the reset-password and
 * find-email screens, and a text whose leading part is a link back to login. onCreate builds the
 * handler before initManagers, so the shared cloud service manager gets a live handler, and
 * ProcessHandler turns that manager's prompt messages into toasts. The link and the back key both
 * open login and finish this screen. The activity registers with the application in onResume and
 * unregisters in onDestroy.
 */
package com.dallatia.rxcam.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.cloudservice.CloudServiceManager;
import com.dallatia.rxcam.util.AppUtil;

import java.lang.ref.WeakReference;

public class UserForgetPwdActivity extends AppBaseActivity {
	private static final String TAG = "UserForgetPwdActivity";
	private ProcessHandler mHandler;
	private Button mGotoResetPwdBtn;
	private Button mGotoFindEmailBtn;
	private TextView mGobackLoginBtn;
	private CloudServiceManager mCloudServiceManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_forgetpassword);
		// The handler must exist before initManagers, which hands it to the cloud service manager.
		mHandler = new ProcessHandler(this);
		initAcitivityOrientation();
		initManagers();
		initView();
	}
	
	/**
	 * Only tablets are forced to landscape; on other devices the requested orientation is left
	 * unchanged.
	 */
	private void initAcitivityOrientation(){
		boolean isTable = AppUtil.isTable;
		if (isTable) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}
	
	private void initManagers() {
		if (mCloudServiceManager == null) {
			mCloudServiceManager = CloudServiceManager.getInstance(this);
		}
		// Points the manager's messages at this screen's handler, so its prompts reach
		// ProcessHandler below.
		mCloudServiceManager.setHandler(mHandler);

	}
	
	private void initView(){
		
		mGotoResetPwdBtn = (Button)findViewById(R.id.forgetpwd_goto_resetpwd);
		mGotoResetPwdBtn.setOnClickListener(forgetPwdAllBtnListener);
		mGotoFindEmailBtn = (Button)findViewById(R.id.forgetpwd_goto_findemail);
		mGotoFindEmailBtn.setOnClickListener(forgetPwdAllBtnListener);
		mGobackLoginBtn = (TextView)findViewById(R.id.forgetpwd_goback_login);
		mGobackLoginBtn.setText(getClickText());
		// LinkMovementMethod is what lets the ClickableSpan receive taps, and the transparent
		// highlight hides the pressed background.
		mGobackLoginBtn.setMovementMethod(LinkMovementMethod.getInstance());  
		mGobackLoginBtn.setHighlightColor(getResources().getColor(R.color.transparent)); 
	}

	/**
	 * Both spans cover characters 0 to the length of findpwd_canclick_gotoginnote, so that string
	 * should be the leading part of findpwd_gotoginnote. For example, an 8-character prefix makes
	 * characters 0–7 clickable and coloured. A prefix longer than the full text makes setSpan
	 * throw.
	 */
	private SpannableString getClickText() {
		CharSequence text = getText(R.string.findpwd_gotoginnote);
		int endIndex = getText(R.string.findpwd_canclick_gotoginnote).length();
		SpannableString sp = new SpannableString(text);
		sp.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				gotoLogin();
			}
		}, 0, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.button_background_color)), 0, endIndex,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sp;
	}
	
	
	/**
	 * Starts the chosen screen without finishing this one, so back returns here.
	 */
	View.OnClickListener forgetPwdAllBtnListener = new View.OnClickListener() {

		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.forgetpwd_goto_resetpwd:
				intent.setClass(UserForgetPwdActivity.this, UserResetPwdActivity.class);
				break;
			case R.id.forgetpwd_goto_findemail:
				intent.setClass(UserForgetPwdActivity.this, UserFindEmailActivity.class);
				break;
			case R.id.forgetpwd_goback_login:
				intent.setClass(UserForgetPwdActivity.this, UserLoginActivity.class);
				break;
			}
			
			startActivity(intent);
			
		}
	};

	

	@Override
	protected void onResume() {
		application.addActivity(this);
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		application.removeActivity(this);
		super.onDestroy();
	}

	/**
	 * finish() removes the forgotten-password screen from the back stack after login opens.
	 */
	public void gotoLogin(){
		Intent intent = new Intent();
		intent.setClass(this, UserLoginActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Back always leads to login instead of the default behaviour.
	 */
	@Override
	public void onBackPressed() {
		gotoLogin();
	}
	
	/**
	 * Holds the activity weakly so queued messages do not keep it alive. Messages that arrive
	 * after it is collected are dropped.
	 */
	static class ProcessHandler extends Handler {
		WeakReference<UserForgetPwdActivity> mWeakReference;
		public ProcessHandler(UserForgetPwdActivity activity) {
			mWeakReference = new WeakReference<UserForgetPwdActivity>(activity);
		}

		public void handleMessage(Message msg) {

			UserForgetPwdActivity mForgetPwdActivity = mWeakReference.get();
			if (mForgetPwdActivity == null) {
				return;
			}

			switch (msg.what) {

			// prompt from the cloud service to the user
			case 10005:
				// arg1 carries a string resource id, which showToast resolves.
				int promptId = msg.arg1;
				mForgetPwdActivity.showToast(promptId);
				break;
			default:
				break;
			}
		}
	}
}
