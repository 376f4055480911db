/*
 * Rating screen whose top bar back button closes it, and which reports page enter and leave to
 * StatisticsUtil under the label "评分" in onResume and onPause.
 */
package com.inter.sharesdk.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.inter.sharesdk.R;
import com.inter.sharesdk.api.ShareApi;
import com.inter.sharesdk.util.StatisticsUtil;
import com.inter.sharesdk.widget.TopBar;

/**
 * 
 * 
 * @category 应用评分
 * 
 */
public class ScoreActivity extends Activity implements Handler.Callback {
	private Context context;
	@SuppressWarnings("unused")
	private Handler handler;
	@SuppressWarnings("unused")
	private ShareApi api;

	private TopBar topbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_score_layout);
		context = this;
		initData();
		initView();

	}

	private void initData() {
		api = new ShareApi(this);
		handler = new Handler(this);
	}

	public void onResume() {
		// Paired with the onPause call below, which uses the same label.
		StatisticsUtil.onResume(context, "评分");
		super.onResume();
	}

	/**
	 * 界面停止或切出
	 * 
	 */
	public void onPause() {
		StatisticsUtil.onPause(context, "评分");
		super.onPause();
	}

	private void initView() {
		topbar = (TopBar) findViewById(R.id.topbar);
		topbar.setTopBar(R.drawable.share_top_back, "给应用互通评分", "发送", new TopBar.TopbarOnclickListener() {

			@Override
			public void topRightOnclick() {

			}

			@Override
			public void topLeftOnclick() {
				finish();
			}
		});

	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super.onBackPressed so it applies to the finish that call starts: the
		// closing screen slides out while the screen underneath appears with no animation.
		overridePendingTransition(R.anim.no_anim, R.anim.back_outgoing_slide);
	}
}
