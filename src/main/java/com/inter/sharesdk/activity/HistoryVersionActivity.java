/*
 * Lists the app's past versions fetched from the server and lets the user check for a newer one.
 * Both requests go through task(), which wraps HttpAsyncTask and, when a reply arrives, stores in
 * the shared field opotion which request it answers before the base class handles it. onComplete
 * uses opotion to choose the parser. A history reply fills versionList in place and refreshes the
 * adapter. A version-check reply compares the installed versionCode with the server's versionId
 * and, if the server's is newer, shows UpdateDialog, which opens the download URL in a browser.
 * Failures dismiss the loading dialog, show the no-data view when the list is empty, and show a
 * toast.
 */
package com.inter.sharesdk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.inter.sharesdk.R;
import com.inter.sharesdk.adapter.HistoryVersionAdapter;
import com.inter.sharesdk.api.ShareApi;
import com.inter.sharesdk.model.HistoryVersion;
import com.inter.sharesdk.model.InterException;
import com.inter.sharesdk.model.InterParameters;
import com.inter.sharesdk.model.RequestListener;
import com.inter.sharesdk.net.HttpAsyncTask;
import com.inter.sharesdk.util.ToastUtil;
import com.inter.sharesdk.view.LoadingDialog;
import com.inter.sharesdk.widget.LoadView;
import com.inter.sharesdk.widget.TopBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史版本信息展示以及版本更新
 * 
 */
public class HistoryVersionActivity extends Activity implements AdapterView.OnItemClickListener, RequestListener {
	/**
	 * Marks a reply as belonging to the history request; onComplete compares opotion against it.
	 */
	private final String OPOTION_GET_VERSION_HIORY = "OPOTION_GET_VERSION_HIORY";
	//检测客户端版本
	private final String OPOTION_CHECK_VERSION = "OPOTION_CHECK_VERSION";
	//历史版本数组
	private List<HistoryVersion> versionList;
	
