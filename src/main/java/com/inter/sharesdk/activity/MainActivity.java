/*
 * Hosts four bottom-bar tabs as fragments in one container and checks at startup whether a newer
 * build is published. Tab fragments are created lazily into the fragments array and tagged
 * "tab"+index so they can be found again after recreation. Switching tabs hides every other tab in
 * a single transaction. The version check runs through ShareApi, and its callback posts message
 * codes to the Handler; handleMessage then shows the update dialog, an error toast or download
 * progress, or starts installation. A background thread can download the APK to external storage
 * and reports progress through the same Handler, and the APK is only installed when its package
 * name and signatures match the installed app.
 */
package com.inter.sharesdk.activity;

import android.app.Dialog;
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
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.inter.sharesdk.InterShareSDK;
import com.inter.sharesdk.R;
import com.inter.sharesdk.adapter.RecordListAdapter;
import com.inter.sharesdk.api.ShareApi;
import com.inter.sharesdk.model.InterException;
import com.inter.sharesdk.model.RequestListener;
import com.inter.sharesdk.util.StatisticsUtil;
import com.inter.sharesdk.util.T;
import com.inter.sharesdk.util.ToastUtil;
import com.inter.sharesdk.widget.BottomBar;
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

public class MainActivity extends FragmentActivity implements Handler.Callback {

	/**
	 * Set by dialog buttons and polled by the download loop after each chunk; true ends the loop.
	 */
	protected boolean cancelUpdate = false;
	private FragmentManager fm;
	private Fragment[] fragments;
	private Handler handler;
	private static final int DOWNLOAD_FINISH = 2;
	/**
	 * Message code posted after every read in the download thread to refresh the percentage text.
	 */
	private static final int DOWNLOAD = 1;
	private ProgressBar mProgress;
	private static final String apk_name = "InterShareSDK.apk";
	/**
	 * Set by the download thread before writing; installApk reads the APK from this directory, so
	 * it must run after a download has started.
	 */
	private String mSavePath;
	/**
	 * Written on the download thread and read in handleMessage; holds whole percent, computed from
	 * bytes read over the content length.
	 */
	private int progress;
	private Context context;
	private int server_version;
	private InterShareSDK application;
	private ShareApi api;
	/**
	 * Download URL from the last version response; the download thread and both browser intents
	 * use it, so they must run after onComplete has set it.
	 */
	private static String url_str;
	protected String modifyInfo;
	private PackageManager pm;
	private SFDialog mDownloadDialog;
	/**
	 * Makes the first DOWNLOAD message cache the progress TextView from mDownloadDialog; later
	 * messages reuse it.
	 */
	private boolean isFirstSetProgress=true;
	private TextView contentView;
	private UpdateDialog dialog;
	/**
	 * Preferences holding the "canShow" flag; once it is false, no update prompt is shown again.
	 */
	private SharedPreferences sp;
	private String version;
	private ImageView icon;
	private BottomBar bottomBar;
	
