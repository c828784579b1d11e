/*
 * Exercises the app detail screen and the download pipeline behind it against a StubServer, logged
 * in through TasksSupport in setUp. Downloads run asynchronously. TasksSupport.Hold pins one app's
 * download part way, so the queue, labels and database state can be read while it runs, and close
 * in a finally lets it go whatever the asserts do. The download button's label is the main probe:
 * waitLabel polls it, and state reads the same download's status from the app's database.
 */
package com.fenvanor.redpacket.tasks;

import static com.fenvanor.redpacket.TestSupport.screenText;
import static com.fenvanor.redpacket.TestSupport.waitFor;
import static com.fenvanor.redpacket.tasks.TasksSupport.tap;
import static com.fenvanor.redpacket.tasks.TasksSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.fenvanor.redpacket.Config;
import com.fenvanor.redpacket.R;
import com.fenvanor.redpacket.TestSupport;
import com.fenvanor.redpacket.activity.AppDetailActivity;
import com.fenvanor.redpacket.activity.FullScreenGalleryActivity;
import com.fenvanor.redpacket.activity.MainActivity;
import com.fenvanor.redpacket.dao.DaoFactory;
import com.fenvanor.redpacket.entity.AppDetailEntity;
import com.fenvanor.redpacket.network.request.RequestConfig;
import com.fenvanor.redpacket.widget.HorizontalListView;

import java.io.File;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** App detail: the page, download with pause/resume and the queue, install, open for the reward, screenshots. */
@RunWith(RobolectricTestRunner.class)
public class AppDetailTest {

	private static final String FRUIT = "com.example.fruitline";
	/**
	 * Name of the file a finished FRUIT download leaves under Config.APK_PATH.
	 */
	private static final String APK = "com.example.fruitline.apk";
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		TasksSupport.login(server, "13800000002");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Rethrows a timeout with both the label actually shown and the one expected, for a readable
	 * failure.
	 */
	private static void waitLabel(final AppDetailActivity d, final int res) {
		try {
			waitFor(() -> text(d, R.id.tv_app_download).equals(d.getString(res)));
		} catch (AssertionError e) {
			throw new AssertionError("label " + text(d, R.id.tv_app_download) + ", not " + d.getString(res));
		}
	}

	/**
	 * Gives the stored status of a package. The tests read -1 once a package has no download
	 * record, as after it leaves the queue or is installed.
	 */
	private static int state(String pkg) {
		return DaoFactory.getAppDao().getAppStatusByName(pkg, null);
	}

	@Test
	public void taskTileOpensDetailWithFactsStepsIconAndScreenshots() {
		MainActivity main = TasksSupport.main(1).get();
		tap(TasksSupport.grid(main).getChildAt(0).findViewById(R.id.rl_task));
		final AppDetailActivity d = TasksSupport.started(main, AppDetailActivity.class);
		assertEquals(FRUIT, d.getIntent().getStringExtra("packagename"));
		// Waits until the category label holds more than three characters, which it does once the
		// detail has loaded.
		waitFor(() -> text(d, R.id.tv_app_cate).length() > 3);
		String screen = screenText(d.getWindow().getDecorView());
		for (String s : new String[] { "水果连连看", "下载", "分类：休闲益智", "已有12034人安装", "安装包大小：96.0K", "无广告",
				"赚 1.00元", "下载安装并打开试玩", "领1.00元", "把相同的水果连在一起消除" })
			assertTrue(s + " in\n" + screen, screen.contains(s));
		final ImageView icon = (ImageView) d.findViewById(R.id.iv_app_icon);
		// The icon counts as loaded once its drawable is a bitmap 96 pixels wide.
		waitFor(() -> icon.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 96);
		HorizontalListView shots = (HorizontalListView) d.findViewById(R.id.bsg_detail_pic);
		assertEquals(3, shots.getAdapter().getCount());
		// More than one screenshot view is laid out, not just the adapter filled.
		assertTrue(shots.getChildCount() > 1);
	}

