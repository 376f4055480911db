/*
 * Loads bitmaps from URLs on a new thread per request and hands them to a callback on the main
 * looper. With useCache, decoded bitmaps are kept in a static map of soft references shared by all
 * loader instances, so the collector may clear them under memory pressure.
 */
package com.inter.sharesdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.inter.sharesdk.net.HttpAsyncTask;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.util.HashMap;

/**
 * 异步加载网络图片，软引用缓存，结果在 UI 线程回调
 */
public class AsyncImageLoader {

	private static HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	private Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		void imageLoaded(Bitmap bitmap, String imageUrl);
	}

	/**
	 * @param useCache false 时每次都重新下载（如验证码图片）
	 */
	public void loadBitmap(final String imageUrl, final boolean useCache, final ImageCallback callback) {
		if (useCache) {
			synchronized (imageCache) {
				SoftReference<Bitmap> ref = imageCache.get(imageUrl);
				if (ref != null && ref.get() != null) {
					// A cache hit calls back at once on the caller's thread, before loadBitmap
					// returns.
					callback.imageLoaded(ref.get(), imageUrl);
					return;
				}
			}
		}
		new Thread() {
			public void run() {
				final Bitmap bitmap = loadFromUrl(imageUrl);
				if (useCache && bitmap != null) {
					synchronized (imageCache) {
						imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
					}
				}
				handler.post(new Runnable() {
					public void run() {
						// Called even when loading failed, with a null bitmap.
						callback.imageLoaded(bitmap, imageUrl);
					}
				});
			}
		}.start();
	}

	private static Bitmap loadFromUrl(String imageUrl) {
		try {
			HttpURLConnection conn = HttpAsyncTask.open(imageUrl);
			conn.setUseCaches(false);
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			// Any failure, including network errors and undecodable data, yields null.
			return null;
		}
	}
}
