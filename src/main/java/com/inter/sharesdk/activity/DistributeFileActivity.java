/*
 * Lets the user comment on a file handed in through the intent and send it to other apps. initData
 * turns the intent's uri into a file path, closes the screen for files inside the app's own data
 * directory, stores a description map of the file on the InterShareSDK instance and reads it back
 * through getMap to fill the preview. Both top-bar buttons run distribute, which needs a non-empty
 * comment, clears the stored map, sends the file through ShareApi and finishes; the outcome comes
 * back as handler messages that handleMessage turns into toasts. Tapping the preview opens the
 * file in any app that can view its MIME type.
 */
package com.inter.sharesdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.inter.sharesdk.InterShareSDK;
import com.inter.sharesdk.R;
import com.inter.sharesdk.adapter.DistributeAdapter;
import com.inter.sharesdk.api.ShareApi;
import com.inter.sharesdk.model.App;
import com.inter.sharesdk.model.InterException;
import com.inter.sharesdk.model.Record;
import com.inter.sharesdk.model.RequestListener;
import com.inter.sharesdk.util.FileUtil;
import com.inter.sharesdk.util.JsonUtils;
import com.inter.sharesdk.util.L;
import com.inter.sharesdk.util.StatisticsUtil;
import com.inter.sharesdk.util.StrUtil;
import com.inter.sharesdk.util.T;
import com.inter.sharesdk.widget.ListViewCompat;
import com.inter.sharesdk.widget.TopBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享界面
 *
 */
