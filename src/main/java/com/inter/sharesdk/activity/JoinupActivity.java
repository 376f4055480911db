/*
 * Shows a fixed screen with a top bar and reports resume and pause to StatisticsUtil under the
 * screen's title string. The top bar's left button finishes the activity and its right button does
 * nothing. A ShareApi and a Handler that uses this activity as its callback are created in
 * initData, and handleMessage returns false for every message.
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

public class JoinupActivity extends Activity implements Handler.Callback {

    private Context context;
    private Handler handler;
    private ShareApi api;
    private TopBar topbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.share_joinup_layout);
	initData();
	initView();
    }

    private void initData() {
	api = new ShareApi(this);
	handler = new Handler(this);
	// context is assigned after the Handler and ShareApi, which take this directly; only the
	// statistics calls read the field.
	this.context = this;
    }

    @Override
    protected void onResume() {
	// The same title string is passed here and in onPause, so both statistics calls report under
	// one page name.
	StatisticsUtil.onResume(context, "接入全能中转");
	super.onResume();
    }
    
    @Override
    protected void onPause() {
	StatisticsUtil.onPause(context, "接入全能中转");
	super.onPause();
    }
    
    private void initView() {
	topbar = (TopBar) findViewById(R.id.topbar);
	topbar.setTopBar(R.drawable.share_top_back, "接入全能中转", "",
		new TopBar.TopbarOnclickListener() {

		    @Override
		    public void topRightOnclick() {

		    }

		    @Override
		    public void topLeftOnclick() {
			JoinupActivity.this.finish();
		    }
		});
    }

    
    /**
     * Returning false lets Handler fall through to its own handleMessage for any message sent to
     * it.
     */
    @Override
    public boolean handleMessage(Message msg) {
	return false;
    }
}
