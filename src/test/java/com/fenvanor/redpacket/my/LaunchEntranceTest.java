/*
 * Checks the quick-launch entrance under Robolectric. Fake apps with launcher activities go into
 * the shadow package manager, and MainActivity is started so it broadcasts install-shortcut
 * intents. LaunchEntranceActivity is then built, with or without the shortcut's intent, and its
 * pager of app grids is read and tapped through the helpers: shortcuts reads the broadcasts, pages
 * orders the grids, names reads their labels and tap taps one app. Each test starts from
 * TestSupport.freshProcess and stops its stub server in finally. The checks cover the launched
 * intent's extras, the free-memory choice kept in default preferences and the background-process
 * kill seen on the ActivityManager shadow.
 */
package com.fenvanor.redpacket.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.fenvanor.redpacket.Config;
import com.fenvanor.redpacket.R;
import com.fenvanor.redpacket.TestSupport;
import com.fenvanor.redpacket.activity.LaunchEntranceActivity;
import com.fenvanor.redpacket.activity.MainActivity;
import com.fenvanor.redpacket.widget.SpecifiedViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The quick-launch entrance: home shortcuts made on the first start, and LaunchEntranceActivity. */
@RunWith(RobolectricTestRunner.class)
public class LaunchEntranceTest {

	/**
	 * Seven non-system apps as package and label pairs; the first test expects them spread over
	 * two pages, so they cannot all fit on one.
	 */
	private static final String[][] APPS = { { "com.example.fruitline", "水果连连看" }, { "com.example.starchess", "星空象棋" },
			{ "com.example.runcat", "奔跑吧猫咪" }, { "com.example.notes", "便签" }, { "com.example.weather", "天气" },
			{ "com.example.music", "音乐" }, { "com.example.reader", "阅读" } };

	@Before
	public void setUp() {
		// Runs before every test so each one begins from TestSupport's reset state rather than
		// whatever the previous test left behind.
		TestSupport.freshProcess();
	}

	/** Installs an app with a launcher activity (Robolectric's package manager stands in for the phone). */
	private static void install(String pkg, String label, boolean system) {
		PackageManager pm = MyFlows.app().getPackageManager();
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = 3;
		info.versionName = "1.2";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		// The system flag lets the first test install one system app and check that the entrance
		// leaves it out.
		info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
		// Installing the package alone is not enough: the activity and its MAIN/LAUNCHER filter
		// below are what make the app resolve as launchable.
		shadowOf(pm).installPackage(info);
		ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
		shadowOf(pm).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addIntentFilterForActivity(main, filter);
	}