	/**
	 * Static so the tab fragments can register their top-bar handler; refreshTab and onBackPressed
	 * call its topLeftOnclick() to leave edit mode.
	 */
	public static TopBar.TopbarOnclickListener listener;
	public static Fragment currentFragment;
	public static RecordListAdapter adapter;
	/**
	 * True while a record list is being edited; back then ends editing instead of exiting, and
	 * switching to tabs two to four resets it.
	 */
	public static boolean recordFragmentIsEdit=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_main_layout);
		context=this;
		application=InterShareSDK.getInstance();
		// initData must run first, because initView and checkVersion use the fm, fragments,
		// handler and api objects it creates.
		initData();
		initView(savedInstanceState);
		
		checkVersion();
	}
	/**
	 * 版本更新
	 */
	public void checkVersion(){
		// The callbacks post Handler messages instead of touching views, so all UI work happens in
		// handleMessage.
		api.checkVersion(new RequestListener(){

			public void onIOException(IOException e) {
				handler.sendEmptyMessage(204);
			}

			public void onError(InterException e) {
				handler.sendEmptyMessage(204);
			}

			@Override
			public void onComplete(String response) {
				try {
					JSONObject version_info=new JSONObject(response);
					// All four keys are required; a missing key throws JSONException and posts
					// 204, even if earlier fields were already stored.
					server_version=version_info.getInt("versionId");
					modifyInfo=version_info.getString("modifyInfo");
					version=version_info.getString("version");
				    url_str=version_info.getString("downloadUrl");
					// Example: installed versionCode 5 with versionId 6 posts 202; an equal or
					// lower versionId posts nothing.
					if(getVersion()<server_version){
						handler.sendEmptyMessage(202);
					}
				} catch (JSONException e) {
					handler.sendEmptyMessage(204);
					e.printStackTrace();
				}
			}});
	}
	
	/**
	 * 获得现有的版本号
	 * @return
	 */
	private int getVersion(){
		// Stays 0 if the package lookup fails, so any positive server versionId then counts as
		// newer.
		int version=0;
		try {
			PackageInfo pi=pm.getPackageInfo(context.getPackageName(), 0);
			version=pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Stores the newest intent so later getIntent() calls see it while this instance is
		// reused.
		setIntent(intent);
		super.onNewIntent(intent);
	}
	
	private void initData(){
		 fm=getSupportFragmentManager();
		 fragments=new Fragment[4];
		 handler=new Handler(this);
		 pm=this.getPackageManager();
		 api=new ShareApi(context);
		 sp=this.getSharedPreferences("showUpdate", Context.MODE_PRIVATE);
	}
	
	private void initView(Bundle savedInstanceState) {
		bottomBar=(BottomBar)findViewById(R.id.bottomTabBar);
		bottomBar.setBottombar(new BottomBar.TabOnClickListener() {

			@Override
			public void tabTwoClick() {
				refreshTab();
				// Each fragment is created on its first click only; hideOrShow then adds it under
				// its index tag.
				if(fragments[1]==null){
					 RecordShareFromFragment recordShareFromFragment=new RecordShareFromFragment();
					 fragments[1]=recordShareFromFragment;
					 currentFragment=recordShareFromFragment;
				}
				 hideOrShow(fragments[1]);
				 recordFragmentIsEdit=false;
			}

			@Override
			public void tabThreeClick() {
				//第三个tab点击事件
				refreshTab();
				if(fragments[2]==null){
					 RecordShareToFragment recordShareToFragment=new RecordShareToFragment();
					 fragments[2]=recordShareToFragment;
					 currentFragment=recordShareToFragment;
				}
				hideOrShow(fragments[2]);
				 recordFragmentIsEdit=false;
			}

			@Override
			public void tabOneClick() {
				//第一个tab点击事件
				if(fragments[0]==null){
					 RecordCollectionFragment recordCollectionFragment=new RecordCollectionFragment();
					 fragments[0]=recordCollectionFragment;
					 currentFragment=recordCollectionFragment;
				}
				 hideOrShow(fragments[0]);
			}
			@Override
			public void tabFourClick() {
				//tab切换时结束编辑状态
				refreshTab();
				if(fragments[3]==null){
					 SettingFragment settingFragment=new SettingFragment();
					 fragments[3]=settingFragment;
					 currentFragment=settingFragment;
				}
				hideOrShow(fragments[3]);
				 recordFragmentIsEdit=false;
			}
		});
		// On a fresh start the first tab is added directly as "tab0"; the other tabs are added
		// later by hideOrShow.
		if(savedInstanceState==null){
			FragmentTransaction fragmentTransaction=fm.beginTransaction();
			 RecordCollectionFragment recordCollectionFragment=new RecordCollectionFragment();
			 fragments[0]=recordCollectionFragment;
			 fragmentTransaction.add(R.id.container, recordCollectionFragment, "tab0");
			 fragmentTransaction.commitAllowingStateLoss();
			 currentFragment=recordCollectionFragment;
		}else{
			//重建时取回系统恢复的各tab的Fragment，只显示第一个，与底栏一致
			for(int i=0;i<fragments.length;i++){
				// Tabs that were never opened before recreation come back null and are still
				// created lazily.
				fragments[i]=fm.findFragmentByTag("tab"+i);
			}
			// fragments[0] must be non-null here, because hideOrShow calls isAdded() on its
			// argument.
			hideOrShow(fragments[0]);
		}
	}
	
	/**
	 * 隐藏或者显示Fragment
	 * @param target_fragment
	 */
	protected void hideOrShow(Fragment target_fragment){
		FragmentTransaction fragmentTransaction=fm.beginTransaction();
		if(target_fragment.isAdded()==false){
			// The tag is the fragment's index in the array, so fragments[2] gets "tab2". The
			// target must already be stored in fragments for initView to find it again.
			fragmentTransaction.add(R.id.container, target_fragment, "tab"+Arrays.asList(fragments).indexOf(target_fragment));
		}
		currentFragment=target_fragment;
		// Shows the target and hides every other created tab in the same transaction, so one tab
		// is visible after the commit.
		for(int i=0;i<fragments.length;i++){
			if(fragments[i]!=null){
				if(fragments[i]==target_fragment){
					fragmentTransaction.show(fragments[i]);
				}else{
					fragmentTransaction.hide(fragments[i]);
				}
			}
		}
		fragmentTransaction.commitAllowingStateLoss();
	}
	
	private long exitTime;
	@Override
	public void onBackPressed() {
		// result is true only if a back-stack entry was popped.
		boolean result = fm.popBackStackImmediate();
		// Edit mode comes first: back ends editing through the fragment's listener instead of
		// leaving the activity.
		if(recordFragmentIsEdit&&listener!=null){
			listener.topLeftOnclick();
			recordFragmentIsEdit=false;
		}else if (!result) {// when result is true means dismiss any Fragment.
			// Double press to exit: with presses at 0 and 1500 ms the activity finishes, while
			// presses at 0 and 2500 ms only show the toast again and restamp exitTime.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				ToastUtil.makeToastCenter(this, "再按一次退出程序",
						Toast.LENGTH_SHORT);
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
		}
	}
	
	@Override
	protected void onResume() {
		StatisticsUtil.onResume(context, "收藏");
		super.onResume();
	}
	@Override
	protected void onPause() {
		StatisticsUtil.onPause(context, "收藏");
		super.onPause();
	}

	public boolean handleMessage(Message msg) {
		// Runs on the main thread, because the Handler was created there in initData; view updates
		// from the callback and the download thread arrive here.
		switch (msg.what) {
		case DOWNLOAD: {
			if(isFirstSetProgress){
				contentView=mDownloadDialog.get_content();
				isFirstSetProgress=false;
			}
			contentView.setText(progress + "%");
		}
			break;
		case 202:
			// Skips the dialog once the user has declined, because "canShow" then reads false.
			if(canShowUpdate()){
				dialog=new UpdateDialog(this);
				dialog.show();	
			}
			break;
		case 204:
			T.shortT(
					context,
					"版本更新失败，请检查网络连接是否正常");
			break;
		case 205:
			installApk();
			break;
		}
		// Returning false passes the message on to Handler's own handleMessage, which does nothing
		// by default.
		return false;
	}

	@Override
	protected void onDestroy() {
		// Clears the app list held by the InterShareSDK singleton when it has entries, when this
		// activity is destroyed.
		if(InterShareSDK.getInstance().getShareApps()!=null&&InterShareSDK.getInstance().getShareApps().size()>0){
			InterShareSDK.getInstance().getShareApps().clear();
		}
		super.onDestroy();
	}
	
	private void installApk() {
		File apkfile = new File(mSavePath, apk_name);
		// Does nothing if no file was downloaded.
		if (!apkfile.exists()) {
			return;
		}
		// A file that fails the package and signature check is deleted and is not offered for
		// install.
		if (!matchesInstalledPackage(apkfile)) {
			apkfile.delete();
			return;
		}
		// 通过Intent安装APK文件
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		context.startActivity(i);

	}

	private boolean matchesInstalledPackage(File apkfile) {
		// Returns true only if the archive's package name equals this app's and its signature
		// array equals the installed one element by element. A null or empty archive signature
		// set, or a lookup failure, gives false.
		PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getPath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Streams url_str into download/InterShareSDK.apk on external storage in 1024-byte chunks. A
	 * read of zero or fewer bytes posts 205 to install and stops. Setting cancelUpdate stops the
	 * loop after the current chunk. Without mounted storage nothing is downloaded, but the dialog
	 * is still dismissed.
	 */
	private class downloadApkThread extends Thread {
		@Override
		public void run() {
			try {
				// 判断SD卡是否存在，并且是否具有读写权限
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// 获得存储卡的路径
					String sdpath = Environment.getExternalStorageDirectory()
							+ "/";
					mSavePath = sdpath + "download";
					URL url = new URL(url_str);
					// 创建连接
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();
					// 获取文件大小
					int length = conn.getContentLength();
					// 创建输入流
					InputStream is = conn.getInputStream();

					File file = new File(mSavePath);
					// 判断文件目录是否存在
					if (!file.exists()) {
						file.mkdir();
					}
					File apkFile = new File(mSavePath, apk_name);
					FileOutputStream fos = new FileOutputStream(apkFile);
					int count = 0;
					// 缓存
					byte buf[] = new byte[1024];
					// 写入到文件中
					do {
						int numread = is.read(buf);
						count += numread;
						// 计算进度条的当前位置
						progress = (int) (((float) count / length) * 100);
						// 更新进度条
						handler.sendEmptyMessage(DOWNLOAD);
						if (numread <= 0) {
							// 下载完成通知安装
							handler.sendEmptyMessage(205);
							break;
						}
						fos.write(buf, 0, numread);
					} while (!cancelUpdate);// 点击取消就停止下载.
					fos.close();
					is.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// 取消下载对话框显示
			mDownloadDialog.dismiss();
		}
	};
	
	/**
	 * Builds an SFDialog prompt. The right button opens url_str in a browser, the left stores
	 * canShow=false to stop later prompts, and the single button sets cancelUpdate.
	 */
	private void showUpdateDialog(){
		 SFDialog sfDialog=new SFDialog(new SFDialog.SFDialogListener(){

				@Override
				public void onRightBtnClick() {
					cancelUpdate = false;
					Uri uri=Uri.parse(url_str);
					Intent intent=new Intent(Intent.ACTION_VIEW,uri);
					context.startActivity(intent);
				}

				@Override
				public void onLeftBtnClick() {
					SharedPreferences.Editor editor=sp.edit();
					editor.putBoolean("canShow", false);
					editor.commit();
				}

				@Override
				public void onButtonClick() {
					cancelUpdate = true;
				}}, true);
			sfDialog.setTitle("更新提醒");
			sfDialog.setContent(modifyInfo);
			sfDialog.show(getSupportFragmentManager(), "update");
	}
	
	private void showDownloadDialog() {
		// 构造软件下载对话框
		mDownloadDialog=new SFDialog(new SFDialog.SFDialogListener(){

			@Override
			public void onRightBtnClick() {
				
			}

			@Override
			public void onLeftBtnClick() {
				
			}

			@Override
			public void onButtonClick() {
				cancelUpdate = true;
			}}, true);
		// Only the single button is shown, and it sets cancelUpdate to stop the download loop.
		mDownloadDialog.setShowLeftButton(false);
		mDownloadDialog.setShowRightButton(false);
		mDownloadDialog.setShowOneButton(true);
		mDownloadDialog.setTitle("下载进度");
		mDownloadDialog.setContent("0%");
		mDownloadDialog.setTextSize(25, 23);
		// The dialog is assigned and shown before the thread starts, so mDownloadDialog is set
		// when the first DOWNLOAD message arrives.
		mDownloadDialog.show(getSupportFragmentManager(), "download");
		downloadApk();
	}
	
	/**
	 * 开启下载更新功能的线程
	 */
	private void downloadApk() {
		new downloadApkThread().start();
	}
	
	private void refreshTab(){
		//tab切换时结束编辑状态
		if(listener!=null){
			listener.topLeftOnclick();
		}
	}
	
	private boolean canShowUpdate(){
		// Defaults to true until a decline button stores false.
		boolean showUpdate=sp.getBoolean("canShow", true);
		return sp.getBoolean("canShow", true);
	}
	
	/**
	 * Shows the new version name with two buttons. Negative stores canShow=false so no later
	 * prompt appears, and positive opens url_str in a browser; both dismiss the dialog if it is
	 * showing.
	 */
	private class UpdateDialog extends Dialog implements View.OnClickListener{
		private TextView tv_title;
		private TextView tv_version;
		private Button btn_negative;
		private Button btn_positive;
		public UpdateDialog(Context context) {
			super(context,R.style.Dialog_No_Border);
			setContentView(R.layout.version_dialog_layout);
			init();
		}
		
		private void init(){
			tv_title=(TextView)findViewById(R.id.tv_title);
			tv_version=(TextView)findViewById(R.id.tv_version);
			btn_negative=(Button)findViewById(R.id.btn_negative);
			btn_positive=(Button)findViewById(R.id.btn_positive);
			tv_version.setText("检测到新版本"+version+"可以更新，是否下载？");
			btn_negative.setOnClickListener(this);
			btn_positive.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_negative:
			if(dialog!=null&&dialog.isShowing()){
				dismiss();
			}
			SharedPreferences.Editor editor=sp.edit();
			editor.putBoolean("canShow", false);
			editor.commit();
			break;
		case R.id.btn_positive:
			jumpToBrowser();
			if(dialog!=null&&dialog.isShowing()){
				dismiss();
			}
			break;

		default:
			break;
		}
		}
		
		@Override
		public void show() {
			   // The window settings are applied before super.show(), so the dialog appears full
			   // width, centred horizontally and with its animation.
			   Window window=getWindow();
			   window.setGravity(Gravity.CENTER_HORIZONTAL);
			   window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			   window.setWindowAnimations(R.style.version_dlg_style);
			super.show();
		}
		
		private void jumpToBrowser(){
			Uri uri=Uri.parse(url_str);
			Intent intent=new Intent(Intent.ACTION_VIEW,uri);
			context.startActivity(intent);
		}
	}
}
