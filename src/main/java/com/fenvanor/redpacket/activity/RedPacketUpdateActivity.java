/*
 * Offers an app update in a dialog and downloads the new APK, using static fields on
 * BoyaaApplication for the URL, version name, size, description and update flags. onCreate
 * inflates the dialog layout without setting a content view, fills it, wires the update button and
 * shows the dialog only when isNeedUpdate is set. The button runs downloadJoybox through
 * ServerRequest.doHttpThreadTask. That method reports progress, completion or failure only by
 * posting messages to mHandler, which updates the percent label, closes the screen or restores the
 * button. isDownloading is shared by the button, the back-key handlers and the download, and it
 * blocks back presses during a download.
 */
package com.fenvanor.redpacket.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvanor.redpacket.BoyaaApplication;
import com.fenvanor.redpacket.R;
import com.fenvanor.redpacket.network.BoyaaHandler;
import com.fenvanor.redpacket.network.request.ServerRequest;
import com.fenvanor.redpacket.utils.BoyaaMath;
import com.fenvanor.redpacket.utils.FileUtil;
import com.fenvanor.redpacket.widget.BoyaaToast;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class RedPacketUpdateActivity extends Activity {

	private Activity mActivity;
	private View mUpdateView;
	private TextView mTvPro;
	private Button btnUpdate;
	private TextView mTvDesc;// 文字描述
	private TextView mTvMsg;// 新版本信息
	private TextView mTvSize;// 包大小
	private final String pageName = "RedPacketUpdateActivity";
	/**
	 * Set when the update button starts a download, and cleared on error or on a complete file.
	 * While it is set, back presses are ignored unless the update is forced.
	 */
	private boolean isDownloading = false;
	private String packetUrl ;
	/**
	 * Message codes for mHandler; of these, only DOWNLOADING, DOWNLOADED and ERROR are handled.
	 */
	public static final int UPDATE_STATE_INIT = 500;
	public static final int UPDATE_STATE_WAITING = 501;
	public static final int UPDATE_STATE_DOWNLOADING = 502;
	public static final int UPDATE_STATE_DOWNLOAD_PAUSE = 503;
	public static final int UPDATE_STATE_DOWNLOADED = 504;
	public static final int UPDATE_STATE_INSTALLED = 505;
	public static final int UPDATE_STATE_ERROR = 507;
	private AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		packetUrl = BoyaaApplication.hallApkUrl;
		initView();
		initData();
		setViewEvent();
		dispatch();
	}

	private void initView() {
		// Inflated with no parent; it becomes the dialog's view in dispatch, not the activity's
		// content view.
		mUpdateView = getLayoutInflater().inflate(R.layout.update_layout, null);
		mTvPro = (TextView) mUpdateView.findViewById(R.id.tv_pro);
		btnUpdate = (Button) mUpdateView.findViewById(R.id.btn_update);
		mTvMsg = (TextView) mUpdateView
				.findViewById(R.id.tv_version_info_msg);
		mTvDesc = (TextView) mUpdateView
				.findViewById(R.id.tv_version_update_desc);
		mTvSize = (TextView) mUpdateView
				.findViewById(R.id.tv_package_size);
	}

	private void initData() {

		mTvDesc.setText(BoyaaApplication.updateInfo == null ? "" : BoyaaApplication.updateInfo);
		mTvMsg.setText(String.format(
				getString(R.string.version_info_msg),
				BoyaaApplication.newVersionName));
		mTvSize.setText(getString(R.string.app_size)
				+ BoyaaApplication.newPackageSize);
	}

	private void setViewEvent() {
		btnUpdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Set before the task is queued, so back is blocked from the moment of the click.
				isDownloading = true;
				ServerRequest.doHttpThreadTask(new Runnable(){

					@Override
					public void run() {
						downloadJoybox(packetUrl);
					}
					
				});
				btnUpdate.setVisibility(View.GONE);
				mTvPro.setVisibility(View.VISIBLE);
			}
		});
		
	
		
	}

	private void dispatch() {

		if (BoyaaApplication.isNeedUpdate) {
			if (dialog == null) {
				dialog = new AlertDialog.Builder(mActivity)
						.setView(mUpdateView).create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialogInterface, int keyCode,
							KeyEvent event) {
						// Back key: a forced update closes the screen even mid-download. Otherwise
						// a running download swallows the key, and with no download running the
						// screen closes.
						if(keyCode==KeyEvent.KEYCODE_BACK){
							if (BoyaaApplication.isForceUpdate) {
								exit();
								return true;
							}
							
							if(isDownloading){
								return true ;
							}
							exit();
							return false;
						}
						return false;
					}
				});
			}
			dialog.show();

		}
	}
	
	@Override
	public void onBackPressed() {
		// Back does nothing while downloading; otherwise the screen closes through exit.
		if(isDownloading){
			
		}else{
			exit();
		}
		
	}

	private void exit() {
		// Dismisses the dialog only if it is showing and drops the reference, then finishes.
		if (dialog!=null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		}
		finish();
	}

	private void downloadJoybox(String JoyboxUrl) {

		int appSize = 0;
		HttpURLConnection httpURLConnection = null;
		try {
			URL url = new URL(JoyboxUrl);
			httpURLConnection = (HttpURLConnection) url
					.openConnection();
			// The first request is HEAD, which fetches only headers to learn the total size before
			// any file is touched.
			httpURLConnection.setConnectTimeout(6 * 1000);// set the timeout
															// time
			httpURLConnection.setRequestMethod("HEAD");

			// Ask for an unencoded body so the content length is the file size
			httpURLConnection.setRequestProperty("Accept-Encoding", "identity");

			// Get the download file size
			appSize = httpURLConnection.getContentLength();
		} catch (Exception e1) {
			// Connect Error
			mHandler.sendEmptyMessage(UPDATE_STATE_ERROR);
			return;
		} finally {
			// close the connect
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
		}

		// The download file size is error!
		if (appSize < 1000) {
			// Set update state error
			mHandler.sendEmptyMessage(UPDATE_STATE_ERROR);
			return;
		}

		long existLength = 0;
		RandomAccessFile threadfile = null;
		httpURLConnection = null;
		InputStream bis = null;

		// The target path comes from FileUtil.createApkFilePath for this URL. Any earlier file
		// there is deleted, so the download always starts from an empty file.
		String apkFilePath = FileUtil.createApkFilePath(JoyboxUrl);
		// delete the exist file
		FileUtil.deleteFile(apkFilePath);

		try {
			// Mode "rwd" opens the file for writing and makes each write of file content reach
			// storage synchronously.
			threadfile = new RandomAccessFile(apkFilePath, "rwd");
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			mHandler.sendEmptyMessage(UPDATE_STATE_ERROR);
			return;
		}

		try {
			// Open the HttpURLConnection Reliable
			System.setProperty("http.keepAlive", "false");


			httpURLConnection = (HttpURLConnection) new URL(JoyboxUrl)
					.openConnection();


			httpURLConnection.setConnectTimeout(6 * 1000);// set the timeout
															// time
			httpURLConnection.setRequestMethod("GET");
			// Ask for an unencoded body so the bytes match the content length
			httpURLConnection.setRequestProperty("Accept-Encoding", "identity");

			bis = new BufferedInputStream(httpURLConnection.getInputStream());

			// Reads in 50 KB chunks. A read may return fewer bytes than the buffer holds, so only
			// length bytes are written and counted, and each chunk posts a progress message.
			byte[] buffer = new byte[50 * 1024];
			int length;
			while ((length = bis.read(buffer)) != -1) {
				threadfile.write(buffer, 0, length);
				existLength += length;
				Message msg = new Message();
				msg.what = UPDATE_STATE_DOWNLOADING;
				// The byte count is narrowed to int to fit the message argument, with the HEAD
				// size as the total in arg2.
				msg.arg1 = (int) existLength;
				msg.arg2 = appSize;
				mHandler.sendMessage(msg);
			}
		} catch (Exception pe) {
			// Clearing the flag here keeps the end check from posting a second error for the same
			// failure.
			isDownloading = false;
			mHandler.sendEmptyMessage(UPDATE_STATE_ERROR);
			pe.printStackTrace();
		} finally {
			try {
				if (bis != null)
					bis.close();
				if (threadfile != null)
					threadfile.close();
				if (httpURLConnection != null)
					httpURLConnection.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Success only when the bytes written equal the HEAD size. Example: the HEAD size is
		// 2,000,000 and the stream ends cleanly at 1,950,000, so isDownloading is still true and
		// an error is posted.
		if (existLength == appSize) {
			isDownloading = false;
			// The install is requested before DOWNLOADED is posted, and that message closes this
			// screen.
			BoyaaApplication.getInstance().installApplication(apkFilePath, 40L);
			mHandler.sendEmptyMessage(UPDATE_STATE_DOWNLOADED);
		} else if (isDownloading) {
			// The stream ended short of the announced size
			mHandler.sendEmptyMessage(UPDATE_STATE_ERROR);
		}

	}

	private Handler mHandler = new BoyaaHandler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case UPDATE_STATE_DOWNLOADING:
				// BoyaaMath.percent gets the bytes so far and the total, and its result is shown
				// with a % sign.
				int percent = BoyaaMath.percent(msg.arg1, msg.arg2);
				mTvPro.setText(percent + "%");
				break;

			case UPDATE_STATE_DOWNLOADED:
				exit();
				break;

			case UPDATE_STATE_ERROR:
				// An error clears isDownloading, so back closes the screen again, and shows the
				// update button again so the download can be restarted.
				isDownloading = false;
				BoyaaToast.show(mActivity, R.string.network_unavailable, Toast.LENGTH_SHORT,
						Gravity.BOTTOM);
				mTvPro.setVisibility(View.GONE);
				btnUpdate.setVisibility(View.VISIBLE);
				break;

			}
		}

	};
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(pageName);
		MobclickAgent.onResume(mActivity);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
		MobclickAgent.onPause(mActivity);
	}
}
