/*
 * Tests the download manager screen and the AppDownloader queue it reads. Apps are queued directly
 * through AppDownloader, and the first one is held by TasksSupport.Hold so it stays running while
 * the others wait. The manager is then reached from the My tab as a user would reach it. Rows are
 * found by title, so the order of the queue list is not assumed. The second half switches to the
 * APK page and checks install and delete against the files under Config.APK_PATH and the app's
 * database.
 */
package com.fenvanor.redpacket.tasks;

import static com.fenvanor.redpacket.TestSupport.screenText;
import static com.fenvanor.redpacket.TestSupport.waitFor;
import static com.fenvanor.redpacket.tasks.TasksSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvanor.redpacket.Config;
import com.fenvanor.redpacket.R;
import com.fenvanor.redpacket.TestSupport;
import com.fenvanor.redpacket.activity.DownloadManageActivity;
import com.fenvanor.redpacket.activity.MainActivity;
import com.fenvanor.redpacket.dao.DaoFactory;
import com.fenvanor.redpacket.entity.AppDetailEntity;
import com.fenvanor.redpacket.network.download.AppDownloader;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** The download manager: the queue with pause/resume and delete, and the APK manager with install and delete. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

	private static final String FARM = "com.example.farmtown", MAHJONG = "com.example.mahjong", NOTES = "com.example.notebook";
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		TasksSupport.login(server, "13800000004");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Reads a label of the row at child index i, which counts shown children only.
	 */
	private static String row(ListView list, int i, int id) {
		return ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
	}

	/** The shown row of the app with this title (null if none). */
	private static View row(ListView list, String title) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.tv_downloading_title);
			if (t != null && t.getText().toString().equals(title))
				return list.getChildAt(i);
		}
		return null;
	}

	/**
	 * Throws a NullPointerException if no shown row has this title.
	 */
	private static String button(ListView list, String title) {
		return ((TextView) row(list, title).findViewById(R.id.tv_downloading_download)).getText().toString();
	}

	/**
	 * Counts data rows, leaving out footer views.
	 */
	private static int rows(ListView list) {
		return list.getCount() - list.getFooterViewsCount();
	}

	/** A queued app reads back from the database with its large screenshots; one without reward or them is kept too. */
	@Test
	public void queuedAppsReadBackWhole() {
		TasksSupport.Hold hold = new TasksSupport.Hold(FARM);
		try {
			AppDetailEntity farm = TasksSupport.detail(FARM), notes = TasksSupport.detail(NOTES);
			AppDownloader.getInstance().addTask(farm);
			hold.awaitHeld();
			// The reward and screenshots are cleared before queuing, so the record is stored
			// without them.
			notes.setReward(null);
			notes.setLarge_snapshots(null);
			AppDownloader.getInstance().addTask(notes);
			assertEquals(3, farm.getLargeSnapShotUrls().size());
			// The record read back holds the same three large screenshot URLs.
			assertEquals(farm.getLargeSnapShotUrls(), DaoFactory.getAppDao().getAppByDownloadName(FARM).getLargeSnapShotUrls());
			assertEquals("随手记事本", DaoFactory.getAppDao().getAppByDownloadName(NOTES).getTitle());
			// Clears the queue before the hold ends: the waiting app is removed and the running
			// one paused.
			AppDownloader.getInstance().removeWaiting(NOTES);
			AppDownloader.getInstance().pauseOrDownload(FARM);
		} finally {
			hold.close();
		}
	}

	@Test
	public void downloadListPausesResumesAndDeletesThenApkManagerInstallsAndDeletes() {
		TasksSupport.Hold hold = new TasksSupport.Hold(FARM);
		ActivityController<DownloadManageActivity> dmc;
		DownloadManageActivity dm;
		final ListView list;
		final Intent intent;
		try {
			AppDownloader.getInstance().addTask(TasksSupport.detail(FARM));
			hold.awaitHeld();
			AppDownloader.getInstance().addTask(TasksSupport.detail(MAHJONG));
			// Both of these wait behind the held FARM download.
			AppDownloader.getInstance().addTask(TasksSupport.detail(NOTES));

			final MainActivity main = TasksSupport.main(3).get();
			waitFor(() -> main.findViewById(R.id.tv_my_account) != null);
			tap(main.findViewById(R.id.tv_my_account));
			// The tap only asks for the next activity. The intent is kept so the manager can be
			// reopened later.
			intent = shadowOf(main).getNextStartedActivity();
			assertEquals(DownloadManageActivity.class.getName(), intent.getComponent().getClassName());
			dmc = Robolectric.buildActivity(DownloadManageActivity.class, intent).setup();
			dm = dmc.get();
			assertEquals(dm.getString(R.string.download_manager), ((TextView) dm.findViewById(R.id.title)).getText().toString());
			list = (ListView) dm.findViewById(R.id.lv_app);
			// the list holds the waiting and paused apps, not the one running now
			waitFor(() -> rows(list) == 2 && row(list, "随手记事本") != null);
			assertNull(row(list, "开心农场镇"));
			// The 240.0K label matches the 240 * 1024 bytes checked after download below.
			assertEquals("240.0K", ((TextView) row(list, "欢乐麻将").findViewById(R.id.tv_downloading_size)).getText().toString());
			assertEquals(dm.getString(R.string.waiting), button(list, "欢乐麻将"));
			assertEquals(dm.getString(R.string.waiting), button(list, "随手记事本"));

			// Deleting the row also removes the app's database record.
			tap(row(list, "随手记事本").findViewById(R.id.iv_downloading_delete));
			waitFor(() -> rows(list) == 1 && row(list, "随手记事本") == null);
			assertNull(DaoFactory.getAppDao().getAppByDownloadName(NOTES));

			// FARM is paused while held and then released, so MAHJONG runs next.
			AppDownloader.getInstance().pauseOrDownload(FARM);
			hold.release();
		} finally {
			hold.close();
		}
		// the next one runs and leaves the list when done
		waitFor(() -> rows(list) == 0);
		assertEquals(240 * 1024, new File(Config.APK_PATH + "com.example.mahjong.apk").length());
		// opened again, the list shows the paused download, which resumes from its row
		dmc.pause().stop().destroy();
		// Rebuilt from the same intent so the list reloads from the stored state.
		dmc = Robolectric.buildActivity(DownloadManageActivity.class, intent).setup();
		final DownloadManageActivity dm2 = dmc.get();
		final ListView list2 = (ListView) dm2.findViewById(R.id.lv_app);
		// The paused download shows the pause label as its button.
		waitFor(() -> rows(list2) == 1 && button(list2, "开心农场镇").equals(dm2.getString(R.string.pause)));
		tap(row(list2, "开心农场镇").findViewById(R.id.tv_downloading_download));
		waitFor(() -> rows(list2) == 0);
		// FARM resumes to its full 256 * 1024 bytes.
		assertEquals(256 * 1024, new File(Config.APK_PATH + "com.example.farmtown.apk").length());
		assertFalse(new File(Config.APK_PATH + "com.example.notebook.apk").exists());

		// APK manager: the APK files, installed ones last
		TasksSupport.install(FARM, "开心农场镇");
		((ViewPager) dm2.findViewById(R.id.pager_download)).setCurrentItem(1);
		// Stopping and restarting makes the APK page reload now that FARM counts as installed.
		dmc.pause().stop().restart().resume();
		final ListView apks = (ListView) dm2.findViewById(R.id.lv_exist_apk);
		waitFor(() -> apks.getChildCount() == 2);
		assertEquals("欢乐麻将\n" + dm2.getString(R.string.version) + "：1.0\n" + dm2.getString(R.string.downloaded) + "\n",
				screenText(apks.getChildAt(0)));
		// The installed app sorts after the one not yet installed.
		assertEquals("开心农场镇", row(apks, 1, R.id.tv_app_title));
		assertEquals(dm2.getString(R.string.installed), row(apks, 1, R.id.tv_app_download));

		tap(apks.getChildAt(0).findViewById(R.id.tv_app_download));
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Config.APK_PATH + "com.example.mahjong.apk", install.getData().getPath());

		// Only the first row's box is checked before deleting.
		tap(apks.getChildAt(0).findViewById(R.id.cb_delete));
		tap(dm2.findViewById(R.id.btn_apk_manager_delete));
		waitFor(() -> apks.getChildCount() == 1);
		assertFalse(new File(Config.APK_PATH + "com.example.mahjong.apk").exists());
		assertNull(DaoFactory.getAppDao().getAppByDownloadName(MAHJONG));
		// cb_all selects the one remaining row.
		tap(dm2.findViewById(R.id.cb_all));
		tap(dm2.findViewById(R.id.btn_apk_manager_delete));
		waitFor(() -> apks.getAdapter().getCount() == 0);
		assertEquals(View.VISIBLE, ((View) apks.getParent()).findViewById(R.id.lv_empty).getVisibility());
		// Both deletes together leave the APK directory empty.
		assertEquals(0, new File(Config.APK_PATH).list().length);
	}
}
