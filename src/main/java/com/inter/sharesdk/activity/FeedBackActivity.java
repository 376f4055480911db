/*
 * Lets the user write feedback under a prefilled title that records the app version, platform and
 * network type, and submits it through ShareApi. The request listener only posts message codes to
 * a Handler created on the UI thread: 1007 when the reply's errcode is above zero, and 1008 for
 * any other reply, parse error or failure. handleMessage dismisses the loading dialog, shows a
 * toast, and closes the screen only on success. onResume and onPause report page statistics under
 * the same label.
 */
package com.inter.sharesdk.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

import com.inter.sharesdk.R;
import com.inter.sharesdk.api.ShareApi;
import com.inter.sharesdk.model.InterException;
import com.inter.sharesdk.model.RequestListener;
import com.inter.sharesdk.util.AndroidUtil;
import com.inter.sharesdk.util.NetUtil;
import com.inter.sharesdk.util.StatisticsUtil;
import com.inter.sharesdk.util.StrUtil;
import com.inter.sharesdk.util.T;
import com.inter.sharesdk.view.LoadingDialog;
import com.inter.sharesdk.widget.TopBar;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends Activity implements Handler.Callback {
	private Context context;
	private ShareApi api;
	private Handler handler;
	private EditText et_title, et_content;
	private TopBar topbar;
	/**
	 * Read once in initData, so the title shows the network type as it was when the screen opened.
	 */
	private String netStatus;
	private LoadingDialog dlg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_feedback_layout);
		context = this;
		initData();
		initView();
	}

	@Override
	protected void onResume() {
		// The same label is passed in onPause so the two calls pair up.
		StatisticsUtil.onResume(context, "反馈");
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatisticsUtil.onPause(context, "反馈");
		super.onPause();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Applied after super.onBackPressed so the closing activity slides out instead of using
		// the default animation.
		overridePendingTransition(R.anim.no_anim, R.anim.back_outgoing_slide);
	};

	private void initData() {
		api = new ShareApi(this);
		handler = new Handler(this);
		// getNetStatus needs the context field, which onCreate sets before calling initData.
		netStatus = getNetStatus();
	}
	
	/**
	 * 获取当前网络类型描述
	 * @return "WIFI"、"移动网络"，都不是则为null
	 */
	private String getNetStatus() {
		// Wi-Fi wins when both checks pass; when neither passes, the null result appears as "null"
		// in the title text.
		return NetUtil.isWifi(context) ? "WIFI" : (!NetUtil.isWifi(context) && NetUtil.isMobile(context)) ? "移动网络" : null;
	}

	
	private void initView() {
		topbar = (TopBar) findViewById(R.id.topbar);
		topbar.setTopBar(R.drawable.topbar_back_nor, "意见反馈", "发送", new TopBar.TopbarOnclickListener() {
			@Override
			public void topRightOnclick() {
				feedBack();
			}
			@Override
			public void topLeftOnclick() {
				onBackPressed();
			}
		});
		et_title = (EditText) findViewById(R.id.et_title);
		et_content = (EditText) findViewById(R.id.et_content);
		et_content.setFocusable(true);
		et_content.requestFocus();
		et_content.setFocusableInTouchMode(true);
		et_title.setText("#Android客户端意见反馈# 版本" + AndroidUtil.getVersionName(context) + "，" + AndroidUtil.getPlatform() + "，网络：" + netStatus);
		// Places the cursor after any existing content text.
		et_content.setSelection(et_content.getText().length());
	
	}
	
	private void feedBack() {
		String titleString = et_title.getEditableText().toString();
		String contentString = et_content.getEditableText().toString();
		//判断标题和内容是否填写完整
		if (StrUtil.isEmpty(titleString) || StrUtil.isEmpty(contentString)) {
			T.shortT(context, "请先填写完整的意见");
			return;
		}
		// Kept in a field so handleMessage can dismiss it once the reply arrives.
		dlg = new LoadingDialog(this, "意见提交中...");
		dlg.show();
		api.feedBack(titleString, contentString, new RequestListener() {
			@Override
			public void onIOException(IOException e) {
				handler.sendEmptyMessage(1008);
			}
			@Override
			public void onError(InterException e) {
				handler.sendEmptyMessage(1008);
			}
			@Override
			public void onComplete(String response) {
				try {
					JSONObject object = new JSONObject(response);
					int errorCode = object.optInt("errcode");
					// A missing errcode reads as 0 through optInt and counts as a failure.
					if (errorCode > 0) {
						handler.sendEmptyMessage(1007);
					}else {
						handler.sendEmptyMessage(1008);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1008);
				}
			}
		});
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1007:
			// dlg is null until a submission has passed validation.
			if (dlg != null) {
				dlg.dismiss();
			}
			T.shortT(context, "提交成功" );
			// Only success closes the screen; after a failure the typed text stays so it can be
			// resent.
			finish();
			break;
		case 1008:
			if (dlg != null) {
				dlg.dismiss();
			}
			T.shortT(context, "提交失败，请重新提交" );
			break;
		default:
			break;
		}
		return false;
	}

}