public class DistributeFileActivity extends Activity implements Handler.Callback, View.OnClickListener {
    private static final String TAG = "DistributeFileActivity";
    private TextView cancel;
    private TextView take_a_photo, from_album;
    private ImageView iv;
    private ImageView iv_1;
    private static final int TAKE_A_PHOTO = 1;
    private static final int OPEN_ALBUM = 0;
    private static final int LARGER_IMAGE = 2;
    private static final int COLLECTION = 1;
    private static final int SHARE = 0;
    private static final int SELECT_PLATFORM = 5;
    private ProgressBar load_progressBar;
    private Activity context;
    private EditText comment;
    private TextView remain_word;
    /**
     * Length the remaining-word counter counts down from; typing is not capped by it, so 160
     * characters shows "-10/150".
     */
    private int wordsCount = 150;
    private LinearLayout ll_add_photo;
    private TopBar topbar;
    private WindowManager wm;
    private int width;
    private ImageLoader imageLoader;
    private int screenWidth;
    private Button bt_add_photo;
    private View popupWindowView;
    private PopupWindow popupWindow;
    private LinearLayout ll_select_source;
    private RelativeLayout out_container;
    private ShareApi api ;
    private Handler handler;
    private DistributeAdapter adapter;
    /** 分享到哪些应用，应用id之间用英文","隔开 **/
    private String toAppIds = "1";
    private ListViewCompat myNoScrollListView;
    private InterShareSDK application;
    private TextView share_content;
    private TextView tv_select_pic;
    private TextView share_content_title;
    private Record record;
    private String commentContent;
    private ArrayList<App> apps;
    private String oAuthId;
    private int start = 0;
    private int num = 100;
    private int bt_width;
    private int bt_height;
    private static final int IV_1 = 10000;
    // 0代表没有被选择，1代表已经被选择
    public static final int UNSELECT = 0;
    public static final int SELECTED = 1;
    /**第一次进入标识**/
    private boolean isComeIn;
    private List<Integer> randomInt;
    private byte[] mContent;
    private Map<String, Object> sourceMap;
    /**
     * 源应用ID
     **/
    private String fromAppId = "1";
    /**
     * 源应用Code
     **/
    private String fromAppCode = "";
    private App reApp;
    private Uri imageUri;
    private Bundle bundle;
    private DisplayImageOptions options;
    /**
     * Description of the shared file as read back through getMap; it is set only when the intent
     * carried a uri, and onClick reads it later.
     */
    private HashMap<String,Object> getMap;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        isComeIn = true;
        this.setContentView(R.layout.share_file_distribute_layout);
        application = InterShareSDK.getInstance();
        // initData must run first: it looks up comment, which initView then attaches the counter
        // to.
        initData();
        initView();
    }
    private void initData(){
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.share_loading)
        .showImageForEmptyUri(R.drawable.share_logo)
        .cacheInMemory(true)
        .cacheOnDisc(true)
                .build();
        comment = (EditText) findViewById(R.id.comment);
        remain_word = (TextView) findViewById(R.id.remain_words);
        iv = (ImageView) findViewById(R.id.img);
        share_content = (TextView) findViewById(R.id.share_content);
        share_content_title = (TextView) findViewById(R.id.share_title);
        //最外层容器
        out_container = (RelativeLayout) findViewById(R.id.out_container);
        out_container.setOnClickListener(this);
        api = new ShareApi(this);
        // Created on the main thread in onCreate, so listener results posted from other threads
        // are handled by handleMessage on that thread.
        handler = new Handler(this);
        this.application = InterShareSDK.getInstance();
        apps = application.getShareApps();
        Intent data = getIntent();
        Uri uri = data.getParcelableExtra("data");
        // The MIME type arrives as a String extra under "type" and is later used to open the file.
        String MIME_Type = (String)data.getSerializableExtra("type");
        L.i(TAG, "DATA"+ uri +"type"+MIME_Type);
        if (uri != null) {
            String filePath = FileUtil.convertUir2Path(uri, context);
            // URL-decoding turns escapes into plain characters, so "my%20file.pdf" becomes "my
            // file.pdf"; a "+" also becomes a space.
            filePath = URLDecoder.decode(filePath);
            File mFile = new File(filePath);
            // A file resolving inside the app's data directory is never shown or sent; the screen
            // just closes.
            if (isInAppDataDir(mFile)) {
                finish();
                return;
            }
            String mName = mFile.getName();
            String myFileName = URLDecoder.decode(mName);
            Map<String, String> mapFile = new HashMap<String, String>();

            mapFile.put("content", myFileName);
            mapFile.put("data",uri.toString());
            // 对应的文件路径
            mapFile.put("filePath", filePath);
            // 打开文件的文件名
            mapFile.put("myFileName", myFileName);
            // img用来作为在收藏时显示的图片
            mapFile.put("img", String.valueOf(R.drawable.favorites_file_pic));
            //MIME_type类型
            mapFile.put("MIME_Type", MIME_Type);
            // Stored on the shared InterShareSDK instance; getMap and distribute both read it from
            // there, and distribute clears it.
            application.setMsg(mapFile);
            // The Gson and JsonUtils round trip yields a fresh HashMap; it has no "title" key, so
            // the title view below is hidden for files.
            getMap = getMap();
            out_container.setVisibility(View.VISIBLE);
            share_content_title.getPaint().setFakeBoldText(true);
            String title_str = (String) getMap.get("title");
            String content_str = (String) getMap.get("content");
            if (!StrUtil.isEmpty(title_str)) {
                share_content_title.setVisibility(View.VISIBLE);
                share_content_title.setText(title_str);
            } else {
                share_content_title.setVisibility(View.GONE);
            }
            if (!StrUtil.isEmpty(content_str)) {
                share_content.setVisibility(View.VISIBLE);
                // Four leading spaces indent the file name in the preview text.
                share_content.setText("    "+content_str);
            }else{
                share_content.setVisibility(View.GONE);
            }
            if (getMap.containsKey("img")
                    && !StrUtil.isEmpty((String) getMap.get("img"))) {
                iv.setVisibility(View.VISIBLE);
                // The resource id was stored as a decimal string, so it is parsed back to an int
                // here.
                iv.setImageResource(Integer.parseInt((String) getMap.get("img")));
            }

        }

    }
    private void initView() {
        topbar = (TopBar) findViewById(R.id.topbar);
        topbar.setTopBar(R.drawable.share_top_back, "收藏", "发送", new TopBar.TopbarOnclickListener() {

            @Override
            public void topRightOnclick() {
                distribute(SHARE);
            }

            @Override
            public void topLeftOnclick() {
                distribute(COLLECTION);
            }
        });
        comment.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // onTextChanged has already stored the new text when afterTextChanged runs; 20
                // characters typed shows "130/150".
                int num = wordsCount - temp.length();
                remain_word.setText(num + "/" + wordsCount);
            }
        });
    }
    /**
     * Compares canonical paths so symbolic links and ".." segments are resolved first. The
     * separator suffix keeps a sibling such as /data/data/pkg2 from matching /data/data/pkg, and
     * an IOException counts as inside, so unresolvable paths are refused too.
     */
    private boolean isInAppDataDir(File file) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }
    /**
     * Returns null when no message is stored; otherwise serializes it with Gson and parses the
     * JSON back into a new HashMap through JsonUtils.
     */
    private HashMap<String,Object> getMap() {
        HashMap<String,Object> map = null;
        if (application.getMsg() == null) {
            return null;
        }
        Gson gson = new Gson();
        String message = gson.toJson(application.getMsg());
        JsonUtils parser = new JsonUtils();
        map = parser.fromJson(message);
        return map;
    }
    private void distribute(int sign){
        Gson gson = new Gson();
        // The stored map is serialized before it is cleared below, so messageRtn still carries the
        // file description for the request.
        Map<String, Object> mapRtn = (Map<String, Object>) application
                .getMsg();
        String messageRtn = gson.toJson(mapRtn);
        String content = comment.getText().toString();
        // An empty comment only shows a toast and leaves the stored map and the screen in place.
        if(!StrUtil.isEmpty(content)){
            application.setMsg(null);
            String url = (String) mapRtn.get("filePath");
            // fromAppId "1", the empty fromAppCode and toAppIds "1" are sent as set in the fields,
            // with the file path as the single attachment.
            api.sendMessageAndFile(messageRtn, content, new String[]{url}, fromAppId, fromAppCode, toAppIds, new RequestListener() {
                @Override
                public void onIOException(IOException e) {
                    handler.sendMessage(handler.obtainMessage(1019, toAppIds));
                }
                @Override
                public void onError(InterException e) {
                    handler.sendMessage(handler.obtainMessage(1019, toAppIds));
                }
                @Override
                public void onComplete(String response) {
                    Log.i(TAG, "response: "+response);
                    try {
                        // A positive errcode posts 1018, the success toast; errcode 0, a missing
                        // errcode (optInt gives 0) or unparsable JSON posts 1019 with toAppIds,
                        // the failure toast.
                        JSONObject obj = new JSONObject(response);
                        int error = obj.optInt("errcode");
                        if (error > 0) {
                            Message msg = handler.obtainMessage();
                            msg.what = 1018;
                            handler.sendMessage(msg);
                        } else {
                            handler.sendMessage(handler.obtainMessage(1019, toAppIds));
                        }
                    } catch (JSONException e) {
                        handler.sendMessage(handler.obtainMessage(1019, toAppIds));
                        e.printStackTrace();
                    }
                }
            });
            // The screen closes right after the call; results are reported only through the
            // handler messages.
            finish();
        }else{
            T.shortT(context, "请输入评论内容");
        }
    }
    @Override
    protected void onResume() {
        // Page statistics under this label start here and stop in onPause.
        StatisticsUtil.onResume(context, "文件分享");
        super.onResume();
    }

    @Override
    protected void onPause() {
        StatisticsUtil.onPause(context, "文件分享");
        super.onPause();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // 1002 and 1003 hide load_progressBar; 1007 replaces the contents of the list got from
        // getShareApps with msg.obj and refreshes adapter. Returning true marks each message as
        // handled.
        switch (msg.what) {
        case 1002:
            load_progressBar.setVisibility(View.GONE);
            break;
        case 1003:
            load_progressBar.setVisibility(View.GONE);
            break;

        case 1007:
            @SuppressWarnings("unchecked")
            ArrayList<App> new_apps = (ArrayList<App>) msg.obj;
            // 得到分享应用列表
            load_progressBar.setVisibility(View.GONE);
            apps.clear();
            apps.addAll(new_apps);
            adapter.notifyDataSetChanged();
            break;
        case 1018:
            T.shortT(context, "分享成功");
            break;
        case 1019:
            String errorIds = (String) msg.obj;
            T.shortT(context, "分享失败，失败的appid为" + errorIds);
            break;
        default:
            break;
        }
        return true;
    }

    /**
     * True only when at least one activity matches the intent; null arguments or an empty query
     * result give false, which lets onClick avoid the exception startActivity throws when nothing
     * can handle the intent.
     */
    public static boolean canResponseIntent(Context context, Intent intent) {
        if (context == null || intent == null)
            return false;
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(
                intent, 0);
        return resolveInfo != null && !resolveInfo.isEmpty();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.out_container:
            Intent i = new Intent();
            i.setAction(android.content.Intent.ACTION_VIEW);
            i.addCategory(Intent.CATEGORY_DEFAULT);

            L.i(TAG+"HAHAH", "data:"+getMap.get("data") +"type:" +getMap.get("type") );
            // setDataAndType sets both together because setData alone clears the type and setType
            // clears the data.
            i.setDataAndType(Uri.parse(((String)getMap.get("data")))
                    , (String) getMap.get("MIME_Type"));

            if (canResponseIntent(context, i)) {
                startActivity(i);
            }
            break;
        }
    }
}
