/*
 * Wraps the server endpoints. Each public call turns its arguments into ordered key/value pairs,
 * appends accountId and userCode, and starts an HttpAsyncTask that posts them as a form to a fixed
 * endpoint. The two send methods use the nested Upload task instead, which writes the same fields
 * plus files as multipart. Account values come from the InterShareSDK instance when it has them
 * and otherwise from the login shared preferences, read at the moment each request is built.
 */
package com.inter.sharesdk.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.inter.sharesdk.InterShareSDK;
import com.inter.sharesdk.config.Constants;
import com.inter.sharesdk.model.InterParameters;
import com.inter.sharesdk.model.RequestListener;
import com.inter.sharesdk.net.HttpAsyncTask;
import com.inter.sharesdk.util.StrUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;

/**
 * @Description 服务器接口：每个请求都带上当前账号的 accountId、userCode，结果在 UI 线程回调
 */
public class ShareApi {

	/**
	 * Base addresses that endpoint names are appended to, except MESSAGE, which is a complete
	 * address used by both send methods.
	 */
	private static final String ACCOUNT = "https://www.service.example/api/account/pub/";
	private static final String SETTING = "https://www.app-server.example/api/setting/";
	private static final String APP = "https://www.shareapp.example/api/app/";
	private static final String MESSAGE = "https://www.share-service.example/api/message/sendMessage";

	private Context context;

	public ShareApi(Context context) {
		this.context = context;
	}

	/**
	 * A stored accountId of 0 or below, or none at all, gives an empty string rather than "0".
	 */
	public String getAccountId() {
		InterShareSDK application = InterShareSDK.getInstance();
		if (application != null && !StrUtil.isEmpty(application.getAccountId())) {
			return application.getAccountId();
		}
		long accountId = context.getSharedPreferences(Constants.LOGINSTATUS, Context.MODE_PRIVATE).getLong("accountId", 0);
		return accountId > 0 ? String.valueOf(accountId) : "";
	}

	public String getUserCode() {
		InterShareSDK application = InterShareSDK.getInstance();
		if (application != null && !StrUtil.isEmpty(application.getUserCode())) {
			return application.getUserCode();
		}
		return context.getSharedPreferences(Constants.LOGINSTATUS, Context.MODE_PRIVATE).getString("userCode", "");
	}

	/** 设备登录：同一设备总是同一个匿名账号 */
	public void LOGIN_MC(String deviceId, RequestListener l) {
		post(ACCOUNT + "loginMC", l, "deviceId", deviceId);
	}

	public void register(String mobile, String password, String captcha, RequestListener l) {
		post(ACCOUNT + "mobile/register", l, "mobile", mobile, "password", password, "captcha", captcha);
	}

	/** 找回密码：校验短信验证码，返回重置用的 code */
	public void check_reRegCode(String mobile, String captcha, RequestListener l) {
		post(ACCOUNT + "mobile/checkCaptcha", l, "mobile", mobile, "captcha", captcha, "type", String.valueOf(Constants.MAC_CODE));
	}

	public void resetPassword(String mobile, String password, String code, RequestListener l) {
		post(ACCOUNT + "mobile/resetPassword", l, "mobile", mobile, "password", password, "code", code);
	}

	public void checkVersion(RequestListener l) {
		post(SETTING + "checkClientVersion", l);
	}

	public void feedBack(String title, String content, RequestListener l) {
		post(SETTING + "feedBack", l, "title", title, "content", content);
	}

	public void getAppByType(String style, String scope, String type, RequestListener l) {
		post(APP + "getAppByType", l, "style", style, "scope", scope, "type", type);
	}

	public void getAppRank(String style, String type, RequestListener l) {
		post(APP + "getAppRank", l, "style", style, "type", type);
	}

	public void getAppSort(String style, RequestListener l) {
		post(APP + "getAppSort", l, "style", style);
	}

	public void search(String keyword, String style, RequestListener l) {
		post(APP + "search", l, "keyword", keyword, "style", style);
	}

	public void getAppAuthedList(RequestListener l) {
		post(APP + "getAppAuthedList", l);
	}

	/** appIds 以 ", " 分隔 */
	public void updateAppAuthedList(String appIds, RequestListener l) {
		post(APP + "updateAppAuthedList", l, "appIds", appIds);
	}

	public void deleteAppAuthedList(String appId, RequestListener l) {
		post(APP + "deleteAppAuthedList", l, "appId", appId);
	}

	public void cancelOAuth(String appId, RequestListener l) {
		post(APP + "cancelOAuth", l, "appId", appId);
	}

	/** 分享带图片的内容：图片缩小到 maxWidth*maxHeight 以内后上传 */
	public void sendMessageAndPic(String msg, String comment, String[] imagePaths, String fromAppId, String fromAppCode,
			String toAppIds, RequestListener l, int maxWidth, int maxHeight) {
		// Each call builds a new Upload task, since an AsyncTask instance can run only once.
		new Upload(message(msg, comment, fromAppId, fromAppCode, toAppIds), l, "img", imagePaths, maxWidth, maxHeight).execute(MESSAGE);
	}

	/** 分享文件：文件原样上传 */
	public void sendMessageAndFile(String msg, String comment, String[] filePaths, String fromAppId, String fromAppCode,
			String toAppIds, RequestListener l) {
		// Passing 0 as maxWidth makes Upload.write skip scale, so each file is streamed unchanged.
		new Upload(message(msg, comment, fromAppId, fromAppCode, toAppIds), l, "file", filePaths, 0, 0).execute(MESSAGE);
	}

