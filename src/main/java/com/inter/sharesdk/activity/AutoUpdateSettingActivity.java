/*
 * Shows one auto-update flag, stored under the key "auto_update" in the private "auto_update"
 * preferences file, and lets the user toggle it. onCreate calls initView first, which attaches the
 * click listener, and init then loads sp and sets the starting state. Each click flips the item's
 * checked state and commits the new value; the description text is set only in init.
 */
package com.inter.sharesdk.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.inter.sharesdk.R;
import com.inter.sharesdk.widget.SettingItemView;
import com.inter.sharesdk.widget.TopBar;

public class AutoUpdateSettingActivity extends Activity {

	private SettingItemView siv_update;
	private TopBar topbar;
	private SharedPreferences sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_auto_update_setting);
		initView();
		init();
	}
	/*********************************
	 * 初始化
	 *********************************/
	private void init() {
		sp = getSharedPreferences("auto_update", MODE_PRIVATE);
		// An unset flag counts as on.
		boolean is_auto_update = sp.getBoolean("auto_update", true);
		if (is_auto_update) {
			siv_update.setDesc("自动更新已开启");
			siv_update.setChecked(true);
		} else {
			siv_update.setDesc("自动更新已关闭");
			siv_update.setChecked(false);
		}
	}
	/*********************************
	 * 初始化view
	 *********************************/
	private void initView() {
		siv_update = (SettingItemView) findViewById(R.id.siv_update);
		topbar = (TopBar) findViewById(R.id.topbar);
		siv_update.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = sp.edit();
				// Inverts the current checked state and writes the new value.
				if(siv_update.isChecked()) {
					// true -- 关闭
					siv_update.setChecked(false);
					editor.putBoolean("auto_update", false);
				}else {
					// false -- 开启
					siv_update.setChecked(true);
					editor.putBoolean("auto_update", true);
				}
				// commit writes the change synchronously before the click returns.
				editor.commit();
			}
		});
		topbar.setTopBar(R.drawable.share_top_back, "自动更新设置", "", new TopBar.TopbarOnclickListener() {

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
