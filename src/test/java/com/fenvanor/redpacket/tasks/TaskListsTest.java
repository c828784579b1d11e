/*
 * Drives MainActivity's task tab under Robolectric against a stub server with a logged-in user.
 * The common-task grid is checked for its tile texts and for the state each tile takes from tb_app
 * records and APK files seeded by downloaded. It is also checked for batch switching and for the
 * no-network panel with its retry. Packages faked as installed through TasksSupport.install drop
 * out of the common tasks and appear in the depth-task list, whose rows expand into steps and
 * launch the game. One test destroys the activity while a depth reload is still pending.
 */
package com.fenvanor.redpacket.tasks;

import static com.fenvanor.redpacket.TestSupport.screenText;
import static com.fenvanor.redpacket.TestSupport.waitFor;
import static com.fenvanor.redpacket.tasks.TasksSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvanor.redpacket.R;
import com.fenvanor.redpacket.TestSupport;
import com.fenvanor.redpacket.activity.MainActivity;
import com.fenvanor.redpacket.dao.DaoFactory;
import com.fenvanor.redpacket.entity.AppDetailEntity;
import com.fenvanor.redpacket.entity.BaseEntity;
import com.fenvanor.redpacket.network.download.AppDownloader;
import com.fenvanor.redpacket.network.request.RequestConfig;
import com.fenvanor.redpacket.network.request.ServerRequest;
import com.fenvanor.redpacket.utils.FileUtil;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import stubserver.StubServer;

/** The task tab: common tasks (batches, retry, each tile's download state) and depth tasks (steps, open for the reward). */
@RunWith(RobolectricTestRunner.class)
public class TaskListsTest {

	/**
	 * Stub server started per test in setUp and stopped in tearDown.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		TasksSupport.login(server, "13800000003");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Tile i as the grid binds it (the grid scrolls). */
	private static View tile(GridView grid, int i) {
		// A null convertView makes the adapter inflate and bind a new view, so the result does not
		// depend on which children the scrolled grid currently holds.
		return grid.getAdapter().getView(i, null, grid);
	}

	/**
	 * Text of the view with the given id inside tile i.
	 */
	private static String tile(GridView grid, int i, int id) {
		return ((TextView) tile(grid, i).findViewById(id)).getText().toString();
	}

	/** A record of pkg in tb_app as the downloader keeps it, with the first part bytes of its APK (all when 0). */
	private static void downloaded(String pkg, int state, int part) throws Exception {
		AppDetailEntity app = TasksSupport.detail(pkg);
		app.setUpdateState(state);
		// State 0 stores no record, so a tile seeded this way can take its state only from the APK
		// file.
		if (state != 0)
			DaoFactory.getAppDao().saveAppByDownload(app);
		try (InputStream in = new URL(app.getApk_url()).openStream();
				FileOutputStream out = new FileOutputStream(FileUtil.createApkFilePath(app.getApk_url()))) {
			byte[] all = in.readAllBytes();
			// With part 0 the whole APK is written; with 64 * 1024 only that many leading bytes
			// are, leaving a partial file.
			out.write(all, 0, part > 0 ? part : all.length);
		}
	}

	@Test
	public void commonTasksShowBatchesRetryAndEachTilesDownloadState() throws Exception {
		// fruitline is waiting with 1 byte on disk, starchess is paused with 64 KiB, and runcat
		// has a whole file but no record.
		downloaded("com.example.fruitline", AppDetailEntity.UPDATE_STATE_WAITING, 1);
		downloaded("com.example.starchess", AppDetailEntity.UPDATE_STATE_DOWNLOAD_PAUSE, 64 * 1024);
		downloaded("com.example.runcat", 0, 0);

		MainActivity main = TasksSupport.main(1).get();
		final GridView grid = TasksSupport.grid(main);
		String[] titles = { "水果连连看", "星空象棋", "奔跑吧猫咪", "随手记事本", "每日天气", "轻听音乐" };
		for (int i = 0; i < titles.length; i++)
			assertEquals(titles[i], tile(grid, i, R.id.tv_app_name));
		// fruitline's detail has 96 kilobytes and a 1.0 reward, which the tile shows as "96.0K"
		// and "1.00元".
		assertEquals("96.0K", tile(grid, 0, R.id.tv_app_size));
		assertEquals("1.00元", tile(grid, 0, R.id.tv_price));
		// tb_app and the APK folder give each tile its state
		assertEquals(main.getString(R.string.waiting), tile(grid, 0, R.id.tv_status));
		// The paused tile shows 50 as its progress, taken from the partial file, and has a
		// drawable on its status text.
		View paused = tile(grid, 1);
		assertEquals(50, ((ProgressBar) paused.findViewById(R.id.im_progress)).getProgress());
		assertNotNull(((TextView) paused.findViewById(R.id.tv_status)).getCompoundDrawables()[0]);
		// runcat has only a whole file and no record, yet shows full progress and a visible
		// download area.
		View done = tile(grid, 2);
		assertEquals(100, ((ProgressBar) done.findViewById(R.id.im_progress)).getProgress());
		assertEquals(View.VISIBLE, done.findViewById(R.id.rl_download).getVisibility());
		// Tile 3 has neither a record nor a file in this test, so its download area stays hidden.
		assertEquals(View.GONE, tile(grid, 3).findViewById(R.id.rl_download).getVisibility());

		// The switch button loads the next batch; the wait ends when the first tile shows that
		// batch's first title.
		tap(main.findViewById(R.id.btn_switch));
		waitFor(() -> grid.getVisibility() == View.VISIBLE && tile(grid, 0, R.id.tv_app_name).equals("背单词卡片"));
		assertEquals("开心农场镇", tile(grid, 1, R.id.tv_app_name));

		String reachable = RequestConfig.SERVER_RUL;
		// Points the request base at an address the stub server does not serve, so the next batch
		// request fails.
		RequestConfig.SERVER_RUL = "http://127.0.0.1:9/";
		tap(main.findViewById(R.id.btn_switch));
		waitFor(() -> main.findViewById(R.id.ll_network_unavailable).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, grid.getVisibility());
		assertEquals(main.getString(R.string.network_unavailable), TasksSupport.toast());
		// The real address has to be restored before retrying, or the retry would fail the same
		// way.
		RequestConfig.SERVER_RUL = reachable;
		// Retry hides the no-network panel and shows the grid with 背单词卡片 first again.
		tap(main.findViewById(R.id.btn_retry));
		waitFor(() -> grid.getVisibility() == View.VISIBLE && tile(grid, 0, R.id.tv_app_name).equals("背单词卡片"));
		assertEquals(View.GONE, main.findViewById(R.id.ll_network_unavailable).getVisibility());
	}

