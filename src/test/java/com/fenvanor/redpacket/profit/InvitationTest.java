/*
 * Checks the invitation screen. A logged-in user opens it from the profit tab and its text, QR
 * code and four share targets are compared with the user's promo code and share link. The QR
 * bitmap is decoded with ZXing and the link's page is fetched from the server. Each share tap is
 * read back as the started intent, and the server's share counts are checked. Without a login the
 * screen shows only a sign-in prompt and no share grid.
 */
package com.fenvanor.redpacket.profit;

import static com.fenvanor.redpacket.TestSupport.screenText;
import static com.fenvanor.redpacket.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvanor.redpacket.R;
import com.fenvanor.redpacket.TestSupport;
import com.fenvanor.redpacket.activity.InvitationActivity;
import com.fenvanor.redpacket.activity.MainActivity;
import com.fenvanor.redpacket.entity.UserEntity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class InvitationTest {

	/** Taps the share item at position and returns what was handed to the system. */
	private static Intent share(InvitationActivity screen, GridView grid, int position) {
		// Taps the share cell at the grid position; the next started activity is null if the tap
		// started nothing.
		grid.getChildAt(position).findViewById(R.id.rl_share).performClick();
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void inviteFriends() throws Exception {
		StubServer server = TestSupport.startServer();
		try {
			TestSupport.login(server, "13800000051", "abc123");
			// The expected text, QR content and share messages are all built from these two values
			// of the logged-in user.
			String code = UserEntity.getUserEntity().getPromo_code(), link = UserEntity.getUserEntity().getShare_url();
			MainActivity main = ProfitUsers.main().get();
			final TextView offer = (TextView) main.findViewById(R.id.tv_regist);
			// Waits for the reward amount to load so the screen opened next shows the same 2.0.
			waitFor(() -> offer.getText().toString().contains("2.0"));
			main.findViewById(R.id.rl_invite_friend).performClick();
			InvitationActivity screen = ProfitUsers.follow(main, InvitationActivity.class).get();
			assertEquals("邀请好友\n我的邀请码：" + code + "\n好友扫描二维码即可下载注册\n每成功邀请一位好友注册，你可获得（2.0元）奖励\n"
					+ "邀请越多赚得越多，邀请五位好友可得10.0元\n分享到\n短信\n微信\n微信朋友圈\n新浪微博\n",
					screenText(screen.getWindow().getDecorView()));

			// the QR code reads back as the share link, whose page the stand-in serves
			Bitmap qr = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.iv_QR)).getDrawable()).getBitmap();
			// The bitmap's ARGB pixels feed ZXing's luminance source; decode throws if no code is
			// found, failing the test.
			int[] pixels = new int[qr.getWidth() * qr.getHeight()];
			qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
			// PURE_BARCODE tells the reader the image is just the code with no surrounding
			// content.
			assertEquals(link, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))),
					Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText());
			// Fetches the share link from the server and expects its page to mention the same
			// promo code.
			try (InputStream in = new URL(link).openStream()) {
				assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("填写邀请码 " + code));
			}

			// The message shared by SMS and by the second target; the third and fourth use other
			// wordings.
			String text = "我在用红包赚零花钱，快来一起赚吧！邀请码: " + code + "，下载地址：" + link;
			GridView grid = (GridView) screen.findViewById(R.id.gv_share);
			Intent sms = share(screen, grid, 0);
			assertEquals(Intent.ACTION_SENDTO, sms.getAction());
			// "smsto:" with no number leaves the recipient to the user.
			assertEquals("smsto:", sms.getDataString());
			assertEquals(text, sms.getStringExtra("sms_body"));
			// For the other targets the started intent carries the real send intent in
			// EXTRA_INTENT, so the text is read from that inner intent.
			Intent wechat = share(screen, grid, 1).getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(text, wechat.getStringExtra(Intent.EXTRA_TEXT));
			Intent moments = share(screen, grid, 2).getParcelableExtra(Intent.EXTRA_INTENT);
			// This target joins code and link with a space rather than the download wording.
			assertEquals("我在用红包赚零花钱，快来一起赚吧！邀请码: " + code + " " + link, moments.getStringExtra(Intent.EXTRA_TEXT));
			Intent weibo = share(screen, grid, 3).getParcelableExtra(Intent.EXTRA_INTENT);
			// This target's message leaves out the promo code.
			assertEquals("我在用红包赚零花钱，快来一起赚吧！" + link, weibo.getStringExtra(Intent.EXTRA_TEXT));
			// Shares are reported in the background, so the test waits for all four before
			// checking that each type was counted once.
			waitFor(() -> server.statCount("share") == 4);
			for (String type : new String[] { "Sms", "Wechat", "WechatMoments", "SinaWeibo" })
				assertEquals(type, 1, server.statCount("share:" + type));
		} finally {
			server.stop();
		}
	}

	@Test
	public void withoutAPromoCodeTheOtherLayoutShows() {
		StubServer server = TestSupport.startServer();
		try {
			// No login happens here, so the user has no promo code and the screen uses its other
			// layout.
			TestSupport.device();
			InvitationActivity screen = Robolectric.buildActivity(InvitationActivity.class).setup().get();
			assertEquals("邀请好友\n请先登录，登录后即可邀请好友赚钱\n", screenText(screen.getWindow().getDecorView()));
			// That layout has no share grid at all, so findViewById returns null.
			assertNull(screen.findViewById(R.id.gv_share));
		} finally {
			server.stop();
		}
	}
}
