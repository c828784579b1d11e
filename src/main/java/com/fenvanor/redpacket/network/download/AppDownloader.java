/*
 * App-wide APK download queue reached through getInstance. addTask and pauseOrDownload put entries
 * on mWaiting. next moves the head into mCurrent and hands it to a single-thread executor, where
 * download streams the file, then clears mCurrent and calls next again, so one download runs at a
 * time. The queue methods and next synchronize on the instance. The streaming loop runs unlocked
 * and is steered only through the volatile mStop and mCurrent. Each state change is saved through
 * AppDao and passed to the observers.
 */
package com.fenvanor.redpacket.network.download;

import com.fenvanor.redpacket.dao.DaoFactory;
import com.fenvanor.redpacket.dao.impl.AppDao;
import com.fenvanor.redpacket.entity.AppDetailEntity;
import com.fenvanor.redpacket.entity.BaseEntity;
import com.fenvanor.redpacket.network.ResponseListener;
import com.fenvanor.redpacket.network.request.ServerRequest;
import com.fenvanor.redpacket.utils.FileUtil;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 应用下载队列: one download at a time, the others wait (501) or are paused (503). The state of
 * each app is kept in tb_app; the APK grows at FileUtil.createApkFilePath(apk_url), so a paused
 * download resumes from the file's length.
 */
public class AppDownloader {

	private static AppDownloader instance;

	/**
	 * Copy-on-write, so the download thread can iterate observers while other threads register or
	 * remove them, without a ConcurrentModificationException.
	 */
	private final List<IDownloadObserver> mObservers = new CopyOnWriteArrayList<IDownloadObserver>();

	private final LinkedList<AppDetailEntity> mWaiting = new LinkedList<AppDetailEntity>();

	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

	/**
	 * Read without the lock by getDownloadingName from any thread. It is volatile so the null set
	 * after a download ends is seen at once.
	 */
	private volatile AppDetailEntity mCurrent;

	/** 0 run on, 1 pause, 2 removed */
	private volatile int mStop;

	public static synchronized AppDownloader getInstance() {
		if (instance == null)
			instance = new AppDownloader();
		return instance;
	}

	public void registObserver(IDownloadObserver observer) {
		if (!mObservers.contains(observer))
			mObservers.add(observer);
	}

	public void unregistObserver(IDownloadObserver observer) {
		mObservers.remove(observer);
	}

	public String getDownloadingName() {
		AppDetailEntity current = mCurrent;
		return current == null ? "" : current.getName();
	}

	public AppDao getAppDao() {
		return DaoFactory.getAppDao();
	}

	public void deleteAppFromDB(AppDetailEntity entity) {
		getAppDao().deleteAppByDownloadUrl(entity);
	}

	public synchronized void addTask(AppDetailEntity entity) {
		// Matching is by package name. An app already downloading or waiting is not queued again,
		// so tapping download twice adds one entry.
		if (getDownloadingName().equals(entity.getName()) || findWaiting(entity.getName()) != null)
			return;
		entity.setUpdateState(AppDetailEntity.UPDATE_STATE_WAITING);
		getAppDao().saveAppByDownload(entity);
		mWaiting.add(entity);
		// Observers hear WAITING before next can switch the entry to DOWNLOADING. next saves that
		// switch but does not notify.
		noticeState(entity.getName(), AppDetailEntity.UPDATE_STATE_WAITING);
		next();
	}

	public synchronized void removeWaiting(String packageName) {
		removeWaitingWithoutNotify(packageName);
		noticeState(packageName, AppDetailEntity.UPDATE_STATE_INIT);
	}

	public synchronized void removeWaitingWithoutNotify(String packageName) {
		AppDetailEntity waiting = findWaiting(packageName);
		if (waiting != null)
			mWaiting.remove(waiting);
		// The running download cannot be taken off a list. mStop 2 ends its loop, and download
		// then saves nothing for it, since its row is deleted on the next line.
		if (getDownloadingName().equals(packageName))
			mStop = 2;
		getAppDao().deleteAppBypkgName(packageName);
	}

	/** 下载中的暂停, 暂停的继续 */
	public synchronized void pauseOrDownload(String packageName) {
		if (getDownloadingName().equals(packageName)) {
			// Only the flag is set here. The loop stops after the read in progress, and download
			// itself saves the paused state and notifies.
			mStop = 1;
			return;
		}
		AppDetailEntity waiting = findWaiting(packageName);
		if (waiting != null) {
			mWaiting.remove(waiting);
			setState(waiting, AppDetailEntity.UPDATE_STATE_DOWNLOAD_PAUSE);
			return;
		}
		// An app that is neither running nor waiting but has a row is treated as paused and
		// requeued. With no row, nothing happens.
		AppDetailEntity paused = getAppDao().getAppByDownloadName(packageName);
		if (paused != null) {
			setState(paused, AppDetailEntity.UPDATE_STATE_WAITING);
			mWaiting.add(paused);
			next();
		}
	}

