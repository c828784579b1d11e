package com.fenvanor.redpacket.network.download;

/**
 * 下载进度和状态的观察者. Called on the download thread.
 */
public interface IDownloadObserver {

	public void updateProgress(String packageName, long completeSize, long apkFileSize);

	public void noticeState(String packageName, int state);
}
