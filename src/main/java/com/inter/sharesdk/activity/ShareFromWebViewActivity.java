/*
 * Shows a shared page in a WebView beneath a header with the record's forward date and its source
 * and target app icons, and lets the user pass the record on to DistributeActivity. onCreate reads
 * the url, record, title and simpleName intent extras and builds density-scaled layout params. It
 * then calls initImageLoader and initView; initView calls addTopView, which builds the icon row
 * and calls addImgUrls. The activity is its own TopBar listener only when no title is passed.
 * initView dereferences record without a null check, so callers must supply it.
 */
package com.inter.sharesdk.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.inter.sharesdk.R;
import com.inter.sharesdk.model.RankRecord;
import com.inter.sharesdk.util.DateUtil;
import com.inter.sharesdk.util.JsonUtils;
import com.inter.sharesdk.util.L;
import com.inter.sharesdk.util.StatisticsUtil;
import com.inter.sharesdk.util.StrUtil;
import com.inter.sharesdk.view.LoadingDialog;
import com.inter.sharesdk.widget.TopBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * 分享详情的webview
 */
@SuppressLint("SetJavaScriptEnabled")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ShareFromWebViewActivity extends Activity implements TopBar.TopbarOnclickListener {
    /**
     * Screen density multiplier that turns dp sizes into pixels; at density 1.5 a 16 dp icon is 24
     * px.
     */
    private float scale;
    private TopBar topbar;
    private WebView webView;
    private String url;
    private Context context;
    private RankRecord record;
    private String title;
    private ImageView icon_from;
    private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类

    private ImageLoader imageLoader;
    private TextView time;// 转发时间
    private TextView tv_to;
    private TextView tv_from;
    /**
     * Tag used by the L.i key/value logging in topRightOnclick.
     */
    private static final String TAG = "System.out";
    private LinearLayout rl_top;
    /**
     * Shared by the source icon and every target icon, so each gets the same size and margins.
     */
    private LinearLayout.LayoutParams params;
    private LinearLayout.LayoutParams tvParams;
    private LinearLayout.LayoutParams tvFromParams;
    /**
     * Compared with fragment simple names to pick which half of the header shows.
     */
    private String simpleNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.share_web_layout);
        url = getIntent().getStringExtra("url");
        record = (RankRecord) getIntent().getSerializableExtra("record");
        title = getIntent().getStringExtra("title");
        simpleNames = getIntent().getStringExtra("simpleName");

        scale = context.getResources().getDisplayMetrics().density;// 得到当前设备的密度
        // With scale 2.0 this gives 32x32 px icons with an 8 px left and 4 px right margin.
        params = new LinearLayout.LayoutParams((int) (16 * scale), (int) (16 * scale));
        params.setMargins((int) (4 * scale), 0, (int) (2 * scale), 0);

        tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tvFromParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Must run before initView, which displays images through imageLoader and options.
        initImageLoader();
        initView();
    }

    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));// 初始化ImageLoader

        // 集合了DisplayImageOptions的所有方法 displayImage方法需要的配置信息
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.image_default) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.image_default) // 设置图片Uri为空或是错误的时候显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .build(); // 创建配置过的DisplayImageOption对象
    }

    @Override
    protected void onResume() {
        // Reports the page under the same label in onResume and onPause so the two calls pair up.
        StatisticsUtil.onResume(context, "分享详情");
        super.onResume();
    }

    @Override
    protected void onPause() {
        StatisticsUtil.onPause(context, "分享详情");
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the activity has been finished by super so the slide-out exit animation
        // replaces the default one.
        overridePendingTransition(R.anim.no_anim, R.anim.back_outgoing_slide);
    }

    private TextView getFromText() {
        // A new TextView is built on each call and kept in tv_from so addTopView can hide it
        // later.
        tv_from = new TextView(context);
        tv_from.setLayoutParams(tvFromParams);
        tv_from.setTextSize(13);
        tv_from.setText("转来:");
        tv_from.setTextColor(context.getResources().getColor(R.color.record_tv_time_color));
        tv_from.setGravity(Gravity.CENTER);
        return tv_from;
    }

    private TextView getToText() {
        tv_to = new TextView(context);
        // This margin is 8 raw pixels, not scaled by density, and is set on the shared tvParams.
        tvParams.setMargins(8, 0, 0, 0);
        tv_to.setLayoutParams(tvParams);
        tv_to.setTextSize(13);
        tv_to.setTextColor(context.getResources().getColor(R.color.record_tv_time_color));
        tv_to.setText("转去:");
        tv_to.setGravity(Gravity.CENTER_VERTICAL);
        return tv_to;
    }

    /**
     * Row order is the "转来:" label, the source icon, the "转去:" label, then the target icons added
     * by addImgUrls.
     */
    private void addTopView() {
        icon_from = new ImageView(context);
        rl_top = (LinearLayout) findViewById(R.id.ll_container);
        params.gravity = Gravity.CENTER_VERTICAL;
        icon_from.setLayoutParams(params);
        rl_top.addView(getFromText());
        rl_top.addView(icon_from);
        rl_top.addView(getToText());

        // Opened from RecordShareFromFragment, only the source half shows; from
        // RecordShareToFragment, only the labels and icons of the target half; any other or empty
        // value shows both.
        if (!TextUtils.isEmpty(simpleNames) && simpleNames.equals(RecordShareFromFragment.class.getSimpleName())) {
            tv_to.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(simpleNames) && simpleNames.equals(RecordShareToFragment.class.getSimpleName())) {
            tv_from.setVisibility(View.GONE);
            icon_from.setVisibility(View.GONE);
        }
        addImgUrls();
    }

    private void addImgUrls() {
        // Target icons are skipped only for RecordShareFromFragment, matching the hidden "转去:"
        // label.
        if (TextUtils.isEmpty(simpleNames) || !simpleNames.equals(RecordShareFromFragment.class.getSimpleName())) {
            String[] imgUrls = record.getToAppLogos().split(",");

            // 最多显示6个转去应用的图标
            for (int i = 0; i < (imgUrls.length > 6 ? 6 : imgUrls.length); i++) {
                ImageView icon_to = new ImageView(context);
                icon_to.setLayoutParams(params);
                icon_from.setLayoutParams(params);
                // 使用imageLoader.displayImage方法传入需要的参数来实现图片的显示
                imageLoader.displayImage("http://www.logo-server.example" + imgUrls[i], icon_to, options);
                rl_top.addView(icon_to);
            }
        }
    }

    private void initView() {
        topbar = (TopBar) findViewById(R.id.topbar);
        webView = (WebView) findViewById(R.id.myWebView);
        topbar.setVisibility(View.VISIBLE);
        time = (TextView) findViewById(R.id.tv_time);
        // sendTime is read as epoch milliseconds and shown as a yyyy-MM-dd date.
        time.setText("转发时间：" + DateUtil.formatDate(new Date(record.getSendTime()), "yyyy-MM-dd"));
        time.setTextColor(context.getResources().getColor(R.color.record_tv_time_color));
        addTopView();
        // Needs addTopView first, since icon_from is created there; only the first comma-separated
        // source logo is shown.
        imageLoader.displayImage("http://www.logo-server.example/" + record.getFromAppLogos().split(",")[0], icon_from, options);

        // With no title the right button reads "分享" and opens DistributeActivity through this
        // class; with a title the right button is blank and does nothing, and the left one goes
        // back.
        if (StrUtil.isEmpty(title)) {
            topbar.setTopBar(R.drawable.topbar_back_nor, "详情", "分享", this);
        } else {
            topbar.setTopBar(R.drawable.share_top_back, title, "", new TopBar.TopbarOnclickListener() {

                @Override
                public void topRightOnclick() {

                }

                @Override
                public void topLeftOnclick() {
                    onBackPressed();
                }
            });
        }
        // Dismissed only when the page reports 100% progress in onProgressChanged.
        final LoadingDialog dlg = new LoadingDialog(this, "加载中...");
        dlg.show();

        // ---------- 手机分辨率适配 --------- //
        int screenDensity = getResources().getDisplayMetrics().densityDpi;
        WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
        if (screenDensity <= DisplayMetrics.DENSITY_LOW) {
            zoomDensity = WebSettings.ZoomDensity.CLOSE;
        } else if (screenDensity >= DisplayMetrics.DENSITY_LOW && screenDensity <= DisplayMetrics.DENSITY_HIGH) {
            zoomDensity = WebSettings.ZoomDensity.MEDIUM;
        } else if (screenDensity >= DisplayMetrics.DENSITY_HIGH) {
            zoomDensity = WebSettings.ZoomDensity.FAR;
        }
        // ---------- Webview配置 --------- //
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true); // 设置支持Js
        // Every load goes to the network instead of the WebView cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setSupportZoom(true); // 设置支持放大缩小
        settings.setBuiltInZoomControls(true); // 设置显示缩放按钮
        // Together with overview mode, lays the page out at its wide viewport and zooms out to fit
        // the screen width.
        settings.setUseWideViewPort(true); // 调节网页宽度到手机屏幕宽度
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultZoom(zoomDensity); // 设置默认缩放比例，参见屏幕适配。
        // ---------- 事件配置 --------- //
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress == 100) {
                    dlg.dismiss();
                }

            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                webView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }
        });
        // ---------- 加载 --------- //
        webView.loadUrl(url);
    }

    @Override
    public void topRightOnclick() {
        Intent intent = new Intent(context, DistributeActivity.class);
        Bundle bundle = new Bundle();
        if (record != null) {
            Gson gson = new Gson();
            // Round-trips the record through Gson JSON into a map keyed by the JSON field names,
            // so the bundle keys match those names.
            HashMap<String, Object> fromJson = new JsonUtils().fromJson(gson.toJson(record));
            gson.toJson(record);
            Set<String> keySet = fromJson.keySet();
            for (Iterator<String> iterator = keySet.iterator(); iterator.hasNext();) {
                String key = iterator.next();

                Object value = fromJson.get(key);

                // Only non-empty String values are copied; numbers, booleans and nested objects
                // are dropped.
                if (value instanceof String) {
                    String values = (String) fromJson.get(key);

                    if (!StrUtil.isEmpty(values)) {
                        bundle.putString(key, values);

                        L.i(TAG, "key: " + key);
                        L.i(TAG, "value: " + fromJson.get(key));
                    }
                }
            }
        }
        // The bundle travels under "msg"; with a null record an empty bundle is still sent.
        intent.putExtra("msg", bundle);
        context.startActivity(intent);

        // Plays the opening animation for DistributeActivity and leaves this activity without an
        // exit animation.
        overridePendingTransition(R.anim.open_enter_anim, R.anim.no_anim);
    }

    @Override
    public void topLeftOnclick() {
        // Same path as the back key, so the slide-out animation also plays here.
        this.onBackPressed();
    }

}
