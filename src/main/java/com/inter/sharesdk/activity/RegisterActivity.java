/*
 * Registers a new account by phone number in two requests: the request button asks the server to
 * text a captcha, and the complete button submits phone, password and captcha. While the captcha
 * is awaited, a content observer on the SMS provider watches for an unread inbox message from a
 * fixed sender and copies the first six-digit code it finds into the captcha field. The activity
 * is itself the listener for the captcha request, while the registration callback only posts
 * message 1007 or 1008, which handleMessage turns into UI work. A countdown task started on the
 * request button is cancelled on the failure paths.
 */
package com.inter.sharesdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.inter.sharesdk.InterShareSDK;
import com.inter.sharesdk.R;
import com.inter.sharesdk.api.ShareApi;
import com.inter.sharesdk.model.InterException;
import com.inter.sharesdk.model.InterParameters;
import com.inter.sharesdk.model.RequestListener;
import com.inter.sharesdk.net.HttpAsyncTask;
import com.inter.sharesdk.util.PhoneUtil;
import com.inter.sharesdk.util.StatisticsUtil;
import com.inter.sharesdk.util.StrUtil;
import com.inter.sharesdk.util.T;
import com.inter.sharesdk.view.LoadingDialog;
import com.inter.sharesdk.widget.TopBar;
import com.inter.sharesdk.widget.TopBar.TopbarOnclickListener;

