/*
 * Drives the red packet screens under Robolectric against a StubServer whose clock each test fixes
 * through ProfitUsers.at, so the window and the one-a-day rule depend only on the server's time.
 * Helpers open the grab screen and the history the way a user reaches them, then block in waitFor
 * until the asynchronous answer has reached the views. Each test starts its own server and stops
 * it in finally, so a failed assertion still frees its port.
 */
package com.fenvanor.redpacket.profit;

import static com.fenvanor.redpacket.TestSupport.screenText;
import static com.fenvanor.redpacket.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvanor.redpacket.R;
import com.fenvanor.redpacket.TestSupport;
import com.fenvanor.redpacket.activity.GrabRedPacket;
import com.fenvanor.redpacket.activity.MainActivity;
import com.fenvanor.redpacket.activity.RedPacketDetailActivity;
import com.fenvanor.redpacket.entity.GrabRedPacketEntityWrapper;
import com.fenvanor.redpacket.entity.RedPacketEntity;
import com.fenvanor.redpacket.network.ResponseListener;
import com.fenvanor.redpacket.network.request.ServerRequest;

import java.time.Duration;

import com.fenvanor.redpacket.network.request.RequestConfig;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The daily red packet (the stand-in's window is 12:00-14:00, one a day) and its history. */
@RunWith(RobolectricTestRunner.class)
public class RedPacketTest {

	/** Opens the grab screen and waits until it has shown the packet's state. */
	static GrabRedPacket open() {
		// The screen is launched on its own, without the main activity; setup runs create, start
		// and resume, and callers read the button only after the packet panel has turned visible.
		GrabRedPacket grab = Robolectric.buildActivity(GrabRedPacket.class).setup().get();
		final View packet = grab.findViewById(R.id.ll_redpacket);
		waitFor(() -> packet.getVisibility() == View.VISIBLE);
		return grab;
	}

	/**
	 * This one button carries both the grab action and the already-grabbed state, so callers read
	 * its text, enablement and visibility.
	 */
	static Button button(GrabRedPacket grab) {
		return (Button) grab.findViewById(R.id.btn_get_redpacket);
	}

	/** Taps the grab button and waits for the answer. */
	static String grab(GrabRedPacket grab) {
		// The result label turns visible once the server answers, so waiting on it covers both a
		// win and a refusal; its text is returned as shown.
		button(grab).performClick();
		final TextView result = (TextView) grab.findViewById(R.id.tv_random_money);
		waitFor(() -> result.getVisibility() == View.VISIBLE);
		return result.getText().toString();
	}

	@Test
	public void grabTheDailyRedPacket() {
		StubServer server = TestSupport.startServer();
		try {
			// Day 10 at 12:30 falls inside the window, so the first tap can win.
			ProfitUsers.at(server, 10, 12, 30, 0);
			TestSupport.login(server, "13800000031", "abc123");
			ActivityController<MainActivity> mainC = ProfitUsers.main();
			MainActivity main = mainC.get();
			// The grab tile only asks for the next activity. Main is paused and stopped as the
			// platform would do when it is covered, and follow checks and starts the requested
			// screen.
			main.findViewById(R.id.rl_grab).performClick();
			mainC.pause().stop();
			ActivityController<GrabRedPacket> grabC = ProfitUsers.follow(main, GrabRedPacket.class);
			GrabRedPacket grab = grabC.get();
			final View packet = grab.findViewById(R.id.ll_redpacket);
			waitFor(() -> packet.getVisibility() == View.VISIBLE);
			// Loading is gone and no result is shown yet, so the screen holds only the intro
			// texts.
			assertEquals(View.GONE, grab.findViewById(R.id.ll_loading).getVisibility());
			assertEquals("抢红包\n每天 12:00-14:00 开抢\n抢红包\n每天开抢时段内可抢一次红包，金额随机\n",
					screenText(grab.getWindow().getDecorView()));
			assertTrue(button(grab).isEnabled());
			// offline, a tap only says so and the button stays for the next try
			ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// The current network is saved so it can be put back. Setting null makes the app see
			// no active network.
			NetworkInfo online = cm.getActiveNetworkInfo();
			shadowOf(cm).setActiveNetworkInfo(null);
			button(grab).performClick();
			// No wait is needed here, because the toast is shown synchronously from the click
			// before any request.
			assertEquals(grab.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());
			assertTrue(button(grab).isEnabled());
			shadowOf(cm).setActiveNetworkInfo(online);

			String won = grab(grab);
			// The pattern allows a single leading digit, and the range check below narrows the
			// amount to 0.10 to 5.00.
			assertTrue(won, won.matches("恭喜你抢到 \\d\\.\\d\\d 元"));
			// Only the digits and the point are kept, so a label holding 2.37 parses to 2.37.
			double money = Double.parseDouble(won.replaceAll("[^0-9.]", ""));
			assertTrue(money >= 0.10 && money <= 5.00);
			assertEquals("今日已抢", button(grab).getText().toString());
			assertFalse(button(grab).isEnabled());

			// back on the profit tab the balance holds the packet and the register reward
			grabC.pause().stop().destroy();
			// Restarting main makes the profit tab reload, and the wait polls until the label
			// matches.
			mainC.restart().start().resume();
			final TextView balance = (TextView) main.findViewById(R.id.tv_history_earn);
			// The account already holds 1.00 before the grab, so a packet of 2.37 must show 3.37,
			// formatted to two places.
			final String expected = String.format("累计收益 %.2f元", money + 1.00);
			waitFor(() -> balance.getText().toString().equals(expected));
			// and the red packet history lists it
			RedPacketDetailActivity history = openHistory();
			String list = screenText(history.getWindow().getDecorView());
			// The two formats differ for some amounts: 0.50 reads 0.50 through %.2f in the total,
			// but 0.5 through %s in the row, because %s prints the double's own string form.
			assertTrue(list, list.contains(String.format("%.2f\n元\n红包明细\n2025-03-10 12:30\n%s元\n", money, money)));
		} finally {
			server.stop();
		}
	}

	@Test
	public void theWindowOpensAfterTheCountdownAndAllowsOneGrabADay() {
		StubServer server = TestSupport.startServer();
		try {
			// 11:59:58 leaves two seconds until the window opens.
			ProfitUsers.at(server, 10, 11, 59, 58);
			TestSupport.login(server, "13800000032", "abc123");
			GrabRedPacket early = open();
			assertEquals(View.GONE, button(early).getVisibility());
			assertEquals(View.VISIBLE, early.findViewById(R.id.ll_time).getVisibility());
			// 2 seconds to go; the first tick already counts one down
			assertEquals("00小时00分01秒", ((TextView) early.findViewById(R.id.tv_alltime)).getText().toString());
			// Idling the main looper for three seconds fires the countdown ticks without real
			// waiting, while the server clock stays fixed.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			assertEquals(View.GONE, early.findViewById(R.id.ll_time).getVisibility());
			assertEquals(View.VISIBLE, button(early).getVisibility());
			assertTrue(button(early).isEnabled());
			// the server's clock has not reached 12:00 yet: refused, and nothing is credited
			assertEquals("很遗憾，这次没有抢到红包", grab(early));

			ProfitUsers.at(server, 10, 12, 0, 1);
			// Both screens are opened before either grab, so both show an enabled button and only
			// the server can refuse the second one.
			GrabRedPacket first = open(), second = open();
			assertTrue(button(first).isEnabled() && button(second).isEnabled());
			String won = grab(first);
			assertTrue(won, won.startsWith("恭喜你抢到"));
			// a second grab the same day is refused
			assertEquals("很遗憾，这次没有抢到红包", grab(second));
			// reopened, the screen shows today's packet and no button to grab
			GrabRedPacket again = open();
			// The reopened screen repeats the amount won earlier.
			assertEquals(won, ((TextView) again.findViewById(R.id.tv_random_money)).getText().toString());
			assertEquals("今日已抢", button(again).getText().toString());
			assertFalse(button(again).isEnabled());

			// the next day's window brings a new packet
			ProfitUsers.at(server, 11, 13, 59, 0);
			GrabRedPacket tomorrow = open();
			assertTrue(button(tomorrow).isEnabled());
			assertTrue(grab(tomorrow).startsWith("恭喜你抢到"));
			// At 14:00 the window has closed, and the reopened screen still reports today's grab.
			ProfitUsers.at(server, 11, 14, 0, 0);
			GrabRedPacket late = open();
			assertEquals("今日已抢", button(late).getText().toString());
		} finally {
			server.stop();
		}
	}

	/** Opens the red packet history from the My tab, as a user does. */
	static RedPacketDetailActivity openHistory() {
		// A new main activity is built on each call, so this also works after a test step has
		// destroyed the previous one.
		final MainActivity main = ProfitUsers.main().get();
		((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(3).performClick();
		waitFor(() -> main.findViewById(R.id.tv_red_packet_manage) != null);
		main.findViewById(R.id.tv_red_packet_manage).performClick();
		RedPacketDetailActivity history = ProfitUsers.follow(main, RedPacketDetailActivity.class).get();
		final View loading = history.findViewById(R.id.ll_loading);
		// The loading panel turning gone marks the first page as shown.
		waitFor(() -> loading.getVisibility() == View.GONE);
		return history;
	}

	/** Scrolls the list to its end as a finger does and lets the next page come in. */
	static void scrollToEnd(ListView list) {
		// Scrolls by one full visible height, enough to bring the last rows and the footer into
		// view.
		list.scrollListBy(list.getHeight());
		// Idles the looper 100 ms so the scroll callbacks run, then settles 300 more so the page
		// request can answer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		TestSupport.settle(300);
	}

	@Test
	public void historyIsPagedToItsEnd() {
		StubServer server = TestSupport.startServer();
		try {
			TestSupport.login(server, "13800000011", "abc123");
			long cents = 0;
			for (int day = 1; day <= 10; day++) {
				// One packet is grabbed per day at 12:30 for days 1 to 10, requested directly
				// through ServerRequest rather than through the screen.
				ProfitUsers.at(server, day, 12, 30, 0);
				// Amounts are summed as whole cents so ten doubles do not drift: 0.10 plus 0.20 as
				// doubles is not exactly 0.30, but 10 plus 20 cents is exactly 30.
				cents += Math.round(100 * TestSupport.call(
						(ResponseListener<GrabRedPacketEntityWrapper> l) -> ServerRequest.getRedPacketGet(l, GrabRedPacketEntityWrapper.class)).getMoney());
			}
			RedPacketDetailActivity history = openHistory();
			ListView list = (ListView) history.findViewById(R.id.lv_red_detail);
			// The total shows the cent sum to two places; for example, 2345 cents reads 23.45.
			assertEquals(String.format("%.2f", cents / 100.0), ((TextView) history.findViewById(R.id.tv_total_redpacket)).getText().toString());
			// newest first, 8 a page (+ the list's footer)
			assertEquals(8 + 1, list.getCount());
			assertEquals("2025-03-10 12:30", ((RedPacketEntity) list.getItemAtPosition(0)).getDate());
			String row = screenText(list.getChildAt(0));
			// The row shows one or two decimals, matching the %s form used in the first test.
			assertTrue(row, row.matches("2025-03-10 12:30\n\\d\\.\\d\\d?元\n"));

			scrollToEnd(list);
			// The second page brings the remaining two rows, so the list reaches 10 rows plus the
			// footer, with the oldest last.
			assertEquals(10 + 1, list.getCount());
			assertEquals("2025-03-01 12:30", ((RedPacketEntity) list.getItemAtPosition(9)).getDate());
			// No toast yet, because the second page was not yet known to be the last.
			assertEquals(0, ShadowToast.shownToastCount());
			scrollToEnd(list);
			assertEquals("没有更多红包记录了", ShadowToast.getTextOfLatestToast());
			// at the end, further scrolling asks for nothing more
			scrollToEnd(list);
			// The count stays at 1, so no further request reported the end again.
			assertEquals(1, ShadowToast.shownToastCount());
			assertEquals(10 + 1, list.getCount());
		} finally {
			server.stop();
		}
	}

	@Test
	public void anEmptyHistoryShowsTheEmptyView() {
		StubServer server = TestSupport.startServer();
		try {
			TestSupport.login(server, "13800000012", "abc123");
			RedPacketDetailActivity history = openHistory();
			assertEquals(View.VISIBLE, history.findViewById(R.id.lv_redpacket_empty).getVisibility());
			// With no records, the total reads a bare 0 rather than 0.00.
			assertEquals("红包记录\n累计红包收入\n0\n元\n红包明细\n暂无数据\n", screenText(history.getWindow().getDecorView()));
		} finally {
			server.stop();
		}
	}

	@Test
	public void aFailedHistoryLoadOffersRetry() {
		StubServer server = TestSupport.startServer();
		try {
			TestSupport.login(server, "13800000013", "abc123");
			// Stopping the server after login makes the first history load fail.
			server.stop();
			RedPacketDetailActivity history = Robolectric.buildActivity(RedPacketDetailActivity.class).setup().get();
			final View retry = history.findViewById(R.id.ll_network_unavailable);
			waitFor(() -> retry.getVisibility() == View.VISIBLE);
			assertEquals(View.GONE, history.findViewById(R.id.ll_loading).getVisibility());
			server = StubServer.start(Integer.parseInt(RequestConfig.SERVER_RUL.replaceAll(".*:(\\d+)/$", "$1")));
			history.findViewById(R.id.btn_retry).performClick();
			// The retry reaches the server, and this account has no records, so the empty view
			// appears.
			waitFor(() -> history.findViewById(R.id.lv_redpacket_empty).getVisibility() == View.VISIBLE);
			assertEquals(View.GONE, retry.getVisibility());
		} finally {
			server.stop();
		}
	}
}
