package com.fenvanor.redpacket.tasks;

import static com.fenvanor.redpacket.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvanor.redpacket.Config;
import com.fenvanor.redpacket.R;
import com.fenvanor.redpacket.TestSupport;
import com.fenvanor.redpacket.activity.AppDetailActivity;
import com.fenvanor.redpacket.activity.MainActivity;
import com.fenvanor.redpacket.entity.AppDetailEntity;
import com.fenvanor.redpacket.entity.MoneyEntity;
import com.fenvanor.redpacket.network.download.AppDownloader;
import com.fenvanor.redpacket.network.download.IDownloadObserver;
import com.fenvanor.redpacket.network.request.ServerRequest;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Helpers of the task tests: a logged-in user, the screens, installed packages, a slow network. */
final class TasksSupport {

	private TasksSupport() {
	}

	/**
	 * A new phone with an SD card and an empty APK folder (the app's singletons forget the last test's
	 * database, queue and tap); phone registers and logs in, stored as LoginActivity stores it.
	 */
	static void login(StubServer server, String phone) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File[] left = new File(Config.APK_PATH).listFiles();
		for (int i = 0; left != null && i < left.length; i++)
			left[i].delete();
		TestSupport.login(server, phone, "abc123");
	}

	static double balance() {
		return TestSupport.<MoneyEntity>call(l -> ServerRequest.getData("home/money", null, l, MoneyEntity.class)).getBalance();
	}

	static AppDetailEntity detail(String pkg) {
		return TestSupport.call(l -> ServerRequest.getAppDetail(l, AppDetailEntity.class, pkg));
	}

	/** MainActivity on a bottom tab (1 tasks, 3 my). */
	static ActivityController<MainActivity> main(int tab) {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		final View root = main.get().getWindow().getDecorView();
		waitFor(() -> root.findViewById(R.id.not_first_content).getVisibility() == View.VISIBLE
				&& root.findViewById(R.id.ll_loading).getVisibility() != View.VISIBLE);
		((ViewGroup) root.findViewById(R.id.indicator)).getChildAt(tab).performClick();
		return main;
	}

	/** The common task grid, once it shows tiles. */
	static GridView grid(final Activity main) {
		waitFor(() -> main.findViewById(R.id.gv_task) != null && ((GridView) main.findViewById(R.id.gv_task)).getChildCount() > 0);
		return (GridView) main.findViewById(R.id.gv_task);
	}

	/** The activity the given one started last, shown. */
	static <A extends Activity> A started(Activity from, Class<A> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(cls.getName()))
			throw new AssertionError("started " + intent);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** AppDetailActivity for pkg as a task tile starts it, once the detail is on screen. */
	static AppDetailActivity openDetail(String pkg) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppDetailActivity.class).putExtra("packagename", pkg);
		final AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get();
		waitFor(() -> text(detail, R.id.tv_app_cate).length() > 3);
		return detail;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A tap a second after the last one (ClickLimit). */
	static void tap(View v) {
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		v.performClick();
	}

	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		return (t.getView() != null ? TestSupport.screenText(t.getView()) : ShadowToast.getTextOfLatestToast()).trim();
	}

	/** The user installed pkg: the package manager knows it, with a launcher activity. */
	static void install(String pkg, String label) {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionName = "1.0";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(pm).installPackage(info);
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		shadowOf(pm).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addIntentFilterForActivity(main, filter);
	}

	/** A slow network: pkg's download stops after its first block until release(). */
	static final class Hold implements IDownloadObserver {
		final String pkg;
		final CountDownLatch reached = new CountDownLatch(1), go = new CountDownLatch(1);

		Hold(String pkg) {
			this.pkg = pkg;
			AppDownloader.getInstance().registObserver(this);
		}

		public void updateProgress(String name, long done, long total) {
			if (name.equals(pkg) && go.getCount() > 0) {
				reached.countDown();
				try {
					go.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
		}

		public void noticeState(String name, int state) {
		}

		void awaitHeld() {
			waitFor(() -> reached.getCount() == 0);
		}

		void release() {
			go.countDown();
		}

		void close() {
			go.countDown();
			AppDownloader.getInstance().unregistObserver(this);
		}
	}
}
