/*
 * Drives the login screen. It checks the email and password, optionally remembers them in the
 * "account" preferences, and asks the cloud service manager to log in on a background thread. The
 * outcome returns as a message to ProcessHandler. On success, a uuid equal to the last stored one
 * goes straight to MainActivity. Otherwise the uuid is stored and a device query runs. Its result
 * reconciles the local device database with the cloud list, reloads devices, records the count and
 * opens MainActivity. mEmail and mPassword are set by the login click and read later by saveAccout
 * and LoginTask.
 */
package com.dallatia.rxcam.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.cloudservice.CloudServiceManager;
import com.dallatia.rxcam.customwidget.CustomToast;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.util.AppUtil;

import java.lang.ref.WeakReference;

public class UserLoginActivity extends AppBaseActivity {
	private static final String TAG = "UserLoginActivity";
	
	/**
	 * Result codes compared with the "result" int in the login message bundle; any other value
	 * falls to the generic failure branch.
	 */
	private static final int LOGIN_USERNAME_ERROR = 1;
	private static final int LOGIN_PWD_ERROR = 2;
	private static final int EMAIL_NOT_ACTIVE = 3;
	private static final int LOGIN_SUCCESS = 0;
	/**
	 * Accepted password length is 6 to 32 characters inclusive, counted after trimming.
	 */
	private static final int MAX_PWD_LEN = 32;
	private static final int MIN_PWD_LEN = 6;
	
	private TextView mGotoRegisterBtn;
	private EditText mUserEmailEditText;
	private EditText mUserPasswordEditText;
	private TextView mForgetPwdBtn;
	private Button mLoginButton;
	private CheckBox mRememberCB;
	private boolean isRememberedAccout = false;
	
