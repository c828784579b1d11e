package com.fenvanor.redpacket.my;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.fenvanor.redpacket.R;
import com.fenvanor.redpacket.TestSupport;
import com.fenvanor.redpacket.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Steps the tests of the "my" area share: a returning user's start, the tabs, the screens the app started. */
class MyFlows {

	/** Starts MainActivity for a user who has seen the guide, and waits for the tabs. */
	static ActivityController<MainActivity> startMain() {
		app().getSharedPreferences("default", Context.MODE_PRIVATE).edit().putBoolean("first", true).commit();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		final View root = main.get().getWindow().getDecorView();
		TestSupport.waitFor(() -> main.get().isFinishing()
				|| ((ViewGroup) root.findViewById(R.id.indicator)).getChildCount() == 4);
		return main;
	}

	/** Taps the tab at index of the bottom bar (3 is "my") and returns the screen. */
	static View tab(MainActivity main, int index) {
		View root = main.getWindow().getDecorView();
		((ViewGroup) root.findViewById(R.id.indicator)).getChildAt(index).performClick();
		TestSupport.waitFor(() -> true);
		return root;
	}

	/** The next activity the app started, with the class it names. */
	static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}
}