	@Test
	public void downloadRunsToDoneWithFileRecordTileAndServerInstall() {
		ActivityController<MainActivity> mainc = TasksSupport.main(1);
		final GridView grid = TasksSupport.grid(mainc.get());
		tap(grid.getChildAt(0).findViewById(R.id.rl_task));
		final AppDetailActivity d = TasksSupport.started(mainc.get(), AppDetailActivity.class);
		// Main is paused and stopped as it would be while the detail covers it.
		mainc.pause().stop();
		waitFor(() -> text(d, R.id.tv_app_cate).length() > 3);
		TasksSupport.Hold hold = new TasksSupport.Hold(FRUIT);
		try {
			tap(d.findViewById(R.id.tv_app_download));
			// From here the download is held part way, so the percentage label and the downloading
			// state can be read.
			hold.awaitHeld();
			waitFor(() -> text(d, R.id.tv_app_download).matches("\\d+%"));
			assertEquals(AppDetailEntity.UPDATE_STATE_DOWNLOADING, state(FRUIT));
		} finally {
			hold.close();
		}
		// After close the download runs to its end and the label turns to install.
		waitLabel(d, R.string.install);
		assertEquals(AppDetailEntity.UPDATE_STATE_DOWNLOADED, state(FRUIT));
		// 96 * 1024 bytes is the 96.0K shown on the page.
		assertEquals(96 * 1024, new File(Config.APK_PATH + APK).length());
		// back on the task tab the tile shows the finished download
		d.finish();
		// Restarting main lets the tile pick up the finished download.
		mainc.restart().resume();
		final View tile = grid.getChildAt(0);
		waitFor(() -> ((ProgressBar) tile.findViewById(R.id.im_progress)).getProgress() == 100
				&& tile.findViewById(R.id.rl_download).getVisibility() == View.VISIBLE);
		// the stand-in recorded the download (package/install): one install more
		AppDetailActivity again = TasksSupport.openDetail(FRUIT);
		// One install more than the 12034 shown before.
		assertEquals("已有12035人安装", text(again, R.id.tv_app_install));
		assertEquals(again.getString(R.string.install), text(again, R.id.tv_app_download));
	}

	@Test
	public void pauseResumeAndRemovingAWaitingAppFromTheQueue() {
		final AppDetailActivity d = TasksSupport.openDetail(FRUIT);
		TasksSupport.Hold hold = new TasksSupport.Hold(FRUIT);
		try {
			tap(d.findViewById(R.id.tv_app_download));
			// With FRUIT held running, the next app tapped is queued as waiting.
			hold.awaitHeld();
			// a second app waits behind the running one and leaves the queue on a second tap
			AppDetailActivity other = TasksSupport.openDetail("com.example.starchess");
			tap(other.findViewById(R.id.tv_app_download));
			waitLabel(other, R.string.waiting);
			assertEquals(AppDetailEntity.UPDATE_STATE_WAITING, state("com.example.starchess"));
			tap(other.findViewById(R.id.tv_app_download));
			waitLabel(other, R.string.task_download);
			// Leaving the queue drops the record, so the status reads -1.
			assertEquals(-1, state("com.example.starchess"));

			// Pause is tapped while the download is held, and release then lets the transfer stop
			// at the pause, leaving a partial file.
			tap(d.findViewById(R.id.tv_app_download));
			hold.release();
			waitLabel(d, R.string.pause);
		} finally {
			hold.close();
		}
		assertEquals(AppDetailEntity.UPDATE_STATE_DOWNLOAD_PAUSE, state(FRUIT));
		long part = new File(Config.APK_PATH + APK).length();
		assertTrue("partial " + part, part > 0 && part < 96 * 1024);
		// Resuming continues to the full 96 * 1024 bytes.
		tap(d.findViewById(R.id.tv_app_download));
		waitLabel(d, R.string.install);
		assertEquals(96 * 1024, new File(Config.APK_PATH + APK).length());
		// The app removed from the queue never got a file.
		assertFalse(new File(Config.APK_PATH + "com.example.starchess.apk").exists());
	}

	@Test
	public void installSendsTheInstallIntentAndALostFileIsDownloadedAgain() {
		final AppDetailActivity d = TasksSupport.openDetail(FRUIT);
		tap(d.findViewById(R.id.tv_app_download));
		waitLabel(d, R.string.install);
		tap(d.findViewById(R.id.tv_app_download));
		// The install screen is started through the application, so the application's shadow
		// records the intent.
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Config.APK_PATH + APK, install.getData().getPath());

