/*
 * Runs a settings screen that opens other activities from its rows, logs the user out through
 * ShareApi, and checks for, downloads and installs a newer APK. The login flag in the
 * "loginStatus" SharedPreferences decides whether the registration row and the logout button show.
 * Network callbacks and the download thread report back by posting integer codes to one Handler
 * built on this fragment, and handleMessage turns each code into a toast, a dialog, a progress
 * update or the install step. The update flow runs in order: checkVersion, showUpdateDialog,
 * showDownloadDialog, the download thread, then installApk.
 */
package com.inter.sharesdk.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.inter.sharesdk.InterShareSDK;
import com.inter.sharesdk.R;
import com.inter.sharesdk.api.ShareApi;
import com.inter.sharesdk.model.InterException;
import com.inter.sharesdk.model.RequestListener;
import com.inter.sharesdk.util.AndroidUtil;
import com.inter.sharesdk.util.DensityUtil;
import com.inter.sharesdk.util.StatisticsUtil;
import com.inter.sharesdk.util.T;
import com.inter.sharesdk.view.LoadingDialog;
import com.inter.sharesdk.widget.SFDialog;
import com.inter.sharesdk.widget.TopBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for its rows and as the Handler.Callback for handler, so every
 * posted message code ends up in handleMessage.
 */
public class SettingFragment extends Fragment implements View.OnClickListener, Handler.Callback {
	
	private ImageView		icon;
	private View view,v_feeback_divider;
	private TopBar topbar;
	private Context context;
	private SharedPreferences preferences;
	
	private Button btn_logout;
	private RelativeLayout reg_lab, feedback_lab, score_lab, joinup_lab, about_lab, rl_auto_update;
	private TextView tv_login,distribute_msg;
	
	private InterShareSDK application;
	
	private String modifyInfo;
	/*升级进度条自带的Dialog*/
	private SFDialog downLoadDialog;
	/* 升级进度条控制器 */
	private ProgressBar mProgress;
	/* 记录进度条数量 */
	private int progress;
	/* 是否取消更新 */
	protected boolean cancelUpdate = false;
	/* 升级下载Dialog  */
	private SFDialog mDownloadDialog;
	/**
	 * Content TextView of the current download dialog, fetched on the first progress message after
	 * each showDownloadDialog and then only given new text.
	 */
	private TextView contentView;
	private ShareApi api;
	/* 下载升级的路径 */
	private String mSavePath;
	/**
	 * Taken from "downloadUrl" in the version response and read later by the download thread.
	 */
	private String apk_url;
	/* 下载的apk名称 */
	private static final String apk_name = "InterShareSDK.apk";
	/**
	 * Progress-tick code; handleMessage also switches on the literal codes 202, 204, 205, 206 and
	 * on LOGOUT.
	 */
	private static final int DOWNLOAD = 1;
	/* 下载结束*/
	private static final int DOWNLOAD_FINISH = 2;
	
	private PackageManager	pm;
	/**
	 * The server's "versionId", compared against the installed versionCode.
	 */
	private int server_version;
	
	/**
	 * A new dialog is created for each logout and dismissed when the LOGOUT message arrives.
	 */
	private LoadingDialog		dlg;
	private static final int	LOGOUT				= 1000;
	
	private Handler				handler;
	/**
	 * Reset to true by showDownloadDialog so that the first tick reads the content view of the new
	 * dialog, not of an earlier one.
	 */
	private boolean isFirstSetProgress = true;
	/**
	 * Snapshot taken in initView; onClick and onStop read preferences again instead.
	 */
	private boolean hasLogin;
	