import java.io.IOException;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements OnClickListener,Callback,RequestListener {
	private TopBar topbar;
	private Button regBtn,complete;
	private EditText phoneNum,checkCode,password;
	private Context context;
	private String phoneNum_str,password_str,checkCode_str;
	private LoadingDialog progressDialog;
	private IntentFilter filter;
	private String strContent;
	/**
	 * Matches exactly six digits with no digit on either side: in "code 123456, valid" it yields
	 * 123456, while "1234567" gives no match because the lookbehind and lookahead reject the
	 * neighbouring digit.
	 */
	private String patternCoder = "(?<!\\d)\\d{6}(?!\\d)";
	private InterShareSDK application;
	private ShareApi api;
	private Handler handler;
	private InputMethodManager imm;
	private TimerTask timerTask;
	/**
	 * Created on the first captcha request and unregistered in onDestroy; null means no observer
	 * has been registered yet.
	 */
	private SmsContent smsObserver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_register_layout_v4);
		context = this;
		initData();
		initView();
	}
	
	private void initData(){
		api = new ShareApi(getApplicationContext());
		// Bound to the looper of the thread running onCreate, the main thread, so messages posted
		// from the registration callback are handled where views and toasts may be touched.
		handler = new Handler(this);
		application = InterShareSDK.getInstance();
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	@Override
	public void onResume() {
		StatisticsUtil.onResume(context, "注册");
		super.onResume();
	}
	
	@Override
	public void onPause() {
		StatisticsUtil.onPause(context, "注册");
		super.onPause();
	}
	
	private void initView(){
		topbar = (TopBar)findViewById(R.id.topbar);
		topbar.setTopBar(R.drawable.topbar_back_nor, "注册", "", new TopbarOnclickListener() {
			
			@Override
			public void topRightOnclick() {
				
			}
			
			@Override
			public void topLeftOnclick() {
				onBackPressed();
			}
		});
		regBtn = (Button)findViewById(R.id.regBtn);
		complete = (Button)findViewById(R.id.complete);
		phoneNum = (EditText)findViewById(R.id.phoneNum);
		checkCode = (EditText)findViewById(R.id.checkCode);
		password = (EditText)findViewById(R.id.password);
		
		regBtn.setOnClickListener(this);
		complete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regBtn:
			// Kept in the field because requestCheckCode reads it to build the request; the empty
			// check runs first so isMobileNum is only reached with non-empty text.
			phoneNum_str = phoneNum.getText().toString().trim();
			if (StrUtil.isEmpty(phoneNum_str)) {
				T.shortT(context, "请输入手机号码");
			} else if (!PhoneUtil.isMobileNum(phoneNum_str)) {
				T.shortT(context, "请输入正确的手机号码");
			} else {
				requestCheckCode();
			}
			break;
		case R.id.complete:
			if (checkInputInfor()) {
				requestRegister();
			}
			break;
		default:
			break;
		}
	}
	
	private void requestCheckCode(){
		// The observer is registered before the request goes out so a quickly arriving SMS is
		// still seen; later requests reuse the same observer.
		fillAuthCode();
		T.shortT(context, "验证码获取中，请稍后...");
		// Started before the network call, so every failure callback of this request finds it set
		// and can cancel it.
		timerTask = com.inter.sharesdk.util.TimerTask.schedule(this, regBtn, 60L);
		InterParameters params = new InterParameters();
		params.add("mobile", phoneNum_str);
		params.add("type", "1");
		params.add("accountId", api.getAccountId());
		params.add("userCode", api.getUserCode());
		HttpAsyncTask task = new HttpAsyncTask(params, "POST", this);
		// The outcome arrives in this activity's own onComplete, onIOException or onError below.
		task.execute(new String[]{"https://www.service.example/api/account/pub/mobile/sendCaptcha"});
	}
	
	private void fillAuthCode(){
		if (smsObserver == null) {
			smsObserver = new SmsContent(
					this, new Handler(), checkCode);
			this.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
		}
	}
	
	private void requestRegister(){
		progressDialog = new LoadingDialog(this, "正在注册...");
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		imm.hideSoftInputFromWindow(phoneNum.getWindowToken(),0);
		api.register(phoneNum_str, password_str, checkCode_str, new RequestListener() {
			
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
					JSONObject json = new JSONObject(response);
					// Success means errcode is a number above zero; zero, negative values and a
					// JSONException all end as message 1008.
					if(Integer.parseInt(json.optString("errcode")) > 0){
						// An accountId of 0, which optLong also returns when the key is missing,
						// is stored in the application as an empty string, while the preferences
						// below keep the raw long.
						application.setAccountId(json.optLong("accountId") == 0 ? "" : String.valueOf(json.optLong("accountId")));
						application.setUserCode(json.optString("userCode"));
						
						// Persisted so the login outlives the process: hasLogin true together with
						// the same accountId and userCode just given to the application.
						SharedPreferences preferences = context.getSharedPreferences("loginStatus", Context.MODE_PRIVATE);
						preferences.edit().putLong("accountId", json.optLong("accountId"))
						.putString("userCode", json.optString("userCode"))
						.putBoolean("hasLogin", true).commit();
						
						handler.sendEmptyMessage(1007);
					}else{
						handler.sendEmptyMessage(1008);
					}
				} catch (JSONException e) {
					handler.sendEmptyMessage(1008);
				}
			}
		});
	}
	
	private boolean checkInputInfor(){
		boolean valid = false;
		phoneNum_str = phoneNum.getText().toString().trim();
		// The password is kept untrimmed so spaces stay part of it, while phone and code are
		// trimmed; only the first empty field is reported.
		password_str = password.getText().toString();
		checkCode_str = checkCode.getText().toString().trim();
		if(StrUtil.isEmpty(phoneNum_str)){
			T.shortT(context, "请输入手机号码");
		} else if(StrUtil.isEmpty(password_str)){
			T.shortT(context, "请输入密码");
		} else if(StrUtil.isEmpty(checkCode_str)){
			T.shortT(context, "请输入验证码");
		} else {
			valid = true;
		}
		return valid;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Closed for every message before branching, since each one ends a registration attempt.
		if(progressDialog != null){
			progressDialog.dismiss();
		}
		switch (msg.what) {
		case 1007:
			T.shortT(context, "注册成功");
			// Broadcasts the login-finished action so receivers registered for it are notified
			// before this screen is replaced.
			sendBroadcast(new Intent("com.inter.shareSDK.loginFinish"));
			jumpToActivity(MainActivity.class);
			finish();
			break;
		case 1008:
			T.shortT(context, "注册失败");
			if (timerTask != null) {
				timerTask.cancel();
			}
			break;
		case 10081:
			T.shortT(context, "获取验证码失败,请重新获取。");
			timerTask.cancel();
			break;

		default:
			break;
		}
		// Returning false lets the Handler's own handleMessage run as well after this callback.
		return false;
	}
	
	private void jumpToActivity(Class<?> clzz){
		Intent intent = new Intent(context, clzz);
		// CLEAR_TOP finishes the activities above an existing MainActivity in the task instead of
		// stacking a second copy on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.no_anim, R.anim.back_outgoing_slide);
	}
	
	@Override
	protected void onDestroy() {
		if (smsObserver != null) {
			// Unregistering stops the provider from calling back into a destroyed activity and its
			// EditText.
			getContentResolver().unregisterContentObserver(smsObserver);
		}
		super.onDestroy();
	}
	
	
	/**
	 * 获取验证码的短信监听
	 */
	class SmsContent extends ContentObserver {
		public static final String SMS_URI_INBOX = "content://sms/inbox";
		private Activity activity = null;
		private String smsContent = "";
		private EditText verifyText = null;
		private static final String INTERSDK_SERVER_PHONE = "10690000000000000";

		public SmsContent(Activity activity, Handler handler, EditText verifyText) {
			super(handler);
			this.activity = activity;
			this.verifyText = verifyText;
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// onChange fires for any change under the SMS provider, so the query narrows to unread
			// inbox rows from the fixed sender, newest first; the first row is the latest such
			// message, and managedQuery ties the cursor to the activity's lifecycle.
			Cursor cursor = activity.managedQuery(Uri.parse(SMS_URI_INBOX),
					new String[] { "_id", "address", "body", "read" },
					"address=? and read=?",
					new String[] { INTERSDK_SERVER_PHONE, "0" },
					"date desc");
			if (cursor != null) {
				cursor.moveToFirst();
				if (cursor.moveToFirst()) {
					String smsbody = cursor.getString(cursor
							.getColumnIndex("body"));

					Pattern p = Pattern.compile(patternCoder);
					Matcher m = p.matcher(smsbody);
					// If the newest message holds no standalone six-digit run, the captcha field
					// is left as it was.
					if (m.find()) {
						smsContent = m.group();
						verifyText.setText(smsContent);
					}
				}

			}

		}
	}

	@Override
	public void onComplete(String response) {
		try {
			// A null or empty response is treated as a network failure and stops the countdown.
			if(TextUtils.isEmpty(response)){
				T.shortT(context, "网络异常");
				timerTask.cancel();
				return;
			}else{
				JSONObject json = new JSONObject(response);
				int errocode = json.optInt("errcode");
				// A positive errcode means the captcha was sent and nothing is done, so the
				// countdown and the SMS observer keep running; zero or below stops the countdown,
				// with -11 shown as an already registered number.
				if (errocode <= 0) {
					// -11：该手机号已注册
					if (errocode == -11) {
						T.shortT(context, "该用户已注册过");
						timerTask.cancel();
					}else{
						T.shortT(context, "获取验证码失败,请重新获取。");
						timerTask.cancel();
					}
				}
			}
		} catch (JSONException e) {
			T.shortT(context, "获取验证码失败,请重新获取。");
			timerTask.cancel();
			e.printStackTrace();
		}
	}

	@Override
	public void onIOException(IOException e) {
		// Transport and SDK errors show the same message as a failed server reply and stop the
		// countdown too.
		T.shortT(context, "获取验证码失败,请重新获取。");
		timerTask.cancel();
	}

	@Override
	public void onError(InterException e) {
		T.shortT(context, "获取验证码失败,请重新获取。");
		timerTask.cancel();
	}
	
}
