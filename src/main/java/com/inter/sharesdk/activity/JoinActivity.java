/*
 * Static page that explains how to join, with an indented description and a clickable site link.
 * Tapping the link text opens the address in the share_main_website string resource through
 * ACTION_VIEW. Visits to the page are reported to StatisticsUtil under a fixed page name in
 * onResume and onPause.
 */
package com.inter.sharesdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.inter.sharesdk.R;
import com.inter.sharesdk.api.ShareApi;
import com.inter.sharesdk.util.StatisticsUtil;
import com.inter.sharesdk.util.TextViewUtil;
import com.inter.sharesdk.view.OpenBrowserDialog;
import com.inter.sharesdk.widget.TopBar;

public class JoinActivity extends Activity implements Handler.Callback, View.OnClickListener {

    private Context context;
    /**
     * 自定义Handler对象
     */
    private Handler handler;

    private TopBar topbar;
    /**
     * 网络请求帮助类
     */
    private ShareApi api;

    private TextView app_site;
    /**
     * 浏览器选择框
     */
    private OpenBrowserDialog dlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_join_layout);
        this.context = this;
        initData();
        initView();
    }

    /**
     * 初始化数据.
     */
    private void initData() {
        api = new ShareApi(this);
        handler = new Handler(this);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        TextView detail = (TextView) findViewById(R.id.lab3);
        // The cast requires lab3's layout text to be plain. Styled text comes back as a spanned
        // CharSequence rather than a String.
        detail.setText(TextViewUtil.setIndent((String) detail.getText()));
        topbar = (TopBar) findViewById(R.id.topbar);
        // The link text shown here is fixed in this HTML, while openWebsite opens the string
        // resource, so the two have to be edited together to stay matching.
        String appLink = "<font color='#8b8a8a'>详细信息请查看我们的官方网站：<br/></font><font color= '#0184fe'>http://www.sample-site.example</font>";
        app_site = (TextView) findViewById(R.id.app_site);
        app_site.setOnClickListener(this);
        app_site.setText(Html.fromHtml(appLink));
        topbar.setTopBar(R.drawable.topbar_back_nor, "接入转来转去", "", new TopBar.TopbarOnclickListener() {
            @Override
            public void topRightOnclick() {
            }

            @Override
            public void topLeftOnclick() {
                onBackPressed();
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    protected void onResume() {
        StatisticsUtil.onResume(context, "接入转来转去");
        super.onResume();
    }

    /**
     * 页面暂停时做的操作
     */
    protected void onPause() {
        // Any open browser dialog is dismissed while pausing, so it is not left attached to a
        // window that may be torn down.
        StatisticsUtil.onPause(context, "接入转来转去");
        if (dlg != null && dlg.isShowing()) {
            dlg.dismiss();
        }
        super.onPause();
    }

    public void onBackPressed() {
        super.onBackPressed();
        // Same back transition as ImageDetailActivity: no_anim for the revealed screen and a
        // slide-out for this one.
        overridePendingTransition(R.anim.no_anim, R.anim.back_outgoing_slide);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_site:
                openWebsite();
                break;
            default:
                break;
        }
    }

    private void openWebsite() {
        // ACTION_VIEW lets the user's browser or chooser handle the address. It is started from
        // this activity, so no new-task flag is needed.
        Uri uri = Uri.parse(getResources().getString(R.string.share_main_website));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

}
