/*
 * Holds process-wide state in the Application subclass: the logged-in account, the pending share
 * content, the authorized share platforms, a per-style category cache and the caller's identity.
 * onCreate publishes the instance through a static field, so getInstance returns null until the
 * framework has created the Application. getAllApps merges the in-memory authorized list with rows
 * from the AppManager table to give a list in the user's saved order.
 */
package com.inter.sharesdk;

import android.app.Application;

import com.inter.sharesdk.db.AppManager;
import com.inter.sharesdk.model.App;
import com.inter.sharesdk.model.BaseInfor;
import com.inter.sharesdk.model.Category;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * @Description 应用全局状态：登录账号、待分享内容、已授权的分享平台、分类缓存
 */
public class InterShareSDK extends Application {

	/**
	 * Set only in onCreate; ShareApi checks it for null before reading the account fields.
	 */
	private static InterShareSDK instance;

	/**
	 * Empty until set; ShareApi treats empty as not held in memory and reads shared preferences
	 * instead.
	 */
	private String accountId = "";
	private String userCode = "";
	/** 待分享的内容（Map），没有时为 null */
	private Object msg;
	/** 已授权的分享平台 */
	private ArrayList<App> shareApps = new ArrayList<App>();
	/** 各 style 的分类缓存 */
	private HashMap<String, SoftReference<ArrayList<Category>>> categories = new HashMap<String, SoftReference<ArrayList<Category>>>();
	private BaseInfor baseInfor;

	public static InterShareSDK getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public Object getMsg() {
		return msg;
	}

	public void setMsg(Object msg) {
		this.msg = msg;
	}

	public ArrayList<App> getShareApps() {
		return shareApps;
	}

	/**
	 * 管理页面的平台列表：已授权的平台按本地表 t_app 的顺序和隐藏状态排列，新平台先存入 t_app
	 */
	public ArrayList<App> getAllApps() {
		AppManager appManager = new AppManager(this);
		HashMap<String, App> saved = new HashMap<String, App>();
		for (App row : appManager.getApps()) {
			saved.put(row.getAppId(), row);
		}
		// The list is new, but it holds the same App objects as shareApps, so the order and hidden
		// flags set below also change the entries of shareApps.
		ArrayList<App> apps = new ArrayList<App>(shareApps);
		// New platforms are numbered after the saved rows. With 3 saved rows and two unknown
		// platforms, the new ones get orders 3 and 4 and are inserted into the table.
		int next = saved.size();
		for (App app : apps) {
			App row = saved.get(app.getAppId());
			if (row == null) {
				app.setOrder(next++);
				appManager.insertApp(app);
			} else {
				app.setOrder(row.getOrder());
				app.setIsHide(row.getIsHide());
			}
		}
		Collections.sort(apps, new Comparator<App>() {
			@Override
			public int compare(App a, App b) {
				return a.getOrder().compareTo(b.getOrder());
			}
		});
		return apps;
	}

	public SoftReference<ArrayList<Category>> getSoftReference(String style) {
		return categories.get(style);
	}

	public void setSoftReference(String style, SoftReference<ArrayList<Category>> softReference) {
		categories.put(style, softReference);
	}

	public void setBaseInfor(BaseInfor baseInfor) {
		this.baseInfor = baseInfor;
	}
}