	private boolean initial = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initData must run before initView, because initView reads preferences and initData is
		// what sets them; context is assigned before either because both use it.
		view = inflater.inflate(R.layout.share_setting, null);
		context = getActivity();
		initData();
		initView();
		return view;
	}

	public void onResume() {
		StatisticsUtil.onResume(context, "设置");
		super.onResume();
	}

	public void onPause() {
		StatisticsUtil.onPause(context, "设置");
		super.onPause();
	}
	
	public void onStop() {
		initial = false;
		// Re-reads the stored login flag so the logout button follows preferences rather than the
		// snapshot taken in initView.
		btn_logout.setVisibility(preferences.getBoolean("hasLogin", false)?View.VISIBLE:View.INVISIBLE);
		super.onStop();
	}

	private void initData() {
		application = InterShareSDK.getInstance();
		preferences = context.getSharedPreferences("loginStatus", Context.MODE_PRIVATE);
		
		// Handler(Callback) binds to the looper of the thread running onCreateView, so messages
		// posted by callbacks and the download thread are handled on that thread.
		handler = new Handler(this);
		
		pm = context.getPackageManager();
		
		api = new ShareApi(getActivity());
	}

	private void initView() {
		hasLogin = preferences.getBoolean("hasLogin", false);
		topbar = (TopBar)view.findViewById(R.id.topbar);
		icon = (ImageView)topbar.findViewById(R.id.topbar_icon);
		icon.setImageResource(R.drawable.bottombar_setting_pressed);		
		icon.setVisibility(View.VISIBLE);
		
		distribute_msg = (TextView)view.findViewById(R.id.distribute_msg);
		distribute_msg.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,DistributeActivity.class);
				context.startActivity(intent);
				getActivity().overridePendingTransition(R.anim.open_enter_anim, R.anim.no_anim);
			}
		});
		
		reg_lab = (RelativeLayout)view.findViewById(R.id.reg_lab);
		feedback_lab = (RelativeLayout)view.findViewById(R.id.feedback_lab);
		score_lab = (RelativeLayout)view.findViewById(R.id.score_lab);
		joinup_lab = (RelativeLayout)view.findViewById(R.id.joinup_lab);
		about_lab = (RelativeLayout)view.findViewById(R.id.about_lab);
		rl_auto_update = (RelativeLayout)view.findViewById(R.id.rl_auto_update);
		btn_logout = (Button)view.findViewById(R.id.btn_logout);
		tv_login = (TextView)view.findViewById(R.id.tv_login);
		v_feeback_divider = view.findViewById(R.id.v_feeback_divider);
		
		// When logged in, hides the registration row and its divider and then re-lays-out the
		// feedback row to close the gap.
		if(hasLogin){
			hasLogin();
		}
		
		reg_lab.setOnClickListener(this);
		feedback_lab.setOnClickListener(this);
		score_lab.setOnClickListener(this);
		joinup_lab.setOnClickListener(this);
		about_lab.setOnClickListener(this);
		rl_auto_update.setOnClickListener(this);
		btn_logout.setOnClickListener(this);
		
		btn_logout.setVisibility(hasLogin?View.VISIBLE:View.INVISIBLE);
		
		topbar.setTopBar(0, "设置", "", new TopBar.TopbarOnclickListener() {
			@Override
			public void topRightOnclick() {
			}

			@Override
			public void topLeftOnclick() {
			}
		});
		
		preferences.getBoolean("hasLogin", false);
	}
	
	private void hasLogin(){
		reg_lab.setVisibility(View.GONE);
		v_feeback_divider.setVisibility(View.GONE);
		// Gives feedback_lab fresh full-width params that are 50dp high with an 18dp top margin,
		// both converted to pixels through DensityUtil.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 50));
		layoutParams.setMargins(0,  DensityUtil.dip2px(context, 18), 0, 0);
		feedback_lab.setLayoutParams(layoutParams);
	}

	/**
	 * Every row except registration and logout opens its activity with the same enter animation;
	 * registration checks the stored flag again and shows a toast instead when already logged in.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		// 注册
		case R.id.reg_lab:
			boolean isLogin = preferences.getBoolean("hasLogin", false);
			if(isLogin)
				T.shortT(context, "已经登录");
			else{
				jumpToActivity(LoginActivity.class);
				getActivity().overridePendingTransition(R.anim.open_enter_anim, R.anim.no_anim);
			}
			break;
		// 意见反馈
		case R.id.feedback_lab:
			jumpToActivity(FeedBackActivity.class);
			getActivity().overridePendingTransition(R.anim.open_enter_anim, R.anim.no_anim);
			break;
		case R.id.score_lab:
			jumpToActivity(ScoreActivity.class);
			getActivity().overridePendingTransition(R.anim.open_enter_anim, R.anim.no_anim);
			break;
		case R.id.joinup_lab:
			jumpToActivity(JoinActivity.class);
			getActivity().overridePendingTransition(R.anim.open_enter_anim, R.anim.no_anim);
			break;
		case R.id.about_lab:
			jumpToActivity(AboutActivity.class);
			getActivity().overridePendingTransition(R.anim.open_enter_anim, R.anim.no_anim);
			break;
		case R.id.rl_auto_update:
			jumpToActivity(HistoryVersionActivity.class);
			getActivity().overridePendingTransition(R.anim.open_enter_anim, R.anim.no_anim);
			break;
		// 登出
		case R.id.btn_logout:
			logout();
			break;
		}
	}

	private void jumpToActivity(Class<?> clzz){
		Intent intent = new Intent(context, clzz);
		startActivity(intent);
	}
	
	/**
	 * Runs on the handler thread after code 205; installs nothing unless the file exists and
	 * passes hasSameSignature, and a mismatched file is deleted.
	 */
	private void installApk() {
		File apkfile = new File(mSavePath, SettingFragment.apk_name);
		if (!apkfile.exists()) {
			return;
		}
		if (!hasSameSignature(apkfile)) {
			apkfile.delete();
			return;
		}
		// 通过Intent安装APK文件
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		context.startActivity(i);
	}

	/**
	 * True only when the archive parses, carries at least one signature, has this app's package
	 * name, and has a signature array equal element by element and in order to the installed one;
	 * any lookup failure gives false.
	 */
	private boolean hasSameSignature(File apkfile) {
		PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			return context.getPackageName().equals(archive.packageName)
					&& Arrays.equals(own.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 开启子线程下载apk
	 */
	private void downloadApk() {
		new downloadApkThread().start();
	}

	/**
	 * Streams apk_url into mSavePath/apk_name in 1024-byte reads, posting a DOWNLOAD tick per read
	 * and 205 at end of stream; cancelUpdate is checked after each written chunk.
	 */
	private class downloadApkThread extends Thread {
		@Override
		public void run() {
			try {
				System.out.println("开启子线程下载apk");
				// 判断SD卡是否存在，并且是否具有读写权限
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					// 获得存储卡的路径
					String sdpath = Environment.getExternalStorageDirectory() + "/";
					// mSavePath is set only here, and only when external storage is mounted;
					// installApk builds its path from it.
					mSavePath = sdpath + "download";
					URL url = new URL(apk_url);
					// 创建连接
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					// 获取文件大小
					int length = conn.getContentLength();
					// 创建输入流
					InputStream is = conn.getInputStream();
					File file = new File(mSavePath);
					// 判断文件目录是否存在
					if (!file.exists()) {
						// mkdir creates only the last directory level.
						file.mkdir();
					}
					File apkFile = new File(mSavePath, apk_name);
					// Opening the stream truncates any earlier download with the same name.
					FileOutputStream fos = new FileOutputStream(apkFile);
					int count = 0;
					// 缓存
					byte buf[] = new byte[1024];
					// 写入到文件中
					do {
						int numread = is.read(buf);
						// Worked example: with a content length of 2048, after two full reads
						// count is 2048 and progress is (2048/2048)*100 = 100.
						count += numread;
						// 计算进度条位置
						SettingFragment.this.progress = (int) (((float) count / length) * 100);
						// 更新进度
						handler.sendEmptyMessage(DOWNLOAD);
						// read returns -1 at end of stream; that branch posts 205 before anything
						// is written, so installApk is triggered on the handler thread.
						if (numread <= 0) {
							handler.sendEmptyMessage(205);
							System.out.println("下载完成");
							break;
						}
						// 写入文件
						fos.write(buf, 0, numread);
					} while (!cancelUpdate);// 点击取消就停止下载.
					fos.close();
					is.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				// Only IOException posts 204, the failure toast; a malformed URL is just printed.
				handler.sendEmptyMessage(204);
				e.printStackTrace();
			}
			// 取消下载对话框显示
			mDownloadDialog.dismiss();
		}
	}

	/**
	 * 显示更新升级对话框
	 */
	private void showUpdateDialog() {
		// The right button clears cancelUpdate and starts the download; the single button sets
		// cancelUpdate; the left button does nothing.
		SFDialog sfDialog = new SFDialog(new SFDialog.SFDialogListener() {

			@Override
			public void onRightBtnClick() {
				cancelUpdate = false;
				showDownloadDialog();
			}

			@Override
			public void onLeftBtnClick() {
			}

			@Override
			public void onButtonClick() {
				cancelUpdate = true;
			}

		}, true);
		sfDialog.setTitle("更新提醒");
		sfDialog.setContent(modifyInfo);
		sfDialog.show(getFragmentManager(), "update");
	}
	
	/**
	 * 显示下载进度对话框
	 */
	private void showDownloadDialog() {
		// 进度写到这次新建的对话框
		isFirstSetProgress = true;
		// mDownloadDialog is assigned before downloadApk starts the thread, so the thread's ticks
		// and its final dismiss refer to this dialog.
		mDownloadDialog = new SFDialog(new SFDialog.SFDialogListener() {

			@Override
			public void onRightBtnClick() {
			}

			@Override
			public void onLeftBtnClick() {
			}

			@Override
			public void onButtonClick() {
				// Stops the running download loop after its current chunk.
				cancelUpdate = true;
			}

		}, true);
		mDownloadDialog.setShowLeftButton(false);
		mDownloadDialog.setShowRightButton(false);
		mDownloadDialog.setShowOneButton(true);
		mDownloadDialog.setTitle("下载进度");
		mDownloadDialog.setContent("0%");
		mDownloadDialog.setTextSize(25, 23);
		mDownloadDialog.show(getFragmentManager(), "download");
		downloadApk();

	}

	
	@Override
	public boolean handleMessage(Message msg) {
		// Dispatches the codes posted by checkVersion, the download thread and logout; unknown
		// codes fall through with no action.
		switch (msg.what) {
		/* 显示更新对话框 */
		case 202:
			showUpdateDialog();
			break;
		case 204:
			T.shortT(context, "版本更新失败，请检查网络连接是否正常");
			break;	
		case 205:
			installApk();
			break;
		case 206:
			T.shortT(context, "没有检测到新版本");
			break;
		case DOWNLOAD:
			// 设置进度条
			if(isFirstSetProgress){
				isFirstSetProgress = false;
				contentView = mDownloadDialog.get_content();
			}
			// For example, progress 37 is shown as "37%".
			contentView.setText(new StringBuilder(progress+"").append("%").toString());
			break;
		case LOGOUT:
			dlg.dismiss();
			break;
		}
		// Returning false lets Handler.handleMessage run as well after this callback.
		return false;
	}

	/**
	 * 检查版本升级
	 */
	public void checkVersion() {

		// IO and server errors both post 204; a successful reply posts 202 when the server version
		// is newer and 206 otherwise.
		api.checkVersion(new RequestListener() {

			@Override
			public void onIOException(IOException e) {
				handler.sendEmptyMessage(204);
			}

			@Override
			public void onError(InterException e) {
				handler.sendEmptyMessage(204);
			}

			@Override
			public void onComplete(String response) {
				try {
					JSONObject version_info = new JSONObject(response);
					// getInt and getString throw JSONException when a field is missing, which
					// posts 204 as well.
					server_version = version_info.getInt("versionId");
					modifyInfo = version_info.getString("modifyInfo");
					apk_url = version_info.getString("downloadUrl");
					// 判断当前版本是否是最新的
					if (getVersion() < server_version) {
						// 显示版本升级提示
						handler.sendEmptyMessage(202);
					} else {
						// 显示没有检测到新版本
						handler.sendEmptyMessage(206);
					}
				} catch (JSONException e) {
					handler.sendEmptyMessage(204);
					e.printStackTrace();
				}
			}
		});
	}

	// 获取版本号
	private int getVersion() {
		// Falls back to 0 when the package lookup fails, so any server versionId above 0 then
		// counts as newer.
		int version = 0;
		try {
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
			version = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * 登出
	 */
	private void logout() {
		dlg = new LoadingDialog(context, "正在退出登录...");

		dlg.show();

		// Sends the device id from AndroidUtil; the dialog is closed through the LOGOUT message on
		// every outcome, including IO and server errors.
		api.LOGIN_MC(AndroidUtil.getDiviceId(context), new RequestListener() {

			@Override
			public void onIOException(IOException e) {
				handler.sendEmptyMessage(LOGOUT);
			}

			@Override
			public void onError(InterException e) {
				handler.sendEmptyMessage(LOGOUT);
			}

			@Override
			public void onComplete(String response) {

				try {
					JSONObject json = new JSONObject(response);
					int errcode = json.optInt("errcode");

					// optInt yields 0 when "errcode" is missing, so only a positive errcode
					// changes the stored state and leaves this screen.
					if (errcode > 0) {
						// Stores the returned accountId and userCode, then hasLogin false and
						// logout true.
						preferences.edit().putLong("accountId", json.optLong("accountId")).putString("userCode", json.optString("userCode")).putBoolean("hasLogin", false).commit();
						SharedPreferences.Editor edit = preferences.edit();
						edit.putBoolean("hasLogin", false);
						edit.putBoolean("logout", true);
						edit.commit();

						// An accountId of 0, or a missing one since optLong defaults to 0, becomes
						// an empty string; 42 becomes "42".
						application.setAccountId(json.optLong("accountId") == 0 ? "" : json.optLong("accountId") + "");
						application.setUserCode(json.optString("userCode"));

						// Opens MainActivity using the enter animation as the exit transition.
						jumpToActivity(MainActivity.class);
						getActivity().overridePendingTransition(R.anim.no_anim, R.anim.open_enter_anim);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// 成功与否都关掉退出登录的对话框
				handler.sendEmptyMessage(LOGOUT);

			}

		});
	}
}
