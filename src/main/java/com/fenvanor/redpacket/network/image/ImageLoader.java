/*
 * Loads bitmaps from URLs on a pool of three threads, keeps them in a memory LRU cache keyed by
 * url and sample size, and hands them to a listener on the main thread. Each load first records in
 * mTargets the url the ImageView now waits for. A finished download is delivered only if that
 * entry still matches, so a reused view never shows an older request's image. A cache hit skips
 * the pool and calls the listener at once on the caller's thread.
 */
package com.fenvanor.redpacket.network.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载: fetches images off the UI thread, keeps them in a memory cache, and sets them on the UI
 * thread only while the ImageView still waits for that url (list rows are reused).
 */
public class ImageLoader {

	private static ImageLoader instance;

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Weak keys let views that are gone drop out. A later load for the same view overwrites its
	 * url, and that url is what the delivery check compares against.
	 */
	private final Map<ImageView, String> mTargets = new WeakHashMap<ImageView, String>();

	private ExecutorService mExecutor;

	private LruCache<String, Bitmap> mCache;

	public interface ImageLoadListener {
		public void onSuccess(String url, ImageView iv, Bitmap bmp);

		public void onError(com.fenvanor.redpacket.network.Error err);
	}

	public static synchronized ImageLoader getInstance() {
		if (instance == null)
			instance = new ImageLoader();
		return instance;
	}

	/**
	 * Lazy and idempotent; fetch calls it on every request, so callers need not call it first.
	 */
	public synchronized void initDefault() {
		if (mExecutor != null)
			return;
		mExecutor = Executors.newFixedThreadPool(3);
		// Size is counted in bytes: a 256 MB heap gives a 32 MB cache, and a 1000x500 ARGB_8888
		// bitmap (4000 row bytes times 500 rows) takes 2,000,000 of it.
		mCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public void load(String url, ImageView iv) {
		load(url, iv, 0, 0, 1);
	}

	public void load(String url, ImageView iv, int defaultResId) {
		load(url, iv, defaultResId, defaultResId, 1);
	}

	/** sampleSize: BitmapFactory's inSampleSize, 1 for the full image */
	public void load(String url, final ImageView iv, int loadingRes, final int errorRes, int sampleSize) {
		if (loadingRes != 0)
			iv.setImageResource(loadingRes);
		mTargets.put(iv, url == null ? "" : url);
		fetch(url, iv, sampleSize, new ImageLoadListener() {
			@Override
			public void onSuccess(String url, ImageView iv, Bitmap bmp) {
				if (bmp != null)
					iv.setImageBitmap(bmp);
			}

			@Override
			public void onError(com.fenvanor.redpacket.network.Error err) {
				if (errorRes != 0)
					iv.setImageResource(errorRes);
			}
		});
	}

	public void load(String url, ImageView iv, ImageLoadListener listener) {
		mTargets.put(iv, url == null ? "" : url);
		fetch(url, iv, 1, listener);
	}

	private void fetch(final String url, final ImageView iv, final int sampleSize, final ImageLoadListener listener) {
		initDefault();
		// The key carries the sample size, so the same url decoded at inSampleSize 1 and at 2 is
		// cached as two separate entries.
		Bitmap cached = url == null ? null : mCache.get(url + "#" + sampleSize);
		if (cached != null) {
			listener.onSuccess(url, iv, cached);
			return;
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bmp = null;
				try {
					bmp = download(url, sampleSize);
					if (bmp != null)
						mCache.put(url + "#" + sampleSize, bmp);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Bitmap result = bmp;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Runs on the main thread, the same thread that writes mTargets in load,
						// so the check sees the view's latest url.
						if (url == null || !url.equals(mTargets.get(iv)))
							return;
						if (result != null)
							listener.onSuccess(url, iv, result);
						else
							listener.onError(new com.fenvanor.redpacket.network.Error(1));
					}
				});
			}
		});
	}

	private Bitmap download(String url, int sampleSize) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1)
				out.write(buffer, 0, len);
			in.close();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// An inSampleSize of 2 decodes half the width and half the height, which is a quarter
			// of the pixels.
			opts.inSampleSize = sampleSize;
			byte[] data = out.toByteArray();
			return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		} finally {
			conn.disconnect();
		}
	}
}
