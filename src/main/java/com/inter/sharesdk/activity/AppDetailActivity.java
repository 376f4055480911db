/*
 * Shows one app's details from the serializable "app" extra and offers one button that either
 * opens the download address or launches the installed app. Installation is checked once in
 * onCreate, so the button label and click action stay fixed even if the app is installed or
 * removed while the screen is open.
 */
package com.inter.sharesdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.inter.sharesdk.R;
import com.inter.sharesdk.model.App;
import com.inter.sharesdk.util.AndroidUtil;
import com.inter.sharesdk.util.T;
import com.inter.sharesdk.widget.TopBar;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 应用详情：名称、图标、分类、版本、时间、语言、简介、分享次数，安装或打开
 */
public class AppDetailActivity extends Activity implements View.OnClickListener {

	private App app;
	private boolean isInstall;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_detail_layout);
		// The extra must be present, because every later line reads from this object.
		app = (App) getIntent().getSerializableExtra("app");
		isInstall = AndroidUtil.checkInstall(this, app.getPackageName());

		TopBar topbar = (TopBar) findViewById(R.id.topbar);
		topbar.setTopBar(R.drawable.topbar_back_nor, app.getName(), "", new TopBar.TopbarOnclickListener() {
			@Override
			public void topRightOnclick() {
			}

			@Override
			public void topLeftOnclick() {
				finish();
			}
		});
		ImageLoader.getInstance().displayImage(app.getAppLogo(), (ImageView) findViewById(R.id.appIcon));
		((TextView) findViewById(R.id.appName)).setText(app.getName());
		((TextView) findViewById(R.id.share_num)).setText("分享次数：" + app.getCount());
		((TextView) findViewById(R.id.sort)).setText("分类：" + app.getType());
		((TextView) findViewById(R.id.edition)).setText("版本：" + app.getVersion());
		((TextView) findViewById(R.id.time)).setText("更新时间：" + app.getTime());
		((TextView) findViewById(R.id.language)).setText("语言：" + app.getLanguage());
		((TextView) findViewById(R.id.detail)).setText(app.getBrief());
		Button downLoad = (Button) findViewById(R.id.downLoad);
		downLoad.setText(isInstall ? "打开" : "安装");
		downLoad.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// When the app is not installed, the download address is handed to whatever handles a VIEW
		// intent for it.
		if (!isInstall) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.getDownURL())));
			return;
		}
		Intent launch = getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// checkInstall can return true because of a substitute package, or the package may have no
		// launcher entry. In either case the null launch intent goes to T.shortT instead of being
		// started.
		if (launch == null) {
			T.shortT(this, "应用安装有误");
			return;
		}
		startActivity(launch);
	}
}
