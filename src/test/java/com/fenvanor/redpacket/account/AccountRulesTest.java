/*
 * Drives each account screen into its refusals in turn and waits for the toast or inline error
 * each one produces, then checks that nothing moved on. Most steps fill in or correct a single
 * field. Refusals come from three places: the screen's own input checks, answers from the stub
 * server, and lost connectivity, which networkOff causes by clearing the active network. Several
 * tests rely on AccountJobsTest's helpers and PHONE.
 */
package com.fenvanor.redpacket.account;

import static com.fenvanor.redpacket.TestSupport.logIn;
import static com.fenvanor.redpacket.TestSupport.next;
import static com.fenvanor.redpacket.TestSupport.registered;
import static com.fenvanor.redpacket.account.AccountJobsTest.PHONE;
import static com.fenvanor.redpacket.account.AccountJobsTest.open;
import static com.fenvanor.redpacket.account.AccountJobsTest.text;
import static com.fenvanor.redpacket.account.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.CheckBox;

import com.fenvanor.redpacket.Config;
import com.fenvanor.redpacket.R;
import com.fenvanor.redpacket.TestSupport;
import com.fenvanor.redpacket.activity.ChangePasswordActivity;
import com.fenvanor.redpacket.activity.ForgetPasswordActivity;
import com.fenvanor.redpacket.activity.LoginActivity;
import com.fenvanor.redpacket.activity.MainActivity;
import com.fenvanor.redpacket.activity.RegisterStepOneActivity;
import com.fenvanor.redpacket.activity.RegisterStepTwoActivity;
import com.fenvanor.redpacket.entity.UserEntity;

