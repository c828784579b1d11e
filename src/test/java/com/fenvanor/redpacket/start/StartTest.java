/*
 * Checks how the app starts, each test with its own StubServer from setUp to tearDown. A first run
 * passes through a three-page guide whose close button leads to the profit tab with a token from
 * the server. A second start goes straight to content. A start while the server is down shows
 * retry, and retrying after a restart ends on content with a token.
 */
package com.fenvanor.redpacket.start;

import static com.fenvanor.redpacket.TestSupport.screenText;
import static com.fenvanor.redpacket.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvanor.redpacket.Config;
import com.fenvanor.redpacket.R;
import com.fenvanor.redpacket.TestSupport;
import com.fenvanor.redpacket.activity.MainActivity;
import com.fenvanor.redpacket.network.request.RequestConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private StubServer server;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Returns an empty string while the view is absent, so waitFor predicates can poll before the
	 * layout holds it.
	 */
	private static String text(View root, int id) {
		View v = root.findViewById(id);
		return v == null ? "" : ((TextView) v).getText().toString();
	}

	/**
	 * Unlike text, this dereferences the view, so the id must exist in the current layout.
	 */
	private static boolean shown(View root, int id) {
		return root.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void firstRunShowsGuideThenProfitTabAndSecondStartSkipsGuide() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		final View root = controller.get().getWindow().getDecorView();
		waitFor(() -> shown(root, R.id.first_content));
		assertEquals(View.GONE, root.findViewById(R.id.not_first_content).getVisibility());
		assertFalse(shown(root, R.id.close_btn));

		((ViewPager) root.findViewById(R.id.page)).setCurrentItem(1);
		((ViewPager) root.findViewById(R.id.page)).setCurrentItem(2);
		// The close button appears only once the last page is reached.
		assertTrue(shown(root, R.id.close_btn));
		ViewGroup dots = (ViewGroup) root.findViewById(R.id.ll);
		// The dot of the current page is the disabled one.
		assertFalse(dots.getChildAt(2).isEnabled());
		assertTrue(dots.getChildAt(1).isEnabled());
		root.findViewById(R.id.close_btn).performClick();

		// Content is reached through the close button and shows 0.00 earned and the 1.0 register
		// amount.
		waitFor(() -> text(root, R.id.tv_history_earn).contains("0.00") && text(root, R.id.tv_regist).contains("1.0"));
		assertEquals(View.GONE, root.findViewById(R.id.ll_loading).getVisibility());
		assertFalse(Config.USER_TOKEN.isEmpty());
		// The server counts exactly one active call for the first start.
		assertEquals(1, server.statCount("active"));
		controller.pause().stop().destroy();

		MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
		final View root2 = second.getWindow().getDecorView();
		// Waits until the earnings label is filled before checking that the guide stayed hidden.
		waitFor(() -> text(root2, R.id.tv_history_earn).length() > 0);
		assertEquals(View.GONE, root2.findViewById(R.id.first_content).getVisibility());
		assertTrue(screenText(root2).contains(second.getString(R.string.grab_red_packet)));
	}

	@Test
	public void failedStartShowsRetryAndRetryEndsOnContentWithToken() {
		// commit writes synchronously, so the flag is stored before the activity reads it, and
		// this start goes to loading rather than to the guide.
		RuntimeEnvironment.getApplication().getSharedPreferences("default", Context.MODE_PRIVATE).edit()
				.putBoolean("first", true).commit();
		// The URL is kept because the port to restart on is parsed from it.
		String reachable = RequestConfig.SERVER_RUL;
		server.stop();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final View root = activity.getWindow().getDecorView();
		waitFor(() -> shown(root, R.id.ll_network_unavailable));
		// No token is stored while the start has failed.
		assertEquals("", Config.USER_TOKEN);

		// Same port as before, using the regex explained for the history retry test: digits
		// between the last colon and the final slash.
		server = StubServer.start(Integer.parseInt(reachable.replaceAll(".*:(\\d+)/$", "$1")));
		root.findViewById(R.id.btn_retry).performClick();
		waitFor(() -> text(root, R.id.tv_today_earn).contains("0.0元") && text(root, R.id.tv_history_earn).contains("0.00元"));
		assertFalse(Config.USER_TOKEN.isEmpty());
		assertEquals(View.GONE, root.findViewById(R.id.ll_network_unavailable).getVisibility());
		assertEquals(View.GONE, root.findViewById(R.id.ll_loading).getVisibility());
	}
}
