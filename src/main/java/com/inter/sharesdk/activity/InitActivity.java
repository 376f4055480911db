/*
 * Splash screen that sets up shared services, logs the device in when needed, and routes the
 * launch to the right screen. A fixed-opacity AlphaAnimation serves as a timer. Its start runs
 * init and the image loader setup, and its first repeat, about 2.3 seconds later, calls login.
 * login either reuses the account stored in the loginStatus preferences or requests one by device
 * id; the network result comes back through the Handler as message 1007 or 1008. On success, jump
 * picks MainActivity, DistributeActivity or DistributeFileActivity from the launching intent, and
 * the activity finishes after routing or on failure.
 */
package com.inter.sharesdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ProgressBar;

import com.inter.sharesdk.InterShareSDK;
import com.inter.sharesdk.R;
import com.inter.sharesdk.api.ShareApi;
import com.inter.sharesdk.model.InterException;
import com.inter.sharesdk.model.RequestListener;
import com.inter.sharesdk.util.AndroidUtil;
import com.inter.sharesdk.util.L;
import com.inter.sharesdk.util.StatisticsUtil;
import com.inter.sharesdk.util.StrUtil;
import com.inter.sharesdk.util.T;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能: 业务初始页面.
 */
public class InitActivity extends Activity implements Handler.Callback, Animation.AnimationListener {

    private static final int DOWNLOAD = 1;

    private static final int DOWNLOAD_FINISH = 2;

    private static final String TAG = "InitActivity";

    /**
     * Assigned in init, so it is null until the animation starts. Everything that reads it runs
     * after that point.
     */
    private Activity context;

    private Handler handler;

    private ShareApi api;

    private InterShareSDK application;

    private SharedPreferences preferences;

    private PackageManager pm;

    private int version;

    private SharedPreferences auto_preferences;

    @SuppressWarnings("unused")
    private boolean is_auto_update;