	private AppDetailEntity findWaiting(String packageName) {
		for (Iterator<AppDetailEntity> it = mWaiting.iterator(); it.hasNext();) {
			AppDetailEntity e = it.next();
			if (e.getName().equals(packageName))
				return e;
		}
		return null;
	}

	private void setState(AppDetailEntity entity, int state) {
		entity.setUpdateState(state);
		getAppDao().saveAppByDownload(entity);
		noticeState(entity.getName(), state);
	}

	private void noticeState(String packageName, int state) {
		for (IDownloadObserver o : mObservers)
			o.noticeState(packageName, state);
	}

	private synchronized void next() {
		// Returns while a download runs, so calling next from every entry point never starts a
		// second one.
		if (mCurrent != null || mWaiting.isEmpty())
			return;
		final AppDetailEntity entity = mWaiting.poll();
		mCurrent = entity;
		// Reset before the task starts, so a pause or removal flag left by the previous download
		// cannot stop this one.
		mStop = 0;
		entity.setUpdateState(AppDetailEntity.UPDATE_STATE_DOWNLOADING);
		getAppDao().saveAppByDownload(entity);
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				download(entity);
			}
		});
	}

	private void download(AppDetailEntity entity) {
		String name = entity.getName();
		int end = AppDetailEntity.UPDATE_STATE_DOWNLOADED;
		try {
			String path = FileUtil.createApkFilePath(entity.getApk_url());
			// Length of the partial file from earlier attempts, used as the resume offset. With
			// 3145728 bytes on disk, the header is "bytes=3145728-".
			long done = new File(path).length();
			HttpURLConnection conn = (HttpURLConnection) new URL(entity.getApk_url()).openConnection();
			// Identity encoding stops transparent gzip, which would make getContentLength -1 and
			// make offsets count compressed bytes.
			conn.setRequestProperty("Accept-Encoding", "identity");
			conn.setRequestProperty("Range", "bytes=" + done + "-");
			int code = conn.getResponseCode();
			// 416 means the requested start lies at or past the end of the remote file. The file
			// is taken as complete, and end stays DOWNLOADED without reading.
			if (code == 416) {
				conn.disconnect();
			} else {
				// A server that ignores Range answers 200 with the whole file. Writing then
				// restarts at 0, and setLength truncates the old bytes.
				if (code != HttpURLConnection.HTTP_PARTIAL)
					done = 0;
				// Total equals bytes kept plus the bytes remaining. A 206 reply of 2097152 bytes
				// after 3145728 on disk gives 5242880.
				long total = done + conn.getContentLength();
				InputStream in = conn.getInputStream();
				RandomAccessFile out = new RandomAccessFile(path, "rwd");
				out.setLength(done);
				out.seek(done);
				byte[] buffer = new byte[50 * 1024];
				int len;
				// mStop is checked before every read, so a pause or removal takes effect within
				// one 50 KB buffer.
				while (mStop == 0 && (len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					done += len;
					for (IDownloadObserver o : mObservers)
						o.updateProgress(name, done, total);
				}
				out.close();
				in.close();
				conn.disconnect();
				// A removal (2) leaves end at DOWNLOADED, but the block below neither saves nor
				// reports it.
				if (mStop == 1)
					end = AppDetailEntity.UPDATE_STATE_DOWNLOAD_PAUSE;
			}
		} catch (Exception e) {
			e.printStackTrace();
			end = AppDetailEntity.UPDATE_STATE_ERROR;
		}
		synchronized (this) {
			mCurrent = null;
			// A removed app's row was already deleted, so nothing is saved or announced for it.
			if (mStop != 2) {
				// 出错的下载按暂停保存, 可以继续
				entity.setUpdateState(end == AppDetailEntity.UPDATE_STATE_ERROR ? AppDetailEntity.UPDATE_STATE_DOWNLOAD_PAUSE : end);
				getAppDao().saveAppByDownload(entity);
				// Observers are told ERROR, while the saved row says paused.
				noticeState(name, end);
			}
			// Only an uninterrupted, complete download is reported to the server. The reply is
			// ignored either way.
			if (end == AppDetailEntity.UPDATE_STATE_DOWNLOADED && mStop == 0)
				ServerRequest.packageDownloadComplete(new ResponseListener<BaseEntity>() {
					@Override
					public void onSuccess(BaseEntity response) {
					}

					@Override
					public void onError(com.fenvanor.redpacket.network.Error error) {
					}
				}, BaseEntity.class, name);
			// Runs under the lock after mCurrent is cleared, so the next waiting app starts on the
			// same executor.
			next();
		}
	}
}
