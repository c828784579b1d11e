/*
 * Checks, under Robolectric against a stub server with a logged-in user, three rules the download
 * code depends on. The app DAO keeps one tb_app record per package and answers state and list
 * queries. A paused download continues from the bytes already in its APK file. A download whose
 * server has gone away ends up paused, with a toast on the detail page. Records are seeded through
 * saved, which fetches an app's detail from the stub server and stores it with a chosen update
 * state.
 */
package com.fenvanor.redpacket.tasks;

import static com.fenvanor.redpacket.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenvanor.redpacket.R;
import com.fenvanor.redpacket.TestSupport;
import com.fenvanor.redpacket.activity.AppDetailActivity;
import com.fenvanor.redpacket.dao.DaoFactory;
import com.fenvanor.redpacket.dao.impl.AppDao;
import com.fenvanor.redpacket.entity.AppDetailEntity;
import com.fenvanor.redpacket.network.download.AppDownloader;
import com.fenvanor.redpacket.utils.FileUtil;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The rules the download jobs rest on: tb_app's queries, resuming from the file, a failed download. */
@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {

	/**
	 * Stub server that answers the app's requests; it is started in setUp and stopped in tearDown,
	 * so each test gets a fresh one.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		// Login also mounts external storage and empties the APK folder, so APK files left by an
		// earlier test cannot make a package count as downloaded.
		TasksSupport.login(server, "13800000005");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Fetches pkg's detail from the stub server, sets its update state and stores it through
	 * saveAppByDownload. It returns the entity so a test can reach fields such as the APK URL.
	 */
	private static AppDetailEntity saved(String pkg, int state) {
		AppDetailEntity e = TasksSupport.detail(pkg);
		e.setUpdateState(state);
		DaoFactory.getAppDao().saveAppByDownload(e);
		return e;
	}

	@Test
	public void appDaoKeepsOneRecordPerAppAndAnswersStateQueries() {
		AppDao dao = DaoFactory.getAppDao();
		saved("com.example.fruitline", AppDetailEntity.UPDATE_STATE_WAITING);
		saved("com.example.starchess", AppDetailEntity.UPDATE_STATE_DOWNLOAD_PAUSE);
		saved("com.example.runcat", AppDetailEntity.UPDATE_STATE_DOWNLOADED);
		saved("com.example.notebook", AppDetailEntity.UPDATE_STATE_DOWNLOADING);
		// Title, size in kilobytes and reward come back as the stub server served them in the
		// detail.
		AppDetailEntity back = dao.getAppByDownloadName("com.example.fruitline");
		assertEquals("水果连连看", back.getTitle());
		assertEquals(Integer.valueOf(96), back.getKilobyte());
		assertEquals(1.0f, back.getReward(), 0.001f);
		// a second save of the same app changes only its state
		saved("com.example.fruitline", AppDetailEntity.UPDATE_STATE_DOWNLOAD_PAUSE);
		assertEquals(AppDetailEntity.UPDATE_STATE_DOWNLOAD_PAUSE, dao.getAppStatusByName("com.example.fruitline", null));
		// the download list: waiting and paused, paused first; not the running or downloaded ones
		saved("com.example.wordcard", AppDetailEntity.UPDATE_STATE_WAITING);
		// Of the five records, starchess and fruitline (both paused) and wordcard (waiting)
		// qualify, while runcat (downloaded) and notebook (downloading) are left out. That gives
		// 3, with a paused record first and wordcard last.
		List<AppDetailEntity> list = dao.getAppsDownloading();
		assertEquals(3, list.size());
		assertEquals(AppDetailEntity.UPDATE_STATE_DOWNLOAD_PAUSE, list.get(0).getUpdateState());
		assertEquals("com.example.wordcard", list.get(2).getName());
		// A package with no record answers -1.
		assertEquals(-1, dao.getAppStatusByName("com.example.musicbox", null));
		// an APK file of the package counts as downloaded whatever the record says
		assertEquals(AppDetailEntity.UPDATE_STATE_DOWNLOADED, dao.getAppStatusByName("com.example.starchess", Arrays.asList("com.example.starchess")));
		// Deleting by package name removes the record, so the lookup returns null.
		dao.deleteAppBypkgName("com.example.starchess");
		assertNull(dao.getAppByDownloadName("com.example.starchess"));
	}

	@Test
	public void aPausedDownloadResumesFromItsFileAndAWholeFileEndsDone() throws Exception {
		AppDetailEntity app = saved("com.example.runcat", AppDetailEntity.UPDATE_STATE_DOWNLOAD_PAUSE);
		byte[] whole;
		// The whole APK is read straight from the stub server, and only its first 100000 bytes are
		// written to the downloader's path, as if an earlier run had stopped there.
		try (InputStream in = new URL(app.getApk_url()).openStream()) {
			whole = in.readAllBytes();
		}
		String path = FileUtil.createApkFilePath(app.getApk_url());
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(whole, 0, 100000);
		}
		// the server sends only the rest: the held first block already ends past the old part
		TasksSupport.Hold hold = new TasksSupport.Hold("com.example.runcat");
		// The record is paused, so this call starts the download; Hold blocks inside the first
		// progress callback so the file can be measured mid-download.
		AppDownloader.getInstance().pauseOrDownload("com.example.runcat");
		hold.awaitHeld();
		// A size above 100000 after a single block shows the new bytes were appended to the old
		// part.
		assertTrue(Files.size(Paths.get(path)) > 100000);
		// Closing releases the blocked callback and unregisters Hold, letting the download run to
		// its end.
		hold.close();
		waitFor(() -> DaoFactory.getAppDao().getAppStatusByName("com.example.runcat", null) == AppDetailEntity.UPDATE_STATE_DOWNLOADED);
		// Byte-for-byte equality shows the kept part and the fetched rest join with no gap or
		// overlap.
		assertArrayEquals(whole, Files.readAllBytes(Paths.get(path)));
		// An empty name means the downloader has no running download once this one is done.
		assertEquals("", AppDownloader.getInstance().getDownloadingName());
		// a paused record whose file is whole: nothing more to fetch
		saved("com.example.runcat", AppDetailEntity.UPDATE_STATE_DOWNLOAD_PAUSE);
		AppDownloader.getInstance().pauseOrDownload("com.example.runcat");
		// The file is already whole, so the state must still reach downloaded and the content must
		// stay unchanged.
		waitFor(() -> DaoFactory.getAppDao().getAppStatusByName("com.example.runcat", null) == AppDetailEntity.UPDATE_STATE_DOWNLOADED);
		assertArrayEquals(whole, Files.readAllBytes(Paths.get(path)));
	}

	@Test
	public void aFailedDownloadIsKeptPausedAndTheDetailPageSaysSo() {
		final AppDetailActivity d = TasksSupport.openDetail("com.example.fruitline");
		// The server stops after the detail page has loaded, so the tap's download cannot reach
		// it.
		server.stop();
		TasksSupport.tap(d.findViewById(R.id.tv_app_download));
		// The button turning back to the pause label shows the failure on screen; the toast and
		// the stored record must then agree with it.
		waitFor(() -> TasksSupport.text(d, R.id.tv_app_download).equals(d.getString(R.string.pause)));
		assertEquals(d.getString(R.string.network_unavailable), TasksSupport.toast());
		assertEquals(AppDetailEntity.UPDATE_STATE_DOWNLOAD_PAUSE, DaoFactory.getAppDao().getAppStatusByName("com.example.fruitline", null));
	}
}
