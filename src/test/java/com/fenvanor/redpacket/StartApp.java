package com.fenvanor.redpacket;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.fenvanor.redpacket.activity.MainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The start command (README), not a test: starts the server stand-in, starts MainActivity the way
 * a phone does, prints the texts the screen shows and saves a picture of the window as
 * target/start-screen.png. Surefire leaves it out of the test run; -Dtest=StartApp runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer server = TestSupport.startServer();
		try {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			final View root = activity.getWindow().getDecorView();
			TestSupport.waitFor(() -> root.findViewById(R.id.first_content).getVisibility() == View.VISIBLE
					|| root.findViewById(R.id.not_first_content).getVisibility() == View.VISIBLE
					|| root.findViewById(R.id.ll_network_unavailable).getVisibility() == View.VISIBLE);
			TestSupport.settle(500);
			System.out.println("=== screen of " + activity.getClass().getSimpleName() + " ===");
			String text = TestSupport.screenText(root);
			System.out.print(text.isEmpty() ? "(no text on this screen)\n" : text);
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("=== picture: target/start-screen.png ===");
		} finally {
			server.stop();
		}
	}
}
