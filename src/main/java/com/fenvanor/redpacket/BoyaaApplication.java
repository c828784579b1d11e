/*
 * Application subclass that sets up process-wide state at startup and offers helpers that other
 * screens reach through the static instance. onCreate stores itself in THIS, reads the current
 * version code, creates the database helper, initializes the image loader and copies the CHANNEL
 * manifest meta-data into Config.channelId, so getInstance and the helpers depend on onCreate
 * having run first. The install, uninstall and launch helpers start system intents from the
 * application context, so each one sets FLAG_ACTIVITY_NEW_TASK. A static concurrent map passes
 * one-shot values between components, and each read removes the value.
 */
package com.fenvanor.redpacket;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.fenvanor.redpacket.dao.DBHelper;
import com.fenvanor.redpacket.entity.RewardEntity;
import com.fenvanor.redpacket.network.ResponseListener;
import com.fenvanor.redpacket.network.image.ImageLoader;
import com.fenvanor.redpacket.network.request.ServerRequest;
import com.fenvanor.redpacket.utils.EnviromentUtil;
import com.fenvanor.redpacket.utils.SDCardUtil;
import com.fenvanor.redpacket.widget.BoyaaToast;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class BoyaaApplication extends Application {

	/**
	 * Assigned in onCreate and null before the Application is created.
	 */
	public static BoyaaApplication THIS;
	public static boolean isForceUpdate = false;
	public static boolean isNeedUpdate = false;
	public static int newVersionCode;
	public static int FlagExitDownload = 0;
	public static String newVersionName;
	public static String updateInfo;
	public static String newPackageSize;
	public static int nowVersionCode = 0;
	public static String hallApkUrl;
	public static String hallFilePath;
	public static double INVITE_MONEY = 0;

	public static List<PackageInfo> PackInfoList;

	/**
	 * Values are removed on first read by getParameter, so a second read of the same key returns
	 * null until it is set again; a null key or value makes put throw.
	 */
	private static final ConcurrentHashMap<String, Object> cMap = new ConcurrentHashMap<String, Object>();

	private DBHelper dbHelper;

	@Override
	public void onCreate() {
		super.onCreate();
		THIS = this;
		nowVersionCode = EnviromentUtil.getVersionCode(THIS);
		dbHelper = new DBHelper(THIS);
		ImageLoader.getInstance().initDefault();
		try {
			// A missing meta-data bundle, a missing CHANNEL key or a non-numeric value throws here
			// and is caught, leaving Config.channelId at its default.
			ApplicationInfo ai = getApplicationContext().getPackageManager().getApplicationInfo(getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
			Config.channelId = Integer.parseInt(ai.metaData.get("CHANNEL").toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static BoyaaApplication getInstance() {
		return THIS;
	}

	public DBHelper getDBHelper() {
		return dbHelper;
	}

	/**
	 * Returns 1 when the installer was started, 2 when external storage is unavailable, and 3 when
	 * storage is available but the path is empty or no file exists there.
	 */
	public int installApplication(String filePath, long gameId) {
		int flag = 3;
		if (SDCardUtil.isSDCardAvailable()) {
			if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
				startActivity(intent);
				flag = 1;
			}
		} else {
			flag = 2;
		}
		return flag;
	}

	/**
	 * Looks up pkgName, reports it to the server with downPkgName, then opens the package's launch
	 * activity; if pkgName is not installed the method returns before any request or launch, and
	 * the launch below does not use the request's result.
	 */
	public void launchAppByPkgNameFromQuickEntrance(Activity act, String pkgName, String downPkgName) {

		PackageInfo pi;
		try {
			pi = this.getPackageManager().getPackageInfo(pkgName, 0);
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return;
		}
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("package", pkgName);
		param.put("mission", downPkgName);
		ServerRequest.getData("package/active", param, new ResponseListener<RewardEntity>() {

			@Override
			public void onSuccess(RewardEntity response) {
				// Only a non-empty reward message becomes a system notification.
				if (!"".equals(response.getLatest_reward_message())) {
					SharedPreferences spc = BoyaaApplication.getInstance().getSharedPreferences("notify", Context.MODE_PRIVATE);
					// The id is stored and incremented so each notification gets a new id instead
					// of replacing the last one: a stored 5 posts id 5 and saves 6.
					int notify_id = spc.getInt("notify_id", 0);
					NotificationManager notifyManager = (NotificationManager) BoyaaApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
					NotificationCompat.Builder builder = new NotificationCompat.Builder(BoyaaApplication.getInstance());
					builder.setSmallIcon(R.drawable.boyaa_app_icon_small);
					builder.setContentTitle(BoyaaApplication.getInstance().getString(R.string.boyaa_app_name));
					builder.setContentText(response.getLatest_reward_message());
					builder.setDefaults(Notification.DEFAULT_SOUND);
					builder.setAutoCancel(true);
					PendingIntent pi = PendingIntent.getActivity(BoyaaApplication.THIS, 0, new Intent(), 0);
					builder.setContentIntent(pi);
					Notification notification = builder.build();
					notifyManager.notify(notify_id++, notification);
					SharedPreferences.Editor ed = spc.edit();
					ed.putInt("notify_id", notify_id);
					ed.commit();
				}
			}

			@Override
			public void onError(com.fenvanor.redpacket.network.Error error) {
			}
		}, RewardEntity.class);

		// An ACTION_MAIN query limited to the package checks that it has an activity; an empty
		// list makes next() throw, which is caught and leaves ri null so nothing launches.
		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		resolveIntent.setPackage(pi.packageName);
		List<ResolveInfo> list = this.getPackageManager().queryIntentActivities(resolveIntent, 0);
		ResolveInfo ri = null;
		try {
			ri = list.iterator().next();
		} catch (Exception e) {

		}
		if (ri != null) {
			String packageName = ri.activityInfo.packageName;
			PackageManager pm = this.getPackageManager();
			// Returns null when the package has no launcher entry, and then nothing starts.
			Intent intent = pm.getLaunchIntentForPackage(packageName);
			if (intent != null) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Extras mark the launch as coming from this app and carry the current user token
				// from Config.
				intent.putExtra("RedPacket", 1);
				intent.putExtra("user", Config.USER_TOKEN);
				this.startActivity(intent);
			}
		}
	}

	// 卸载游戏
	public void unInstallGame(String packageName) {
		// The package: URI opens the system uninstall dialog for this package, where the user
		// still confirms.
		Uri uri = Uri.parse("package:" + packageName);
		Intent intent = new Intent(Intent.ACTION_DELETE, uri);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Time of the last press that showed the exit toast; 0 until the first press.
	 */
	private long firstClickExitTime;

	/**
	 * A second call within 2000 ms of the last toast kills the process, otherwise the time is
	 * recorded and the hint shown; presses at 10000 and 11500 exit, presses at 10000 and 12500
	 * only toast twice.
	 */
	public void exitApp() {
		long currentTime = System.currentTimeMillis();
		if ((currentTime - firstClickExitTime) < 2000) {
			android.os.Process.killProcess(android.os.Process.myPid());
		} else {
			firstClickExitTime = currentTime;
			BoyaaToast.show(THIS, R.string.exit_app, Toast.LENGTH_SHORT, Gravity.BOTTOM);
		}
	}

	/**
	 * Read and removal happen in one step, so a value set once reaches only the first caller.
	 */
	public static Object getParameter(String key) {
		return cMap.remove(key);
	}

	public static void setParameter(String key, Object value) {
		cMap.put(key, value);
	}
}
