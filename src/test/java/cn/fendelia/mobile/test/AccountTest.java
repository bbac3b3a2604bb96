/*
 * Drives the account screens under Robolectric and checks both the toasts they show and what the
 * service accepts afterwards. The helpers start a screen through its full lifecycle or follow the
 * intent another screen started, fill fields, click, and wait for the next toast. Verification
 * codes are read back from the outbox of stub.AccountActions. Login state lives in static fields
 * of UserImpl and in the "LOGIN" shared preferences, so tests that need a session log in first
 * with login or loginOnScreen. Tests that request a texted code stop the countdown in a finally
 * block, whatever the outcome.
 */
package cn.fendelia.mobile.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import cn.fendelia.mobile.test.activity.ModifyPasswordActivity;
import cn.fendelia.mobile.test.activity.MoreListActivity;
import cn.fendelia.mobile.test.activity.MyCardActivity;
import cn.fendelia.mobile.test.activity.RegisterActivity;
import cn.fendelia.mobile.test.activity.RetrievePasswordActivity;
import cn.fendelia.mobile.test.activity.UserProfileActivity;
import cn.fendelia.mobile.test.activity.XRLoginActivity;
import cn.fendelia.mobile.test.business.api.domain.UserProfile;
import cn.fendelia.mobile.test.business.impl.UserImpl;
import cn.fendelia.mobile.test.support.AppTest;
import cn.fendelia.mobile.test.support.Wait;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The account: sign-up, login, password reset and change, profile, phone card, logout, against the
 * stand-in's users (stubs/data/users.tsv) and cards (stubs/data/cards/).
 */
public class AccountTest extends AppTest {
	/**
	 * setup() takes the activity through create, start and resume, so its views and click
	 * listeners exist before the test touches them.
	 */
	static <T extends Activity> T start(Class<T> c) {
		return Robolectric.buildActivity(c).setup().get();
	}

