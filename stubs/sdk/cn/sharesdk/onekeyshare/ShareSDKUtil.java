// Stand-in for the outside sharing SDK helper ShareSDKUtil, written from the app's calls
// (ShareAdapter). Each call hands the text to the system: the WeChat and Weibo ones through a
// text/plain ACTION_SEND chooser, the SMS one through the smsto: ACTION_SENDTO intent with
// sms_body. The image arguments are not sent.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

public class ShareSDKUtil {

	public static void shareToWechat(Activity activity, String title, String text, String url,
			Bitmap image) {
		shareText(activity, title, text);
	}

	public static void shareToWechatMoments(Activity activity, String title, String text,
			String url, Bitmap image) {
		// Moments shows the text only, so the link goes after it.
		shareText(activity, title, url == null ? text : text + " " + url);
	}

	public static void shareToSinaWeibo(Activity activity, String text, Bitmap image) {
		shareText(activity, null, text);
	}

	public static void shareToSms(Activity activity, String text) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", text);
		start(activity, intent);
	}

	private static void shareText(Activity activity, String title, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		if (title != null) {
			intent.putExtra(Intent.EXTRA_SUBJECT, title);
		}
		intent.putExtra(Intent.EXTRA_TEXT, text);
		start(activity, Intent.createChooser(intent, title));
	}

	private static void start(Activity activity, Intent intent) {
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.w("ShareSDKUtil", "no app can share", e);
		}
	}
}
