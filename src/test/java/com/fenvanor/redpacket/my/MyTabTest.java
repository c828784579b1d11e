/*
 * Checks the "my" tab of MainActivity against a stub server. It covers what the tab shows logged
 * out and logged in, which screen each entry opens, and how the version row behaves with and
 * without a newer server version. Each test resets with freshProcess, opens tab index 3 through
 * MyFlows and stops the server in finally.
 */
package com.fenvanor.redpacket.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.fenvanor.redpacket.R;
import com.fenvanor.redpacket.TestSupport;
import com.fenvanor.redpacket.activity.DownloadManageActivity;
import com.fenvanor.redpacket.activity.FeedBackActivity;
import com.fenvanor.redpacket.activity.LoginActivity;
import com.fenvanor.redpacket.activity.MainActivity;
import com.fenvanor.redpacket.activity.MyAccountActivity;
import com.fenvanor.redpacket.activity.RedPacketDetailActivity;
import com.fenvanor.redpacket.activity.VersionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The "my" tab (MyFragment): login state, entries and the version row. */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest {

	@Before
	public void setUp() {
		TestSupport.freshProcess();
	}

	/**
	 * Clicks the view and returns the class of the activity it started; reading the next started
	 * activity also takes it off the queue, so each call sees only its own tap, and a tap that
	 * starts nothing ends in a NullPointerException.
	 */
	private static String opened(MainActivity main, View root, int id) {
		root.findViewById(id).performClick();
		return MyFlows.nextStarted(main).getComponent().getClassName();
	}

	@Test
	public void myTabShowsLoginStateAndOpensItsEntries() {
		StubServer server = TestSupport.startServer(); // the stand-in's latest version 1.1 is newer than 1.0
		try {
			ActivityController<MainActivity> controller = MyFlows.startMain();
			MainActivity main = controller.get();
			View root = MyFlows.tab(main, 3);
			String text = TestSupport.screenText(root.findViewById(R.id.content));
			// The screen text is the failure message, so a mismatch shows everything that was
			// displayed.
			assertTrue(text, text.contains("未登录"));
			assertTrue(text, text.contains("当前版本：1.0（有新版本）"));
			assertEquals(View.VISIBLE, root.findViewById(R.id.iv_new_version).getVisibility());
			// Account and red-packet entries are disabled until the user logs in.
			assertFalse(root.findViewById(R.id.tv_my_account).isEnabled());
			assertFalse(root.findViewById(R.id.tv_red_packet_manage).isEnabled());
			assertEquals(LoginActivity.class.getName(), opened(main, root, R.id.ll_login_state));

			// the user logs in on the login screen and comes back to the tab
			controller.pause().stop();
			TestSupport.registered(server, "13800138001", "abc123", "");
			TestSupport.logIn("13800138001", "abc123"); // takes LoginActivity's own start of MainActivity
			// The user name arrives asynchronously after resuming, so the test waits for it before
			// checking the entries.
			controller.restart().resume();
			TestSupport.waitFor(() -> "13800138001".equals(((TextView) root.findViewById(R.id.tv_user)).getText().toString()));
			text = TestSupport.screenText(root.findViewById(R.id.content));
			assertTrue(root.findViewById(R.id.tv_my_account).isEnabled());
			assertTrue(root.findViewById(R.id.tv_red_packet_manage).isEnabled());
			assertEquals(MyAccountActivity.class.getName(), opened(main, root, R.id.ll_login_state));
			assertEquals(DownloadManageActivity.class.getName(), opened(main, root, R.id.tv_my_account));
			assertEquals(RedPacketDetailActivity.class.getName(), opened(main, root, R.id.tv_red_packet_manage));
			assertEquals(FeedBackActivity.class.getName(), opened(main, root, R.id.tv_feedback));
			assertEquals(VersionActivity.class.getName(), opened(main, root, R.id.tv_version));
		} finally {
			server.stop();
		}
	}

	@Test
	public void versionRowWithoutUpdateShowsCurrentVersionAndOnlyToasts() {
		StubServer server = TestSupport.startServer();
		// Makes the server's latest version the same "1.0" the app reports, so no update is
		// offered.
		server.setLatestVersion(1, "1.0", 0);
		try {
			MainActivity main = MyFlows.startMain().get();
			View root = MyFlows.tab(main, 3);
			assertEquals("当前版本：1.0", ((TextView) root.findViewById(R.id.tv_version)).getText().toString());
			assertEquals(View.GONE, root.findViewById(R.id.iv_new_version).getVisibility());
			root.findViewById(R.id.tv_version).performClick();
			assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
			assertNull(MyFlows.nextStarted(main));
		} finally {
			server.stop();
		}
	}
}
