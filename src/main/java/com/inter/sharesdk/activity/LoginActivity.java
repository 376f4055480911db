/*
 * Collects a phone number and password, checks that neither is empty, and posts them with the
 * ShareApi account id and user code through HttpAsyncTask, with this activity as the
 * RequestListener. onComplete reads the JSON reply: a positive errcode stores accountId and
 * userCode in the InterShareSDK singleton and in the "loginStatus" preferences, marks the user
 * logged in and not logged out, opens MainActivity and finishes. Any other reply, a JSON parse
 * failure, an IOException or an InterException dismisses the dialog and shows the same failure
 * toast. A receiver registered in onCreate and unregistered in onDestroy finishes the activity
 * when the "com.inter.shareSDK.loginFinish" broadcast arrives.
 */
package com.inter.sharesdk.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.inter.sharesdk.InterShareSDK;
import com.inter.sharesdk.R;
import com.inter.sharesdk.api.ShareApi;
import com.inter.sharesdk.model.InterException;
import com.inter.sharesdk.model.InterParameters;
import com.inter.sharesdk.model.RequestListener;
import com.inter.sharesdk.net.HttpAsyncTask;
import com.inter.sharesdk.util.StatisticsUtil;
import com.inter.sharesdk.util.StrUtil;
import com.inter.sharesdk.util.T;
import com.inter.sharesdk.view.LoadingDialog;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener, RequestListener {

    private TextView login;
    private TextView register;
    private TextView resetPassord;
    private EditText phone_number;
    private EditText password;
    /**
     * Filled by checkInputInfor and read by loginIn, so validation must run before each request.
     */
    private String phone_number_str;
    private String password_str;
    private LoadingDialog dlg;
    /**
     * Typed as Activity so the inner receiver can call finish on it.
     */
    private Activity context;
    private ShareApi api;
    private InterShareSDK application;
    private MyBroadcastReceiver receiver;
    private InputMethodManager imm;
    
	private ImageView iv_phone;
	private ImageView iv_pwd; 
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.share_login_layout_v4);
	context = this;
	initData();
	initView();
	// The receiver is registered last, after the views and API exist; onDestroy unregisters it.
	initBroadcast();
    }

    private void initBroadcast() {
	IntentFilter filter = new IntentFilter();
	filter.addAction("com.inter.shareSDK.loginFinish");
	receiver = new MyBroadcastReceiver();
	registerReceiver(receiver, filter);
    }
    
    @Override
    protected void onResume() {
    	StatisticsUtil.onResume(context, "登录");
    	super.onResume();
    }
    
    @Override
    protected void onPause() {
    	StatisticsUtil.onPause(context, "登录");
    	super.onPause();
    }
    
    @Override
    public void onBackPressed() {
	super.onBackPressed();
	overridePendingTransition(R.anim.no_anim, R.anim.back_outgoing_slide);
    }

    @Override
    protected void onDestroy() {
	unregisterReceiver(receiver);
	super.onDestroy();
    }

    private void initData() {
    	api = new ShareApi(this);
    	application = InterShareSDK.getInstance();
    	imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    }
    
    /**
     * Writes false to "logout" in the same "loginStatus" file that onComplete fills, so a
     * successful login leaves it marked as not logged out.
     */
    private void clearLogoutStatue(){
    	SharedPreferences sp = context.getSharedPreferences("loginStatus", Context.MODE_PRIVATE);
		sp.edit().putBoolean("logout", false).commit();
    }

    private void initView() {
	phone_number = (EditText) findViewById(R.id.phone_number);
	password = (EditText) findViewById(R.id.password);
	login = (TextView) findViewById(R.id.login);
	register = (TextView) findViewById(R.id.register);
	resetPassord = (TextView) findViewById(R.id.resetPassord);
	iv_phone = (ImageView)findViewById(R.id.iv_phone);
	iv_pwd = (ImageView)findViewById(R.id.iv_pwd);
	dlg = new LoadingDialog(this, "登录中...");
	setListener();
    }

	private void setListener() {
    	login.setOnClickListener(this);
    	register.setOnClickListener(this);
    	resetPassord.setOnClickListener(this);
    	
    	// Each watcher switches its field's icon between the pre and nor drawables depending on
    	// whether the field currently has text.
    	phone_number.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(!TextUtils.isEmpty(s)){
					iv_phone.setBackgroundResource(R.drawable.login_icon_pre);
				}else{
					iv_phone.setBackgroundResource(R.drawable.login_icon_nor);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
    	
    	password.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(!TextUtils.isEmpty(s)){
					iv_pwd.setBackgroundResource(R.drawable.pwd_icon_pre);
				}else{
					iv_pwd.setBackgroundResource(R.drawable.pwd_icon_nor);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
    }
    
    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.login:
	    // Validation also stores the trimmed phone and raw password that loginIn sends; on failure
	    // a toast is shown and no request is made.
	    if(checkInputInfor()){
	    	loginIn();
	    }
	    break;
	case R.id.register:
	    jumpToActivity(RegisterActivity.class);
	    break;
	case R.id.resetPassord:
		jumpToActivity(ResetPasswordOneActivity.class);
	    break;
	default:
	    break;
	}
    }

    private void loginIn(){
		// The dialog cannot be cancelled while the request is pending; every listener callback
		// dismisses it.
		dlg.setCancelable(false);
    	dlg.show();
    	// Hides the keyboard using the phone field's window token before the request starts.
    	imm.hideSoftInputFromWindow(phone_number.getWindowToken(), 0);
    	InterParameters params = new InterParameters();
    	params.add("accountId", api.getAccountId());
    	params.add("userCode", api.getUserCode());
    	params.add("passport", phone_number_str);
    	params.add("password", password_str);
    	HttpAsyncTask task = new HttpAsyncTask(params, "POST", this);
    	task.execute("https://www.app-service.example/api/account/pub/login");
    }
    
    private boolean checkInputInfor(){
	boolean result = false;
	// The phone number is trimmed but the password is not, so spaces typed in the password are
	// sent as they are.
	phone_number_str = phone_number.getText().toString().trim();
	password_str = password.getText().toString();
	if(StrUtil.isEmpty(phone_number_str)) {
		T.shortT(context, "请输入手机号码");
	}else if(StrUtil.isEmpty(password_str)){
		T.shortT(context, "请输入密码");
	} else{
		result = true;
	}
	return result;
    }

    private void jumpToActivity(Class<?> clazz) {
	Intent intent = new Intent(context, clazz);
	// CLEAR_TOP reuses an existing instance of the target activity and removes the activities
	// above it in the task.
	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	startActivity(intent);
	overridePendingTransition(R.anim.open_enter_anim, R.anim.no_anim);
    }
    
    class MyBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	    // The filter registers only this action, so the suffix check matches the one broadcast
	    // this receiver gets.
	    if (intent.getAction().endsWith("com.inter.shareSDK.loginFinish")) {
		LoginActivity.this.context.finish();
	    }
	}
    }

	@Override
	public void onIOException(IOException e) {
		dlg.dismiss();
		T.shortT(context, "用户名或密码错误，请重新登录");
	}

	@Override
	public void onError(InterException e) {
		dlg.dismiss();
		T.shortT(context, "用户名或密码错误，请重新登录");
	}

	@Override
	public void onComplete(String response) {
		try {
			JSONObject json = new JSONObject(response);
			// Only a positive errcode counts as success; zero or a negative code goes to the
			// failure toast.
			if(Integer.parseInt(json.optString("errcode")) > 0){
				
				// An accountId of 0 or a missing one becomes an empty string here, while 12345
				// becomes "12345"; the preferences below store the raw long, including 0.
				application.setAccountId(json.optLong("accountId") == 0 ? "" : json.optLong("accountId") + "");
				application.setUserCode(json.optString("userCode"));
				
				SharedPreferences preferences = context.getSharedPreferences("loginStatus", Context.MODE_PRIVATE);
				// All three values go in one commit, with hasLogin set to true.
				preferences.edit().putLong("accountId", json.optLong("accountId")).putString("userCode", json.optString("userCode")).putBoolean("hasLogin", true).commit();
				clearLogoutStatue();
				dlg.dismiss();
				// MainActivity is started before this activity finishes, so the login screen
				// leaves the back stack.
				jumpToActivity(MainActivity.class);
				finish();
			}else{
				dlg.dismiss();
		    	T.shortT(context, "用户名或密码错误，请重新登录");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			dlg.dismiss();
			T.shortT(context, "用户名或密码错误，请重新登录");
		}
	}
}
