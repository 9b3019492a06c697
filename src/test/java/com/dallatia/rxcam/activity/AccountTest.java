/*
 * Exercises the account screens and the cloud device calls against a CloudServer started fresh for
 * each test on a free port. The server's address is set as a system property before
 * CloudServiceManager is fetched. Screen tests click a button, then wait for the toast count to
 * rise or for a launch to appear, idling the main looper while the cloud answers on other threads.
 * Direct cloud calls go through call(), which installs a handler that copies the answered Message.
 * account() registers bob, activates him, logs him in and adds his devices, so tests needing a
 * logged-in session run it first.
 */
package com.dallatia.rxcam.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.cloudservice.CloudServiceManager;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.util.AppUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import cloud.stub.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private static final String BOB = "bob@mail.com";
	private final Context app = RuntimeEnvironment.getApplication();
	private final CloudServer server = new CloudServer();
	private CloudServiceManager cloud;
	/**
	 * Copy of the last message the cloud handler received; deviceCallsWorkInTheLoggedInSession
	 * reads it straight after account().
	 */
	private Message last;

	@Before
	public void start() throws Exception {
		// Set before getInstance, so the manager used in this test points at this server.
		System.setProperty("rxcam.cloud.server", server.start(0));
		cloud = CloudServiceManager.getInstance(app);
	}

	@After
	public void stop() {
		// Cleared so the property does not point later code at the stopped server.
		System.clearProperty("rxcam.cloud.server");
		server.stop();
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		// Polls up to 200 rounds of 20 ms, about four seconds. The final assert then fails the
		// test if the condition still does not hold.
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(20);
			shadowOf(getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	private static <T extends Activity> T screen(Class<T> type, Object... idsThenTexts) {
		T a = Robolectric.setupActivity(type);
		// Arguments come in pairs: a view id, then the text to type into it.
		for (int i = 0; i < idsThenTexts.length; i += 2) {
			((EditText) a.findViewById((Integer) idsThenTexts[i])).setText((String) idsThenTexts[i + 1]);
		}
		return a;
	}

	private String click(Activity a, int buttonId) throws Exception {
		// Counting toasts before the click keeps an older toast from passing as this click's
		// answer.
		int shown = ShadowToast.shownToastCount();
		a.findViewById(buttonId).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	private static String started(Activity a) throws Exception {
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		// substring(10) drops the ten-character .activity. prefix of the short class name, so
		// .activity.UserLoginActivity becomes UserLoginActivity.
		return shadowOf(a).getNextStartedActivity().getComponent().getShortClassName().substring(10);
	}

	/** Calls the cloud on this thread, returns the answer. */
	private Bundle call(Runnable r) {
		// The handler is replaced on each call, so last holds only the newest answer.
		cloud.setHandler(new Handler(getMainLooper()) {
			public void handleMessage(Message msg) {
				// Message.obtain makes a copy, because the looper recycles the original once it
				// has been handled.
				last = Message.obtain(msg);
			}
		});
		r.run();
		// Idling delivers the answer that was posted to the main looper before its data is read.
		shadowOf(getMainLooper()).idle();
		return last.getData();
	}

	private void account(EyeHomeDevice... devices) {
		call(() -> cloud.registerAccout(BOB, "secret1"));
		// The account is activated on the server side before the login that follows.
		server.activate(BOB);
		call(() -> cloud.loginAccout(0, BOB, "secret1"));
		call(() -> cloud.addDev(devices));
	}

	private static EyeHomeDevice dev(String name, String address) {
		EyeHomeDevice d = new EyeHomeDevice();
		d.setDeviceName(name);
		d.setDdnsid(address);
		d.setDevicePort(6036);
		d.setUsrName("admin");
		// Stored in encoded form; after syncing to the phone it reads back as the plain pw1, as
		// the login test expects.
		d.setUsrPassword(AppUtil.encodeDevPwd("pw1"));
		return d;
	}

	private String text(int id) {
		return app.getString(id);
	}

	private static String str(EyeHomeDevice d) {
		// Joins the fields the tests compare, in a fixed order; null fields print as null, as in
		// the expected strings.
		return d.getDeviceName() + " " + d.getDeviceIP() + " " + d.getDdnsid() + " " + d.getDevicePort() + " "
				+ d.getUsrName() + " " + d.getUsrPassword() + " " + d.getIndexid();
	}

	private UserLoginActivity login(String email, String pwd) {
		return screen(UserLoginActivity.class, R.id.login_email_et, email, R.id.login_pwd_et, pwd);
	}

	private int loginToMain(String email) throws Exception {
		UserLoginActivity a = login(email, "secret1");
		a.findViewById(R.id.login_button).performClick();
		assertEquals("MainActivity", started(a));
		// The device count saved under devices_count, or -1 if none was written.
		return app.getSharedPreferences("devices_count", 0).getInt("count", -1);
	}

	@Test
	public void loginChecksFieldsAndRestoresRememberedAccount() throws Exception {
		// Email and password pairs, one per expected message in turn: empty email, malformed
		// email, empty password, too-short password, and a password of letters only.
		String[] typed = { "", "", "bob", "", BOB, "", BOB, "ab1", BOB, "abcdefg" };
		int[] messages = { R.string.user_email_not_null, R.string.user_email_incorrect, R.string.user_password_not_null,
				R.string.user_password_length_limit, R.string.user_password_incorrect };
		for (int i = 0; i < messages.length; i++) {
			String toast = click(login(typed[2 * i], typed[2 * i + 1]), R.id.login_button);
			// The length message has the range 6-32 appended after its text.
			assertEquals(text(messages[i]) + (i == 3 ? " 6-32" : ""), toast);
		}
		UserLoginActivity a = login(BOB, "secret1");
		((CheckBox) a.findViewById(R.id.login_remember_cb)).setChecked(true);
		// With remember checked, a login for an account the server does not know still stores the
		// email and password, though the password is not kept as plain text.
		assertEquals(text(R.string.login_username_notexist), click(a, R.id.login_button));
		assertFalse(app.getSharedPreferences("account", 0).getString("password", "").contains("secret1"));
		a = screen(UserLoginActivity.class);
		assertEquals(BOB, ((TextView) a.findViewById(R.id.login_email_et)).getText().toString());
		assertEquals("secret1", ((TextView) a.findViewById(R.id.login_pwd_et)).getText().toString());
		assertTrue(((CheckBox) a.findViewById(R.id.login_remember_cb)).isChecked());
		click(a, R.id.login_button);
		// Logging in again from the restored screen keeps the email remembered.
		assertEquals(BOB, ((TextView) screen(UserLoginActivity.class).findViewById(R.id.login_email_et)).getText().toString());
	}

	@Test
	public void loginToastsWrongPasswordAndUnreachableServer() throws Exception {
		account();
		// Once the account exists, a wrong password and a stopped server give different toasts.
		assertEquals(text(R.string.login_wrong_password), click(login(BOB, "secret2"), R.id.login_button));
		server.stop();
		assertEquals(text(R.string.login_login_failure), click(login(BOB, "secret1"), R.id.login_button));
	}

	@Test
	public void loginWithNewUuidSyncsCloudDevicesSameUuidGoesStraightToMain() throws Exception {
		// The second name holds non-ASCII characters, so its round trip through the cloud and the
		// database is checked too.
		account(dev("cam1", "127.0.0.1"), dev("cam2 客厅", "DDNS123"));
		// A local device the account does not hold; the sync removes it.
		EyeHomeDevice stale = dev("stale", "DDNS9");
		DBhelper.getInstance(app).saveDevice(stale);
		DevicesManager.getInstance(app).addDevice(stale);

		// A login with a uuid new to this install replaces the local devices with the account's
		// two. They get index ids 1 and 2 in the order added, and the IP and DDNS id land in
		// separate fields.
		assertEquals(2, loginToMain(BOB));
		List<EyeHomeDevice> saved = DBhelper.getInstance(app).getAllDevices();
		assertEquals(2, saved.size());
		assertEquals("cam1 127.0.0.1 null 6036 admin pw1 1", str(saved.get(0)));
		assertEquals("cam2 客厅 null DDNS123 6036 admin pw1 2", str(saved.get(1)));
		assertEquals("cam2 客厅", DevicesManager.getInstance(app).getAllDevices()[1].getDeviceName());

		call(() -> cloud.addDev(new EyeHomeDevice[] { dev("cam3", "DDNS456") }));
		// The second login by the same account goes straight to main without syncing, so cam3
		// added to the cloud meanwhile does not appear.
		assertEquals(2, loginToMain(BOB));
		assertEquals(2, DBhelper.getInstance(app).getAllDevices().size());

		call(() -> cloud.registerAccout("ann@mail.com", "secret1"));
		server.activate("ann@mail.com");
		// Another account with no devices empties both the database and the manager.
		assertEquals(0, loginToMain("ann@mail.com"));
		assertEquals(0, DBhelper.getInstance(app).getAllDevices().size());
		assertEquals(0, DevicesManager.getInstance(app).getAllDevices().length);
	}

	@Test
	public void registerShowsSuccessThenAlreadyRegistered() throws Exception {
		// A mismatched repeat first, then a successful register, then the same email again.
		String[] repeats = { "secret2", "secret1", "secret1" };
		int[] messages = { R.string.user_password_not_same, R.string.register_success, R.string.register_email_exist };
		for (int i = 0; i < 3; i++) {
			UserRegisterActivity a = screen(UserRegisterActivity.class, R.id.register_email_et, BOB,
					R.id.register_pwd_et, "secret1", R.id.register_repwd_et, repeats[i]);
			assertEquals(text(messages[i]), click(a, R.id.register_button));
			// Only the successful register moves on to the login screen.
			if (i == 1) {
				assertEquals("UserLoginActivity", started(a));
			}
		}
	}

	@Test
	public void forgotPasswordLeadsToResetFindAndBackToLogin() throws Exception {
		UserForgetPwdActivity a = screen(UserForgetPwdActivity.class);
		a.findViewById(R.id.forgetpwd_goto_resetpwd).performClick();
		assertEquals("UserResetPwdActivity", started(a));
		a.findViewById(R.id.forgetpwd_goto_findemail).performClick();
		assertEquals("UserFindEmailActivity", started(a));
		TextView back = (TextView) a.findViewById(R.id.forgetpwd_goback_login);
		((Spanned) back.getText()).getSpans(0, 0, ClickableSpan.class)[0].onClick(back);
		assertEquals("UserLoginActivity", started(a));
	}

	@Test
	public void resetPasswordTellsKnownAndUnknownEmail() throws Exception {
		account();
		UserResetPwdActivity a = screen(UserResetPwdActivity.class, R.id.resetpwd_email_et, BOB);
		assertEquals(text(R.string.resetpwd_success), click(a, R.id.resetpwd_button));
		((EditText) a.findViewById(R.id.resetpwd_email_et)).setText("ann@mail.com");
		assertEquals(text(R.string.login_username_notexist), click(a, R.id.resetpwd_button));
	}

	@Test
	public void findEmailShowsTheAccountHoldingTheDevice() throws Exception {
		account(dev("cam2", "DDNS123"));
		// Pairs of typed device id and expected text: a DDNS id held by bob's account shows his
		// email, and an unknown id shows the not-found text.
		String[] shown = { "DDNS123", BOB, "DDNS999", text(R.string.findemail_not_found) };
		for (int i = 0; i < 4; i += 2) {
			UserFindEmailActivity a = screen(UserFindEmailActivity.class, R.id.findemail_devid_et, shown[i]);
			a.findViewById(R.id.findemail_button).performClick();
			TextView result = (TextView) a.findViewById(R.id.findemail_result_tv);
			String expected = shown[i + 1];
			waitFor(() -> result.getText().toString().equals(expected));
		}
	}

	@Test
	public void accountScreenAndLoginLinksLeadToTheirScreens() throws Exception {
		// Seeds the stored email so the account screen shows it.
		app.getSharedPreferences("account", 0).edit().putString("email", BOB).commit();
		UserAccountManagerActivity a = screen(UserAccountManagerActivity.class);
		assertEquals(BOB, ((TextView) a.findViewById(R.id.account_email_tv)).getText().toString());
		// 0 stands for the back key. The first two buttons are on the account screen and the rest
		// on a fresh login screen; back from login leads to the account screen.
		int[] buttons = { R.id.account_login_btn, R.id.account_register_btn, R.id.goto_register, R.id.goto_forgetpwd, 0 };
		String[] screens = { "UserLoginActivity", "UserRegisterActivity", "UserRegisterActivity",
				"UserForgetPwdActivity", "UserAccountManagerActivity" };
		for (int i = 0; i < buttons.length; i++) {
			Activity on = i < 2 ? a : screen(UserLoginActivity.class);
			if (buttons[i] != 0) {
				on.findViewById(buttons[i]).performClick();
			} else {
				on.onBackPressed();
			}
			assertEquals(screens[i], started(on));
		}
		assertTrue(a.isFinishing());
	}

	@Test
	public void deviceCallsWorkInTheLoggedInSession() throws Exception {
		account(dev("cam1", "DDNS1"), dev("cam2", "DDNS2"));
		// After account(), last holds the addDev answer, whose added devices carry index ids 1 and
		// 2.
		EyeHomeDevice[] added = (EyeHomeDevice[]) last.getData().getSerializable("addresult");
		assertEquals(2, added[1].getIndexid());
		EyeHomeDevice cam2 = dev("cam2b", "DDNS2");
		cam2.setIndexid(2);
		// ModifyDev finds the device by its index id, and its result carries that id, here 2.
		assertEquals(2L, call(() -> cloud.ModifyDev(cam2)).getLong("result"));
		Bundle removed = call(() -> cloud.deleteDev(new EyeHomeDevice[] { added[0] }));
		// deleteDev answers with the devices it removed.
		assertEquals(1, ((EyeHomeDevice[]) removed.getSerializable("delresult"))[0].getIndexid());
		EyeHomeDevice[] left = (EyeHomeDevice[]) call(() -> cloud.queryDev()).getSerializable("devinfo");
		assertEquals(1, left.length);
		// The rename shows in the query. The IP comes back null because dev() set only a DDNS id,
		// and the password is returned as stored, not decoded as in the local sync.
		assertEquals("cam2b null DDNS2 6036 admin cHcx 2", str(left[0]));
	}

	@Test
	public void passwordEmailAndStoredPasswordRules() {
		// Status is 2 for letters with digits, 1 for letters only, 0 for digits only, and -1 once
		// an underscore appears.
		assertEquals(2, AppUtil.cheackStrStatus("abc123"));
		assertEquals(1, AppUtil.cheackStrStatus("abcdef"));
		assertEquals(0, AppUtil.cheackStrStatus("123456"));
		assertEquals(-1, AppUtil.cheackStrStatus("abc_123"));
		assertTrue(AppUtil.isEmail("bob.b@mail.co.uk"));
		// An email needs both an @ and a dot in its domain.
		assertFalse(AppUtil.isEmail("bob@mail"));
		assertFalse(AppUtil.isEmail("bob.mail.com"));
		// Encoding then decoding gives back the original password.
		assertEquals("Pa55word", AppUtil.decodeDevPwd(AppUtil.encodeDevPwd("Pa55word")));
	}
}
