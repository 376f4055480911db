/*
 * File and image helpers: object caches written with Java serialization, recursive directory
 * clearing, login values from preferences, Uri-to-path conversion, sampled bitmap decoding and
 * ImageView loading through AsyncImageLoader. Cache freshness depends only on the file's
 * last-modified time compared with an age given by the caller.
 */
package com.inter.sharesdk.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class FileUtil {

	/**
	 * 缓存文件存在且未过期
	 * @param maxAge 有效时长(毫秒)
	 */
	public static boolean canOpenFile(String path, long maxAge) {
		File file = new File(path);
		// A file is fresh if it was modified less than maxAge ms ago, so a maxAge of 0 or less
		// makes every file stale.
		return file.exists() && System.currentTimeMillis() - file.lastModified() < maxAge;
	}

	/**
	 * 读取缓存对象，失败返回 null
	 */
	public static Object getFile(String path) {
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(path));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// A missing file, a read error or a class that cannot be deserialized all give null.
			return null;
		}
	}

	/**
	 * 缓存对象，未过期的缓存不覆盖
	 * @param refresh 是否清除数据缓存(强制覆盖)
	 */
	public static void saveFile(String dir, String name, Serializable data, long maxAge, boolean refresh) throws IOException {
		// Without refresh, a fresh file is kept and data is not written; with refresh true the
		// file is overwritten regardless.
		if (!refresh && canOpenFile(new File(dir, name).getPath(), maxAge)) {
			return;
		}
		saveFile(dir, name, data);
	}

	public static void saveFile(String dir, String name, Serializable data) throws IOException {
		// Creates any missing parent directories; a file already there is replaced.
		new File(dir).mkdirs();
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, name)));
		try {
			out.writeObject(data);
		} finally {
			out.close();
		}
	}

	/**
	 * 清空目录
	 */
	public static void delAllFile(String dir) {
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// Subdirectories are emptied first so delete can remove them; the top directory
				// itself is kept.
				delAllFile(file.getPath());
			}
			file.delete();
		}
	}

	public static String getAccountId(Context context) {
		// Unlike ShareApi.getAccountId, this returns "0" rather than an empty string when no
		// account is stored.
		return String.valueOf(context.getSharedPreferences("loginStatus", Context.MODE_PRIVATE).getLong("accountId", 0));
	}

	public static String getUserCode(Context context) {
		return context.getSharedPreferences("loginStatus", Context.MODE_PRIVATE).getString("userCode", "");
	}

	/**
	 * file: 与 content: 的 Uri 转为文件路径
	 */
	public static String convertUir2Path(Uri uri, Context context) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		// content: Uris are resolved through the MediaStore DATA column; a null cursor or no row
		// gives null.
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * 按所需尺寸采样解码图片
	 */
	public static Bitmap compressBitmap(Uri uri, int reqWidth, int reqHeight, Context context) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = context.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int sampleSize = 1;
			// Picks a power-of-two sample size that keeps the decoded size at least reqWidth x
			// reqHeight. A 3000x2000 image for 500x500 goes to 2 (1500x1000), then 4 (750x500),
			// then stops because 8 would give 375 wide.
			while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
				sampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sampleSize;
			in = context.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (IOException e) {
			return null;
		}
	}

	public static void setImage(ImageView imageView, String url, AsyncImageLoader loader, int defaultResId) {
		loadImage(imageView, url, loader, defaultResId, true);
	}

	/**
	 * 不使用缓存，如验证码图片每次都重新获取
	 */
	public static void setImageNoChache(ImageView imageView, String url, AsyncImageLoader loader, int defaultResId) {
		loadImage(imageView, url, loader, defaultResId, false);
	}

	private static void loadImage(final ImageView imageView, String url, AsyncImageLoader loader, int defaultResId, boolean useCache) {
		// The default image is set first, so it stays in place when the url is empty or the load
		// returns null.
		imageView.setImageResource(defaultResId);
		if (StrUtil.isEmpty(url)) {
			return;
		}
		loader.loadBitmap(url, useCache, new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Bitmap bitmap, String imageUrl) {
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		});
	}
}
