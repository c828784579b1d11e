/*
 * Tests FeedBackActivity under Robolectric: questions whose answers open and close on a tap, and
 * feedback submission. Submission is checked for the order of its checks (content, login, network)
 * and for what the server records. submit types the text, taps send and returns the latest toast.
 * Server-side results are checked through StubServer.feedbacks.
 */
package com.fenvanor.redpacket.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvanor.redpacket.R;
import com.fenvanor.redpacket.TestSupport;
import com.fenvanor.redpacket.activity.FeedBackActivity;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** FeedBackActivity: the questions that open and close, and sending feedback with its checks. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackTest {

	@Before
	public void setUp() {
		TestSupport.freshProcess();
	}

	private static int rightIcon(TextView title) {
		Drawable d = title.getCompoundDrawables()[2];
		// Returns the resource id the right-hand drawable was made from, or 0 when there is none,
		// so the open and closed icons can be told apart.
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}

	private static String submit(FeedBackActivity screen, String content) {
		((EditText) screen.findViewById(R.id.et_feedback)).setText(content);
		screen.findViewById(R.id.btn_feedback_submit).performClick();
		// An always-true condition makes waitFor return at its first check. The toast returned is
		// whatever was shown by then, which is enough for the checks made before any request.
		TestSupport.waitFor(() -> true);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void loggedInUserReadsAnAnswerAndSendsFeedback() {
		StubServer server = TestSupport.startServer();
		try {
			MyFlows.startMain();
			TestSupport.registered(server, "13800138002", "abc123", "");
			TestSupport.logIn("13800138002", "abc123");
			FeedBackActivity screen = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
			View root = screen.getWindow().getDecorView();
			assertEquals("意见反馈", ((TextView) screen.findViewById(R.id.title)).getText().toString());
			TextView question = (TextView) screen.findViewById(R.id.tv_feedback_title2);
			View answer = screen.findViewById(R.id.tv_que2);
			// The answer text is not on screen until its question is tapped.
			assertFalse(TestSupport.screenText(root).contains("每天可领取一次"));
			screen.findViewById(R.id.ll_que2).performClick();
			assertEquals(View.VISIBLE, answer.getVisibility());
			assertTrue(TestSupport.screenText(root).contains("在收益页点击抢红包，在开放时间内即可领取当天的红包，每天可领取一次。"));
			// The open question shows the pressed icon, and a second tap restores the normal one
			// and hides the answer.
			assertEquals(R.drawable.question_press, rightIcon(question));
			screen.findViewById(R.id.ll_que2).performClick();
			assertEquals(View.GONE, answer.getVisibility());
			assertEquals(R.drawable.question_normal, rightIcon(question));

			submit(screen, "  红包到账能再快一点吗？ ");
			TestSupport.waitFor(() -> "提交成功，感谢您的反馈！".equals(ShadowToast.getTextOfLatestToast()));
			// The server stores the content with its leading and trailing spaces removed.
			assertEquals(Arrays.asList("红包到账能再快一点吗？"), server.feedbacks());
			// The screen finishes after a successful send.
			assertTrue(screen.isFinishing());
		} finally {
			server.stop();
		}
	}

	@Test
	public void submitChecksContentLoginNetworkAndReportsAFailedSend() {
		StubServer server = TestSupport.startServer();
		try {
			MyFlows.startMain();
			FeedBackActivity screen = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
			// Content made only of spaces counts as empty, and this check runs before the login
			// check.
			assertEquals("请输入反馈内容", submit(screen, "   "));
			assertEquals("请先登录后再提交反馈", submit(screen, "建议"));

			TestSupport.registered(server, "13800138003", "abc123", "");
			TestSupport.logIn("13800138003", "abc123");
			ConnectivityManager cm = (ConnectivityManager) MyFlows.app().getSystemService(Context.CONNECTIVITY_SERVICE);
			android.net.NetworkInfo network = cm.getActiveNetworkInfo();
			shadowOf(cm).setActiveNetworkInfo(null);
			// With no network the send is refused before any request, so the server has recorded
			// no feedback.
			assertEquals("网络不可用，请检查网络设置", submit(screen, "建议"));
			assertEquals(Collections.emptyList(), server.feedbacks());

			// the network is back but the server cannot be reached: the screen stays and says so
			shadowOf(cm).setActiveNetworkInfo(network);
			server.stop();
			submit(screen, "建议");
			TestSupport.waitFor(() -> "反馈提交失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
			// On a failed send the screen stays open so the user can try again.
			assertFalse(screen.isFinishing());
		} finally {
			server.stop();
		}
	}
}
