/*
 * First step of password recovery: the user enters a phone number and the text shown in a
 * server-generated image, and both are checked in one POST. The image URL and the request carry
 * the same device id as uniqueKey, which ties the typed text to the image that was displayed. The
 * activity is its own RequestListener; on errcode 1 it opens ResetPasswordTwoActivity with the
 * phone number and finishes, otherwise it stays and shows a toast.
 */
package com.inter.sharesdk.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.inter.sharesdk.R;
import com.inter.sharesdk.api.ShareApi;
import com.inter.sharesdk.model.InterException;
import com.inter.sharesdk.model.InterParameters;
import com.inter.sharesdk.model.RequestListener;
import com.inter.sharesdk.net.HttpAsyncTask;
import com.inter.sharesdk.util.AndroidUtil;
import com.inter.sharesdk.util.AsyncImageLoader;
import com.inter.sharesdk.util.FileUtil;
import com.inter.sharesdk.util.StatisticsUtil;
import com.inter.sharesdk.util.StrUtil;
import com.inter.sharesdk.util.T;
import com.inter.sharesdk.widget.TopBar;
import com.inter.sharesdk.widget.TopBar.TopbarOnclickListener;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordOneActivity extends Activity implements RequestListener
{
	private TopBar topbar;
	private EditText phoneNumber, myCheckCode;
	private ImageView img;
	private TextView regetText;
	private Context context;
	private String uniqueKey, phoneNumber_str, myCheckCode_str;
	private InputMethodManager imm;
	private ShareApi api;
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_resetpassword_layout);
		context = this;
		initData();
		initView();
	}
	
	private void initData()
	{
		// Read once here and sent as uniqueKey in the request; the image URLs call getDiviceId
		// again, so both calls must return the same value for the server to match text and image.
		uniqueKey = AndroidUtil.getDiviceId(context);
		api = new ShareApi(this);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	@Override
	public void onResume()
	{
		StatisticsUtil.onResume(context, "找回密码第一步");
		super.onResume();
	}
	
	@Override
	public void onPause()
	{
		StatisticsUtil.onPause(context, "找回密码第一步");
		super.onPause();
	}
	
	private void initView()
	{
		topbar = (TopBar) findViewById(R.id.topbar);
		topbar.setTopBar(R.drawable.topbar_back_nor, "找回密码", "下一步", new TopbarOnclickListener()
		{
			
			@Override
			public void topRightOnclick()
			{
				if (checkInputInfor())
				{
					checkNoteCode();
				}
			}
			
			@Override
			public void topLeftOnclick()
			{
				onBackPressed();
			}
		});
		phoneNumber = (EditText) findViewById(R.id.phoneNumber);
		myCheckCode = (EditText) findViewById(R.id.myCheckCode);
		img = (ImageView) findViewById(R.id.img);
		regetText = (TextView) findViewById(R.id.regetText);
		// Loads the captcha image for this device's id; tapping regetText repeats the same call to
		// fetch a new image when the current one is hard to read.
		FileUtil.setImageNoChache(img, "https://www.service.example/api/account/pub/getRandomImage?uniqueKey=" + AndroidUtil.getDiviceId(context), new AsyncImageLoader(), R.drawable.image_default);
		regetText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		regetText.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				FileUtil.setImageNoChache(img, "https://www.service.example/api/account/pub/getRandomImage?uniqueKey=" + AndroidUtil.getDiviceId(context), new AsyncImageLoader(), R.drawable.image_default);
			}
		});
	}
	
	private boolean checkInputInfor()
	{
		boolean valid = false;
		phoneNumber_str = phoneNumber.getText().toString().trim();
		// The captcha text is not trimmed, unlike the phone number, so any surrounding spaces are
		// sent as typed.
		myCheckCode_str = myCheckCode.getText().toString();
		if (StrUtil.isEmpty(phoneNumber_str))
		{
			T.shortT(context, "请输入手机号码");
		}
		else if (StrUtil.isEmpty(myCheckCode_str))
		{
			T.shortT(context, "请输入验证码");
		}
		else
		{
			valid = true;
		}
		return valid;
	}
	
	private void checkNoteCode()
	{
		// Cancelable with back but not by an outside touch; cancelling only hides the dialog, the
		// request still completes into the callbacks below.
		progressDialog = ProgressDialog.show(context, null, "处理中，请稍后...");
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		imm.hideSoftInputFromWindow(phoneNumber.getWindowToken(), 0);
		InterParameters params = new InterParameters();
		params.add("mobile", phoneNumber_str);
		params.add("uniqueKey", uniqueKey);
		params.add("randString", myCheckCode_str);
		params.add("accountId", api.getAccountId());
		params.add("userCode", api.getUserCode());
		HttpAsyncTask task = new HttpAsyncTask(params, "POST", this);
		task.execute(new String[] { "https://www.service.example/api/account/pub/mobile/checkRandString" });
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		overridePendingTransition(R.anim.no_anim, R.anim.back_outgoing_slide);
	}
	
	@Override
	public void onComplete(String response)
	{
		// Dismissed first so every path below, including the early return on a null response,
		// leaves no dialog showing.
		if (progressDialog != null)
			progressDialog.dismiss();
		try
		{
			if (response == null)
			{
				T.shortT(context, "网络异常");
				return;
			}
			JSONObject json = new JSONObject(response);
			int errcode = json.optInt("errcode");

			// Only errcode 1 advances; -2 means the image text was wrong, and any other value,
			// including 0 when errcode is missing, is reported as no such account.
			if (errcode == 1)
			{
				Intent intent = new Intent(context, ResetPasswordTwoActivity.class);
				// Step two needs the phone number; finishing removes this step from the back
				// stack.
				intent.putExtra("mobile", phoneNumber_str);
				startActivity(intent);
				finish();
			}
			// -2：图片验证码错误
			else if (errcode == -2)
			{
				T.shortT(context, "验证码输入错误");
			}
			else
			{
				T.shortT(context, "无此账号");
			}
		}
		catch (JSONException e)
		{
			if (progressDialog != null)
				progressDialog.dismiss();
			T.shortT(context, "无此账号");
		}
		
	}
	
	@Override
	public void onIOException(IOException e)
	{
		if (progressDialog != null)
			progressDialog.dismiss();
		// Network and SDK failures show the same no-account message as an unknown errcode.
		T.shortT(context, "无此账号");
	}
	
	@Override
	public void onError(InterException e)
	{
		if (progressDialog != null)
			progressDialog.dismiss();
		T.shortT(context, "无此账号");
	}
}
