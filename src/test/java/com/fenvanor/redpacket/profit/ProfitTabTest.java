/*
 * Checks the profit tab of MainActivity against a stub server. It covers the earnings lines and
 * rows for logged-in and logged-out users, where each tap leads, and the banner gallery's
 * auto-slide and clicks. The tap helper turns each click into a short string, either the started
 * screen's class plus any "type" extra or the latest toast. Each test stops the server in finally.
 */
package com.fenvanor.redpacket.profit;

import static com.fenvanor.redpacket.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;
import android.webkit.WebView;

import com.fenvanor.redpacket.R;
import com.fenvanor.redpacket.TestSupport;
import com.fenvanor.redpacket.activity.ActDetailActivity;
import com.fenvanor.redpacket.activity.MainActivity;
import com.fenvanor.redpacket.widget.BoyaaAutoSlidGallery;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The profit tab: earnings, the invite / register and grab rows, the banners. */
@RunWith(RobolectricTestRunner.class)
public class ProfitTabTest {

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Formats a row as its name and right-hand text joined by " | ", so one string checks both.
	 */
	private static String row(View root, int id) {
		View row = root.findViewById(id);
		return text(row, R.id.tv_name) + " | " + text(row, R.id.tv_right);
	}

	/** Taps the view and returns the class of the screen it opened ("toast: ..." if none). */
	private static String tap(MainActivity main, int id) {
		// Clears earlier toasts so a tap that starts nothing reports its own toast rather than an
		// older one.
		ShadowToast.reset();
		main.findViewById(id).performClick();
		android.content.Intent next = shadowOf(main).getNextStartedActivity();
		// No activity was started, so the toast text is returned instead.
		if (next == null)
			return "toast: " + ShadowToast.getTextOfLatestToast();
		String type = next.getStringExtra("type");
		// For example ".activity.InvitationActivity" becomes "InvitationActivity", and an intent
		// with type "register" adds " register".
		return next.getComponent().getShortClassName().replace(".activity.", "") + (type == null ? "" : " " + type);
	}

	@Test
	public void earningsOfALoggedInUser() {
		StubServer server = TestSupport.startServer();
		try {
			TestSupport.login(server, "13800000021", "abc123");
			MainActivity main = ProfitUsers.main().get();
			final View root = main.getWindow().getDecorView();
			// Both values load asynchronously, so the test waits for both before asserting.
			waitFor(() -> text(root, R.id.tv_today_earn).contains("1.0") && text(root, R.id.tv_regist).contains("2.0"));
			// registering earned 1.00 today; one invite earns 2.00
			assertEquals("今日收益 1.0元", text(root, R.id.tv_today_earn));
			// The total is printed with two decimals while today's income uses one.
			assertEquals("累计收益 1.00元", text(root, R.id.tv_history_earn));
			assertEquals("邀请好友 赚2.0元", text(root, R.id.tv_regist));
			assertEquals("邀请好友 | 赚 2.0元", row(root, R.id.rl_invite_friend));
			// The grab row shows no fixed amount.
			assertEquals("抢红包 | 赚 ？元", row(root, R.id.rl_grab));
			assertEquals("TodayIncomeActivity", tap(main, R.id.tv_today_earn));
			assertEquals("IncomeDetailActivity", tap(main, R.id.tv_history_earn));
			assertEquals("InvitationActivity", tap(main, R.id.rl_invite_friend));
			// The header line and the invite row open the same screen.
			assertEquals("InvitationActivity", tap(main, R.id.tv_regist));
			assertEquals("GrabRedPacket", tap(main, R.id.rl_grab));
		} finally {
			server.stop();
		}
	}

	@Test
	public void aLoggedOutUserIsOfferedRegistrationAndAskedToLogIn() {
		StubServer server = TestSupport.startServer();
		try {
			TestSupport.device();
			MainActivity main = ProfitUsers.main().get();
			final View root = main.getWindow().getDecorView();
			// Logged out, the values differ: zero earnings and a 1.0 registration offer.
			waitFor(() -> text(root, R.id.tv_today_earn).contains("0.0") && text(root, R.id.tv_regist).contains("1.0"));
			assertEquals("今日收益 0.0元", text(root, R.id.tv_today_earn));
			assertEquals("累计收益 0.00元", text(root, R.id.tv_history_earn));
			assertEquals("注册 赚1.0元", text(root, R.id.tv_regist));
			// For a logged-out user the invite row becomes the registration offer.
			assertEquals("注册 | 赚 1.0元", row(root, R.id.rl_invite_friend));
			// Earnings and grabbing need a login; the tap only shows a toast.
			assertEquals("toast: 请先登录", tap(main, R.id.tv_today_earn));
			assertEquals("toast: 请先登录", tap(main, R.id.tv_history_earn));
			assertEquals("toast: 请先登录", tap(main, R.id.rl_grab));
			// Both registration entries open the first registration step with type "register".
			assertEquals("RegisterStepOneActivity register", tap(main, R.id.rl_invite_friend));
			assertEquals("RegisterStepOneActivity register", tap(main, R.id.tv_regist));
		} finally {
			server.stop();
		}
	}

	@Test
	public void bannersSlideAndOpenTheirPage() throws Exception {
		StubServer server = TestSupport.startServer();
		try {
			TestSupport.device();
			MainActivity main = ProfitUsers.main().get();
			final BoyaaAutoSlidGallery gallery = (BoyaaAutoSlidGallery) main.findViewById(R.id.bsg_poster);
			// Waits until all three banners are loaded.
			waitFor(() -> gallery.getCount() == 3);
			assertEquals(0, gallery.getSelectedItemPosition());
			// A positive width shows the dot indicator was laid out for the banners.
			assertTrue(main.findViewById(R.id.dots_poster).getWidth() > 0);
			// the manager moves on by itself every 4 seconds
			waitFor(() -> gallery.getSelectedItemPosition() == 1);

			// Position 0 is the first banner, which the server counts as bannerclick:1.
			gallery.performItemClick(gallery.getSelectedView(), 0, 0);
			waitFor(() -> server.statCount("bannerclick:1") == 1);
			// The banner opens a detail screen whose title and web page come from that banner.
			ActDetailActivity act = ProfitUsers.follow(main, ActDetailActivity.class).get();
			assertEquals("新手注册送红包", ((TextView) act.findViewById(R.id.title)).getText().toString());
			String url = shadowOf((WebView) act.findViewById(R.id.wv_act)).getLastLoadedUrl();
			// The WebView must load the banner's page on the server, and that page must carry the
			// same heading.
			assertEquals(server.baseUrl() + "page/banner/1", url);
			try (InputStream in = new URL(url).openStream()) {
				assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h2>新手注册送红包</h2>"));
			}

			// the third banner has no page: the tap is counted and nothing opens
			gallery.performItemClick(gallery.getSelectedView(), 2, 2);
			waitFor(() -> server.statCount("bannerclick:3") == 1);
			// Nothing was started, so the third banner's tap only counts.
			assertNull(shadowOf(main).getNextStartedActivity());
		} finally {
			server.stop();
		}
	}
}
