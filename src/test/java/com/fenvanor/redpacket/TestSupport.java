package com.fenvanor.redpacket;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvanor.redpacket.activity.LoginActivity;
import com.fenvanor.redpacket.dao.DaoFactory;
import com.fenvanor.redpacket.entity.BaseEntity;
import com.fenvanor.redpacket.entity.SendTokenEntity;
import com.fenvanor.redpacket.entity.TokenEntity;
import com.fenvanor.redpacket.entity.UserEntity;
import com.fenvanor.redpacket.network.ResponseListener;
import com.fenvanor.redpacket.network.download.AppDownloader;
import com.fenvanor.redpacket.network.request.RequestConfig;
import com.fenvanor.redpacket.network.request.ServerRequest;
import com.fenvanor.redpacket.utils.ClickLimit;
import com.fenvanor.redpacket.utils.ObjectUtils;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Test helpers: the server stand-in on a loopback port, waiting for the app's threads, reading the screen,
 * a fresh process's statics, and a device and user set up through the app's own requests and screens.
 */
public class TestSupport {

	/** Starts a fresh server stand-in, points the app at it and forgets the last test's token. */
	public static StubServer startServer() {
		StubServer server = StubServer.start(0);
		RequestConfig.SERVER_RUL = server.baseUrl();
		Config.USER_TOKEN = "";
		return server;
	}

	/**
	 * Forgets what earlier tests left in the app's statics, as a fresh process would: the user, the login,
	 * the update found, and the singletons' database, download queue and last tap.
	 */
	public static void freshProcess() {
		UserEntity.getUserEntity().clearUserInfo();
		Config.IS_LOGIN = false;
		BoyaaApplication.isNeedUpdate = false;
		BoyaaApplication.isForceUpdate = false;
		BoyaaApplication.newVersionName = null;
		BoyaaApplication.updateInfo = null;
		BoyaaApplication.hallApkUrl = null;
		BoyaaApplication.newPackageSize = null;
		try {
			for (Class<?> c : new Class<?>[] { DaoFactory.class, AppDownloader.class }) {
				Field f = c.getDeclaredField(c == DaoFactory.class ? "appDao" : "instance");
				f.setAccessible(true);
				f.set(null, null);
			}
			Field last = ClickLimit.class.getDeclaredField("lastClickTime");
			last.setAccessible(true);
			last.setLong(null, Long.MIN_VALUE / 2);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs one request of the app and returns its answer; a refused one fails the test. */
	@SuppressWarnings("unchecked")
	public static <T> T call(Consumer<ResponseListener<T>> request) {
		final AtomicReference<Object> got = new AtomicReference<Object>();
		request.accept(new ResponseListener<T>() {
			public void onSuccess(T response) {
				got.set(response);
			}

			public void onError(com.fenvanor.redpacket.network.Error error) {
				got.set(error);
			}
		});
		waitFor(() -> got.get() != null);
		if (got.get() instanceof com.fenvanor.redpacket.network.Error) {
			com.fenvanor.redpacket.network.Error error = (com.fenvanor.redpacket.network.Error) got.get();
			throw new AssertionError("refused: server error " + error.errorCode + " " + error.errorDescription);
		}
		return (T) got.get();
	}

	/** Gets a token as the app does on start. */
	public static void token() {
		Config.USER_TOKEN = TestSupport.<TokenEntity>call(l -> ServerRequest.getToken(l, TokenEntity.class)).getToken();
	}

	/** A device past the guide pages with a token, as MainActivity leaves it; nobody logged in. */
	public static void device() {
		token();
		freshProcess();
		RuntimeEnvironment.getApplication().getSharedPreferences("default", Context.MODE_PRIVATE).edit()
				.putBoolean("first", true).putString("token", Config.USER_TOKEN).commit();
	}

	/** Registers phone/password through the app's requests (code from the stand-in; a token first if there is none). */
	public static void registered(StubServer server, String phone, String password, String invite) {
		if ("".equals(Config.USER_TOKEN))
			token();
		call(l -> ServerRequest.getAuth(l, SendTokenEntity.class, phone, "register"));
		TestSupport.<BaseEntity>call(l -> ServerRequest.userRegister(l, BaseEntity.class, phone, server.smsCodeFor(phone), password, invite));
	}

	/** Registers phone and logs it in through the app's calls, saving the user as LoginActivity does. */
	public static void login(StubServer server, String phone, String password) {
		device();
		registered(server, phone, password, "");
		UserEntity u = call(l -> ServerRequest.userLogin(l, UserEntity.class, phone, password));
		UserEntity.getUserEntity().setPromo_code(u.getPromo_code());
		UserEntity.getUserEntity().setShare_url(u.getShare_url());
		UserEntity.getUserEntity().setPhone(phone);
		ObjectUtils.toSharedPreferences(UserEntity.getUserEntity(),
				RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE));
		Config.IS_LOGIN = true;
	}

	/** Logs in as a user does on LoginActivity (types phone and password, taps login); returns the intent it starts. */
	public static Intent logIn(String phone, String password) {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
		((EditText) login.findViewById(R.id.mobile_et)).setText(phone);
		((EditText) login.findViewById(R.id.pwd_et)).setText(password);
		assertTrue(login.findViewById(R.id.login).performClick());
		Intent next = next(login);
		waitFor(() -> login.isFinishing());
		return next;
	}

	/** Waits for the activity to start the next screen and returns its intent. */
	public static Intent next(final Activity a) {
		final AtomicReference<Intent> next = new AtomicReference<Intent>();
		waitFor(() -> {
			next.compareAndSet(null, shadowOf(a).getNextStartedActivity());
			return next.get() != null;
		});
		return next.get();
	}

	/** Runs the main looper until the condition holds (network replies arrive on other threads). */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call())
					return;
				if (System.currentTimeMillis() > end)
					throw new AssertionError("condition not met in time");
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Lets the app's threads run for a while, for checks that something did not happen. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The texts of the visible TextViews under root, one a line. */
	public static String screenText(View root) {
		StringBuilder sb = new StringBuilder();
		collect(root, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}
}
