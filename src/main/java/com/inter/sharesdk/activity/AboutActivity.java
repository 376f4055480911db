/*
 * Shows the about screen. It fills the edition text from the installed package's versionName and
 * sets a top bar whose left button closes the activity and whose right button does nothing.
 */
package com.inter.sharesdk.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.inter.sharesdk.R;
import com.inter.sharesdk.widget.TopBar;

/**
 * 关于转来转去
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_about_layout);
		TextView edition = (TextView) findViewById(R.id.edition);
		try {
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			edition.setText(getString(R.string.version_info, versionName));
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, the edition text keeps its layout default.
			e.printStackTrace();
		}
		TopBar topbar = (TopBar) findViewById(R.id.topbar);
		topbar.setTopBar(R.drawable.topbar_back_nor, "关于", "", new TopBar.TopbarOnclickListener() {
			@Override
			public void topRightOnclick() {
			}

			@Override
			public void topLeftOnclick() {
				finish();
			}
		});
	}
}