	/** The activity that from started last, brought up from its intent. */
	static <T extends Activity> T next(Activity from, Class<T> c) {
		// The class-name check fails the test if the click opened a different screen. The intent
		// is then handed to the new activity, so it sees the extras the caller put in.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** Fills the fields given as id, text pairs. */
	static void type(Activity a, Object... idText) {
		// Arguments are read in pairs, stepping by 2. An odd count throws on the missing text, and
		// each id must be an Integer and each text a String, or the casts fail. For example,
		// type(a, R.id.editPassword, "x") sets one field.
		for (int i = 0; i < idText.length; i += 2) {
			((TextView) a.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
		}
	}

	/** Clicks the view and gives the text of the toast that follows, once it is up. */
	static String toastAfter(Activity a, int id) {
		// The wait counts toasts rather than comparing texts, so it still ends when the new toast
		// repeats the previous text. retrieveChecksAndRefusals shows two msg_mobile_invalid toasts
		// in a row, one from each button.
		int shown = ShadowToast.shownToastCount();
		a.findViewById(id).performClick();
		// Some buttons post their toast only after a background request replies, so the text is
		// read after the wait, not right after the click.
		Wait.until(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	static void assertToast(Activity a, int id, int expected) {
		// The expected resource is resolved through the activity, so the comparison follows
		// whatever text the app's strings hold.
		assertEquals(a.getString(expected), toastAfter(a, id));
	}

	/** The code of the last text message or mail the stand-in sent to (e.g. "SMS to 136..."). */
	static String codeSent(String to) throws Exception {
		// The whole outbox is scanned and the last matching line wins, so a code sent again
		// replaces an earlier one.
		String code = null;
		for (String line : stub.AccountActions.outbox) {
			// A line must begin with the bracketed recipient and end in six digits. Pattern.quote
			// keeps dots and other symbols in an address literal, and the lazy .*? leaves the
			// final six digits to group 1. For example, "[SMS to X] code 123456" gives "123456".
			Matcher m = Pattern.compile("^\\[" + Pattern.quote(to) + "\\] .*?(\\d{6})$").matcher(line);
			if (m.find()) {
				code = m.group(1);
			}
		}
		// An empty result fails here, with the recipient in the message, instead of typing null
		// into a field later.
		assertNotNull("nothing sent: " + to, code);
		return code;
	}

	/** Stops the 20-second resend countdown, which would hold the AsyncTask queue of later tests. */
	static void stopCountdown(Activity a) {
		// Reads the activity's private field "task" by reflection. It is null if no code was
		// requested, for example when an assertion failed before the click.
		AsyncTask<?, ?, ?> task = ReflectionHelpers.getField(a, "task");
		if (task != null) {
			task.cancel(true);
		}
	}

	/** Logs in as the login screen does and gives the service's code. */
	static String login(String name, String password) throws Exception {
		// The reply's "code" is "0" when the service accepts the login and "-1" when it refuses.
		// The tests also read UserImpl.userProfile after this call and rely on the session it
		// leaves for the screens they open next.
		return XRNetwork.login(name, password).getString("code");
	}

	/** Logs in on the login screen, which saves the login that autoLogin uses. */
	static XRLoginActivity loginOnScreen(String name, String password) {
		// The screen is the one users see, so its login also writes the shared preferences that
		// autoLogin and the remembered-password fields read later.
		XRLoginActivity a = start(XRLoginActivity.class);
		type(a, R.id.editLoginName, name, R.id.editPassword, password);
		a.findViewById(R.id.btnSave).performClick();
		// After a click on save the screen finishes itself only once login has gone through, so
		// isFinishing is the signal to wait for.
		Wait.until(a::isFinishing);
		return a;
	}

	static int visibility(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	@Test
	public void registersByMobileWithTheTextedCode() throws Exception {
		// Starts at the login screen so the register button's intent is exercised, not just
		// RegisterActivity on its own.
		XRLoginActivity loginScreen = start(XRLoginActivity.class);
		loginScreen.findViewById(R.id.btnRegister).performClick();
		RegisterActivity a = next(loginScreen, RegisterActivity.class);
		type(a, R.id.editLoginName, "13500000007");
		// The countdown starts with the code request, so the finally block runs even if a later
		// assertion fails.
		try {
			assertToast(a, R.id.btnCheckCode, R.string.msg_checkcode_sending_success);
			// The code comes from the outbox instead of being fixed in the test, so whatever code
			// the service generated is the one typed in.
			type(a, R.id.editCheckCode, codeSent("SMS to 13500000007"), R.id.editLUserAccount, "xiaoming",
					R.id.editPassword, "pass1234", R.id.editConfirmPassword, "pass1234");
			assertToast(a, R.id.btnSave, R.string.msg_register_success);
		} finally {
			stopCountdown(a);
		}
		// The new account must then log in through the service, and the profile it loads carries
		// the account name typed at sign-up.
		assertEquals("0", login("13500000007", "pass1234"));
		assertEquals("xiaoming", UserImpl.userProfile.getUserAccount());
	}

	@Test
	public void registersByEmailWithoutCode() throws Exception {
		RegisterActivity a = start(RegisterActivity.class);
		a.findViewById(R.id.radEmail).performClick();
		// Email mode hides both the code field and its button, so no code is typed on this path.
		assertEquals(View.GONE, visibility(a, R.id.editCheckCode));
		assertEquals(View.GONE, visibility(a, R.id.btnCheckCode));
		type(a, R.id.editLoginName, "xiaohong@example.com", R.id.editLUserAccount, "xiaohong",
				R.id.editPassword, "pass5678", R.id.editConfirmPassword, "pass5678");
		assertToast(a, R.id.btnSave, R.string.msg_register_success);
		assertEquals("0", login("xiaohong@example.com", "pass5678"));
	}

	@Test
	public void serviceRefusalsOfSignUpAreShown() {
		RegisterActivity a = start(RegisterActivity.class);
		type(a, R.id.editLoginName, "13800000001");
		assertEquals("该手机号码已注册", toastAfter(a, R.id.btnCheckCode));
		type(a, R.id.editLoginName, "13500000008", R.id.editCheckCode, "000000", R.id.editLUserAccount, "newbie",
				R.id.editPassword, "pass1234", R.id.editConfirmPassword, "pass1234");
		assertEquals("验证码错误", toastAfter(a, R.id.btnSave));
	}

	@Test
	public void signUpFormChecks() {
		// mobile?, login name, account, password, confirmation, code, expected toast
		Object[][] cases = {
				{ true, "1380000", "newbie", "pass1234", "pass1234", "123456", R.string.msg_mobile_invalid },
				{ true, "13500000009", "newbie", "pass1234", "pass1234", "", R.string.msg_checkcode_invalid },
				{ false, "newbie@", "newbie", "pass1234", "pass1234", "", R.string.msg_email_invalid },
				{ true, "13500000009", " ", "pass1234", "pass1234", "123456", R.string.msg_username_invalid },
				{ false, "a@b.cn", "9newbie", "pass1234", "pass1234", "", R.string.msg_username_invalidformat },
				{ false, "a@b.cn", "newbie", "", "", "", R.string.msg_password_invalid },
				{ false, "a@b.cn", "newbie", "12345", "12345", "", R.string.msg_password_invalidformat },
				{ false, "a@b.cn", "newbie", "pass1234", "pass4321", "", R.string.msg_confirmpassword_invalid } };
		RegisterActivity a = start(RegisterActivity.class);
		// Each row first clicks its mode, so the fields for that mode apply, and every field is
		// retyped. The expected toast is the first check the row fails. A short number fails
		// before anything else. An empty code fails only in mobile mode. A blank account fails as
		// missing, an account starting with a digit fails the format check, and a five-character
		// password fails where eight characters pass.
		for (Object[] c : cases) {
			a.findViewById((Boolean) c[0] ? R.id.radMobile : R.id.radEmail).performClick();
			type(a, R.id.editLoginName, c[1], R.id.editLUserAccount, c[2], R.id.editPassword, c[3],
					R.id.editConfirmPassword, c[4], R.id.editCheckCode, c[5]);
			// All rows run on one activity instance, so a check that read a value left from the
			// previous row would show up here as a wrong toast.
			assertToast(a, R.id.btnSave, (Integer) c[6]);
		}
		a.findViewById(R.id.radMobile).performClick();
		// An 11-digit number that starts with 2 is still refused by the code button, so its mobile
		// check is more than a length test.
		type(a, R.id.editLoginName, "23800000001");
		assertToast(a, R.id.btnCheckCode, R.string.msg_mobile_invalid);
	}

	@Test
	public void logsInFromTheMoreScreen() {
		// The controller is kept so the More screen can later be paused and resumed like a screen
		// the user returns to.
		ActivityController<MoreListActivity> more = Robolectric.buildActivity(MoreListActivity.class).setup();
		more.get().findViewById(R.id.ll_login).performClick();
		XRLoginActivity a = next(more.get(), XRLoginActivity.class);
		type(a, R.id.editLoginName, "13900000002", R.id.editPassword, "wrong1");
		// A wrong password shows the service's message and leaves hasLogin false.
		assertEquals("用户名或密码错误", toastAfter(a, R.id.btnSave));
		assertFalse(UserImpl.hasLogin);
		// Only the password is retyped; the login name from the failed attempt stays in its field.
		type(a, R.id.editPassword, "consult123");
		a.findViewById(R.id.btnSave).performClick();
		Wait.until(a::isFinishing);
		assertTrue(UserImpl.hasLogin);
		assertEquals("李老师", UserImpl.userProfile.getNikeName());
		// The profile loaded at login marks this account as a consultant with "1".
		assertEquals("1", UserImpl.userProfile.getIsConsultor());
		// The menu rows are checked only after pause().resume(), the lifecycle pass a return from
		// the login screen would give.
		more.pause().resume();
		for (int id : new int[] { R.id.ll_logout, R.id.ll_userprofile, R.id.ll_card, R.id.ll_modifypassword }) {
			assertEquals(View.VISIBLE, visibility(more.get(), id));
		}
		assertEquals(View.GONE, visibility(more.get(), R.id.ll_login));
	}

	@Test
	public void loginFormChecks() {
		XRLoginActivity a = start(XRLoginActivity.class);
		// Each step changes one field and the others keep their values, so each toast isolates one
		// check.
		type(a, R.id.editLoginName, "", R.id.editPassword, "123456");
		assertToast(a, R.id.btnSave, R.string.msg_loginname_invalid);
		type(a, R.id.editLoginName, "13800000001", R.id.editPassword, "");
		assertToast(a, R.id.btnSave, R.string.msg_password_invalid);
		type(a, R.id.editPassword, "12345");
		// Five characters fail the format check, while the six-character "123456" above passed it.
		assertToast(a, R.id.btnSave, R.string.msg_password_invalidformat);
	}

	@Test
	public void rememberedPasswordIsFilledInNextTime() {
		XRLoginActivity a = start(XRLoginActivity.class);
		type(a, R.id.editLoginName, "13800000001", R.id.editPassword, "123456");
		((CheckBox) a.findViewById(R.id.chkPasswordRemembered)).setChecked(true);
		a.findViewById(R.id.btnSave).performClick();
		Wait.until(a::isFinishing);
		XRLoginActivity b = start(XRLoginActivity.class);
		assertEquals("13800000001", ((TextView) b.findViewById(R.id.editLoginName)).getText().toString());
		assertEquals("123456", ((TextView) b.findViewById(R.id.editPassword)).getText().toString());
		((CheckBox) b.findViewById(R.id.chkPasswordRemembered)).setChecked(false);
		b.findViewById(R.id.btnSave).performClick();
		Wait.until(b::isFinishing);
		XRLoginActivity c = start(XRLoginActivity.class);
		assertEquals("13800000001", ((TextView) c.findViewById(R.id.editLoginName)).getText().toString());
		assertEquals("", ((TextView) c.findViewById(R.id.editPassword)).getText().toString());
		assertFalse(c.getSharedPreferences("LOGIN", Context.MODE_PRIVATE).contains("password"));
		assertFalse(((CheckBox) c.findViewById(R.id.chkPasswordRemembered)).isChecked());
	}

	@Test
	public void autoLoginUsesTheSavedLogin() {
		XRLoginActivity a = loginOnScreen("wangwu@example.com", "abcdef");
		// Forcing a timeout and dropping the profile leaves autoLogin only the saved preferences
		// to log in with.
		XRNetwork.setSessionTimeout();
		UserImpl.userProfile = null;
		assertTrue(XRNetwork.isSessionTimeout());
		assertTrue(UserImpl.autoLogin(a));
		assertTrue(UserImpl.hasLogin);
		assertFalse(XRNetwork.isSessionTimeout());
		assertEquals("王五", UserImpl.userProfile.getNikeName());
		// The saved password is changed by one character, so the same autoLogin now fails and
		// clears hasLogin.
		a.getSharedPreferences("LOGIN", Context.MODE_PRIVATE).edit().putString("password", "abcdeg").commit();
		XRNetwork.setSessionTimeout();
		assertFalse(UserImpl.autoLogin(a));
		assertFalse(UserImpl.hasLogin);
	}

	@Test
	public void retrievesByMobileThenLogsInWithTheNewPassword() throws Exception {
		XRLoginActivity loginScreen = start(XRLoginActivity.class);
		// The retrieve flow matches sign-up: request a code, read it from the outbox, then save
		// the new password.
		loginScreen.findViewById(R.id.btnRetrieve).performClick();
		RetrievePasswordActivity a = next(loginScreen, RetrievePasswordActivity.class);
		type(a, R.id.editLoginName, "13600000005");
		try {
			assertToast(a, R.id.btnCheckCode, R.string.msg_checkcode_sending_success);
			type(a, R.id.editCheckCode, codeSent("SMS to 13600000005"), R.id.editPassword, "newpass1",
					R.id.editConfirmPassword, "newpass1");
			assertToast(a, R.id.btnSave, R.string.msg_password_retrieving_success);
		} finally {
			stopCountdown(a);
		}
		// After the reset the old password is refused with "-1" and the new one accepted with "0".
		assertEquals("-1", login("13600000005", "222222"));
		assertEquals("0", login("13600000005", "newpass1"));
	}

	@Test
	public void retrievesByEmailWithAResetMail() throws Exception {
		RetrievePasswordActivity a = start(RetrievePasswordActivity.class);
		a.findViewById(R.id.radEmail).performClick();
		// In email mode the code and both password fields are hidden, so only the address is sent.
		for (int id : new int[] { R.id.editCheckCode, R.id.editPassword, R.id.editConfirmPassword }) {
			assertEquals(View.GONE, visibility(a, id));
		}
		type(a, R.id.editLoginName, "wangwu@example.com");
		assertToast(a, R.id.btnSave, R.string.msg_email_sending_success);
		// This only asserts that a mail ending in six digits went to the address; the value is not
		// used.
		codeSent("Mail to wangwu@example.com");
	}

	@Test
	public void retrieveChecksAndRefusals() {
		RetrievePasswordActivity a = start(RetrievePasswordActivity.class);
		// The steps follow the order of the save checks: number, code, password, password format,
		// then confirmation. Fields keep their values, so each step fixes one thing.
		type(a, R.id.editLoginName, "1360000");
		assertToast(a, R.id.btnCheckCode, R.string.msg_mobile_invalid);
		assertToast(a, R.id.btnSave, R.string.msg_mobile_invalid);
		type(a, R.id.editLoginName, "13500000010");
		// The code request for an unregistered number is refused by the service, but save still
		// stops at the empty code before asking it.
		assertEquals("该手机号码尚未注册", toastAfter(a, R.id.btnCheckCode));
		assertToast(a, R.id.btnSave, R.string.msg_checkcode_invalid);
		type(a, R.id.editCheckCode, "000000");
		assertToast(a, R.id.btnSave, R.string.msg_password_invalid);
		type(a, R.id.editPassword, "abc", R.id.editConfirmPassword, "abc");
		assertToast(a, R.id.btnSave, R.string.msg_password_invalidformat);
		type(a, R.id.editPassword, "newpass1");
		assertToast(a, R.id.btnSave, R.string.msg_confirmpassword_invalid);
		// A registered number with every field valid reaches the service, which refuses the
		// made-up code "000000".
		type(a, R.id.editLoginName, "13600000005", R.id.editConfirmPassword, "newpass1");
		assertEquals("验证码错误", toastAfter(a, R.id.btnSave));
		a.findViewById(R.id.radEmail).performClick();
		type(a, R.id.editLoginName, "nobody@");
		assertToast(a, R.id.btnSave, R.string.msg_email_invalid);
		type(a, R.id.editLoginName, "nobody@example.com");
		assertEquals("该邮箱尚未注册", toastAfter(a, R.id.btnSave));
	}

	@Test
	public void changesPasswordWhenTheOldOneMatches() throws Exception {
		// The service login creates the session the password screen needs.
		assertEquals("0", login("13600000004", "111111"));
		MoreListActivity more = start(MoreListActivity.class);
		more.findViewById(R.id.ll_modifypassword).performClick();
		ModifyPasswordActivity a = next(more, ModifyPasswordActivity.class);
		type(a, R.id.editOldPassword, "999999", R.id.editNewPassword, "newpass2", R.id.editConfirmPassword,
				"newpass2");
		// A wrong old password is refused by the service, and the screen stays open for another
		// try.
		assertEquals("原密码错误", toastAfter(a, R.id.btnSave));
		assertFalse(a.isFinishing());
		type(a, R.id.editOldPassword, "111111");
		assertToast(a, R.id.btnSave, R.string.msg_modifypassword_sucess);
		// On success the screen closes itself, and the service then accepts only the new password.
		assertTrue(a.isFinishing());
		assertEquals("-1", login("13600000004", "111111"));
		assertEquals("0", login("13600000004", "newpass2"));
	}

	@Test
	public void passwordChangeChecks() {
		// No login is needed here, because each check fails before any request is made: empty old
		// password, empty new password, five-character new password, then a mismatched
		// confirmation.
		ModifyPasswordActivity a = start(ModifyPasswordActivity.class);
		assertToast(a, R.id.btnSave, R.string.msg_currentpassword_invalid);
		type(a, R.id.editOldPassword, "123456");
		assertToast(a, R.id.btnSave, R.string.msg_password_invalid);
		type(a, R.id.editNewPassword, "12345");
		assertToast(a, R.id.btnSave, R.string.msg_password_invalidformat);
		type(a, R.id.editNewPassword, "654321", R.id.editConfirmPassword, "654322");
		assertToast(a, R.id.btnSave, R.string.msg_confirmpassword_invalid);
	}

	@Test
	public void profileShowsTheLoginDataAndSavesChanges() throws Exception {
		// The profile screen fills its fields from the profile loaded at this login.
		login("13600000006", "333333");
		MoreListActivity more = start(MoreListActivity.class);
		more.findViewById(R.id.ll_userprofile).performClick();
		UserProfileActivity a = next(more, UserProfileActivity.class);
		assertEquals("zhouba", ((TextView) a.findViewById(R.id.txtUserAccount)).getText().toString());
		assertEquals("周八", ((TextView) a.findViewById(R.id.editNikeName)).getText().toString());
		assertEquals("周父", ((TextView) a.findViewById(R.id.editEmergContacter)).getText().toString());
		assertEquals("13400000000", ((TextView) a.findViewById(R.id.editEmergPhone)).getText().toString());
		assertEquals("1988", ((TextView) a.findViewById(R.id.editYear)).getText().toString());
		// The month spinner holds two-digit strings, so the selected item compares as "09".
		assertEquals("09", ((Spinner) a.findViewById(R.id.spinMonth)).getSelectedItem());
		assertTrue(((RadioButton) a.findViewById(R.id.radFemale)).isChecked());
		assertTrue(((RadioButton) a.findViewById(R.id.radNoKid)).isChecked());
		type(a, R.id.editNikeName, "小周", R.id.editYear, "1989", R.id.editEmergPhone, "13400000001");
		a.findViewById(R.id.radMale).performClick();
		a.findViewById(R.id.radHaveKid).performClick();
		assertToast(a, R.id.btnSave, R.string.msg_saving_success);
		assertTrue(a.isFinishing());
		// Forcing a timeout and logging in again reloads the profile from the service, so the
		// asserts below check what the service stored, not the local copy.
		XRNetwork.setSessionTimeout();
		login("13600000006", "333333");
		UserProfile p = UserImpl.userProfile;
		// The birth date joins the typed year with the kept month and day 01, so "1989" and "09"
		// give "1989-09-01". The two "1" values are the male and has-kid choices.
		assertEquals("小周|1|1989-09-01|1|13400000001",
				String.join("|", p.getNikeName(), p.getSex(), p.getBirthDate(), p.getCitizenKids(), p.getEmergPhone()));
	}

	@Test
	public void profileRefusesEmptyNicknameAndExpiredSession() throws Exception {
		login("13600000006", "333333");
		UserProfileActivity a = start(UserProfileActivity.class);
		type(a, R.id.editNikeName, "");
		// An empty nickname is refused before any request, and the screen stays open.
		assertToast(a, R.id.btnSave, R.string.msg_nickname_invalid);
		assertFalse(a.isFinishing());
		XRNetwork.setSessionTimeout();
		// With the session timed out, the same save shows the timeout message and closes the
		// screen.
		assertToast(a, R.id.btnSave, R.string.msg_session_timeout);
		assertTrue(a.isFinishing());
	}

	@Test
	public void myCardShowsTheCardAndItsRecords() throws Exception {
		login("13800000001", "123456");
		MoreListActivity more = start(MoreListActivity.class);
		more.findViewById(R.id.ll_card).performClick();
		MyCardActivity a = next(more, MyCardActivity.class);
		TextView cardNo = (TextView) a.findViewById(R.id.txtCardNo);
		// The card details arrive from a background load, so the test waits until the card number
		// is shown before reading the other fields.
		Wait.until(() -> cardNo.getText().toString().equals("8860012345"));
		assertEquals("2013-03-01", ((TextView) a.findViewById(R.id.txtStartTime)).getText().toString());
		assertEquals("正常", ((TextView) a.findViewById(R.id.txtStatus)).getText().toString());
		assertEquals("120", ((TextView) a.findViewById(R.id.txtPoints)).getText().toString());
		a.findViewById(R.id.txtRechargeInfoList).performClick();
		ListView recharges = (ListView) a.findViewById(R.id.lstCardRechargeInfo);
		// the records are fetched off the UI thread: the tap returns before they are in
		assertNull(recharges.getAdapter());
		Wait.until(() -> recharges.getAdapter() != null);
		assertEquals(View.VISIBLE, recharges.getVisibility());
		// Showing the recharge records hides the intro view.
		assertEquals(View.GONE, visibility(a, R.id.srvIntro));
		assertEquals(2, recharges.getAdapter().getCount());
		// getView(1, ...) builds the second record's row; the minute and amount labels come with
		// their prefixes.
		View row = recharges.getAdapter().getView(1, null, recharges);
		assertEquals("充值分钟数:  100", ((TextView) row.findViewById(R.id.tv_minute)).getText().toString());
		assertEquals("应付金额:  50 元", ((TextView) row.findViewById(R.id.tv_money)).getText().toString());
		a.findViewById(R.id.txtTalkList).performClick();
		ListView calls = (ListView) a.findViewById(R.id.lstCardTalkInfo);
		assertNull(calls.getAdapter());
		Wait.until(() -> calls.getAdapter() != null);
		assertEquals(View.VISIBLE, calls.getVisibility());
		// Switching to calls hides the recharge list, so only one record list is visible at a
		// time.
		assertEquals(View.GONE, recharges.getVisibility());
		assertEquals(3, calls.getAdapter().getCount());
		row = calls.getAdapter().getView(2, null, calls);
		assertEquals("被叫号码:  4006005678", ((TextView) row.findViewById(R.id.tv_calledno)).getText().toString());
	}

	@Test
	public void myCardOfAUserWithoutCard() throws Exception {
		login("wangwu@example.com", "abcdef");
		MyCardActivity a = start(MyCardActivity.class);
		// A user without a card gets a failure toast from the load. The wait ends on that text, so
		// the taps below come after the load has finished.
		Wait.until(() -> "获取卡信息失败!".equals(ShadowToast.getTextOfLatestToast()));
		// With no card loaded, both list taps show their not-found toasts.
		assertToast(a, R.id.txtRechargeInfoList, R.string.msg_rechargeinfo_notfound);
		assertToast(a, R.id.txtTalkList, R.string.msg_talklist_notfound);
	}

	@Test
	public void logOutSwitchesTheMoreScreenBackAndEndsTheSession() throws Exception {
		// Uses the login screen so the saved preferences exist for logout to change.
		loginOnScreen("13800000001", "123456");
		MoreListActivity more = start(MoreListActivity.class);
		assertEquals(View.VISIBLE, visibility(more, R.id.ll_logout));
		assertToast(more, R.id.ll_logout, R.string.msg_logout);
		assertFalse(UserImpl.hasLogin);
		// Logout writes "NO" under "hasLogin" in the preferences as well as clearing the static
		// flag.
		assertEquals("NO", more.getSharedPreferences("LOGIN", Context.MODE_PRIVATE).getString("hasLogin", ""));
		// The menu rows switch back at once, without a pause and resume.
		assertEquals(View.VISIBLE, visibility(more, R.id.ll_login));
		for (int id : new int[] { R.id.ll_logout, R.id.ll_userprofile, R.id.ll_card, R.id.ll_modifypassword }) {
			assertEquals(View.GONE, visibility(more, id));
		}
		// A request after logout is answered with code "-2" and the message shown, and autoLogin
		// no longer succeeds from the saved login.
		JSONObject reply = UserImpl.modifyPassword("123456", "654321");
		assertEquals("-2|请先登录", reply.getString("code") + "|" + reply.getString("msg"));
		assertFalse(UserImpl.autoLogin(more));
	}
}
