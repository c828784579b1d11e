package com.fenvanor.redpacket.profit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.fenvanor.redpacket.R;
import com.fenvanor.redpacket.TestSupport;
import com.fenvanor.redpacket.activity.MainActivity;

import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneId;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** Steps the profit tests share: the stand-in's clock, the app's start and the screen it opens next. */
class ProfitUsers {

	/** Sets the stand-in's clock to a fixed moment of March 2025, local time. */
	static void at(StubServer server, int day, int hour, int minute, int second) {
		ZoneId zone = ZoneId.systemDefault();
		server.setClock(Clock.fixed(LocalDateTime.of(2025, 3, day, hour, minute, second).atZone(zone).toInstant(), zone));
	}

	/** Starts the app as the launcher does and waits for the profit tab, the first one. */
	static ActivityController<MainActivity> main() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		final View root = c.get().getWindow().getDecorView();
		TestSupport.waitFor(() -> root.findViewById(R.id.not_first_content).getVisibility() == View.VISIBLE
				&& root.findViewById(R.id.rl_grab) != null);
		return c;
	}

	/** Starts the activity that from just asked for, which must be of class cls. */
	static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next == null ? null : next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup();
	}
}
