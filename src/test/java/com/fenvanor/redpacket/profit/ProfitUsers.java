package com.fenvanor.redpacket.profit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.fenvanor.redpacket.Config;
import com.fenvanor.redpacket.R;
import com.fenvanor.redpacket.TestSupport;
import com.fenvanor.redpacket.activity.MainActivity;
import com.fenvanor.redpacket.entity.BaseEntity;
import com.fenvanor.redpacket.entity.SendTokenEntity;
import com.fenvanor.redpacket.entity.TokenEntity;
import com.fenvanor.redpacket.entity.UserEntity;
import com.fenvanor.redpacket.network.ResponseListener;
import com.fenvanor.redpacket.network.request.ServerRequest;
import com.fenvanor.redpacket.utils.ObjectUtils;

import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** Puts the device and the user in the state the app's own start and login screens leave. */
class ProfitUsers {

	/** Runs one request of the app and returns its answer; a refused one fails the test. */
	@SuppressWarnings("unchecked")
	static <T> T call(java.util.function.Consumer<ResponseListener<T>> request) {
		final AtomicReference<Object> got = new AtomicReference<Object>();
		request.accept(new ResponseListener<T>() {
			public void onSuccess(T response) {
				got.set(response);
			}

			public void onError(com.fenvanor.redpacket.network.Error error) {
				got.set(error);
			}
		});
		TestSupport.waitFor(() -> got.get() != null);
		if (got.get() instanceof com.fenvanor.redpacket.network.Error)
			throw new AssertionError("refused: " + ((com.fenvanor.redpacket.network.Error) got.get()).errorDescription);
		return (T) got.get();
	}

	/** A device past the guide pages with a token, as MainActivity leaves it; nobody logged in. */
	static void device() {
		TokenEntity t = call(l -> ServerRequest.getToken(l, TokenEntity.class));
		Config.USER_TOKEN = t.getToken();
		UserEntity.getUserEntity().clearUserInfo();
		Config.IS_LOGIN = false;
		RuntimeEnvironment.getApplication().getSharedPreferences("default", Context.MODE_PRIVATE).edit()
				.putBoolean("first", true).putString("token", Config.USER_TOKEN).commit();
	}

	/** Registers phone and logs it in through the app's calls, saving the user as LoginActivity does. */
	static void login(StubServer server, String phone) {
		device();
		call(l -> ServerRequest.getAuth(l, SendTokenEntity.class, phone, "register"));
		call(l -> ServerRequest.userRegister(l, BaseEntity.class, phone, server.smsCodeFor(phone), "abc123", ""));
		UserEntity u = call(l -> ServerRequest.userLogin(l, UserEntity.class, phone, "abc123"));
		UserEntity.getUserEntity().setPromo_code(u.getPromo_code());
		UserEntity.getUserEntity().setShare_url(u.getShare_url());
		UserEntity.getUserEntity().setPhone(phone);
		ObjectUtils.toSharedPreferences(UserEntity.getUserEntity(),
				RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE));
		Config.IS_LOGIN = true;
	}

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