		assertTrue(new File(Config.APK_PATH + APK).delete());
		// With the file gone, the tap shows the not-found toast and starts the download again,
		// which the wait below sees finish.
		tap(d.findViewById(R.id.tv_app_download));
		assertEquals(d.getString(R.string.install_file_not_exist), TasksSupport.toast());
		waitFor(() -> new File(Config.APK_PATH + APK).length() == 96 * 1024 && state(FRUIT) == AppDetailEntity.UPDATE_STATE_DOWNLOADED);
		waitLabel(d, R.string.install);
	}

	@Test
	public void openingTheInstalledAppEarnsItsRewardOnceAndLaunchesIt() {
		AppDetailActivity d = TasksSupport.openDetail(FRUIT);
		tap(d.findViewById(R.id.tv_app_download));
		waitLabel(d, R.string.install);
		// Marks the package installed, then rebuilds the page from the same intent so it reads the
		// new state.
		TasksSupport.install(FRUIT, "水果连连看");
		final AppDetailActivity page = Robolectric.buildActivity(AppDetailActivity.class, d.getIntent()).setup().get();
		waitLabel(page, R.string.open);
		assertEquals(-1, state(FRUIT));
		// The balance before the open reward is 1.0.
		assertEquals(1.0, TasksSupport.balance(), 0.001);

		NotificationManager nm = (NotificationManager) page.getSystemService(Context.NOTIFICATION_SERVICE);
		tap(page.findViewById(R.id.tv_app_download));
		Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(FRUIT, launch.getComponent().getPackageName());
		// The launch carries a flag of 1 and the current user token for the opened app.
		assertEquals(1, launch.getIntExtra("RedPacket", 0));
		assertEquals(Config.USER_TOKEN, launch.getStringExtra("user"));
		// A single notification reports the reward once it is credited.
		waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
		assertEquals("完成任务「水果连连看：下载安装并打开试玩」，获得1.00元",
				shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString());
		assertEquals(2.0, TasksSupport.balance(), 0.001);
		// a second launch earns nothing more
		tap(page.findViewById(R.id.tv_app_download));
		assertEquals(FRUIT, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getPackageName());
		// Settles so that any second reward would have landed before the balance is checked.
		TestSupport.settle(300);
		assertEquals(2.0, TasksSupport.balance(), 0.001);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
	}

	@Test
	public void tappingAScreenshotOpensTheFullScreenGalleryOnIt() {
		AppDetailActivity d = TasksSupport.openDetail(FRUIT);
		final HorizontalListView shots = (HorizontalListView) d.findViewById(R.id.bsg_detail_pic);
		waitFor(() -> shots.getChildCount() > 1);
		View second = shots.getChildAt(1);
		// The tap point is the centre of the second screenshot, halfway down the strip.
		float x = (second.getLeft() + second.getRight()) / 2f, y = shots.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at the same point form a tap.
		shots.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		shots.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		FullScreenGalleryActivity g = TasksSupport.started(d, FullScreenGalleryActivity.class);
		String base = RequestConfig.SERVER_RUL + "files/large/" + FRUIT;
		// All three large-screenshot URLs are passed in order, joined by commas.
		assertEquals(base + "-1.png," + base + "-2.png," + base + "-3.png", g.getIntent().getStringExtra("appEntity"));
		TestSupport.settle(200);
		// The gallery opens on index 1, the screenshot that was tapped.
		assertEquals(1, ((Gallery) g.findViewById(R.id.gallery_full_screem)).getSelectedItemPosition());
		assertEquals(View.VISIBLE, g.findViewById(R.id.btn_left_arrow).getVisibility());
		g.findViewById(R.id.btn_right_arrow).performClick();
		// One step right reaches the last of the three, so the right arrow hides.
		assertEquals(View.GONE, g.findViewById(R.id.btn_right_arrow).getVisibility());
		g.findViewById(R.id.btn_close).performClick();
		assertTrue(g.isFinishing());
		// a slow upward drag that starts on the screenshots scrolls the page
		ScrollView page = (ScrollView) shots.getParent().getParent().getParent();
		int[] at = new int[2], pageAt = new int[2];
		shots.getLocationInWindow(at);
		page.getLocationInWindow(pageAt);
		// Coordinates are made relative to the page, 20 px inside the strip's left edge and
		// halfway down it.
		x = at[0] - pageAt[0] + 20;
		y = at[1] - pageAt[1] + shots.getHeight() / 2f;
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves of 4 px up every 20 ms drag 40 px over 200 ms, purely vertical.
		for (int i = 1; i <= 10; i++)
			page.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y - 4 * i, 0));
		assertTrue(page.getScrollY() > 0);
	}

	@Test
	public void leavingWhileTheDetailLoadsClosesItsWaitDialog() throws Exception {
		// Port 0 binds a free port that never answers, so the detail request stays pending with
		// its wait dialog up.
		try (ServerSocket silent = new ServerSocket(0)) {
			RequestConfig.SERVER_RUL = "http://localhost:" + silent.getLocalPort() + "/";
			ActivityController<AppDetailActivity> c = Robolectric.buildActivity(AppDetailActivity.class,
					new Intent().putExtra("packagename", FRUIT)).setup();
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			// Destroying the screen while the request is pending must dismiss the dialog.
			c.pause().stop().destroy();
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}
}