	private InterParameters message(String msg, String comment, String fromAppId, String fromAppCode, String toAppIds) {
		return params("msg", msg, "comment", comment, "fromAppId", fromAppId, "fromAppCode", fromAppCode, "toAppIds", toAppIds);
	}

	/**
	 * Pairs are read two at a time, so keyValues must have an even length; an odd count throws at
	 * keyValues[i + 1]. For example, ("style", "2") yields style=2, then accountId, then userCode.
	 */
	private InterParameters params(String... keyValues) {
		InterParameters params = new InterParameters();
		for (int i = 0; i < keyValues.length; i += 2) {
			params.add(keyValues[i], keyValues[i + 1]);
		}
		// These are added last on every request, so they follow the call's own fields in both form
		// and multipart bodies.
		params.add("accountId", getAccountId());
		params.add("userCode", getUserCode());
		return params;
	}

	/**
	 * Fields whose value is null are dropped later by encode, so a null argument simply leaves
	 * that field out.
	 */
	private void post(String url, RequestListener l, String... keyValues) {
		new HttpAsyncTask(params(keyValues), "POST", l).execute(url);
	}

	/**
	 * multipart 上传：参数之后是文件，字段名为 name+序号（img0、img1… 或 file0）
	 */
	private static class Upload extends HttpAsyncTask {
		/**
		 * Field name prefix with the path index appended, so the third path under "img" is sent as
		 * img2. Empty paths are skipped without renumbering, so the indexes can have gaps.
		 */
		private String name;
		private String[] paths;
		private int maxWidth, maxHeight;

		Upload(InterParameters params, RequestListener l, String name, String[] paths, int maxWidth, int maxHeight) {
			super(params, "POST", l);
			this.name = name;
			this.paths = paths;
			this.maxWidth = maxWidth;
			this.maxHeight = maxHeight;
		}

		@Override
		protected void write(HttpURLConnection conn, InterParameters params) throws IOException {
			// A fresh boundary is made for each request and set in the Content-Type header before
			// the body stream is opened, so the server can split the parts.
			String boundary = "----InterShareSDK" + System.currentTimeMillis();
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			try {
				for (int i = 0; i < params.size(); i++) {
					if (params.getValue(i) != null) {
						out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + params.getKey(i)
								+ "\"\r\n\r\n" + params.getValue(i) + "\r\n").getBytes("UTF-8"));
					}
				}
				for (int i = 0; paths != null && i < paths.length; i++) {
					if (StrUtil.isEmpty(paths[i])) {
						continue;
					}
					String fileName = new File(paths[i]).getName();
					// scale returns null when the image already fits or cannot be decoded. In that
					// case the original bytes are copied and the type is guessed from the file
					// name, falling back to application/octet-stream.
					byte[] scaled = maxWidth > 0 ? scale(paths[i]) : null;
					String type = scaled != null ? "image/jpeg" : URLConnection.guessContentTypeFromName(fileName);
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + i + "\"; filename=\""
							+ fileName + "\"\r\nContent-Type: " + (type == null ? "application/octet-stream" : type)
							+ "\r\n\r\n").getBytes("UTF-8"));
					if (scaled != null) {
						out.write(scaled);
					} else {
						InputStream in = new FileInputStream(paths[i]);
						try {
							copy(in, out);
						} finally {
							in.close();
						}
					}
					out.write("\r\n".getBytes("UTF-8"));
				}
				// The closing delimiter ends the multipart body, and the close in finally runs
				// even if reading a file fails.
				out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			} finally {
				out.close();
			}
		}

		/**
		 * 超过 maxWidth*maxHeight 的图片缩小后压成 JPEG；不需要缩小时返回 null，按原文件上传
		 */
		private byte[] scale(String path) throws IOException {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the dimensions and allocates no pixels.
			options.inJustDecodeBounds = true;
			decode(path, options);
			int width = options.outWidth, height = options.outHeight;
			// An image within both limits needs no scaling. A 1000x500 image with limits of
			// 800x800 continues on, because its width is over the limit.
			if (width <= maxWidth && height <= maxHeight) {
				return null;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = 1;
			// Doubles the sample size while the halved image still covers both limits, so the
			// decoded bitmap is never smaller than the target. For 4000x3000 with 800x800: 2
			// passes (2000x1500), but 4 fails because 750 is below 800, so the sample size stays
			// 2.
			while (width / (options.inSampleSize * 2) >= maxWidth && height / (options.inSampleSize * 2) >= maxHeight) {
				options.inSampleSize *= 2;
			}
			Bitmap bitmap = decode(path, options);
			if (bitmap == null) {
				return null;
			}
			// The ratio comes from the original size, not the decoded one. 4000x3000 with 800x800
			// gives min(0.2, 0.267) = 0.2, so the output is 800x600 whatever sample size was used.
			float ratio = Math.min((float) maxWidth / width, (float) maxHeight / height);
			// Each side is at least one pixel, so a very thin image never gets a zero dimension.
			Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (width * ratio)), Math.max(1, (int) (height * ratio)), true);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Compressed as JPEG at quality 85, which is why write labels scaled parts image/jpeg.
			small.compress(Bitmap.CompressFormat.JPEG, 85, out);
			return out.toByteArray();
		}

		private Bitmap decode(String path, BitmapFactory.Options options) throws IOException {
			InputStream in = new FileInputStream(path);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		}
	}
}
