/*
 * Exercises the exchange tab of MainActivity, the exchange dialog and ExchangeHistoryActivity
 * under Robolectric, against a StubServer that each test starts fresh and stops afterwards. Most
 * tests log in through loginWithBalance, open the tab with openExchangeTab, then drive rows with
 * assertRow, tapRow and confirm. They check results in three places: on screen, in the latest
 * Robolectric dialog or toast, and in the server's own records through balanceOf, smsCodeFor and
 * the history calls. Every helper that waits uses waitFor, because list loads, balance refreshes
 * and server answers arrive asynchronously.
 */
package com.fenvanor.redpacket.exchange;

import static com.fenvanor.redpacket.TestSupport.call;
import static com.fenvanor.redpacket.TestSupport.screenText;
import static com.fenvanor.redpacket.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvanor.redpacket.R;
import com.fenvanor.redpacket.TestSupport;
import com.fenvanor.redpacket.activity.ExchangeHistoryActivity;
import com.fenvanor.redpacket.activity.ForgetPasswordActivity;
import com.fenvanor.redpacket.activity.MainActivity;
import com.fenvanor.redpacket.entity.ExChangeSuccessEntityWrapper;
import com.fenvanor.redpacket.entity.UserEntity;
import com.fenvanor.redpacket.network.request.RequestConfig;
import com.fenvanor.redpacket.network.request.ServerRequest;

