/*
 * Builds one user's earnings through the stub server with earn, then opens the today and history
 * income screens from the profit tab. The tests compare each screen's full text, the chart's day
 * and amount lists, and a pixel scan of the drawn chart. A third test covers a load refused
 * because of a bad token, followed by a retry. Amounts are kept as long cents so sums stay exact,
 * and yuan turns them into the strings the screens print.
 */
package com.fenvanor.redpacket.profit;

import static com.fenvanor.redpacket.TestSupport.screenText;
import static com.fenvanor.redpacket.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.fenvanor.redpacket.Config;
import com.fenvanor.redpacket.R;
import com.fenvanor.redpacket.TestSupport;
import com.fenvanor.redpacket.activity.IncomeDetailActivity;
import com.fenvanor.redpacket.activity.MainActivity;
import com.fenvanor.redpacket.activity.TodayIncomeActivity;
import com.fenvanor.redpacket.entity.ExChangeSuccessEntityWrapper;
import com.fenvanor.redpacket.entity.GrabRedPacketEntityWrapper;
import com.fenvanor.redpacket.entity.RewardEntity;
import com.fenvanor.redpacket.entity.UserEntity;
import com.fenvanor.redpacket.network.request.ServerRequest;
import com.fenvanor.redpacket.widget.MyChartView;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Today's income with its trend, and the income history by kind. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IncomeTest {

	/**
	 * The user registers on March 9 (1.00); on March 10 a friend registers with the user's code
	 * (2.00), the user finishes a task (1.00), grabs the red packet and spends 1.00 on phone credit.
	 * Returns the red packet in cents; the stand-in's clock is left at March 10, 13:00.
	 */
	static long earn(StubServer server) {
		// The registration reward lands on the day before the rest, which is why the chart and the
		// percentage below have 1.00 as the previous day.
		ProfitUsers.at(server, 9, 10, 0, 0);
		TestSupport.login(server, "13800000041", "abc123");
		ProfitUsers.at(server, 10, 9, 0, 0);
		// The friend registers with this user's promo code, which earns the user the 2.00
		// invitation reward.
		TestSupport.registered(server, "13800000042", "abc123", UserEntity.getUserEntity().getPromo_code());
		final HashMap<String, Object> task = new HashMap<String, Object>();
		task.put("package", "com.example.fruitline");
		task.put("mission", "1");
		// Activating a task with mission "1" earns the 1.00 task reward.
		TestSupport.<RewardEntity>call(l -> ServerRequest.getData("package/active", task, l, RewardEntity.class));
		ProfitUsers.at(server, 10, 12, 30, 0);
		// The grab returns yuan as a double; multiplying by 100 and rounding gives whole cents, so
		// 0.37 becomes 37 even if the double is slightly off.
		long packet = Math.round(100 * TestSupport.<GrabRedPacketEntityWrapper>call(
				l -> ServerRequest.getRedPacketGet(l, GrabRedPacketEntityWrapper.class)).getMoney());
		// The 1.00 exchange lowers the balance but not the total earned, which is why the history
		// shows a balance of 300 + packet against a total of 400 + packet.
		TestSupport.<ExChangeSuccessEntityWrapper>call(l -> ServerRequest.getExchangeToCall("exchange/exchange-calls", l,
				ExChangeSuccessEntityWrapper.class, "13800000041", "1", "abc123"));
		// The clock is moved past the grab and the exchange so the screens read everything that
		// happened that day.
		ProfitUsers.at(server, 10, 13, 0, 0);
		return packet;
	}

	static String yuan(long cents) {
		// Double.toString of cents divided by 100, so 350 gives "3.5" and 100 gives "1.0",
		// matching how the screens print amounts.
		return String.valueOf(cents / 100.0);
	}

	/** Taps the earnings line on the profit tab and waits for the screen it opens to load. */
	static <T extends android.app.Activity> T openFromProfitTab(int id, Class<T> cls) {
		MainActivity main = ProfitUsers.main().get();
		main.findViewById(id).performClick();
		// follow picks up the activity the tap started; the wait below makes sure its data has
		// loaded before the text is read.
		T screen = ProfitUsers.follow(main, cls).get();
		final View loading = screen.findViewById(R.id.ll_loading);
		waitFor(() -> loading.getVisibility() == View.GONE);
		return screen;
	}

	@Test
	public void todaysIncomeWithItsTrend() {
		StubServer server = TestSupport.startServer();
		try {
			long packet = earn(server);
			// Today's income is the 2.00 invitation, the 1.00 task and the red packet; the
			// registration belongs to the day before.
			long today = 200 + 100 + packet;
			TodayIncomeActivity screen = openFromProfitTab(R.id.tv_today_earn, TodayIncomeActivity.class);
			// yesterday's 1.00 against today's
			String percent = Math.round((today - 100) * 10000.0 / 100) / 100.0 + "%";
			assertEquals("今日收益\n今日收益\n" + yuan(today) + "元\n比昨日 \n" + percent + "\n今日收益明细\n"
					+ "邀请收益\n2.0元\n任务收益\n1.0元\n红包收益\n" + yuan(packet) + "元\n其他收益\n0.0元\n",
					screenText(screen.getWindow().getDecorView()));

			MyChartView chart = (MyChartView) screen.findViewById(R.id.my_chart);
			// Seven days ending with today.
			assertEquals(Arrays.asList("03-04", "03-05", "03-06", "03-07", "03-08", "03-09", "03-10"), chart.getDayList());
			// The previous day holds the 1.0 registration reward and today holds today's yuan; all
			// earlier days are zero.
			assertEquals(Arrays.asList(0.0, 0.0, 0.0, 0.0, 0.0, 1.0, today / 100.0), chart.getMoneyList());
			Bitmap drawn = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
			// The class runs in native graphics mode, so drawing produces real pixels to scan.
			chart.draw(new Canvas(drawn));
			// the red trend rises to its highest point, today, at the right end
			int topX = -1;
			// Rows are scanned from the top, so the first red pixel found is the highest point of
			// the trend; the outer loop stops once topX is set.
			for (int y = 0; y < drawn.getHeight() && topX < 0; y++)
				for (int x = 0; x < drawn.getWidth(); x++)
					if (drawn.getPixel(x, y) == Color.RED) {
						topX = x;
						break;
					}
			// With a 400 px wide chart, for example, the top must lie right of x = 300.
			assertTrue("highest red point at x " + topX, topX > drawn.getWidth() * 3 / 4);
		} finally {
			server.stop();
		}
	}

	@Test
	public void incomeHistoryByKind() {
		StubServer server = TestSupport.startServer();
		try {
			long packet = earn(server);
			IncomeDetailActivity screen = openFromProfitTab(R.id.tv_history_earn, IncomeDetailActivity.class);
			// The balance 300 + packet is invitation 200 + task 100 + registration 100 + packet
			// minus the 100 exchange; the total leaves out the exchange.
			assertEquals("累计收益\n当前余额\n" + yuan(300 + packet) + "元\n累计收入\n" + yuan(400 + packet) + "元\n收入明细\n"
					+ "邀请收益\n2.0元\n任务收益\n1.0元\n红包收益\n" + yuan(packet) + "元\n注册奖励\n1.0元\n其他收益\n0.0元\n",
					screenText(screen.getWindow().getDecorView()));
		} finally {
			server.stop();
		}
	}

	@Test
	public void aRefusedLoadOffersRetry() {
		StubServer server = TestSupport.startServer();
		try {
			TestSupport.login(server, "13800000043", "abc123");
			String token = Config.USER_TOKEN;
			for (Class<? extends android.app.Activity> cls : Arrays.asList(TodayIncomeActivity.class, IncomeDetailActivity.class)) {
				// A bad token makes the load fail, so the screen must show its retry layout and
				// the network toast.
				Config.USER_TOKEN = "expired";
				// Resetting clears the previous loop's toast so the assertion reads this screen's
				// toast.
				ShadowToast.reset();
				android.app.Activity screen = Robolectric.buildActivity(cls).setup().get();
				final View retry = screen.findViewById(R.id.ll_network_unavailable);
				waitFor(() -> retry.getVisibility() == View.VISIBLE);
				assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
				// The good token is put back before retrying, so the retry can succeed.
				Config.USER_TOKEN = token;
				screen.findViewById(R.id.btn_retry).performClick();
				waitFor(() -> retry.getVisibility() == View.GONE && screen.findViewById(R.id.ll_loading).getVisibility() == View.GONE);
				String shown = screenText(screen.getWindow().getDecorView());
				// This user invited nobody, so the loaded screen shows zero invitation income.
				assertTrue(shown, shown.contains("邀请收益\n0.0元\n"));
			}
		} finally {
			server.stop();
		}
	}
}