    private ProgressBar mProgress;
    private int progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_init_layout);
        Log.d(TAG, "onCreate");
        View welcome = findViewById(R.id.welcome);
        // Alpha stays at 1.0, so nothing visibly fades; the animation only times the splash. With
        // repeatCount 1 it runs twice, 2300 ms each time.
        AlphaAnimation alpha = new AlphaAnimation(1.0F, 1.0F);
        alpha.setDuration(2300);
        alpha.setFillAfter(false);
        alpha.setRepeatCount(1);
        welcome.startAnimation(alpha);
        // The listener is attached before any frame draws the animation, so onAnimationStart still
        // fires even though it is set after startAnimation.
        alpha.setAnimationListener(this);
    }

    /**
     * 初始化ImageLoader
     */
    private void initUniversalImageLoader() {
        // Uses the default configuration plus debug logging. ImageLoader has to be initialized
        // before any screen displays images, so this runs at splash start.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).writeDebugLogs().build();
        ImageLoader.getInstance().init(config);
    }

    private void login() {
        // 先判断是否登录过，是则跳过登录，直接跳转
        if (checkLogin()) {
            // finish follows right after starting the next screen, so back does not return to the
            // splash.
            jump();
            finish();
        } else {
            // 如果没有登录，使用设备ID请求登录
            initData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 初始化数据.
     */
    private void init() {
        context = this;
        StatisticsUtil.init(context);
        handler = new Handler(this);
        api = new ShareApi(this);
        application = InterShareSDK.getInstance();
        preferences = context.getSharedPreferences("loginStatus", MODE_PRIVATE);
        auto_preferences = context.getSharedPreferences("auto_update", MODE_PRIVATE);
        is_auto_update = auto_preferences.getBoolean("auto_update", true);
        pm = getPackageManager();
        version = getVersion();
        // 版本更新时,重新登陆
        if (version != preferences.getInt("version", 0)) {
            // Any versionCode change wipes the stored login, so checkLogin fails and the device
            // logs in again. This includes the first launch, where the stored default of 0
            // differs. The new version is written in the same commit.
            preferences.edit().clear().putInt("version", version).commit();
        }

    }

    private int getVersion() {
        int version = 0;
        try {
            // Stays 0 if the package lookup fails. That matches the default stored version, so the
            // login reset is skipped.
            PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(), 0);
            version = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 跳到相应的页面.
     */
    private void jump() {
        if (isFromSelf()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            String type = intent.getType();
            if (Intent.ACTION_SEND.equals(action) && type != null) {
                String content = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (content != null && !content.startsWith("http") && content.indexOf("http") >= 0) {
                    content = content.substring(content.indexOf("http"), content.length());
                }
                Bundle bundle = new Bundle();
                bundle.putString("sourceUrl", content);
                bundle.putString("title", "分享网址");
                bundle.putBoolean("showCurrentPange", true);
                // DistributeActivity takes its input from the msg bundle, the same key the
                // external branch below forwards unchanged.
                startActivity(new Intent(context, DistributeActivity.class).putExtra("msg", bundle));
            } else {
                startActivity(new Intent(context, MainActivity.class));
                overridePendingTransition(R.anim.open_enter_anim, 0);
            }
        } else {
            // 来自第三方
            if (getIntent().getDataString() != null && getIntent().getDataString().startsWith("file:///")) {
                // 文件类型走此处
                L.i(TAG, "DATA" + getIntent().getData().toString() + "type" + getIntent().getType());
                // File shares are passed on as the raw data Uri and MIME type rather than as a
                // bundle.
                startActivity(new Intent(context, DistributeFileActivity.class).putExtra("data", getIntent().getData()).putExtra("type", getIntent().getType()));
            } else {
                // 其他类型走此处
                startActivity(new Intent(context, DistributeActivity.class).putExtra("msg", getIntent().getBundleExtra("msg")));
            }
        }
    }

    /**
     * 判断是否曾经登录过，已登录情况下直接记住登录参数
     */
    private boolean checkLogin() {
        // Needs both an accountId above 0 and a non-empty userCode. initData stores accountId 0
        // when the response lacks one, so such a record fails this check and the device logs in
        // again on the next launch.
        long accountId = preferences.getLong("accountId", 0);
        String userCode = preferences.getString("userCode", "");
        if (accountId > 0 && !StrUtil.isEmpty(userCode)) {
            application.setAccountId(accountId + "");
            application.setUserCode(userCode);
            return true;
        }
        return false;
    }

    private void initData() {
        // The callbacks only post 1007 or 1008 to handler. handler was created on the main thread
        // in init, so jump and the toasts run there whatever thread ShareApi calls back on.
        api.LOGIN_MC(AndroidUtil.getDiviceId(context), new RequestListener() {

            @Override
            public void onIOException(IOException ioException) {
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
                    int errcode = json.optInt("errcode");
                    // A positive errcode is taken as success. Example:
                    // {"errcode":1,"accountId":42,"userCode":"u1"} stores 42 and u1, sets the
                    // application's accountId to "42", and posts 1007. An accountId of 0 is given
                    // to the application as an empty string.
                    if (errcode > 0) {
                        SharedPreferences preferences = context.getSharedPreferences("loginStatus", MODE_PRIVATE);
                        // hasLogin is written as false even on success; checkLogin does not read
                        // it.
                        preferences.edit().putLong("accountId", json.optLong("accountId")).putString("userCode", json.optString("userCode")).putBoolean("hasLogin", false).commit();
                        application.setAccountId(json.optLong("accountId") == 0 ? "" : json.optLong("accountId") + "");
                        application.setUserCode(json.optString("userCode"));
                        handler.sendEmptyMessage(1007);
                    } else {
                        handler.sendEmptyMessage(1008);
                    }
                } catch (JSONException e) {
                    handler.sendEmptyMessage(1008);
                    e.printStackTrace();
                }
            }

        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 203:
                T.shortT(context, "自动更新失败，请检查网络连接是否正常");
                finish();
                break;
            case DOWNLOAD:
                mProgress.setProgress(progress);
                break;
            case 1007:
                // 登录成功后跳入相应界面
                jump();
                finish();
                break;
            case 1008:
                T.shortT(context, "初始化失败，请检查网络连接是否正常");
                finish();
                break;
            case 201:
                // Message 201 enters login, the same entry point the animation repeat uses.
                login();
                break;
            default:
                break;
        }
        return false;
    }

    private boolean isFromSelf() {
        if (getIntent().getBundleExtra("msg") != null) {
            L.i(TAG, "第三方携带bundle");
            return false;
        } else if (getIntent().getDataString() != null && getIntent().getDataString().startsWith("file:///")) {
            L.i(TAG, getIntent().getDataString());
            return false;
        }
        L.i(TAG, "自启");
        return true;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Setup runs here rather than in onCreate, so it overlaps the splash display. init must
        // come before initUniversalImageLoader, because that method reads context.
        init();
        initUniversalImageLoader();
    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // Fires once, after the first 2300 ms run, since repeatCount is 1; login therefore runs
        // once per splash.
        login();
    }

}