	private CloudServiceManager mCloudServiceManager;
	private DevicesManager mDevManager;
	private DBhelper mDBhelper;
	private String mEmail;
	private String mPassword;
	private ProcessHandler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_login);
		mHandler = new ProcessHandler(this);
		initAcitivityOrientation();
		initManagers();
		initView();
		// Must run after initView, because it writes to the checkbox and the edit texts.
		restoreAccout();
	}
	
	/**
	 * The checkbox follows the stored flag in every case. The fields are filled only when the flag
	 * is set and both stored strings are non-empty. The stored password goes through decodeDevPwd,
	 * the counterpart of the encodeDevPwd call in saveAccout.
	 */
	private void restoreAccout(){
		SharedPreferences accountPreferences = getSharedPreferences(
				"account",
				Context.MODE_PRIVATE);
		String accoutEmail = accountPreferences.getString(
				"email", "");
		String accoutPwd = accountPreferences.getString(
				"password", "");
		isRememberedAccout = accountPreferences.getBoolean(
				"isRememberedAccout", false);
		mRememberCB.setChecked(isRememberedAccout);
		if(isRememberedAccout&&!accoutEmail.equals("")&&!accoutPwd.equals("")){
			String truePassword = AppUtil.decodeDevPwd(accoutPwd);
			mUserEmailEditText.setText(accoutEmail);
			mUserPasswordEditText.setText(truePassword);	
		}
	}
	
	private void initAcitivityOrientation(){
		boolean isTable = AppUtil.isTable;
		if (isTable) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}
	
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
	
	private void initManagers() {
		// The field starts null on each new activity, so the handler is attached on every
		// onCreate.
		if (mCloudServiceManager == null) {
			mCloudServiceManager = CloudServiceManager.getInstance(this);
			mCloudServiceManager.setHandler(mHandler);
		}

		if (mDevManager == null) {
			mDevManager = DevicesManager.getInstance(this);
		}
		
		if (mDBhelper == null) {
			mDBhelper = DBhelper.getInstance(this);
		}

	}

	private void initView(){ 
		mGotoRegisterBtn = (TextView)findViewById(R.id.goto_register);  
		mGotoRegisterBtn.setOnClickListener(loginAllBtnClickListener);
		mForgetPwdBtn = (TextView)findViewById(R.id.goto_forgetpwd);
		mForgetPwdBtn.setOnClickListener(loginAllBtnClickListener);
		mUserEmailEditText = (EditText) findViewById(R.id.login_email_et);
		mUserPasswordEditText = (EditText)findViewById(R.id.login_pwd_et);
		mLoginButton = (Button)findViewById(R.id.login_button);
		mLoginButton.setOnClickListener(loginBtnClickListener);

		mRememberCB = (CheckBox)findViewById(R.id.login_remember_cb);
		
		// waitDialog comes from the base class. It cannot be cancelled, so it stays up until a
		// result branch or the device-query message dismisses it.
		waitDialog.setMsgText(0);
		waitDialog.setCancelable(false);
	}
	
	private void gotoMainActivity(){
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		finish();
	}
	
	View.OnClickListener loginBtnClickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			
			// Checks run in order: empty email, email format, empty password, length, then
			// cheackStrStatus must return 2. Each failure shows a toast and returns before
			// anything is saved or sent. For example, "abc12" fails the length check with the
			// message suffix " 6-32".
			mEmail = mUserEmailEditText.getText().toString().trim();
			if("".equals(mEmail)){
				showToast(R.string.user_email_not_null);
				return;
			}else if(!AppUtil.isEmail(mEmail)){
				showToast(R.string.user_email_incorrect);
				return;
			}
			
			
			// Trimmed, so "  abcdef  " counts as 6 characters and passes the length check.
			mPassword = mUserPasswordEditText.getText().toString().trim();
			if("".equals(mPassword)){
				showToast(R.string.user_password_not_null);
				return;
			}else if(mPassword.length() < MIN_PWD_LEN || mPassword.length() > MAX_PWD_LEN){
				StringBuffer sb = new StringBuffer();
				sb.append(getString(R.string.user_password_length_limit)).append(" ").append(MIN_PWD_LEN).append("-").append(MAX_PWD_LEN);
				showToast(sb.toString());
				return;
			}else  if(AppUtil.cheackStrStatus(mPassword) != 2){
				showToast(R.string.user_password_incorrect);
				return;
			}
			
			// Saving happens before the network call, so the remember choice persists even if
			// login fails.
			saveAccout();
			waitDialog.show();
			// The task's return value is unused; the result comes back through the manager's
			// handler message.
			new LoginTask().execute();	
		}
	};

	/**
	 * Unlike the forgotten-password screen, this finishes the login screen after starting the
	 * target.
	 */
	View.OnClickListener loginAllBtnClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.goto_forgetpwd:
				intent.setClass(UserLoginActivity.this, UserForgetPwdActivity.class);
				break;

			case R.id.goto_register:
				intent.setClass(UserLoginActivity.this, UserRegisterActivity.class);
				break;
			}
			startActivity(intent);
			finish();
			
		}
	};
	
	/**
	 * A missing "result" defaults to -1 and reaches the failure branch. The success branch leaves
	 * the dialog up for handleLoginSuccess or the device query to dismiss.
	 */
	private void handleLoginRes(Message msg){
		Bundle bundle = msg.getData();
		int res = bundle.getInt("result", -1);
		String uuid = bundle.getString("uuid");
		
		switch(res){
		
			case LOGIN_SUCCESS:
				handleLoginSuccess(uuid);
				showToast(R.string.login_login_success); 	
				break;
				
			case LOGIN_USERNAME_ERROR:
				waitDialog.dismiss();
				showToast(R.string.login_username_notexist);	
				break;
				
			case LOGIN_PWD_ERROR:
				waitDialog.dismiss();
				showToast(R.string.login_wrong_password);
				break;
			case EMAIL_NOT_ACTIVE:
				waitDialog.dismiss();
				CustomToast.makeText(this, R.string.login_email_noactive, 5000, 0).show();
				break;
			default:
				waitDialog.dismiss();
				showToast(R.string.login_login_failure);
				break;
		}
	}
	
	/**
	 * When unchecked, the flag, email and password are overwritten with false and empty strings,
	 * so the next restoreAccout leaves the fields blank. When checked, the password is stored only
	 * in its encodeDevPwd form.
	 */
	private void saveAccout(){
		SharedPreferences accountPreferences = getSharedPreferences(
				"account",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = accountPreferences.edit();
		
		if (mRememberCB.isChecked()){
			if("".equals(mEmail)||"".equals(mPassword)){
				return;
			}
			// email and password has verified when click button
			String encodePassword = AppUtil.encodeDevPwd(mPassword);

			editor.putBoolean(
					"isRememberedAccout", true);
			editor.putString("email", mEmail);
			editor.putString("password",
					encodePassword);
			editor.commit();
		} else {
			
			editor.putBoolean(
					"isRememberedAccout", false);
			editor.putString("email", "");
			editor.putString("password",
					"");
			editor.commit();
		}

	}
	
	/**
	 * Runs the blocking login off the UI thread; the null result is ignored.
	 */
	private class LoginTask extends AsyncTask<Integer, Integer, Integer>{

		@Override
		protected Integer doInBackground(Integer... params) {
			mCloudServiceManager.loginAccout(0, mEmail, mPassword);
			return null;
			
		}
		
	}
	
	private class queryDevTask extends AsyncTask<Integer, Integer, Integer>{

		@Override
		protected Integer doInBackground(Integer... params) {
			mCloudServiceManager.queryDev();
			return null;
			
		}
		
	}
	
	/**
	 * Deletes local devices absent from the cloud list before adding cloud devices absent locally.
	 * It then clears mDevManager and calls loadAllDevicesFromDB. A null cloud list stores a count
	 * of 0.
	 */
	private void handleQueryDevRes(Message msg){
		Bundle bundle = msg.getData();
		String name = bundle.getString("user");
		EyeHomeDevice[] yourDevices = (EyeHomeDevice[])bundle.getSerializable("devinfo");
		
		deleteDevMatchCloud(yourDevices);
		AddDevMatchCloud(yourDevices);

		mDevManager.deleteAllDevices();
		AppUtil.loadAllDevicesFromDB(this);
		
		SharedPreferences preferences = getSharedPreferences("devices_count", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		int count = yourDevices == null ? 0 : yourDevices.length;
		editor.putInt("count", count);
		editor.commit();
	}
	
	/**
	 * A local device survives only if some cloud device matches it in every field, and removal is
	 * by device name. A null or empty cloud list therefore deletes every local device.
	 */
	private void deleteDevMatchCloud(EyeHomeDevice[] yourDevices) {
		// delete local dev not exist in cloud
		EyeHomeDevice[] allDevices = mDevManager.getAllDevices();
		if(allDevices == null || allDevices.length <= 0){
			return;
		}
		
		int allDeviceSize = allDevices.length;
		int cloudDeviceSize = 0;
		if(yourDevices != null && yourDevices.length > 0){
			cloudDeviceSize = yourDevices.length;
		}
		
		for (int i = 0; i < allDeviceSize; i++) {
			EyeHomeDevice dev = allDevices[i];
			boolean same = false;
			for (int j = 0; j < cloudDeviceSize; j++) {
				EyeHomeDevice devTemp = yourDevices[j];
				same = matchCloudAndLocalDev(dev, devTemp);
				if (same) {
					break;
				}
			}
			if (!same) {
				mDBhelper.delDevice(dev.getDeviceName());
			}

		}
	}
		
	
	/**
	 * A null or empty cloud list adds nothing. Each cloud device with no full match among the
	 * local devices is saved, comparing every pair.
	 */
	private void AddDevMatchCloud(EyeHomeDevice[] yourDevices){
		
		if(yourDevices == null || yourDevices.length <= 0){
			return;
		}
		EyeHomeDevice[] allDevices = mDevManager.getAllDevices();
		int cloudDeviceSize = yourDevices.length;
		int allDeviceSize = 0;
		if(allDevices != null && allDevices.length > 0){
			allDeviceSize = allDevices.length;
		}
		
		for (int i = 0; i < cloudDeviceSize; i++) {
			EyeHomeDevice cloudDev = yourDevices[i];
			boolean same = false;
			for (int j = 0; j < allDeviceSize; j++) {
				EyeHomeDevice localDev = allDevices[j];
				same = matchCloudAndLocalDev(localDev, cloudDev);
				if (same) {
					break;
				}
			}
			
			if (!same) {
	
				getCloudDevAndSaveInDb(cloudDev);
			}

		}
	}
	
	/**
	 * The cloud ddnsid goes into the IP field when checkStrIsIP accepts it, and into the ddns
	 * field otherwise. The password is decoded before saving, which is the form
	 * matchCloudAndLocalDev compares against.
	 */
	private void getCloudDevAndSaveInDb(EyeHomeDevice cloudDev){
		EyeHomeDevice saveInDb = new EyeHomeDevice();
		int portNum = 0;
		int index = cloudDev.getIndexid();
		String ddnsId = cloudDev.getDdnsid();
		String name = cloudDev.getDeviceName();
		portNum = cloudDev.getDevicePort();
		String username = cloudDev.getUsrName();
		String password = cloudDev.getUsrPassword();
		password = AppUtil.decodeDevPwd(password);
		
		if(AppUtil.checkStrIsIP(ddnsId)){
			saveInDb.setDeviceIP(ddnsId);
		}else{
			saveInDb.setDdnsid(ddnsId);
		}
		saveInDb.setIndexid(index);
		saveInDb.setDeviceName(name);
		saveInDb.setDevicePort(portNum);
		saveInDb.setUsrName(username);
		saveInDb.setUsrPassword(password);
		mDBhelper.saveDevice(saveInDb);
	}
	
	
	/**
	 * Every field must agree. The cloud ddnsid may equal either the local ddnsid or the local IP,
	 * mirroring how getCloudDevAndSaveInDb splits it. A device that differs only in, say, port
	 * counts as different, so it is deleted and then re-added from the cloud.
	 */
	private boolean matchCloudAndLocalDev(EyeHomeDevice eyeDev,
			EyeHomeDevice cloudDev) {
	
		boolean isSame = (cloudDev.getDdnsid()
				.equals(eyeDev.getDdnsid())
				|| cloudDev.getDdnsid().equals(eyeDev.getDeviceIP()))
				&& cloudDev.getDeviceName().equals(eyeDev.getDeviceName())
				&& AppUtil.decodeDevPwd(cloudDev.getUsrPassword()).equals(eyeDev.getUsrPassword())
				&& (cloudDev.getDevicePort() == (eyeDev.getDevicePort()))
				&& cloudDev.getUsrName().equals(eyeDev.getUsrName())
				&& cloudDev.getIndexid()==eyeDev.getIndexid();
		return isSame;
	}
	
	
	/**
	 * The same uuid as the last login skips device syncing. A null uuid never matches, so it is
	 * stored and a device query starts, with the dialog kept up until the query result arrives.
	 */
	private void handleLoginSuccess(String uuid){
		SharedPreferences loginPreferences = getSharedPreferences("lastlogin_uuid", Context.MODE_PRIVATE); 	
		String lastUuid = loginPreferences.getString("lastlogin_uuid", null);
		Log.e(TAG,"******************uuid=="+uuid+"         lastUuid=="+lastUuid);
		if (uuid != null && lastUuid != null && uuid.equals(lastUuid)) {
			gotoMainActivity();
			waitDialog.dismiss();
			return;
		}

		SharedPreferences.Editor loginEditor = loginPreferences.edit();
		loginEditor.putString("lastlogin_uuid", uuid);
		loginEditor.commit();
		new queryDevTask().execute();
	}
	
	/**
	 * Opens the account manager screen, then lets default back handling finish this one.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.setClass(this, UserAccountManagerActivity.class);
		startActivity(intent);
		super.onBackPressed();
	}
	
	
	/**
	 * The weak reference keeps pending messages from holding the activity; messages that arrive
	 * after collection are ignored.
	 */
	static class ProcessHandler extends Handler {

		WeakReference<UserLoginActivity> mWeakReference;

		public ProcessHandler(UserLoginActivity activity) {
			mWeakReference = new WeakReference<UserLoginActivity>(activity);
		}

		public void handleMessage(Message msg) {

			UserLoginActivity mLoginActivity = mWeakReference.get();
			if (mLoginActivity == null) {
				return;
			}

			switch (msg.what) {
			// login result
			case 1114:
				mLoginActivity.handleLoginRes(msg);
				break;
				
			// device query result
			case 1117:
				mLoginActivity.handleQueryDevRes(msg);
				// The dialog is dismissed and main opened only after the local device data has
				// been reconciled.
				mLoginActivity.waitDialog.dismiss();
				mLoginActivity.gotoMainActivity();
				break;

			default:
				break;
			}
		}
	}
}