	private static List<Intent> shortcuts() {
		List<Intent> list = new ArrayList<Intent>();
		// Only install-shortcut broadcasts are kept, in the order they were sent, so index 0 and 1
		// in the tests follow the app's broadcast order.
		for (Intent i : shadowOf(MyFlows.app()).getBroadcastIntents())
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction()))
				list.add(i);
		return list;
	}

	/** The pages of the entrance (GridViews in the pager), left to right. */
	private static List<GridView> pages(LaunchEntranceActivity screen) {
		// Pager children need not be in page order, so they are sorted by their left edge below.
		ViewGroup pager = (ViewGroup) screen.findViewById(R.id.vp_launch_app);
		List<GridView> pages = new ArrayList<GridView>();
		for (int i = 0; i < pager.getChildCount(); i++)
			pages.add((GridView) pager.getChildAt(i));
		// Subtracting left edges is fine here because view coordinates are far from int overflow.
		Collections.sort(pages, (a, b) -> a.getLeft() - b.getLeft());
		return pages;
	}

	private static List<String> names(GridView page) {
		List<String> names = new ArrayList<String>();
		// Reads only the grid's laid-out children, so labels of items not currently attached to
		// the grid are not returned.
		for (int i = 0; i < page.getChildCount(); i++)
			names.add(((TextView) page.getChildAt(i).findViewById(R.id.tv_launch_app_name)).getText().toString());
		return names;
	}

	/** Swipes to the page and taps the app named name on it. */
	private static void tap(LaunchEntranceActivity screen, int page, String name) {
		((SpecifiedViewPager) screen.findViewById(R.id.vp_launch_app)).setCurrentItem(page);
		// The condition is already true, so this only lets whatever work waitFor performs run once
		// before the grid is read.
		TestSupport.waitFor(() -> true);
		GridView grid = pages(screen).get(page);
		// If name is not on this page, indexOf gives -1 and getChildAt(-1) returns null, so the
		// test fails with a NullPointerException rather than tapping a wrong app.
		grid.getChildAt(names(grid).indexOf(name)).findViewById(R.id.ll_launch_app).performClick();
	}

	private static ActivityManager.RunningAppProcessInfo process(String pkg, int importance) {
		// The process name equals the package and is its only package entry, which lets the app
		// match a process to an installed package.
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(pkg, 100, new String[] { pkg });
		info.importance = importance;
		return info;
	}

	@Test
	public void shortcutOpensTheEntranceWhichLaunchesAnAppAndFreesMemory() {
		for (String[] app : APPS)
			install(app[0], app[1], false);
		install("com.android.settings", "设置", true);
		ActivityManager am = (ActivityManager) MyFlows.app().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(Arrays.asList(process("com.fenvanor.redpacket", ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND),
				process("com.example.music", ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED)));
		StubServer server = TestSupport.startServer();
		try {
			MyFlows.startMain();
			List<Intent> shortcuts = shortcuts();
			// The app's own shortcut comes first, then the entrance's, and no other shortcut is
			// sent.
			assertEquals(2, shortcuts.size());
			assertEquals("红包", shortcuts.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
			assertEquals("快捷启动", shortcuts.get(1).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
			assertNotNull(shortcuts.get(1).getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON)); // the first four apps' icons
			Intent entrance = shortcuts.get(1).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
			assertEquals(LaunchEntranceActivity.class.getName(), entrance.getComponent().getClassName());
			TestSupport.registered(server, "13800138004", "abc123", "");
			TestSupport.logIn("13800138004", "abc123");
			String token = Config.USER_TOKEN;

			// later the user taps the shortcut; the app's process starts afresh
			Config.USER_TOKEN = "";
			// Built from the shortcut's own intent, so this checks the intent the launcher would
			// actually fire.
			LaunchEntranceActivity screen = Robolectric.buildActivity(LaunchEntranceActivity.class, entrance).setup().get();
			List<GridView> pages = pages(screen);
			assertEquals(2, pages.size());
			List<String> all = names(pages.get(0));
			// These are adapter counts. Six plus two makes eight, one more than APPS, so the names
			// are checked by membership below rather than by equality.
			assertEquals(Arrays.asList(6, 2), Arrays.asList(pages.get(0).getCount(), pages.get(1).getCount()));
			// names returns a new ArrayList, so adding the second page's labels to it is allowed.
			all.addAll(names(pages.get(1)));
			assertFalse(all.contains("设置"));
			for (String[] app : APPS)
				assertTrue(all.contains(app[1]));
			Bitmap dot = BitmapFactory.decodeResource(screen.getResources(), R.drawable.dot_blue);
			View dots = screen.findViewById(R.id.dots_entrance);
			dots.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			// The width is two dot bitmaps plus one 8 px gap; with a 10 px dot, for example, it
			// must be 28.
			assertEquals(2 * dot.getWidth() + 8, dots.getMeasuredWidth()); // two dots, 8 px apart
			// The box is checked when no choice has been stored yet.
			assertTrue(((CheckBox) screen.findViewById(R.id.cb_free_memory)).isChecked());

			tap(screen, 1, "阅读");
			Intent launched = shadowOf(MyFlows.app()).getNextStartedActivity();
			assertEquals("com.example.reader", launched.getPackage());
			// The launched intent must carry the marker extra set to 1 and the restored token
			// under "user".
			assertEquals(1, launched.getIntExtra("RedPacket", 0));
			assertEquals(token, launched.getStringExtra("user"));
			// The launch is reported to the server in the background, so the test waits for the
			// count instead of asserting at once.
			TestSupport.waitFor(() -> server.statCount("launch:com.example.reader") == 1);
			assertEquals("com.example.music", shadowOf(am).getBackgroundPackage());
			// After launching an app the entrance closes itself.
			assertTrue(screen.isFinishing());
		} finally {
			// Stopping in finally keeps a failed assertion from leaving the server running into
			// the next test.
			server.stop();
		}
	}

	@Test
	public void entranceKeepsTheMemoryChoiceAndLeadsToMore() {
		install("com.example.notes", "便签", false);
		ActivityManager am = (ActivityManager) MyFlows.app().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(Arrays.asList(process("com.example.music", ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED)));
		StubServer server = TestSupport.startServer();
		try {
			MyFlows.startMain();
			List<Intent> shortcuts = shortcuts();
			// fewer than four apps: the entrance's shortcut has the plain icon; a second start makes none
			Intent.ShortcutIconResource icon = shortcuts.get(1).getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
			// Compared by resource name, which identifies the drawable independently of its
			// numeric id.
			assertEquals(MyFlows.app().getResources().getResourceName(R.drawable.launch_entrance_icon_default), icon.resourceName);
			MyFlows.startMain();
			// shortcuts() counts every broadcast so far, so still 2 means the second start sent
			// none.
			assertEquals(2, shortcuts().size());

			// Built without an intent, so the screen works when opened directly as well as from
			// the shortcut.
			LaunchEntranceActivity screen = Robolectric.buildActivity(LaunchEntranceActivity.class).setup().get();
			((CheckBox) screen.findViewById(R.id.cb_free_memory)).performClick();
			// The default passed here is true, so a missing key would fail; the click must have
			// written false at once.
			assertFalse(PreferenceManager.getDefaultSharedPreferences(MyFlows.app()).getBoolean("isFreeMemory", true));
			tap(screen, 0, "便签");
			assertEquals("com.example.notes", shadowOf(MyFlows.app()).getNextStartedActivity().getPackage());
			assertNull(shadowOf(am).getBackgroundPackage());

			// A new screen must read the stored choice and start unchecked.
			screen = Robolectric.buildActivity(LaunchEntranceActivity.class).setup().get();
			assertFalse(((CheckBox) screen.findViewById(R.id.cb_free_memory)).isChecked());
			screen.findViewById(R.id.ll_more).performClick();
			Intent more = MyFlows.nextStarted(screen);
			assertEquals(MainActivity.class.getName(), more.getComponent().getClassName());
			// The flags are compared exactly, so any extra flag on the intent would fail this
			// check.
			assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, more.getFlags());
			assertTrue(screen.isFinishing());
		} finally {
			server.stop();
		}
	}
}
