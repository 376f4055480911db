/*
 * Answers the app's HTTP API from in-memory state. handle flattens the query string and either a
 * url-encoded or a multipart body into one parameter map, keeping uploaded files as parts, then
 * calls route while holding the server's lock, so the maps and lists are touched by one request at
 * a time. route resolves the caller's account from a matching accountId and userCode, then picks a
 * case by the path with runs of slashes collapsed. The type of its result decides the reply: JSON,
 * raw bytes, a 302 redirect or an HTML page. An exception becomes errcode -1 carrying the
 * exception's simple name.
 */
package com.inter.sharesdk.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in backend (stubs/): a small working replacement for the app's server, which is gone.
 * It runs in-process on a loopback port (tests and the start command point the app at it with the
 * system property sharesdk.server) and keeps its state in memory: accounts (by device id and by
 * phone + password), SMS and image captcha codes (no SMS gateway: codes are printed and readable
 * through {@link #smsCode}/{@link #imageCode}), the app catalogue of stubs/resources/stubs/catalogue.json,
 * per-account authorised and OAuth-authorised apps with an OAuth page standing in for the platforms'
 * sign-in, share records with uploaded pictures and files, feedback and versions.
 * Every API reply is HTTP 200 with an integer errcode (1 ok, -1 failure, -2 wrong image captcha,
 * -3 unknown account or userCode, -11 mobile already registered). Paths: see handle().
 */
public class StubServer implements HttpHandler {

	private static final String CHARSET = "UTF-8";

	private static class Account {
		long id;
		String userCode;
		String mobile, password;
		List<String> authed = new ArrayList<String>();
		Set<String> oauth = new LinkedHashSet<String>();
	}

	private static class Rec {
		long id, accountId, sendTime;
		String fromAppId;
		List<String> toAppIds;
		JSONObject content;
	}

	private static class Part {
		String name, fileName, type;
		byte[] data;
	}

	private HttpServer http;
	private String origin;
	private final Random random = new Random();
	private final Map<Long, Account> accounts = new HashMap<Long, Account>();
	private final Map<String, Account> byDevice = new HashMap<String, Account>();
	private final Map<String, Account> byMobile = new HashMap<String, Account>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Map<String, String> imageCodes = new HashMap<String, String>();
	private final Map<String, String> resetCodes = new HashMap<String, String>();
	private final List<Rec> records = new ArrayList<Rec>();
	private final List<Part> uploads = new ArrayList<Part>();
	private final List<String> feedbacks = new ArrayList<String>();
	private final JSONObject categories;
	private final JSONArray apps;
	private final List<JSONObject> versions = new ArrayList<JSONObject>();
	private long nextAccountId = 1001, nextRecordId = 1, nextOAuthId = 1;

	private StubServer() throws Exception {
		InputStream in = StubServer.class.getResourceAsStream("/stubs/catalogue.json");
		JSONObject data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		in.close();
		categories = data.getJSONObject("categories");
		apps = data.getJSONArray("apps");
		for (int i = 0; i < data.getJSONArray("versions").length(); i++) {
			versions.add(data.getJSONArray("versions").getJSONObject(i));
		}
	}

	/** Starts a server on 127.0.0.1:port (0 = a free port). */
	public static StubServer start(int port) throws Exception {
		StubServer server = new StubServer();
		server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.http.createContext("/", server);
		server.http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		server.http.start();
		server.origin = "http://127.0.0.1:" + server.http.getAddress().getPort();
		System.out.println("StubServer: listening on " + server.origin);
		return server;
	}

	/** http://127.0.0.1:PORT, the value for sharesdk.server */
	public String url() {
		return origin;
	}

	public void stop() {
		http.stop(0);
	}

	/** The last SMS code sent to this mobile (registration or reset), or null. */
	public synchronized String smsCode(String mobile) {
		String code = smsCodes.get(mobile + "#1");
		return code != null ? code : smsCodes.get(mobile + "#2");
	}

	/** The text of the last image captcha drawn for this uniqueKey, or null. */
	public synchronized String imageCode(String uniqueKey) {
		return imageCodes.get(uniqueKey);
	}

	/** Publishes a newer version: it becomes the newest that checkClientVersion returns. */
	public synchronized void addVersion(int versionId, String version) throws Exception {
		versions.add(0, new JSONObject().put("versionId", versionId).put("version", version)
				.put("createTime", System.currentTimeMillis()).put("modifyInfo", "版本" + version + "的更新"));
	}

	/** The feedback contents received, oldest first. */
	public synchronized List<String> feedbacks() {
		return new ArrayList<String>(feedbacks);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		byte[] body;
		String type = "application/json;charset=UTF-8";
		String location = null;
		try {
			String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
			Map<String, String> p = new HashMap<String, String>();
			List<Part> parts = new ArrayList<Part>();
			form(exchange.getRequestURI().getRawQuery(), p);
			byte[] request = exchange.getRequestBody().readAllBytes();
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			if (contentType != null && contentType.startsWith("multipart/form-data")) {
				multipart(request, contentType.substring(contentType.indexOf("boundary=") + 9), p, parts);
			} else {
				form(new String(request, StandardCharsets.UTF_8), p);
			}
			Object reply;
			synchronized (this) {
				reply = route(path, p, parts);
			}
			if (reply instanceof JSONObject) {
				body = reply.toString().getBytes(StandardCharsets.UTF_8);
			} else if (reply instanceof Part) {
				type = ((Part) reply).type;
				body = ((Part) reply).data;
			} else if (reply instanceof String && ((String) reply).startsWith("http")) {
				location = (String) reply;
				body = new byte[0];
			} else {
				type = "text/html;charset=UTF-8";
				body = ((String) reply).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			body = ("{\"errcode\":-1,\"msg\":\"" + e.getClass().getSimpleName() + "\"}").getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		if (location != null) {
			exchange.getResponseHeaders().set("Location", location);
		}
		exchange.sendResponseHeaders(location != null ? 302 : 200, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** JSONObject = JSON reply, Part = bytes, "http…" = redirect, other String = HTML page */
	private Object route(String path, Map<String, String> p, List<Part> parts) throws Exception {
		Account account = account(p);
		switch (path) {
		// 账号
		case "/api/account/pub/loginMC": {
			String deviceId = p.get("deviceId");
			if (empty(deviceId)) {
				return err(-1);
			}
			Account a = byDevice.get(deviceId);
			if (a == null) {
				a = newAccount();
				byDevice.put(deviceId, a);
			}
			return login(a);
		}
		case "/api/account/pub/login": {
			Account a = byMobile.get(p.get("passport"));
			return a != null && a.password.equals(p.get("password")) ? login(a) : err(-1);
		}
		case "/api/account/pub/mobile/sendCaptcha":
			if (byMobile.containsKey(p.get("mobile"))) {
				return err(-11);
			}
			if (empty(p.get("mobile"))) {
				return err(-1);
			}
			sms(p.get("mobile"), "1");
			return ok();
		case "/api/account/pub/mobile/register": {
			String mobile = p.get("mobile");
			if (byMobile.containsKey(mobile)) {
				return err(-11);
			}
			if (empty(p.get("captcha")) || !p.get("captcha").equals(smsCodes.get(mobile + "#1")) || empty(p.get("password"))) {
				return err(-1);
			}
			smsCodes.remove(mobile + "#1");
			Account a = newAccount();
			a.mobile = mobile;
			a.password = p.get("password");
			byMobile.put(mobile, a);
			return login(a);
		}
		case "/api/account/pub/getRandomImage": {
			String text = String.format("%04d", random.nextInt(10000));
			imageCodes.put(p.get("uniqueKey"), text);
			System.out.println("StubServer: image captcha " + text + " for " + p.get("uniqueKey"));
			return file("image/png", Pictures.captcha(text));
		}
		case "/api/account/pub/mobile/checkRandString": {
			String text = imageCodes.get(p.get("uniqueKey"));
			if (text == null || !text.equalsIgnoreCase(String.valueOf(p.get("randString")).trim())) {
				return err(-2);
			}
			if (!byMobile.containsKey(p.get("mobile"))) {
				return err(-1);
			}
			sms(p.get("mobile"), "2");
			return ok();
		}
		case "/api/account/pub/mobile/checkCaptcha": {
			String key = p.get("mobile") + "#" + (empty(p.get("type")) ? "2" : p.get("type"));
			if (empty(p.get("captcha")) || !p.get("captcha").equals(smsCodes.get(key))) {
				return err(-1);
			}
			smsCodes.remove(key);
			String code = token();
			resetCodes.put(p.get("mobile"), code);
			return ok().put("code", code);
		}
		case "/api/account/pub/mobile/resetPassword": {
			Account a = byMobile.get(p.get("mobile"));
			if (a == null || empty(p.get("code")) || !p.get("code").equals(resetCodes.get(p.get("mobile"))) || empty(p.get("password"))) {
				return err(-1);
			}
			resetCodes.remove(p.get("mobile"));
			a.password = p.get("password");
			return ok();
		}
		// 设置
		case "/api/setting/feedBack":
			if (empty(p.get("content"))) {
				return err(-1);
			}
			feedbacks.add(p.get("content"));
			System.out.println("StubServer: feedback from " + p.get("accountId") + ": " + p.get("title") + " / " + p.get("content"));
			return ok();
		case "/api/setting/checkClientVersion":
			return version(versions.get(0)).put("errcode", 1);
		case "/api/setting/getVersionHistory": {
			JSONArray list = new JSONArray();
			for (JSONObject v : versions) {
				list.put(version(v));
			}
			return ok().put("list", list);
		}
		// 应用
		case "/api/app/getAppByType": {
			List<JSONObject> list = catalogue(p.get("style"), p.get("type"), null);
			if ("2".equals(p.get("scope"))) {
				list.sort(Comparator.comparing((JSONObject a) -> a.optJSONObject("description").optString("time")).reversed());
			} else {
				list.sort(byCount(0));
			}
			return appList(list, account, 0);
		}
		case "/api/app/getAppSort": {
			JSONArray names = categories.optJSONArray(String.valueOf(p.get("style")));
			JSONArray typeList = new JSONArray();
			for (int i = 0; names != null && i < names.length(); i++) {
				typeList.put(new JSONObject().put("typeId", String.valueOf(i)).put("typeName", names.getString(i))
						.put("imgUrl", origin + "/sort/" + p.get("style") + "_" + i + ".png"));
			}
			return ok().put("typeList", typeList);
		}
		case "/api/app/getAppRank": {
			int period = Math.max(0, Math.min(3, number(p.get("type"), 1) - 1));
			List<JSONObject> list = catalogue(p.get("style"), "0", null);
			list.sort(byCount(period));
			return appList(list, account, period);
		}
		case "/api/app/search":
			return appList(catalogue(p.get("style"), "0", String.valueOf(p.get("keyword")).trim()), account, 0);
		case "/api/app/getShareAppList":
			return account == null ? err(-3) : appList(catalogue("2", "0", null), account, 0);
		case "/api/app/getAppAuthedList": {
			if (account == null) {
				return err(-3);
			}
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (String id : account.authed) {
				list.add(app(id));
			}
			return appList(list, account, 0);
		}
		case "/api/app/updateAppAuthedList":
			if (account == null) {
				return err(-3);
			}
			for (String id : ids(p.get("appIds"))) {
				if (app(id) != null && !account.authed.contains(id)) {
					account.authed.add(id);
				}
			}
			return ok();
		case "/api/app/deleteAppAuthedList":
			if (account == null) {
				return err(-3);
			}
			account.authed.removeAll(ids(p.get("appId")));
			return ok();
		case "/api/app/cancelOAuth":
			if (account == null) {
				return err(-3);
			}
			account.oauth.removeAll(ids(p.get("appId")));
			account.authed.removeAll(ids(p.get("appId")));
			return ok();
		// OAuth 授权页（代替各平台的登录授权）
		case "/oauth/authorize": {
			JSONObject app = app(p.get("appId"));
			if (app == null || account == null) {
				return "<html><body><p>无法授权</p><a id=\"refuse\" href=\"" + origin + "/oauth/refuse?appId=" + p.get("appId") + "\">返回</a></body></html>";
			}
			String query = "?appId=" + app.getString("appId") + "&accountId=" + account.id + "&userCode=" + account.userCode;
			return "<html><head><meta charset=\"utf-8\"><title>授权</title></head><body><h3>" + app.getString("name")
					+ "</h3><p>转来转去 请求使用你的" + app.getString("name") + "账号分享内容</p><a id=\"grant\" href=\"" + origin
					+ "/oauth/grant" + query + "\">授权</a> <a id=\"refuse\" href=\"" + origin + "/oauth/refuse" + query
					+ "\">拒绝</a></body></html>";
		}
		case "/oauth/grant":
			if (account == null || app(p.get("appId")) == null) {
				return origin + "/oauth/callback?appId=" + p.get("appId") + "&oAuthId=-1";
			}
			account.oauth.add(p.get("appId"));
			return origin + "/oauth/callback?appId=" + p.get("appId") + "&oAuthId=" + nextOAuthId++;
		case "/oauth/refuse":
			return origin + "/oauth/callback?appId=" + p.get("appId") + "&oAuthId=-1";
		case "/oauth/callback":
			return "<html><body><p>" + (number(p.get("oAuthId"), -1) > 0 ? "授权成功" : "授权失败") + "</p></body></html>";
		// 分享与记录
		case "/api/message/sendMessage":
			return account == null ? err(-3) : send(account, p, parts);
		case "/api/record/getRecordList": {
			if (account == null) {
				return err(-3);
			}
			long start = number(p.get("startReacordId"), 0);
			int direction = number(p.get("direction"), 0);
			JSONArray list = new JSONArray();
			for (Rec r : mine(account)) {
				if (list.length() < number(p.get("num"), 20)
						&& (direction == 0 || direction == -1 && r.id > start || direction == 1 && r.id < start)) {
					list.put(record(r));
				}
			}
			return ok().put("recordList", list);
		}
		case "/api/record/getRecordCountList": {
			if (account == null) {
				return err(-3);
			}
			List<Rec> view = new ArrayList<Rec>();
			for (Rec r : mine(account)) {
				if ("1".equals(p.get("type")) ? !"1".equals(r.fromAppId) : !Arrays.asList("1").equals(r.toAppIds)) {
					view.add(r);
				}
			}
			int length = number(p.get("pageLength"), 20);
			int from = (Math.max(1, number(p.get("pageNum"), 1)) - 1) * length;
			JSONArray list = new JSONArray();
			for (int i = from; i < view.size() && i < from + length; i++) {
				list.put(rankRecord(view.get(i)));
			}
			return ok().put("recordList", list);
		}
		case "/api/record/deleteRecord": {
			if (account == null) {
				return err(-3);
			}
			List<String> recordIds = ids(p.get("recordIds"));
			records.removeIf(r -> r.accountId == account.id && recordIds.contains(String.valueOf(r.id)));
			return ok();
		}
		}
		// 上传的文件、安装包、按路径的图片
		if (path.startsWith("/upload/")) {
			int n = number(path.split("/")[2], 0);
			return n > 0 && n <= uploads.size() ? uploads.get(n - 1) : err(-1);
		}
		if (path.startsWith("/download/") && path.endsWith(".apk")) {
			ByteArrayOutputStream apk = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(apk);
			zip.putNextEntry(new ZipEntry("stand-in.txt"));
			zip.write(("Stand-in APK served by stubs/ for " + path).getBytes(StandardCharsets.UTF_8));
			zip.close();
			return file("application/vnd.android.package-archive", apk.toByteArray());
		}
		if (path.matches("(?i).*\\.(png|jpe?g|gif)")) {
			return file("image/png", Pictures.square(path));
		}
		return err(-1);
	}

	private Object send(Account account, Map<String, String> p, List<Part> parts) throws Exception {
		Rec r = new Rec();
		r.id = nextRecordId++;
		r.accountId = account.id;
		r.sendTime = System.currentTimeMillis();
		r.fromAppId = empty(p.get("fromAppId")) ? "1" : p.get("fromAppId").trim();
		r.toAppIds = ids(empty(p.get("toAppIds")) ? "1" : p.get("toAppIds"));
		JSONObject content;
		try {
			content = new JSONObject(p.get("msg"));
		} catch (Exception e) {
			content = new JSONObject();
		}
		content.put("comment", p.get("comment") == null ? "" : p.get("comment"));
		String sourceUrl = content.optString("sourceUrl").trim();
		if (sourceUrl.length() > 0 && !sourceUrl.contains("://")) {
			try {
				String decoded = new String(Base64.getMimeDecoder().decode(sourceUrl), StandardCharsets.UTF_8);
				if (decoded.contains("://")) {
					sourceUrl = decoded;
				}
			} catch (IllegalArgumentException e) {
			}
		}
		content.put("sourceUrl", sourceUrl);
		List<String> images = ids(content.optString("img"));
		for (Part part : parts) {
			uploads.add(part);
			String url = origin + "/upload/" + uploads.size() + "/" + URLEncoder.encode(part.fileName, CHARSET).replace("+", "%20");
			if (part.name.startsWith("img")) {
				images.add(url);
			} else {
				content.put("fileUrl", url);
				content.put("myFileName", content.optString("myFileName", content.optString("fileName", part.fileName)));
			}
		}
		content.put("img", String.join(",", images));
		content.put("img_min", String.join(",", images));
		r.content = content;
		records.add(r);
		for (String id : r.toAppIds) {
			JSONObject app = app(id);
			JSONArray counts = app == null ? null : app.optJSONArray("counts");
			for (int i = 0; counts != null && i < counts.length(); i++) {
				counts.put(i, counts.getInt(i) + 1);
			}
		}
		return ok().put("toAppId", 0).put("failAppIds", "");
	}

	private List<Rec> mine(Account account) {
		List<Rec> list = new ArrayList<Rec>();
		for (Rec r : records) {
			if (r.accountId == account.id) {
				list.add(0, r);
			}
		}
		return list;
	}

	/** getRecordList 的记录 */
	private JSONObject record(Rec r) throws Exception {
		return new JSONObject().put("recordId", r.id).put("appId", number(r.fromAppId, 1)).put("sendTime", r.sendTime)
				.put("fromAppUrl", logo(r.fromAppId)).put("toAppUrls", logos(r.toAppIds)).put("name", "").put("portraitUrl", "")
				.put("comment", r.content.optString("comment")).put("content", r.content);
	}

	/** getRecordCountList 的记录（扁平） */
	private JSONObject rankRecord(Rec r) throws Exception {
		JSONObject c = r.content;
		return new JSONObject().put("recordId", r.id).put("createTime", r.sendTime).put("title", c.optString("title"))
				.put("content", c.optString("content")).put("comment", c.optString("comment")).put("image", c.optString("img"))
				.put("url", c.optString("sourceUrl")).put("myFileName", c.optString("myFileName")).put("fileUrl", c.optString("fileUrl"))
				.put("MIME_Type", c.optString("MIME_Type")).put("fromAppIds", r.fromAppId).put("fromAppLogos", logo(r.fromAppId))
				.put("fromCountNum", 1).put("toCountNum", r.toAppIds.size()).put("toAppLogos", logos(r.toAppIds));
	}

	private JSONObject version(JSONObject v) throws Exception {
		return new JSONObject(v.toString()).put("downloadUrl", origin + "/download/InterShareSDK_" + v.getString("version") + ".apk");
	}

	private Account newAccount() {
		Account a = new Account();
		a.id = nextAccountId++;
		a.userCode = token();
		for (int i = 0; i < apps.length(); i++) {
			JSONObject app = apps.optJSONObject(i);
			if (app.optBoolean("oauth")) {
				a.oauth.add(app.optString("appId"));
			}
			if (app.optBoolean("authed")) {
				a.authed.add(app.optString("appId"));
			}
		}
		accounts.put(a.id, a);
		return a;
	}

	private JSONObject login(Account a) throws Exception {
		return ok().put("accountId", a.id).put("userCode", a.userCode);
	}

	/** accountId + userCode 对得上的账号，否则 null */
	private Account account(Map<String, String> p) {
		Account a = accounts.get((long) number(p.get("accountId"), 0));
		return a != null && a.userCode.equals(p.get("userCode")) ? a : null;
	}

	private void sms(String mobile, String type) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(mobile + "#" + type, code);
		System.out.println("StubServer: SMS code " + code + " (type " + type + ") for " + mobile);
	}

	private String token() {
		return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
	}

	/** 某 style 的应用，按分类（"0" 为全部）和关键字过滤 */
	private List<JSONObject> catalogue(String style, String type, String keyword) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < apps.length(); i++) {
			JSONObject a = apps.optJSONObject(i);
			if (a.optString("style").equals(style) && (empty(type) || "0".equals(type) || a.optString("typeId").equals(type))
					&& (keyword == null || a.optString("name").toLowerCase().contains(keyword.toLowerCase()))) {
				list.add(a);
			}
		}
		return list;
	}

	private Comparator<JSONObject> byCount(int period) {
		return Comparator.comparing((JSONObject a) -> a.optJSONArray("counts").optInt(period)).reversed();
	}

	private JSONObject app(String appId) {
		for (int i = 0; i < apps.length(); i++) {
			if (apps.optJSONObject(i).optString("appId").equals(appId)) {
				return apps.optJSONObject(i);
			}
		}
		return null;
	}

	/** App JSON as model.App reads it; count is the share count of the period (0 total … 3 day) */
	private JSONObject appList(List<JSONObject> list, Account account, int period) throws Exception {
		JSONArray appList = new JSONArray();
		for (JSONObject a : list) {
			String id = a.getString("appId");
			JSONObject app = new JSONObject(a.toString());
			app.remove("counts");
			app.remove("oauth");
			app.remove("authed");
			app.put("img", logo(id)).put("count", a.getJSONArray("counts").getInt(period))
					.put("isOAuth", account != null && account.oauth.contains(id) ? 1 : 0)
					.put("oAuthURL", origin + "/oauth/authorize?appId=" + id).put("localOAuthURL", "");
			app.getJSONObject("description").put("type", categories.getJSONArray(a.getString("style")).getString(number(a.getString("typeId"), 0)))
					.put("downURL", origin + "/download/" + a.getString("appPackage") + ".apk");
			appList.put(app);
		}
		return ok().put("appList", appList);
	}

	private static String logo(String appId) {
		return "/logo/" + appId + ".png";
	}

	private static String logos(List<String> appIds) {
		List<String> list = new ArrayList<String>();
		for (String id : appIds) {
			list.add(logo(id));
		}
		return String.join(",", list);
	}

	/** "3, 7" → [3, 7] */
	private static List<String> ids(String csv) {
		List<String> list = new ArrayList<String>();
		for (String id : String.valueOf(csv).split(",")) {
			if (csv != null && id.trim().length() > 0) {
				list.add(id.trim());
			}
		}
		return list;
	}

	private static JSONObject ok() throws Exception {
		return err(1);
	}

	private static JSONObject err(int errcode) throws Exception {
		return new JSONObject().put("errcode", errcode);
	}

	private static Part file(String type, byte[] data) {
		Part part = new Part();
		part.type = type;
		part.data = data;
		return part;
	}

	private static boolean empty(String s) {
		return s == null || s.trim().length() == 0;
	}

	private static int number(String s, int fallback) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return fallback;
		}
	}

	private static void form(String query, Map<String, String> p) throws IOException {
		if (query == null || query.length() == 0) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), CHARSET), URLDecoder.decode(pair.substring(eq + 1), CHARSET));
			}
		}
	}

	/** multipart/form-data：无文件名的部分是参数，其余是上传的文件 */
	private static void multipart(byte[] body, String boundary, Map<String, String> p, List<Part> parts) {
		byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] data = new byte[body.length + 2];
		data[0] = '\r';
		data[1] = '\n';
		System.arraycopy(body, 0, data, 2, body.length);
		int at = indexOf(data, delimiter, 0);
		while (at >= 0 && at + delimiter.length + 2 <= data.length && data[at + delimiter.length] != '-') {
			int headers = at + delimiter.length + 2;
			int start = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headers) + 4;
			int end = indexOf(data, delimiter, start);
			String head = new String(data, headers, start - 4 - headers, StandardCharsets.UTF_8);
			Part part = file(header(head, "Content-Type: ", "\r\n"), Arrays.copyOfRange(data, start, end));
			part.name = header(head, "; name=\"", "\"");
			part.fileName = header(head, "; filename=\"", "\"");
			if (part.fileName == null) {
				p.put(part.name, new String(part.data, StandardCharsets.UTF_8));
			} else {
				if (part.type == null) {
					part.type = "application/octet-stream";
				}
				parts.add(part);
			}
			at = end;
		}
	}

	private static String header(String head, String key, String end) {
		int i = head.indexOf(key);
		if (i < 0) {
			return null;
		}
		i += key.length();
		int j = head.indexOf(end, i);
		return head.substring(i, j < 0 ? head.length() : j);
	}

	private static int indexOf(byte[] data, byte[] key, int from) {
		outer: for (int i = Math.max(0, from); i <= data.length - key.length; i++) {
			for (int k = 0; k < key.length; k++) {
				if (data[i + k] != key[k]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