import java.text.SimpleDateFormat;
import java.time.Clock;
import java.time.Duration;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Exchange tab, exchange dialog and exchange history, run from their screens against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeTest {

	/**
	 * The logged-in account: loginWithBalance registers it, and the balance and forgot-password
	 * assertions look it up by this phone number.
	 */
	private static final String PHONE = "13800000001", PASSWORD = "secret1";

	/**
	 * Replaced in every setUp, so no balance or exchange record carries over from one test to the
	 * next.
	 */
	private StubServer server;

	@Before
	public void setUp() {
		// The server is started before freshProcess resets the app, so the app starts against a
		// server that is already listening.
		server = TestSupport.startServer();
		TestSupport.freshProcess();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Registers PHONE, lets a friend register with its invite code (balance 1.00 + 2.00) and logs in as LoginActivity does. */
	private void loginWithBalance() throws Exception {
		TestSupport.login(server, PHONE, PASSWORD);
		// The friend's registration uses the invite code of the user who is now logged in, which
		// is what credits PHONE's balance.
		TestSupport.registered(server, "13800000002", "secret2", UserEntity.getUserEntity().getPromo_code());
		// The balance is checked on the server before any screen opens, so a later mismatch on
		// screen points at the app and not at the setup.
		assertEquals(3.0, server.balanceOf(PHONE), 0.001);
	}

	/** Starts the app and taps the exchange tab at the bottom; waits for the phone credit list and the balance. */
	private static MainActivity openExchangeTab(String balance) {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final View root = activity.getWindow().getDecorView();
		final ViewGroup bottom = (ViewGroup) root.findViewById(R.id.indicator);
		// Tapping too early would hit a bottom bar that is not yet filled, or a tab still covered
		// by the loading view.
		waitFor(() -> bottom.getChildCount() == 4 && root.findViewById(R.id.ll_loading).getVisibility() == View.GONE);
		bottom.getChildAt(MainActivity.FRAGMENT_EXCHANGE).performClick();
		// The null check stops the condition from throwing before the tab's view exists. The
		// balance text is awaited together with the three rows because the two loads can finish in
		// either order.
		waitFor(() -> list(root, R.id.lv_aution) != null && list(root, R.id.lv_aution).getChildCount() == 3
				&& text(root, R.id.tv_balance).equals("余额：" + balance + "元"));
		return activity;
	}

	private static ListView list(View root, int id) {
		return (ListView) root.findViewById(id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static boolean shown(View root, int id) {
		return root.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Taps a title of the exchange tab's indicator (0 phone credit, 1 Q coins, 2 game coins); the pager scrolls there. */
	private static void tapTab(View root, int index) {
		View indicator = root.findViewById(R.id.pager_indicator_app);
		// Taps the horizontal centre of the index-th third of the indicator. For example, index 1
		// on a 300-pixel-wide indicator gives x = 300 × 1.5 / 3 = 150.
		float x = indicator.getWidth() * (index + 0.5f) / 3, y = indicator.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		indicator.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		indicator.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		// Advances the main looper by 600 ms so the pager's scroll and the new page's views are in
		// place before the caller looks for them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	private static View row(ListView list, String title) {
		for (int i = 0; i < list.getChildCount(); i++) {
			// Matching on the title plus a line break keeps "1元话费" from matching "10元话费".
			if (screenText(list.getChildAt(i)).startsWith(title + "\n"))
				return list.getChildAt(i);
		}
		return null;
	}

	/** Waits for a row's texts and its price shown as affordable (red) or not (grey); the balance may come after the list. */
	private static void assertRow(final ListView list, final String title, String count, String price, boolean affordable) {
		// The full text expected for the row, one line per text view, in screenText's format.
		final String texts = title + "\n已兑换 " + count + " 次\n" + price + "\n";
		// Affordability is judged only by colour: with a balance of 3.00, a 1.0 price is red and
		// 10.0 or 30.0 is grey.
		final int colour = list.getResources().getColor(affordable ? R.color.red : R.color.text_color_grey);
		try {
			waitFor(() -> row(list, title) != null && screenText(row(list, title)).equals(texts)
					&& ((TextView) row(list, title).findViewById(R.id.tv_aution_price)).getCurrentTextColor() == colour);
		} catch (AssertionError e) {
			// Rethrows with the expected texts and colour, plus the list's actual text and the
			// row's actual colour when the row exists, so a timeout shows what differed.
			throw new AssertionError(texts + " in colour " + colour + ", list: " + screenText(list)
					+ (row(list, title) == null ? "" : " in colour "
					+ ((TextView) row(list, title).findViewById(R.id.tv_aution_price)).getCurrentTextColor()));
		}
		// Index 2 of getCompoundDrawables is the right-hand drawable, so every priced row must
		// carry an icon after its price.
		assertNotNull(((TextView) row(list, title).findViewById(R.id.tv_aution_price)).getCompoundDrawables()[2]);
	}

	private static Dialog tapRow(ListView list, String title) {
		row(list, title).performClick();
		// Lets the click's work run before the latest dialog is read. If no dialog opened, the one
		// returned is whatever was latest before the tap.
		TestSupport.settle(100);
		return ShadowDialog.getLatestDialog();
	}

	private static void confirm(Dialog dialog, String account, String password) {
		((TextView) dialog.findViewById(R.id.ed_dialog_exchange_phone)).setText(account);
		((TextView) dialog.findViewById(R.id.ed_dialog_exchange_password)).setText(password);
		dialog.findViewById(R.id.btn_confim_exchange).performClick();
	}

	private static String error(Dialog dialog) {
		// Read from the dialog's decor view, since the error line belongs to the dialog and not to
		// the activity.
		return text(dialog.getWindow().getDecorView(), R.id.tv_error_exchange);
	}

	private static String hint(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.ed_dialog_exchange_phone)).getHint().toString();
	}

	/** Job: the exchange tab lists phone credit, Q coins and game coins, priced red when the balance covers them. */
	@Test
	public void exchangeTabListsThreeKindsColouredByBalance() throws Exception {
		loginWithBalance();
		final View root = openExchangeTab("3.00").getWindow().getDecorView();
		// The exchange record entry in the title bar is visible while the exchange tab is shown.
		assertTrue(shown(root, R.id.tv_exchange_detail));
		ListView phone = list(root, R.id.lv_aution);
		assertRow(phone, "1元话费", "325", "1.0元", true);
		assertRow(phone, "10元话费", "1208", "10.0元", false);
		assertRow(phone, "30元话费", "411", "30.0元", false);

		// The Q coin list only appears after its page is shown, so the wait checks both visibility
		// and the row count.
		tapTab(root, 1);
		waitFor(() -> shown(root, R.id.lv_q_aution) && list(root, R.id.lv_q_aution).getChildCount() == 2);
		assertRow(list(root, R.id.lv_q_aution), "1个Q币", "876", "1.0元", true);
		assertRow(list(root, R.id.lv_q_aution), "10个Q币", "302", "10.0元", false);

		tapTab(root, 2);
		waitFor(() -> list(root, R.id.lv_game_aution) != null && list(root, R.id.lv_game_aution).getChildCount() == 2);
		assertRow(list(root, R.id.lv_game_aution), "欢乐麻将 100金币", "158", "1.0元", true);
		assertRow(list(root, R.id.lv_game_aution), "王国争霸 500钻石", "64", "5.0元", false);
		// After paging through all three tabs the balance is unchanged, so switching pages does
		// not alter it.
		assertEquals("余额：3.00元", text(root, R.id.tv_balance));
	}

	/** Job: exchanging phone credit deducts the price; the popup, the title bar and the list show it. */
	@Test
	public void exchangePhoneCreditShowsNewBalance() throws Exception {
		loginWithBalance();
		final View root = openExchangeTab("3.00").getWindow().getDecorView();
		assertRow(list(root, R.id.lv_aution), "1元话费", "325", "1.0元", true);
		// The dialog's title, hint and hidden game link all depend on the row that was tapped; the
		// phone credit case has no game link.
		final Dialog input = tapRow(list(root, R.id.lv_aution), "1元话费");
		assertEquals("1元话费", text(input.getWindow().getDecorView(), R.id.tv_exchange_dialog_title));
		assertEquals("请输入充值手机号码", hint(input));
		assertFalse(shown(input.getWindow().getDecorView(), R.id.tv_download_game));

		confirm(input, "13912345678", PASSWORD);
		// Waits for a dialog that has a balance field, which is the success popup and not the
		// input dialog.
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_exchange_balance) != null);
		View popup = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(screenText(popup).startsWith("兑换成功\n"));
		assertEquals("13912345678", text(popup, R.id.tv_exchange_phone));
		// 3.00 minus the 1.0 price gives 2.00.
		assertEquals("2.00元", text(popup, R.id.tv_exchange_balance));
		// The input dialog is dismissed once the exchange succeeds.
		assertFalse(input.isShowing());
		assertEquals(2.0, server.balanceOf(PHONE), 0.001);
		// The row's exchange count goes from 325 to 326, and the price stays red because 2.00
		// still covers 1.0.
		assertRow(list(root, R.id.lv_aution), "1元话费", "326", "1.0元", true);
		assertEquals("余额：2.00元", text(root, R.id.tv_balance));
	}

	/** Rule: a user who has not logged in sees no balance and gets a toast instead of the dialog. */
	@Test
	public void notLoggedInUserIsAskedToLogIn() throws Exception {
		// Prepares the device without logging in, so the tab shows a balance of 0.00 and the 1.0
		// row is grey.
		TestSupport.device();
		final View root = openExchangeTab("0.00").getWindow().getDecorView();
		assertRow(list(root, R.id.lv_aution), "1元话费", "325", "1.0元", false);
		// Saving the latest dialog first lets assertSame prove that the tap opened no new dialog.
		Dialog before = ShadowDialog.getLatestDialog();
		assertSame(before, tapRow(list(root, R.id.lv_aution), "1元话费"));
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
	}

	/** Rules: the balance check on the row, then the dialog's account, password and network checks; forgot password. */
	@Test
	public void dialogChecksBalanceAccountPasswordAndNetwork() throws Exception {
		loginWithBalance();
		MainActivity activity = openExchangeTab("3.00");
		final View root = activity.getWindow().getDecorView();
		assertRow(list(root, R.id.lv_aution), "1元话费", "325", "1.0元", true);
		Dialog before = ShadowDialog.getLatestDialog();
		// 10.0 is more than the 3.00 balance, so the tap is refused with a toast before any dialog
		// opens.
		assertSame(before, tapRow(list(root, R.id.lv_aution), "10元话费"));
		assertEquals("余额不足", ShadowToast.getTextOfLatestToast());

		final Dialog dialog = tapRow(list(root, R.id.lv_aution), "1元话费");
		// The checks run in order: empty account, then phone number format, then empty password.
		// Each confirm fixes one field so the next check is reached.
		confirm(dialog, "", "");
		assertEquals("请输入充值账号", error(dialog));
		confirm(dialog, "1391234", PASSWORD);
		assertEquals("手机号码格式不正确", error(dialog));
		confirm(dialog, "13912345678", "");
		assertEquals("请输入密码", error(dialog));
		confirm(dialog, "13912345678", "wrong1");
		// The wrong password is rejected only after a round trip to the server, so its message is
		// awaited rather than read at once.
		waitFor(() -> error(dialog).equals("密码错误"));

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network info the app reports the network as unavailable. The original
		// value is kept so it can be restored for the steps that follow.
		shadowOf(cm).setActiveNetworkInfo(null);
		confirm(dialog, "13912345678", PASSWORD);
		TestSupport.settle(100);
		assertEquals("网络不可用，请检查网络设置", error(dialog));
		shadowOf(cm).setActiveNetworkInfo(network);
		assertTrue(dialog.isShowing());
		// The dialog is still showing and the balance is still 3.0, so none of the refused
		// confirms deducted anything.
		assertEquals(3.0, server.balanceOf(PHONE), 0.001);

		dialog.findViewById(R.id.tv_forget_pwd).performClick();
		Intent forget = shadowOf(activity).getNextStartedActivity();
		assertEquals(ForgetPasswordActivity.class.getName(), forget.getComponent().getClassName());
		// The intent carries type 1 and the logged-in phone number, which ForgetPasswordActivity
		// receives.
		assertEquals(1, forget.getIntExtra("type", 0));
		assertEquals(PHONE, forget.getStringExtra("user_phonenumber"));
		// The click also makes the server record an SMS code for PHONE, which the test waits for.
		waitFor(() -> server.smsCodeFor(PHONE) != null);
	}

	/** Q coins and game coins post their own calls: the stand-in's refusal shows; the game link opens the game. */
	@Test
	public void qCoinAndGameCoinItemsUseTheirCalls() throws Exception {
		loginWithBalance();
		MainActivity activity = openExchangeTab("3.00");
		final View root = activity.getWindow().getDecorView();
		tapTab(root, 1);
		waitFor(() -> shown(root, R.id.lv_q_aution));
		assertRow(list(root, R.id.lv_q_aution), "1个Q币", "876", "1.0元", true);
		final Dialog qq = tapRow(list(root, R.id.lv_q_aution), "1个Q币");
		assertEquals("请输入充值QQ号码", hint(qq));
		confirm(qq, "12", PASSWORD);
		// "12" is refused with a QQ-format error, awaited because it may arrive asynchronously.
		waitFor(() -> error(qq).equals("QQ号格式不正确"));
		qq.onBackPressed();
		// Back closes the dialog, so the game coin row can be tapped next.
		assertFalse(qq.isShowing());

		tapTab(root, 2);
		waitFor(() -> list(root, R.id.lv_game_aution) != null);
		assertRow(list(root, R.id.lv_game_aution), "欢乐麻将 100金币", "158", "1.0元", true);
		Dialog game = tapRow(list(root, R.id.lv_game_aution), "欢乐麻将 100金币");
		assertEquals("请输入游戏ID", hint(game));
		assertTrue(shown(game.getWindow().getDecorView(), R.id.tv_download_game));
		game.findViewById(R.id.tv_download_game).performClick();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The game link is the server base plus the APK path, opened with ACTION_VIEW.
		assertEquals(RequestConfig.SERVER_RUL + "files/apk/com.example.mahjong.apk", view.getDataString());

		confirm(game, "player01", PASSWORD);
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_exchange_balance) != null);
		// The game coin exchange deducts its 1.0 price in the same way: 3.00 becomes 2.00.
		assertEquals("2.00元", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_exchange_balance));
		// The game row's count goes from 158 to 159.
		assertRow(list(root, R.id.lv_game_aution), "欢乐麻将 100金币", "159", "1.0元", true);
	}

	/** The game coin list failing to load shows the retry view, and retry loads it. */
	@Test
	public void failedGameCoinListOffersRetry() throws Exception {
		loginWithBalance();
		final View root = openExchangeTab("3.00").getWindow().getDecorView();
		// The base URL is a static that every request reads, so pointing it at port 1 on loopback
		// makes the game coin load fail, and it is restored before retrying.
		String reachable = RequestConfig.SERVER_RUL;
		RequestConfig.SERVER_RUL = "http://127.0.0.1:1/";
		tapTab(root, 2);
		waitFor(() -> root.findViewById(R.id.ll_game_network_unavailable) != null
				&& shown(root, R.id.ll_game_network_unavailable));
		// Once the load fails, the loading view is hidden and only the retry view is shown.
		assertFalse(shown(root, R.id.ll_game_loading));
		RequestConfig.SERVER_RUL = reachable;
		root.findViewById(R.id.ll_game_network_unavailable).findViewById(R.id.btn_retry).performClick();
		// Retrying with the reachable URL fills the list with both game items and hides the retry
		// view.
		waitFor(() -> list(root, R.id.lv_game_aution).getChildCount() == 2);
		assertFalse(shown(root, R.id.ll_game_network_unavailable));
	}

	/** Taps the title bar's exchange record and opens the screen it starts. */
	private static View history(MainActivity activity) {
		activity.getWindow().getDecorView().findViewById(R.id.tv_exchange_detail).performClick();
		// The title bar only starts the history activity, and Robolectric does not launch it. It
		// is built here from the captured intent, so it runs as the app asked.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ExchangeHistoryActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ExchangeHistoryActivity.class, intent).setup().get().getWindow().getDecorView();
	}

	/** Job: the title bar's exchange record opens the history, newest first, with title, state, account and date. */
	@Test
	public void exchangeHistoryFromTitleBar() throws Exception {
		loginWithBalance();
		MainActivity activity = openExchangeTab("3.00");
		final View empty = history(activity);
		// Before any exchange, the history finishes loading into its empty view.
		waitFor(() -> !shown(empty, R.id.ll_loading) && shown(empty, R.id.lv_exchange_empty));
		assertEquals("兑换记录\n暂无数据\n", screenText(empty));

		long first = System.currentTimeMillis();
		// Exchanges are made through ServerRequest directly, not through the UI. The balance goes
		// from 3.00 to 2.00, then from 2.00 to 1.00.
		assertEquals("2.00", ((ExChangeSuccessEntityWrapper) call(l -> ServerRequest.getExchangeToCall(
				"exchange/exchange-calls", l, ExChangeSuccessEntityWrapper.class, "13912345678", "1", PASSWORD))).getBalance());
		// Moving the server clock two hours ahead gives the Q coin record a later time, so it
		// sorts first and its date can differ from the first record's.
		server.setClock(Clock.offset(Clock.systemDefaultZone(), Duration.ofHours(2)));
		assertEquals("1.00", ((ExChangeSuccessEntityWrapper) call(l -> ServerRequest.getExchangeToCall(
				"exchange/exchange-qb", l, ExChangeSuccessEntityWrapper.class, "123456", "4", PASSWORD))).getBalance());

		final View root = history(activity);
		waitFor(() -> list(root, R.id.lv_exchange_history).getChildCount() == 2);
		assertFalse(shown(root, R.id.ll_loading));
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		// The later date is formatted separately because two hours can cross midnight.
		String later = day.format(new Date(first + Duration.ofHours(2).toMillis()));
		// The newest record, the Q coin one still in processing, is listed above the phone credit
		// one, each with its account label, account and day.
		assertEquals("兑换记录\n1个Q币\n处理中\nQQ号 : \n123456\n" + later + "\n"
				+ "1元话费\n兑换成功\n手机号 : \n13912345678\n" + day.format(new Date(first)) + "\n", screenText(root));
	}
}
