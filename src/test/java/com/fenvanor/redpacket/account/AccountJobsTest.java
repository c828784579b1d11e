/*
 * Drives each account job end to end, the way a user does it. Robolectric builds the real
 * activities, each from the intent the previous screen started; the test types into fields, taps
 * buttons and checks the next intent, the saved preferences and the stub server's balances. setUp
 * gives every test a new server and reset statics, and tearDown stops that server.
 * AccountRulesTest imports the static helpers and PHONE from here, so changing their signatures
 * affects both classes.
 */
package com.fenvanor.redpacket.account;

import static com.fenvanor.redpacket.TestSupport.next;
import static com.fenvanor.redpacket.TestSupport.registered;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvanor.redpacket.R;
import com.fenvanor.redpacket.TestSupport;
import com.fenvanor.redpacket.activity.ChangePasswordActivity;
import com.fenvanor.redpacket.activity.ForgetPasswordActivity;
import com.fenvanor.redpacket.activity.LoginActivity;
import com.fenvanor.redpacket.activity.MainActivity;
import com.fenvanor.redpacket.activity.MyAccountActivity;
import com.fenvanor.redpacket.activity.RegisterStepOneActivity;
import com.fenvanor.redpacket.activity.RegisterStepTwoActivity;
import com.fenvanor.redpacket.entity.UserEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The account jobs, each run from its own screen as a user does it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * The account under test. AccountRulesTest imports it, and register uses a second number for
	 * the inviter.
	 */
	static final String PHONE = "13800138000";
	StubServer server;

	@Before
	public void setUp() {
		// Starting the server points the app's requests at its port and clears the token.
		// freshProcess then drops any user, login or singleton left by an earlier test.
		server = TestSupport.startServer();
		TestSupport.freshProcess();
	}

	@After
	public void tearDown() {
		// Runs even when a test fails, so the next test's server starts with its own port and
		// state.
		server.stop();
	}

	// ------------------------------------------------------------ helpers

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * performClick returns true only when a click listener ran, so this assertion fails on a view
	 * that has no listener.
	 */
	static void tap(Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Collects the visible, non-empty TextViews under the window's decor view. Tests print the
	 * result and search it for expected text.
	 */
	static String screen(Activity a) {
		return TestSupport.screenText(a.getWindow().getDecorView());
	}

	/**
	 * Before creating the activity, checks that an intent taken from the previous screen names
	 * this class, so a wrong hop fails here. A null intent opens the screen with an empty one.
	 */
	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		if (intent == null)
			intent = new Intent();
		else if (intent.getComponent() != null)
			assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Waits for a toast with this text. */
	static void toast(final String text) {
		// Looks only at the latest toast, so an earlier toast with the same text satisfies it at
		// once. AccountRulesTest.tapShows resets the toasts before tapping; this helper does not.
		TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static void toast(Activity a, int id) {
		toast(a.getString(id));
	}

	/** Starts MainActivity past its guide pages, opens the My tab and returns its user line. */
	static String myTabUser(final MainActivity main) {
		final View root = main.getWindow().getDecorView();
		// The indicator must hold four tabs before one is tapped by index, because getChildAt
		// would return null earlier.
		TestSupport.waitFor(() -> root.findViewById(R.id.ll_loading) != null
				&& root.findViewById(R.id.ll_loading).getVisibility() != View.VISIBLE
				&& ((android.view.ViewGroup) root.findViewById(R.id.indicator)).getChildCount() == 4);
		((android.view.ViewGroup) root.findViewById(R.id.indicator)).getChildAt(MainActivity.FRAGMENT_MY).performClick();
		// isShown also requires every parent to be visible, so this holds only once the My tab's
		// page is on screen.
		TestSupport.waitFor(() -> root.findViewById(R.id.tv_user) != null && root.findViewById(R.id.tv_user).isShown());
		return ((TextView) root.findViewById(R.id.tv_user)).getText().toString();
	}

	static MainActivity startMain() {
		// Only the first flag is written, to skip the guide pages. The saved user, or its absence
		// after logout, is whatever the test left in the preferences.
		RuntimeEnvironment.getApplication().getSharedPreferences("default", 0).edit().putBoolean("first", true).commit();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	// ------------------------------------------------------------ jobs

	@Test
	public void register() throws Exception {
		registered(server, "13900139000", "inviter1", "");
		// The inviter logs in through LoginActivity so that the user entity holds its promo code.
		// Clearing the entity afterwards leaves the new registration with nobody logged in.
		TestSupport.logIn("13900139000", "inviter1");
		String promo = UserEntity.getUserEntity().getPromo_code();
		UserEntity.getUserEntity().clearUserInfo();
		// Read before the invited registration, so the final check sees only what this
		// registration adds.
		double inviterBefore = server.balanceOf("13900139000");

		Intent i = new Intent().putExtra("type", "register");
		RegisterStepOneActivity one = open(RegisterStepOneActivity.class, i);
		System.out.println("[register] step one shows:\n" + screen(one));
		type(one, R.id.mobile_et, PHONE);
		tap(one, R.id.getauth_tv);
		// On success, tapping get-code starts step two with the phone as an extra.
		Intent toTwo = next(one);
		assertEquals(RegisterStepTwoActivity.class.getName(), toTwo.getComponent().getClassName());
		assertEquals(PHONE, toTwo.getStringExtra("user_phonenumber"));
		// The stub server keeps the code it sent; the test types it as a user would after reading
		// the SMS.
		String code = server.smsCodeFor(PHONE);
		assertNotNull(code);

		RegisterStepTwoActivity two = open(RegisterStepTwoActivity.class, toTwo);
		System.out.println("[register] step two shows:\n" + screen(two));
		tap(two, R.id.check_txt);
		// Tapping the terms text shows a dialog whose WebView loads the bundled agreement page.
		// The asset itself is also read to check its contents.
		Dialog terms = ShadowDialog.getLatestDialog();
		assertTrue(terms.isShowing());
		assertEquals(two.getString(R.string.knowledge_title), ((TextView) terms.findViewById(R.id.tv_title_knowledge)).getText().toString());
		assertEquals("file:///android_asset/user-agreement.html",
				shadowOf((android.webkit.WebView) terms.findViewById(R.id.tv_mes)).getLastLoadedUrl());
		assertTrue(new String(two.getAssets().open("user-agreement.html").readAllBytes(), "UTF-8").contains("用户协议"));
		terms.findViewById(R.id.btn_knowledge_close).performClick();
		TestSupport.waitFor(() -> !terms.isShowing());

		type(two, R.id.auth_et, code);
		type(two, R.id.new_pwd_et, "secret1");
		type(two, R.id.re_input_et, "secret1");
		type(two, R.id.invite_code, promo);
		((android.widget.CheckBox) two.findViewById(R.id.check)).setChecked(true);
		// Registers with the inviter's promo code and the agreement box checked.
		tap(two, R.id.register);
		Intent toLogin = next(two);
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		LoginActivity login = open(LoginActivity.class, toLogin);
		System.out.println("[register] login shows:\n" + screen(login));
		// The login screen arrives filled with the phone and password just registered.
		assertEquals(PHONE, text(login, R.id.mobile_et));
		assertEquals("secret1", text(login, R.id.pwd_et));
		// Worked numbers: the new account holds 1.0, and the inviter ends 2.0 above its earlier
		// balance. Balances are doubles, so they are compared within 0.001.
		assertEquals(1.0, server.balanceOf(PHONE), 0.001);
		assertEquals(inviterBefore + 2.0, server.balanceOf("13900139000"), 0.001);
	}

	@Test
	public void logIn() {
		registered(server, PHONE, "secret1", "");
		Intent toMain = TestSupport.logIn(PHONE, "secret1");
		assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
		// LoginActivity gives its intent to MainActivity the action login.
		assertEquals("login", toMain.getAction());
		assertEquals(PHONE, RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).getString("phone", null));
		UserEntity.getUserEntity().clearUserInfo(); // as in a new process: the start reads the saved user back
		MainActivity main = startMain();
		String user = myTabUser(main);
		System.out.println("[login] My tab shows:\n" + screen(main));
		// The My tab shows the phone read back from the user preferences.
		assertEquals(PHONE, user);
	}

	@Test
	public void forgotPassword() {
		registered(server, PHONE, "secret1", "");
		RegisterStepOneActivity one = open(RegisterStepOneActivity.class, new Intent().putExtra("type", "forget_pwd"));
		type(one, R.id.mobile_et, PHONE);
		tap(one, R.id.getauth_tv);
		Intent toForget = next(one);
		// The forget_pwd flow passes type 0 as an int extra; -1 here would mean the extra is
		// missing.
		assertEquals(0, toForget.getIntExtra("type", -1));
		ForgetPasswordActivity forget = open(ForgetPasswordActivity.class, toForget);
		System.out.println("[forget] shows:\n" + screen(forget));
		// The screen shows the sent-code message with the phone formatted into it.
		assertTrue(screen(forget).contains(forget.getString(R.string.forget_already_sent, PHONE)));
		type(forget, R.id.auth_et, server.smsCodeFor(PHONE));
		type(forget, R.id.new_pwd_et, "newpass2");
		type(forget, R.id.re_input_et, "newpass2");
		tap(forget, R.id.register);
		LoginActivity login = open(LoginActivity.class, next(forget));
		assertEquals(PHONE, text(login, R.id.mobile_et));
		assertEquals("newpass2", text(login, R.id.pwd_et));
		// Logging in with the filled-in new password reaches MainActivity, which shows the server
		// accepted the change.
		tap(login, R.id.login);
		assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
	}

	@Test
	public void changePassword() {
		registered(server, PHONE, "secret1", "");
		TestSupport.logIn(PHONE, "secret1");
		MyAccountActivity account = open(MyAccountActivity.class, null);
		tap(account, R.id.tv_password_modify);
		ChangePasswordActivity change = open(ChangePasswordActivity.class, next(account));
		System.out.println("[change] shows:\n" + screen(change));
		type(change, R.id.ed_old_password, "secret1");
		type(change, R.id.ed_new_password, "secret2");
		type(change, R.id.ed_confirm_new_password, "secret2");
		tap(change, R.id.btn_confirm_modify);
		// Success shows as a toast and the screen finishing; the login that follows shows the new
		// password is the one that works.
		toast(change, R.string.modify_success);
		assertTrue(change.isFinishing());
		assertEquals(MainActivity.class.getName(), TestSupport.logIn(PHONE, "secret2").getComponent().getClassName());
	}

	@Test
	public void myAccountAndLogOut() {
		registered(server, PHONE, "secret1", "");
		TestSupport.logIn(PHONE, "secret1");
		MyAccountActivity account = open(MyAccountActivity.class, null);
		System.out.println("[account] shows:\n" + screen(account));
		assertEquals(PHONE, text(account, R.id.tv_account_user));
		assertEquals(account.getString(R.string.my_account_title), text(account, R.id.title));
		tap(account, R.id.btn_logout);
		assertTrue(account.isFinishing());
		// Logout removes the saved phone. A restarted MainActivity therefore shows the
		// not-logged-in text on the My tab.
		assertFalse(account.getSharedPreferences("user", 0).contains("phone"));
		MainActivity main = startMain();
		String user = myTabUser(main);
		System.out.println("[logout] My tab shows:\n" + screen(main));
		assertEquals(main.getString(R.string.un_login), user);
	}
}
