/*
 * Last step of password recovery: reads mobile and code from the launching intent, checks that the
 * new password was typed twice identically, and sends it through ShareApi.resetPassword. The
 * request callback only posts message 1007 or 1008 to a handler created in onCreate, and
 * handleMessage does the UI work on the main thread. Success closes the screen; failure sends the
 * user back to step one to start over.
 */
package com.inter.sharesdk.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.inter.sharesdk.R;
import com.inter.sharesdk.api.ShareApi;
import com.inter.sharesdk.model.InterException;
import com.inter.sharesdk.model.RequestListener;
import com.inter.sharesdk.util.StatisticsUtil;
import com.inter.sharesdk.util.StrUtil;
import com.inter.sharesdk.util.T;
import com.inter.sharesdk.widget.TopBar;
import com.inter.sharesdk.widget.TopBar.TopbarOnclickListener;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码第三步：设置新密码
 */
public class ResetPasswordThreeActivity extends Activity implements Callback
{
	private TopBar topbar;
	private EditText new_password, re_password;
	private String mobile, code, new_password_str, re_password_str;
	private Context context;
	private ShareApi api;
	private InputMethodManager imm;
	private Handler handler;
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_resetpasswordthree_layout);
		context = this;
		initData();
		initView();
	}
	
	private void initData()
	{
		api = new ShareApi(this);
		// Both extras come from the previous step; when absent they stay null and are passed to
		// resetPassword unchanged.
		mobile = getIntent().getStringExtra("mobile");
		code = getIntent().getStringExtra("code");
		handler = new Handler(this);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	@Override
	public void onResume()
	{
		StatisticsUtil.onResume(context, "找回密码第三步");
		super.onResume();
	}
	
	@Override
	public void onPause()
	{
		StatisticsUtil.onPause(context, "找回密码第三步");
		super.onPause();
	}
	
	private void initView()
	{
		topbar = (TopBar) findViewById(R.id.topbar);
		topbar.setTopBar(R.drawable.share_top_back, "找回密码", "下一步", new TopbarOnclickListener()
		{
			
			@Override
			public void topRightOnclick()
			{
				if(checkInputInfor())
				{
					resetPassword();
				}
			}
			
			@Override
			public void topLeftOnclick()
			{
				// Closes with finish rather than onBackPressed, so no custom exit animation is
				// applied on this screen.
				finish();
			}
		});
		new_password = (EditText) findViewById(R.id.new_password);
		re_password = (EditText) findViewById(R.id.re_password);
	}
	
	/**
	 * 校验输入内容
	 */
	private boolean checkInputInfor(){
		boolean valid = false;
		// Both fields are trimmed before comparing, so "abc " and "abc" count as equal, and the
		// trimmed value is what gets sent.
		new_password_str = new_password.getText().toString().trim();
		re_password_str = re_password.getText().toString().trim();
		if(StrUtil.isEmpty(new_password_str)){
			T.shortT(context, "请输入新密码");
		} else if(StrUtil.isEmpty(re_password_str)){
			T.shortT(context, "请确认密码");
		} else if (!new_password_str.equals(re_password_str)) {  
			T.shortT(context, "两次密码输入不一致");
        }else {
			valid = true;
		}
		return valid;
	}
	
	private void resetPassword(){
		progressDialog = ProgressDialog.show(context, null, "处理中，请稍后...");
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		imm.hideSoftInputFromWindow(new_password.getWindowToken(),0);
		api.resetPassword(mobile, new_password_str, code, new RequestListener() {
			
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
				try{
					JSONObject jsonObject = new JSONObject(response);
					// A positive errcode is success; zero, negative values or a body that fails
					// JSON parsing become 1008.
					if(Integer.parseInt(jsonObject.optString("errcode")) > 0){
						handler.sendEmptyMessage(1007);
					}else{
						handler.sendEmptyMessage(1008);
					}
				}catch (JSONException e) {
					handler.sendEmptyMessage(1008);
				}
			}
		});
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Dismissed for both outcomes before the switch.
		if(progressDialog != null){
			progressDialog.dismiss();
		}
		switch (msg.what) {
		case 1007:
			T.shortT(context, "密码修改成功，请重新登陆");
			finish();
			break;
		case 1008:
			T.shortT(context, "密码修改失败，请重试");
			// A failed reset restarts the flow at step one rather than retrying here, since this
			// screen is finished right after.
			Intent intent = new Intent(context, ResetPasswordOneActivity.class);
			startActivity(intent);
			
			finish();
			break;
		default:
			break;
		}
		return false;
	}
}
