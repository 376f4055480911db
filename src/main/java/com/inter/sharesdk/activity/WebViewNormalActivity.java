/*
 * Shows a shared record's web page in a WebView, with a header row of source and target app icons
 * and the share date above it. onCreate reads the url, record, title and simpleName extras and
 * builds density-scaled layout params. It then calls initImageLoader before initView, because
 * initView and the header helpers call imageLoader.displayImage. The simpleName extra decides the
 * header: a match with RecordShareFromFragment hides the "to" label and skips the target icons,
 * while a match with RecordShareToFragment hides the "from" label and icon. The top bar's right
 * button copies the record's non-empty String fields into a Bundle and opens DistributeActivity
 * with it.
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
import com.inter.sharesdk.model.Record;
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

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Implements TopbarOnclickListener so that the default top bar, used when no title extra is given,
 * sends its button clicks to topLeftOnclick and topRightOnclick.
 */
@SuppressLint("SetJavaScriptEnabled") @TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class WebViewNormalActivity extends Activity implements TopBar.TopbarOnclickListener {
	private WebView webView;
	private TopBar topbar;
	private Context context;
	/**
	 * url is loaded into the WebView; a non-empty title swaps the default top bar for one whose
	 * right button does nothing.
	 */
	private String url, title;
	private TextView time,tv_from,tv_to;
	private LinearLayout rl_top;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	/**
	 * params sizes every icon in the header; tvParams and tvFromParams size the two labels; all
	 * three are shared by the views built in addTopView.
	 */
	private LinearLayout.LayoutParams params, tvParams,tvFromParams;
	/**
	 * Display density factor: a dp value times scale gives pixels, so 16 at scale 2.0 is 32 px.
	 */
	private float scale;
	private ImageView icon_from;
	/**
	 * initView reads the send time and icon paths from record, so the Intent must carry it.
	 */
	private Record record;
	private static final String TAG="System.out";
	/**
	 * Compared with fragment class simple names to choose which parts of the header stay visible.
	 */
	private String simpleNames;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.share_web_layout);
		url = getIntent().getStringExtra("url");
		record = (Record) getIntent().getSerializableExtra("record");
		title = getIntent().getStringExtra("title");
		simpleNames = getIntent().getStringExtra("simpleName");
		
		scale = context.getResources().getDisplayMetrics().density;
		// Icons are 16dp square; at scale 1.5 that is 24 px, and the 4dp left and 2dp right
		// margins become 6 and 3 px.
		params = new LinearLayout.LayoutParams((int) (16 * scale), (int) (16 * scale));
		params.setMargins((int) (4 * scale), 0, (int) (2 * scale), 0);

		tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tvFromParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		initImageLoader();
		initView();
	}
	
	
	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// While loading, and for empty URIs, image_default is shown; loaded images are cached both
		// in memory and on disk.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.image_default).showImageForEmptyUri(R.drawable.image_default).cacheInMemory(true).cacheOnDisc(true)
				.build();
	}

	@Override
	protected void onResume() {
		// onResume and onPause report the same page name, so StatisticsUtil gets a matching pair.
		StatisticsUtil.onResume(context, "分享详情");
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatisticsUtil.onPause(context,"分享详情");
		super.onPause();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super has finished the activity and replaces the exit transition with a
		// slide-out.
		overridePendingTransition(R.anim.no_anim, R.anim.back_outgoing_slide);
	}

	/**
	 * Creates a new label on every call and keeps it in tv_from so that addTopView can hide it
	 * afterwards.
	 */
	private TextView getFromText() {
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
		// This margin of 8 is in raw pixels and is not scaled by density.
		tvParams.setMargins(8, 0, 0, 0);
		tv_to.setLayoutParams(tvParams);
		tv_to.setTextSize(13);
		tv_to.setTextColor(context.getResources().getColor(R.color.record_tv_time_color));
		tv_to.setText("转去:");
		tv_to.setGravity(Gravity.CENTER_VERTICAL);
		return tv_to;
	}
	
	
	
	/**
	 * Appends the from label, the source icon and the to label to ll_container in that order, then
	 * the target icons; each call adds new views.
	 */
	private void addTopView(){
		icon_from = new ImageView(context);
		rl_top = (LinearLayout) findViewById(R.id.ll_container);
		params.gravity = Gravity.CENTER_VERTICAL;
		icon_from.setLayoutParams(params);
		
		rl_top.addView(getFromText());
		rl_top.addView(icon_from);
		rl_top.addView(getToText());

		// When simpleName is empty or matches neither fragment, every part stays visible.
		if(!TextUtils.isEmpty(simpleNames)&&simpleNames.equals(RecordShareFromFragment.class.getSimpleName())){
			tv_to.setVisibility(View.GONE);
		}else if(!TextUtils.isEmpty(simpleNames)&&simpleNames.equals(RecordShareToFragment.class.getSimpleName())){
			tv_from.setVisibility(View.GONE);
			icon_from.setVisibility(View.GONE);
		}
		addImgUrls();
	}

	private void addImgUrls() {
		if (!TextUtils.isEmpty(simpleNames) && simpleNames.equals(RecordShareFromFragment.class.getSimpleName())) {
			// Records received from others show no target icons
		} else {
			// Reads getToAppUrls as comma-separated paths, each appended to a fixed host prefix,
			// and adds at most six icons: eight paths give six icons, and an empty string still
			// gives one entry.
			String[] imgUrls = record.getToAppUrls().split(",");
			for (int i = 0; i < (imgUrls.length > 6 ? 6 : imgUrls.length); i++) {
				ImageView icon_to = new ImageView(context);
				icon_to.setLayoutParams(params);
				icon_from.setLayoutParams(params);
				imageLoader.displayImage("http://share.example" + imgUrls[i], icon_to, options);
				rl_top.addView(icon_to);
			}
		}
	}

	private void initView() {
		topbar = (TopBar) findViewById(R.id.topbar);
		webView = (WebView) findViewById(R.id.myWebView);
		topbar.setVisibility(View.VISIBLE);
		time = (TextView) findViewById(R.id.tv_time);
		// getSendTime is passed to Date(long), so it is epoch milliseconds; it is shown as
		// year-month-day.
		time.setText("转发时间：" + DateUtil.formatDate(new Date(record.getSendTime()), "yyyy-MM-dd"));
		time.setTextColor(context.getResources().getColor(R.color.record_tv_time_color));
		addTopView();
		// Must run after addTopView, which creates icon_from; the source path is appended after a
		// slash.
		imageLoader.displayImage("http://share.example/" + record.getFromAppUrl(), icon_from, options);

		// Without a title, the bar shows a right-hand share action that reaches this activity's
		// topRightOnclick; with a title, the right text is empty and its click does nothing.
		if (StrUtil.isEmpty(title)) {
			topbar.setTopBar(R.drawable.topbar_back_nor, "详情", "分享",this);
		} else {
			topbar.setTopBar(R.drawable.share_top_back,title,"", new TopBar.TopbarOnclickListener() {
				@Override
				public void topRightOnclick() {
				}
				@Override
				public void topLeftOnclick() {
					onBackPressed();
				}
			});
		}
		
		// Shown before the page load starts and dismissed by the chrome client once progress
		// reaches 100.
		final LoadingDialog dlg = new LoadingDialog(this, "加载中...");
		dlg.show();
		// Pick the default zoom level from the screen density
		int screenDensity = getResources().getDisplayMetrics().densityDpi;
		WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
		// The first matching branch wins: at or below low density gives CLOSE, up to and including
		// high gives MEDIUM, and above that gives FAR; for example, 240 dpi gives MEDIUM and 320
		// dpi gives FAR.
		if (screenDensity <= DisplayMetrics.DENSITY_LOW) {
			zoomDensity = WebSettings.ZoomDensity.CLOSE;
		} else if (screenDensity >= DisplayMetrics.DENSITY_LOW && screenDensity <= DisplayMetrics.DENSITY_HIGH) {
			zoomDensity = WebSettings.ZoomDensity.MEDIUM;
		} else if (screenDensity >= DisplayMetrics.DENSITY_HIGH) {
			zoomDensity = WebSettings.ZoomDensity.FAR;
		}
		WebSettings webSetting = webView.getSettings();
		webSetting.setJavaScriptEnabled(true);
		// LOAD_NO_CACHE makes every load fetch from the network.
		webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSetting.setSupportZoom(true);
		webSetting.setBuiltInZoomControls(true);
		webSetting.setUseWideViewPort(true);
		webSetting.setLoadWithOverviewMode(true);
		webSetting.setDefaultZoom(zoomDensity);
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
			public boolean shouldOverrideUrlLoading(WebView view, String sURL) {
				// When "http" occurs inside the URL but not at its start, the text from the first
				// "http" onward is cut out and URL-decoded, so a wrapper ending in a
				// percent-encoded address becomes that plain address.
				if (!sURL.startsWith("http") && sURL.contains("http")) {
					sURL = sURL.substring(sURL.indexOf("http"), sURL.length());
					try {
						sURL = URLDecoder.decode(sURL, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				// Loads the possibly rewritten URL in this same WebView, and returning true stops
				// the system from also handling the original.
				webView.loadUrl(sURL);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The same rewrite, here applied only to the url value passed on to super.
				if (!url.startsWith("http") && url.contains("http")) {
					url = url.substring(url.indexOf("http"), url.length());
					try {
						url = URLDecoder.decode(url, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (!url.startsWith("http") && url.contains("http")) {
					url = url.substring(url.indexOf("http"), url.length());
					try {
						url = URLDecoder.decode(url, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				super.onPageFinished(view, url);
			}
		});
		webView.loadUrl(url);
	}

	@Override
	public void topRightOnclick() {
		// The Bundle keys are the record's field names, taken from a Gson JSON round-trip; only
		// non-empty String values are copied, so numbers and nested objects are dropped, and a
		// null record sends an empty Bundle.
		Intent intent = new Intent(context, DistributeActivity.class);
		Bundle bundle = new Bundle();
		if (record != null) {
			Gson gson = new Gson();
			JsonUtils  json = new JsonUtils();
			HashMap<String, Object> map = json.fromJson(gson.toJson(record));
			gson.toJson(record);
			Set<String> set = map.keySet();
			String key;
			for (Iterator iter = set.iterator(); iter.hasNext();) {
				key = (String) iter.next();
				if(map.get(key) instanceof String){
					String value = (String)map.get(key);
					if(!StrUtil.isEmpty(value)){
						bundle.putString(key, value);
						L.i(TAG,"key: "+key);
						L.i(TAG,"value: "+map.get(key));
					}
				}
			}
		}
		intent.putExtra("msg", bundle);
		context.startActivity(intent);
		// Slides the distribute screen in while the current screen stays still.
		overridePendingTransition(R.anim.open_enter_anim, R.anim.no_anim);
	}

	@Override
	public void topLeftOnclick() {
		// Goes through onBackPressed so the slide-out exit animation is applied.
		onBackPressed();
	}
}