	/** An installed app is no task; leaving while the depth list reloads is safe. */
	@Test
	public void installedAppIsNoTaskAndLeavingMidLoadIsSafe() {
		TasksSupport.install("com.example.fruitline", "水果连连看");
		TasksSupport.install("com.example.farmtown", "开心农场镇");
		// Tells the server that farmtown's download is complete, after both packages were faked as
		// installed.
		TestSupport.call(l -> ServerRequest.packageDownloadComplete(l, BaseEntity.class, "com.example.farmtown"));
		ActivityController<MainActivity> mainc = TasksSupport.main(1);
		// fruitline is installed, so it is no longer a task, and starchess now heads the grid.
		assertEquals("星空象棋", tile(TasksSupport.grid(mainc.get()), 0, R.id.tv_app_name));
		// the user leaves while the depth list reloads
		mainc.get().findViewById(R.id.lv_depth_nonet).findViewById(R.id.btn_retry).performClick();
		mainc.pause().stop().destroy();
		// Nothing is asserted after this; the test passes when handling the late reply after
		// destroy throws nothing.
		TestSupport.settle(500);
	}

	@Test
	public void depthTasksListInstalledAppsExpandTheirStepsAndOpenForTheReward() {
		// two depth-task apps downloaded (the downloader reports them), one of them installed
		AppDownloader.getInstance().addTask(TasksSupport.detail("com.example.farmtown"));
		// Both apps are really downloaded from the stub server; the wait holds until mahjong's
		// record reads downloaded.
		AppDownloader.getInstance().addTask(TasksSupport.detail("com.example.mahjong"));
		waitFor(() -> DaoFactory.getAppDao().getAppStatusByName("com.example.mahjong", null) == AppDetailEntity.UPDATE_STATE_DOWNLOADED);
		TasksSupport.install("com.example.farmtown", "开心农场镇");

		ActivityController<MainActivity> mainc = TasksSupport.main(1);
		MainActivity main = mainc.get();
		// Waits for the common tab to show tiles before switching the pager to the depth page.
		TasksSupport.grid(main);
		((ViewPager) main.findViewById(R.id.pager_game)).setCurrentItem(1);
		final ListView list = (ListView) main.findViewById(R.id.lv_depth);
		waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
		// Only farmtown is downloaded and installed, so the depth list has a single row.
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getChildAt(0);
		assertTrue(screenText(row).startsWith(main.getString(R.string.do_task) + "\n开心农场镇\n下载安装并打开试玩\n"));
		assertEquals("1.00", ((TextView) row.findViewById(R.id.lv_tv_price)).getText().toString());

		// The click starts the expansion of the step panel; each poll advances the clock 50 ms
		// until the panel is visible and its bottom margin has reached 0.
		list.performItemClick(row, 0, 0);
		final LinearLayout steps = (LinearLayout) row.findViewById(R.id.task_detail);
		waitFor(() -> {
			ShadowSystemClock.advanceBy(Duration.ofMillis(50));
			return steps.getVisibility() == View.VISIBLE && ((LinearLayout.LayoutParams) steps.getLayoutParams()).bottomMargin == 0;
		});
		// Each step row shows its index, its name and its reward, such as 领0.50元 for the second
		// step.
		assertEquals(3, steps.getChildCount());
		assertEquals("0\n下载安装并打开试玩\n领1.00元\n", screenText(steps.getChildAt(0)));
		assertEquals("1\n第二天再次打开\n领0.50元\n", screenText(steps.getChildAt(1)));

		// Opening launches farmtown through the launcher activity that install registered, and a
		// notification is then expected.
		tap(row.findViewById(R.id.tv_open));
		assertEquals("com.example.farmtown",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getPackageName());
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
		// back from the game the row shows the next step
		mainc.pause().stop().restart().resume();
		waitFor(() -> list.getChildCount() > 0
				&& ((TextView) list.getChildAt(0).findViewById(R.id.tv_now_task)).getText().toString().equals("第二天再次打开"));
		assertEquals("0.50", ((TextView) list.getChildAt(0).findViewById(R.id.lv_tv_price)).getText().toString());
	}
}