	private ListView listView;
	//历史版本列表的适配器
	private HistoryVersionAdapter adapter;
	private ShareApi api;
	private LoadingDialog lDlg;
	private View progress;
	private TextView tv_progress;
	/**
	 * Filled by checkVerion; UpdateDialog later reads version and apk_url.
	 */
	private int server_version;
	//发版后修改的信息
	private String modifyInfo;
	private String apk_url;
	private String version;
	//用于获取当前版本信息
	private PackageManager pm;
	/**
	 * Stays null if the package lookup fails; it is passed to the adapter as is.
	 */
	private String verNam;
	//正在处理的回复所属请求的操作类型
	private String opotion;
	//topbar
	private TopBar topbar; 
	private LoadView loadView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_version_activity_layout);
		initData();
		initView();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		api = new ShareApi(this);
		pm = getPackageManager();
		try {
			verNam = pm.getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.listview);
		listView.setDivider(null);
		lDlg = new LoadingDialog(this, "版本检测中...");
		loadView = (LoadView) findViewById(R.id.loadView);
		progress = findViewById(R.id.progress);
		tv_progress = (TextView) findViewById(R.id.tv_progress);
		tv_progress.setText("版本检测中...");
		listView.setOnItemClickListener(this);
		// One list is shared with the adapter, and later updates change it in place so the adapter
		// sees them.
		if (versionList == null) {
			versionList = new ArrayList<HistoryVersion>();
		}
		adapter = new HistoryVersionAdapter(this, versionList, verNam);
		listView.setAdapter(adapter);
		topbar = (TopBar) findViewById(R.id.topbar);
		// The right-hand text size is set before setTopBar fills in the titles.
		TextView top_rightTextView = (TextView) topbar.findViewById(R.id.top_right);
		top_rightTextView.setTextSize(14);
		topbar.setTopBar(R.drawable.topbar_back_nor, "历史版本", "版本检测", new TopBar.TopbarOnclickListener() {
			
			@Override
			public void topRightOnclick() {
				checkVersion();
			}
			
			@Override
			public void topLeftOnclick() {
				onBackPressed();
			}
		});
		// The history is requested as soon as the views are ready.
		getData();
	}
	
	/**
	 * 列表无数据时显示无数据页面，否则关闭加载页面
	 */
	private void noNetwork() {
		// Decides by the current list, so entries from an earlier success stay visible when a
		// later request fails.
		if (versionList.size() <= 0) {
			loadView.showNodataView();
		}else {
			loadView.close();
		}
	}

	/**
	 * 获取历史版本数据
	 */
	private void getData() {
		//暂时显示页面还在刷新中的效果
		loadView.setVisibility(View.VISIBLE);
		InterParameters parameters = new InterParameters();
		parameters.add("accountId", api.getAccountId());
		parameters.add("userCode", api.getUserCode());
		HttpAsyncTask task = task(parameters, OPOTION_GET_VERSION_HIORY);
		task.execute("https://www.app-server.example/api/setting/getVersionHistory");
	}

	/**
	 * 请求的回复到达时把opotion设为发出它的操作类型，两个请求同时在途时各按各的解析
	 */
	private HttpAsyncTask task(InterParameters parameters, final String type) {
		return new HttpAsyncTask(parameters, "POST", this) {
			@Override
			protected void onPostExecute(String result) {
				opotion = type;
				// opotion is assigned before super.onPostExecute so any callback made from the
				// base method reads this request's type.
				super.onPostExecute(result);
			}
		};
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		View detail = view.findViewById(R.id.ll_version_detail);
		View divider = view.findViewById(R.id.divider);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
		// Clicking a row toggles its detail and divider and flips the arrow icon to match.
		if (View.GONE == detail.getVisibility()) {
			divider.setVisibility(View.VISIBLE);
			detail.setVisibility(View.VISIBLE);
			imageView.setImageResource(R.drawable.history_version_arrow_up);
		}else if (detail.getVisibility() == View.VISIBLE) {
			divider.setVisibility(View.GONE);
			detail.setVisibility(View.GONE);
			imageView.setImageResource(R.drawable.history_version_arrow_down);
		}
	}

	/**
	 * 版本检测
	 */
	private void checkVersion() {
		// Every outcome of this request, whether error, failed errcode or newer or equal version,
		// dismisses this dialog again.
		lDlg.show();
		InterParameters parameters = new InterParameters();
		parameters.add("accountId", api.getAccountId());
		parameters.add("userCode", api.getUserCode());
		HttpAsyncTask task = task(parameters, OPOTION_CHECK_VERSION);
		task.execute("https://www.app-server.example/api/setting/checkClientVersion");
	}
	//获取版本号
	private int getVersion() {
		// Stays 0 if the lookup fails, and then any positive server versionId counts as newer.
		int version = 0;
		try {
			PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
			version = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version; 
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.no_anim, R.anim.back_outgoing_slide);
	}

	@Override
	public void onIOException(IOException e) {
		lDlg.dismiss();
		// Hides the in-page progress view whichever request failed.
		progress.setVisibility(View.GONE);
		noNetwork();
		ToastUtil.makeToastCenter(this, "网络异常", Toast.LENGTH_SHORT);
	}

	@Override
	public void onError(InterException e) {
		lDlg.dismiss();
		progress.setVisibility(View.GONE);
		noNetwork();
		ToastUtil.makeToastCenter(this, "网络异常", Toast.LENGTH_SHORT);
	}

	@Override
	public void onComplete(String response) {
		try {
			// 获取历史版本信息
			if (opotion.equals(OPOTION_GET_VERSION_HIORY)) {
				parserHistoryVersion(response);
			}else {
				checkVerion(response);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			noNetwork();
		}
	}

	/**
	 * 解析版本检测返回的数据
	 * @param response
	 */
	private void checkVerion(String response) {
		try {
			JSONObject json = new JSONObject(response);
			int error = json.optInt("errcode");
			// getInt and getString throw when a field is missing, which jumps to the catch below
			// before errcode is checked.
			server_version = json.getInt("versionId");
			modifyInfo = json.getString("modifyInfo");
			apk_url = json.getString("downloadUrl");
			version = json.getString("version");
			if (error > 0) {
				// 判断版本号
				if (getVersion() < server_version) {
					//有新版本可以部署
					progress.setVisibility(View.GONE);
					// Constructed after version and apk_url are assigned above, because its text
					// and button read them.
					UpdateDialog dialog = new UpdateDialog(this);
					lDlg.dismiss();
					dialog.show();
				} else {
					lDlg.dismiss();
					ToastUtil.makeBlueToast(this, "已是最新版本", Toast.LENGTH_SHORT);
				}
			}else {
				lDlg.dismiss();
				noNetwork();
				ToastUtil.makeToastCenter(this, "网络异常", Toast.LENGTH_SHORT);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			lDlg.dismiss();
			ToastUtil.makeToastCenter(this, "网络异常", Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * 获取历史版本信息后对数据进行处理
	 * @param response
	 * @throws JSONException
	 */
	private void parserHistoryVersion(String response) throws JSONException {
		JSONObject json = new JSONObject(response);
		// getJSONArray throws if "list" is missing; onComplete catches that and calls noNetwork.
		JSONArray list = json.getJSONArray("list");
		int error = json.optInt("errcode");
		if (error > 0) {
			List<HistoryVersion> temp = new ArrayList<HistoryVersion>();
			for (int i = 0; i < list.length(); i++) {
				JSONObject obj = list.optJSONObject(i);
				HistoryVersion version = new HistoryVersion(obj);
				temp.add(version);
			}
			// An empty list from the server leaves the previous entries untouched.
			if (temp != null && temp.size() > 0) {
				// Cleared and refilled rather than replaced, because the adapter holds this same
				// list.
				versionList.clear();
				versionList.addAll(temp);
				adapter.notifyDataSetChanged();
				loadView.close();
			}else {
				noNetwork();
			}
		}else {
			noNetwork();
		}
	}
	
	/**
	 * 版本更新的Dialog
	 * 
	 */
	private class UpdateDialog extends Dialog implements android.view.View.OnClickListener {
		private TextView tv_title;
		private TextView tv_version;
		private Button btn_negative;
		private Button btn_positive;
		private Context context;

		public UpdateDialog(Context context) {
			// The layout is set before init so its findViewById calls can find the views.
			super(context, R.style.custom_dlg);
			setContentView(R.layout.version_dialog_layout);
			this.context = context;
			init();
		}

		private void init() {
			tv_title = (TextView) findViewById(R.id.tv_title);
			tv_version = (TextView) findViewById(R.id.tv_version);
			btn_negative = (Button) findViewById(R.id.btn_negative);
			btn_positive = (Button) findViewById(R.id.btn_positive);
			// The version text is fixed when the dialog is built from the current version field.
			tv_version.setText("检测到新版本" + version + "可以更新，是否下载？");
			btn_negative.setOnClickListener(this);
			btn_positive.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_negative:
				// Dismisses only when the dialog is showing.
				if (this != null && isShowing()) {
					this.dismiss();
				}
				break;
			case R.id.btn_positive:
				// The browser is launched before the dialog closes; context is the activity passed
				// to the constructor.
				jumpToBrowser();
				if (this != null && isShowing()) {
					this.dismiss();
				}
				break;
			default:
				break;
			}
		}
		
		@Override
		public void show() {
			Window window = getWindow();
			window.setGravity(Gravity.CENTER_HORIZONTAL);
			// The window is resized before super.show so the dialog opens full width and wraps its
			// height.
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			super.show();
		}
		
		/**
		 * 用浏览器打开最新版本apk的下载地址
		 */
		private void jumpToBrowser() {
			// An ACTION_VIEW intent on the URL lets a browser or another handler fetch the apk.
			Uri uri = Uri.parse(apk_url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(intent);
		}
	}
	
}
