package com.fenvanor.redpacket.my;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fenvanor.redpacket.BoyaaApplication;
import com.fenvanor.redpacket.Config;
import com.fenvanor.redpacket.R;
import com.fenvanor.redpacket.TestSupport;
import com.fenvanor.redpacket.activity.LoginActivity;
import com.fenvanor.redpacket.activity.MainActivity;
import com.fenvanor.redpacket.entity.BaseEntity;
import com.fenvanor.redpacket.entity.SendTokenEntity;
import com.fenvanor.redpacket.entity.UserEntity;
import com.fenvanor.redpacket.network.ResponseListener;
import com.fenvanor.redpacket.network.request.ServerRequest;

import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** Steps the tests of the "my" area share: a returning user's start, logging in as LoginActivity does. */
class MyFlows {

	/** Forgets what earlier tests left in the app's statics (a fresh process). */
	static void freshProcess() {
		UserEntity.getUserEntity().clearUserInfo();
		Config.IS_LOGIN = false;
		BoyaaApplication.isNeedUpdate = false;
		BoyaaApplication.isForceUpdate = false;
		BoyaaApplication.newVersionName = null;
		BoyaaApplication.updateInfo = null;
		BoyaaApplication.hallApkUrl = null;
		BoyaaApplication.newPackageSize = null;
	}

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

	/** Registers phone with the stand-in through the app's requests (needs a token). */
	static void register(StubServer server, String phone, String password) {
		final AtomicReference<Object> done = new AtomicReference<Object>();
		ServerRequest.getAuth(listener(done), SendTokenEntity.class, phone, "register");
		TestSupport.waitFor(() -> done.get() != null);
		done.set(null);
		ServerRequest.userRegister(listener(done), BaseEntity.class, phone, server.smsCodeFor(phone), password, "");
		TestSupport.waitFor(() -> done.get() != null);
		if (!(done.get() instanceof BaseEntity))
			throw new AssertionError("register failed");
	}

	/** Logs in as a user does on LoginActivity: types phone and password and taps login. */
	static void login(String phone, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.mobile_et)).setText(phone);
		((EditText) login.findViewById(R.id.pwd_et)).setText(password);
		login.findViewById(R.id.login).performClick();
		TestSupport.waitFor(() -> login.isFinishing());
	}

	/** The next activity the app started, with the class it names. */
	static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static ResponseListener<Object> listener(final AtomicReference<Object> done) {
		return new ResponseListener<Object>() {
			@Override
			public void onSuccess(Object response) {
				done.set(response);
			}

			@Override
			public void onError(com.fenvanor.redpacket.network.Error error) {
				done.set(error);
			}
		};
	}
}
