/*
 * Second step of password recovery: takes the SMS code the user typed and sends it, with the
 * mobile number from the previous step, to the server through ShareApi. The reply comes back on
 * request callbacks that post a message to a Handler, where 1007 means the code was accepted and
 * 1008 means any kind of failure. On 1007 it opens ResetPasswordThreeActivity with the server's
 * code and the mobile; on 1008 it shows a toast and goes back to ResetPasswordOneActivity. Both
 * outcomes finish this screen.
 */
package com.inter.sharesdk.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.inter.sharesdk.R;
import com.inter.sharesdk.api.ShareApi;
import com.inter.sharesdk.model.InterException;
import com.inter.sharesdk.model.RequestListener;
import com.inter.sharesdk.util.AndroidUtil;
import com.inter.sharesdk.util.StatisticsUtil;
import com.inter.sharesdk.util.StrUtil;
import com.inter.sharesdk.util.T;
import com.inter.sharesdk.widget.TopBar;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 
 * @category 忘记密码第二步 <br>
 */
public class ResetPasswordTwoActivity extends Activity implements Handler.Callback {

	private Context context;
	private String uniqueKey;
	/**
	 * Set from the reply's "code" field before message 1007 is sent, so handleMessage can read it
	 * when it forwards to step three.
	 */
	private String code;
	private String mobile;

	private Handler handler;
	private ShareApi api;
	private InputMethodManager imm;// 输入法管理器
	private ProgressDialog progressDialog;

	private TopBar topbar;
	private EditText myCheckCode;
	private String myCheckCode_str;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_resetpasswordtwo_layout);
		context = this;
		initData();
		initView();

	}

	private void initData() {
		uniqueKey = AndroidUtil.getDiviceId(context);
		mobile = getIntent().getStringExtra("mobile");
		api = new ShareApi(this);
		// Created in onCreate on the UI thread, so handleMessage runs there whichever thread posts
		// the message.
		handler = new Handler(this);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	}

	public void onResume() {
		StatisticsUtil.onResume(context, "找回密码第二步");
		super.onResume();
	}

	/**
	 * 界面停止或切出
	 * 
	 */
	public void onPause() {
		StatisticsUtil.onPause(context, "找回密码第二步");
		super.onPause();
	}

	private void initView() {
		topbar = (TopBar) findViewById(R.id.topbar);
		topbar.setTopBar(R.drawable.share_top_back, "找回密码", "下一步", new TopBar.TopbarOnclickListener() {

			@Override
			public void topRightOnclick() {
				// The request goes out only when the field is non-empty; checkInputInfor also
				// stores the text that checkReCode sends.
				if (checkInputInfor())
					checkReCode();

			}

			@Override
			public void topLeftOnclick() {
				finish();
			}
		});

		myCheckCode = (EditText) findViewById(R.id.myCheckCode);

	}

	private boolean checkInputInfor() {
		boolean isOk = true;
		myCheckCode_str = myCheckCode.getText().toString();
		if (StrUtil.isEmpty(myCheckCode_str)) {
			isOk = false;
			T.shortT(context, "请输入验证码");
		}

		return isOk;
	}

	private void checkReCode() {

		progressDialog = ProgressDialog.show(context, null, "处理中，请稍后...");
		// The back key can close the dialog but a touch outside it cannot; handleMessage dismisses
		// it when the reply arrives.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		imm.hideSoftInputFromWindow(myCheckCode.getWindowToken(), 0);

		api.check_reRegCode(mobile, myCheckCode_str, new RequestListener() {

			@Override
			public void onIOException(IOException e) {
				handler.sendEmptyMessage(1008);
			}

			@Override
			public void onError(InterException e) {
				handler.sendEmptyMessage(1008);
			}

			@Override
			public void onComplete(String result) {
				try {
					JSONObject json = new JSONObject(result);
					// errcode arrives as a string; any value above zero, such as 1, counts as
					// success, while 0 or a negative value takes the 1008 path.
					int errcode = Integer.parseInt(json.optString("errcode"));
					if (errcode > 0) {
						code = json.optString("code");
						handler.sendEmptyMessage(1007);
					} else
						handler.sendEmptyMessage(1008);
				} catch (JSONException e) {
					handler.sendEmptyMessage(1008);
				}

			}
		});

	}

	@Override
	public boolean handleMessage(Message msg) {
		if (progressDialog != null)
			progressDialog.dismiss();
		Intent intent;
		switch (msg.what) {
		case 1007:
			intent = new Intent(context, ResetPasswordThreeActivity.class);
			intent.putExtra("code", code);
			intent.putExtra("mobile", mobile);
			startActivity(intent);
			finish();
			break;
		// A failure restarts the flow from step one instead of letting the user retype the code
		// here.
		case 1008:
			T.shortT(context, "短信验证码输入有误,请重试");
			intent = new Intent(context, ResetPasswordOneActivity.class);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
		return false;
	}

}
