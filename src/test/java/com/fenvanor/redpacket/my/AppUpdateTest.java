/*
 * Tests the app update flow under Robolectric: the forced update that MainActivity starts at
 * launch, downloading the APK and the install intent that follows, failed downloads, the Back key
 * in the update dialog, and VersionActivity. Each test starts RedPacketUpdateActivity from an
 * intent, either one the app started or one built by hand, then drives the AlertDialog it shows.
 * The last download test uses its own HttpServer in place of StubServer to send a truncated body.
 */
package com.fenvanor.redpacket.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.fenvanor.redpacket.BoyaaApplication;
import com.fenvanor.redpacket.Config;
import com.fenvanor.redpacket.R;
import com.fenvanor.redpacket.TestSupport;
import com.fenvanor.redpacket.activity.MainActivity;
import com.fenvanor.redpacket.activity.RedPacketUpdateActivity;
import com.fenvanor.redpacket.activity.VersionActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** App update: RedPacketUpdateActivity's dialog and download, and VersionActivity. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

	@Before
	public void setUp() {
		TestSupport.freshProcess();
		// Reports external storage as mounted so the download can be written under
		// Config.APK_PATH.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Starts the update screen the way the app asked for it and returns its dialog. */
	private static AlertDialog updateDialog(Intent intent) {
		assertEquals(RedPacketUpdateActivity.class.getName(), intent.getComponent().getClassName());
		// Robolectric does not launch started activities, so the update screen is built here; its
		// dialog is then the latest AlertDialog.
		Robolectric.buildActivity(RedPacketUpdateActivity.class, intent).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void forcedUpdateAtStartDownloadsTheApkAndAsksToInstallIt() {
		StubServer server = TestSupport.startServer();
		// Makes the server announce version 2.0 as a forced update, so MainActivity starts the
		// update screen and finishes itself.
		server.setLatestVersion(3, "2.0", 2);
		try {
			MainActivity main = MyFlows.startMain().get();
			assertTrue(main.isFinishing());
			AlertDialog dialog = updateDialog(MyFlows.nextStarted(main));
			View view = dialog.getWindow().getDecorView();
			String text = TestSupport.screenText(view);
			assertTrue(text, text.startsWith("发现新版本 2.0\n安装包大小：48"));
			assertTrue(text, text.contains("1. 新增每日红包提醒"));

			TextView pro = (TextView) view.findViewById(R.id.tv_pro);
			view.findViewById(R.id.btn_update).performClick();
			// While downloading, the update button is hidden and the progress text is shown in its
			// place.
			assertEquals(View.GONE, view.findViewById(R.id.btn_update).getVisibility());
			assertEquals(View.VISIBLE, pro.getVisibility());
			// The dialog closes when the download completes, so the wait ends only after the last
			// progress update has been posted.
			TestSupport.waitFor(() -> !dialog.isShowing());
			assertEquals("100%", pro.getText().toString()); // the progress the download posted last

			File apk = new File(Config.APK_PATH + "redpacket-2.0.apk");
			// The downloaded file is 48 × 1024 = 49152 bytes, matching the "48" size shown in the
			// dialog.
			assertEquals(48 * 1024, apk.length());
			// The install intent is started from the application context, which is why it is read
			// from the app and not from the activity.
			Intent install = shadowOf(MyFlows.app()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertEquals(Uri.fromFile(apk), install.getData());
		} finally {
			server.stop();
		}
	}

	@Test
	public void updateDialogReportsAFailedDownloadAndBackRulesFollowForce() {
		StubServer server = TestSupport.startServer(); // 1.1 is newer, not forced
		try {
			MyFlows.startMain();
			Intent update = new Intent(MyFlows.app(), RedPacketUpdateActivity.class);
			AlertDialog dialog = updateDialog(update);
			View view = dialog.getWindow().getDecorView();
			assertTrue(TestSupport.screenText(view).startsWith("发现新版本 1.1"));

			// Stopping the server before the click makes the download fail.
			server.stop();
			view.findViewById(R.id.btn_update).performClick();
			// Once the download fails, the button returns and the progress text is hidden again.
			TestSupport.waitFor(() -> view.findViewById(R.id.btn_update).getVisibility() == View.VISIBLE);
			assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
			assertEquals(View.GONE, view.findViewById(R.id.tv_pro).getVisibility());
			// Back closes an update that is not forced
			dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertFalse(dialog.isShowing());

			// a forced update's dialog also leaves on Back, and with it the app
			RedPacketUpdateActivity forced = Robolectric.buildActivity(RedPacketUpdateActivity.class, update).setup().get();
			// The static flag is set after the activity is built but before Back is dispatched, so
			// the dialog's key handling reads the forced value.
			com.fenvanor.redpacket.BoyaaApplication.isForceUpdate = true;
			AlertDialog forcedDialog = ShadowAlertDialog.getLatestAlertDialog();
			forcedDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertFalse(forcedDialog.isShowing());
			// Back in the forced case also finishes the activity.
			assertTrue(forced.isFinishing());
		} finally {
			server.stop();
		}
	}

	@Test
	public void aDownloadThatEndsShortOfItsSizeIsReportedAsFailed() throws Exception {
		// a server that announces 4000 bytes and sends 2000
		HttpServer cut = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// HEAD answers carry a 4000-byte Content-Length and no body (-1). GET answers use length
		// 0, which makes the response chunked, and send only 2000 bytes.
		cut.createContext("/", ex -> {
			boolean head = ex.getRequestMethod().equals("HEAD");
			if (head) {
				ex.getResponseHeaders().set("Content-Length", "4000");
			}
			ex.sendResponseHeaders(200, head ? -1 : 0);
			if (!head) {
				ex.getResponseBody().write(new byte[2000]);
			}
			ex.close();
		});
		// Port 0 lets the system choose a free port, which the download URL below reads back.
		cut.start();
		try {
			// Setting these statics by hand makes the update screen download from this server
			// without any version check.
			BoyaaApplication.isNeedUpdate = true;
			BoyaaApplication.hallApkUrl = "http://localhost:" + cut.getAddress().getPort() + "/cut.apk";
			AlertDialog dialog = updateDialog(new Intent(MyFlows.app(), RedPacketUpdateActivity.class));
			View view = dialog.getWindow().getDecorView();
			view.findViewById(R.id.btn_update).performClick();
			TestSupport.waitFor(() -> view.findViewById(R.id.btn_update).getVisibility() == View.VISIBLE);
			// A body shorter than the announced length is reported with the same toast and the
			// same restored button as a lost connection.
			assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
			assertEquals(View.GONE, view.findViewById(R.id.tv_pro).getVisibility());
		} finally {
			cut.stop(0);
		}
	}

	@Test
	public void versionScreenShowsCurrentAndNewVersion() {
		StubServer server = TestSupport.startServer();
		try {
			MainActivity main = MyFlows.startMain().get();
			MyFlows.tab(main, 3).findViewById(R.id.tv_version).performClick();
			Intent fromRow = MyFlows.nextStarted(main);
			assertEquals(VersionActivity.class.getName(), fromRow.getComponent().getClassName());
			VersionActivity screen = Robolectric.buildActivity(VersionActivity.class, fromRow).setup().get();
			String text = TestSupport.screenText(screen.getWindow().getDecorView());
			// The default server offers version 1.1 over the current 1.0, with a numbered change
			// list.
			assertTrue(text, text.startsWith("版本信息\n当前版本：1.0\n最新版本：1.1\n"));
			assertTrue(text, text.contains("2. 任务列表加载更快"));
			screen.findViewById(R.id.btn_update).performClick();
			assertEquals(RedPacketUpdateActivity.class.getName(), MyFlows.nextStarted(screen).getComponent().getClassName());
			// Tapping update starts the update screen and finishes the version screen.
			assertTrue(screen.isFinishing());

			// with no newer version only the current one is shown
			TestSupport.freshProcess();
			// After freshProcess the activity is built with no intent and no newer version is
			// known, so only the current version line is shown.
			screen = Robolectric.buildActivity(VersionActivity.class).setup().get();
			text = TestSupport.screenText(screen.getWindow().getDecorView());
			assertEquals("版本信息\n当前版本：1.0\n", text);
		} finally {
			server.stop();
		}
	}
}