import java.time.Clock;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The checks the account jobs rest on: each screen's input checks and the stand-in's refusals, as the user sees them. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

	StubServer server;

	@Before
	public void setUp() {
		// Same setup as AccountJobsTest: a new server with no token, then statics reset as in a
		// new process.
		server = TestSupport.startServer();
		TestSupport.freshProcess();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Taps the view and waits for the toast it shows. */
	static void tapShows(Activity a, int id, String toast) {
		// Clearing first means the wait needs a toast from this tap, not one with the same text
		// left by the previous step. Unlike AccountJobsTest.tap, the click's return value is not
		// asserted.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		TestSupport.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	static void tapShows(Activity a, int id, int toast) {
		tapShows(a, id, a.getString(toast));
	}

	static void networkOff() {
		// Clears the active network in Robolectric's ConnectivityManager shadow; the tests then
		// expect each screen's no-network message.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
	}

	@Test
	public void loginChecksAndRefusals() {
		registered(server, PHONE, "secret1", "");
		LoginActivity login = open(LoginActivity.class, null);
		// The order matters: each step fills or fixes the field the previous message named. The
		// screen catches an empty phone, an empty password and a ten-digit number starting with 2
		// before any request. After that the server refuses a wrong password and an unregistered
		// phone.
		tapShows(login, R.id.login, R.string.fail_login);
		type(login, R.id.mobile_et, PHONE);
		tapShows(login, R.id.login, R.string.input_pwd);
		type(login, R.id.mobile_et, "2380013800");
		type(login, R.id.pwd_et, "secret1");
		tapShows(login, R.id.login, R.string.mobile_format_err);
		type(login, R.id.mobile_et, PHONE);
		type(login, R.id.pwd_et, "wrong99");
		tapShows(login, R.id.login, "密码错误");
		type(login, R.id.mobile_et, "13700137000");
		tapShows(login, R.id.login, "该手机号未注册");
		// After all these refusals, no screen has been started and no user phone has been saved.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("", UserEntity.getUserEntity().getPhone());
		// no token yet and the server gone: the wait dialog closes again, and the user is told
		Config.USER_TOKEN = "";
		server.stop();
		// The new server is started without startServer, so the app still points at the stopped
		// server's address and the token request fails. The new instance gives tearDown something
		// to stop.
		server = StubServer.start(0);
		tapShows(login, R.id.login, R.string.no_network);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// With the network also off, the same message comes from the connectivity check instead.
		networkOff();
		tapShows(login, R.id.login, R.string.no_network);
	}

	@Test
	public void registerChecksAndCodes() {
		registered(server, "13900139000", "inviter1", "");
		RegisterStepOneActivity one = open(RegisterStepOneActivity.class, new Intent().putExtra("type", "register"));
		// Ten digits, one short, fails the format check before any request is sent.
		type(one, R.id.mobile_et, "1390013900");
		tapShows(one, R.id.getauth_tv, R.string.mobile_format_err);
		type(one, R.id.mobile_et, "13900139000");
		// The inviter number registered on the first line is refused for a register code, so step
		// two never opens.
		tapShows(one, R.id.getauth_tv, "该手机号已注册");
		assertNull(shadowOf(one).getNextStartedActivity());
		type(one, R.id.mobile_et, PHONE);
		one.findViewById(R.id.getauth_tv).performClick();
		RegisterStepTwoActivity two = open(RegisterStepTwoActivity.class, next(one));
		String code = server.smsCodeFor(PHONE);

		// Step two checks, in this order, the code, the password, the confirmation, that the two
		// passwords match, and the agreement box.
		tapShows(two, R.id.register, R.string.reg_no_auth);
		type(two, R.id.auth_et, code);
		tapShows(two, R.id.register, R.string.reg_no_pwd);
		type(two, R.id.new_pwd_et, "secret1");
		tapShows(two, R.id.register, R.string.reg_no_pwd);
		type(two, R.id.re_input_et, "secret2");
		tapShows(two, R.id.register, R.string.password_not_match);
		type(two, R.id.re_input_et, "secret1");
		tapShows(two, R.id.register, R.string.checkbox_uncheck);
		((CheckBox) two.findViewById(R.id.check)).setChecked(true);
		type(two, R.id.invite_code, "NOSUCH");
		tapShows(two, R.id.register, "邀请码不存在");
		type(two, R.id.invite_code, "");
		// Chooses a six-digit value that is sure to differ from the real code.
		type(two, R.id.auth_et, code.equals("000000") ? "111111" : "000000");
		tapShows(two, R.id.register, "验证码错误");

		// the code goes stale after ten minutes; resend waits for the 60 s countdown
		server.setClock(Clock.offset(Clock.systemDefaultZone(), Duration.ofMinutes(11)));
		// With the server's clock eleven minutes ahead, the real code is one minute past its life.
		type(two, R.id.auth_et, code);
		tapShows(two, R.id.register, "验证码已过期，请重新获取");
		String counting = text(two, R.id.reget_tv);
		// Resending during the countdown has no effect: the server still holds the first code.
		two.findViewById(R.id.reget_tv).performClick();
		TestSupport.settle(200);
		assertEquals(code, server.smsCodeFor(PHONE));
		// Advancing the main looper by 61 seconds runs the countdown out, so the button shows the
		// resend text again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertNotEquals(counting, text(two, R.id.reget_tv));
		assertEquals(two.getString(R.string.reget_auth), text(two, R.id.reget_tv));
		tapShows(two, R.id.reget_tv, R.string.aleady_sent_auth);
		// The second tap sends a new code, which replaces the stale one.
		assertNotEquals(code, server.smsCodeFor(PHONE));
		type(two, R.id.auth_et, server.smsCodeFor(PHONE));
		two.findViewById(R.id.register).performClick();
		assertEquals(LoginActivity.class.getName(), next(two).getComponent().getClassName());
		assertEquals(1.0, server.balanceOf(PHONE), 0.001);
		// The accepted attempt had an empty invite code, so the inviter stays at its own 1.0. In
		// AccountJobsTest.register the inviter gains 2.0 instead.
		assertEquals(1.0, server.balanceOf("13900139000"), 0.001);
	}

	@Test
	public void forgotPasswordChecksAndCode() {
		registered(server, PHONE, "secret1", "");
		RegisterStepOneActivity one = open(RegisterStepOneActivity.class, new Intent().putExtra("type", "forget_pwd"));
		// Opened directly with the extras step one passes, so no reset code is sent. Screen one is
		// kept for the network-off check at the end.
		ForgetPasswordActivity forget = open(ForgetPasswordActivity.class,
				new Intent().putExtra("type", 0).putExtra("user_phonenumber", PHONE));
		tapShows(forget, R.id.register, R.string.reg_no_auth);
		type(forget, R.id.auth_et, "123456");
		tapShows(forget, R.id.register, R.string.reg_no_pwd);
		type(forget, R.id.new_pwd_et, "newpass2");
		tapShows(forget, R.id.register, R.string.reg_no_pwd);
		type(forget, R.id.re_input_et, "newpass3");
		tapShows(forget, R.id.register, R.string.password_not_match);
		type(forget, R.id.re_input_et, "newpass2");
		// The server issued no reset code matching 123456, so it refuses, the screen stays open
		// and the old password still logs in.
		tapShows(forget, R.id.register, R.string.modify_faile);
		assertFalse(forget.isFinishing());
		assertEquals(MainActivity.class.getName(), logIn(PHONE, "secret1").getComponent().getClassName());
		networkOff();
		tapShows(one, R.id.getauth_tv, R.string.no_network);
	}

	@Test
	public void changePasswordChecksAndCodes() {
		registered(server, PHONE, "secret1", "");
		logIn(PHONE, "secret1");
		ChangePasswordActivity change = open(ChangePasswordActivity.class, null);
		// Each row gives the field to fill before tapping (0 fills none) and the inline message
		// expected in tv_modify_error. The padded text shows that a filled field counts even with
		// spaces around it.
		int[][] steps = { { 0, R.string.old_pwd_empty }, { R.id.ed_old_password, R.string.new_pwd_empty },
				{ R.id.ed_new_password, R.string.confirm_pwd_empty } };
		for (int[] step : steps) {
			if (step[0] != 0)
				type(change, step[0], "  secret1 ");
			change.findViewById(R.id.btn_confirm_modify).performClick();
			assertEquals(change.getString(step[1]), text(change, R.id.tv_modify_error));
		}
		type(change, R.id.ed_confirm_new_password, "secret2");
		change.findViewById(R.id.btn_confirm_modify).performClick();
		assertEquals(change.getString(R.string.password_not_match), text(change, R.id.tv_modify_error));

		type(change, R.id.ed_confirm_new_password, "secret1");
		tapShows(change, R.id.btn_confirm_modify, R.string.passwords_same); // 100210
		// A server refusal shows as a toast and leaves the inline error empty.
		assertEquals("", text(change, R.id.tv_modify_error));
		type(change, R.id.ed_old_password, "wrong99");
		type(change, R.id.ed_new_password, "secret2");
		type(change, R.id.ed_confirm_new_password, "secret2");
		tapShows(change, R.id.btn_confirm_modify, R.string.change_pwd_error); // 100200
		assertFalse(change.isFinishing());
		networkOff();
		// Offline, this screen shows network_unavailable rather than the no_network toast the
		// other screens use.
		tapShows(change, R.id.btn_confirm_modify, R.string.network_unavailable);
	}
}
