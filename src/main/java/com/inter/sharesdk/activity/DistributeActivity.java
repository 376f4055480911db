/*
 * Runs the share-composer screen: it reads the "msg" bundle from the launching intent, shows a
 * title/content/image preview chosen by the sender's appCode and appId, lets the user tick target
 * apps from an authorized-app list, and sends the message with a comment. Pictures live in the
 * static GlobarParams.urls and GlobarParams.uris lists, which the inner grid adapter, the picture
 * viewer and distribute all read, so they are cleared on back, after sending and in onDestroy.
 * Network callbacks never touch views directly; they post codes to a Handler whose handleMessage
 * updates the UI. onCreate must run initImageLoader, initData (which calls setView) and initView
 * in that order, because each step uses what the previous one set up.
 */
package com.inter.sharesdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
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
import com.inter.sharesdk.config.GlobarParams;
import com.inter.sharesdk.model.App;
import com.inter.sharesdk.model.InterException;
import com.inter.sharesdk.model.InterParameters;
import com.inter.sharesdk.model.Record;
import com.inter.sharesdk.model.RequestListener;
import com.inter.sharesdk.net.HttpAsyncTask;
import com.inter.sharesdk.util.Base64Util;
import com.inter.sharesdk.util.DensityUtil;
import com.inter.sharesdk.util.FileUtil;
import com.inter.sharesdk.util.JsonUtils;
import com.inter.sharesdk.util.PopupUtil;
import com.inter.sharesdk.util.StatisticsUtil;
import com.inter.sharesdk.util.StrUtil;
import com.inter.sharesdk.util.T;
import com.inter.sharesdk.view.BaseDialog;
import com.inter.sharesdk.view.LoadingDialog;
import com.inter.sharesdk.widget.ListViewCompat;
import com.inter.sharesdk.widget.TopBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享模块
 */
public class DistributeActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, Handler.Callback, RequestListener,
		BaseDialog.onButtonClickListener {
	/**
	 * Numbers openCamera must avoid when naming a photo file; a candidate is rejected while this
	 * list contains it.
	 */
	private List<Integer> randomInt;
	/**
	 * App ids returned by AuthActivity under "selectedAppid"; while null, getImformation marks
	 * every fetched app SELECTED, otherwise only the ids listed here.
	 */
	private List<String> selectedAppId;
	private GridView gv_dynamic_add_imageview;

	private static final String TAG = "DistributeActivity";
	/**
	 * Request codes OPEN_ALBUM (0), TAKE_A_PHOTO (1), LARGER_IMAGE (2) and SELECT_PLATFORM (5)
	 * must stay distinct because onActivityResult switches on them; SELECTED/UNSELECT are the
	 * check states stored in each App, and SHARE is the sign distribute treats as a share to the
	 * ticked apps.
	 */
	private static final int COLLECTION = 0x1;
	public static final int SELECTED=0x1;//表示选中
	public static final int UNSELECT=0x0;//表示未选中
	public static final int REFRESH_AUTH_LIST=0x6;//刷新被授权的app列表
	private static final int SHARE = 0x0;
	private static final int TAKE_A_PHOTO = 0x1;
	private static final int OPEN_ALBUM = 0x0;
	private static final int LARGER_IMAGE = 0x2;
	private static final int SELECT_PLATFORM = 0x5;
	private int width,screenWidth, screenHeight ;
	private static final int IV_1 = 10000;
	private int bt_width, bt_height;
	private Button bt_add_photo;
	/**
	 * Limit shown by the remain_word counter as "remaining/limit"; typing 20 characters shows
	 * "130/150". The count is only displayed, not enforced.
	 */
	private int wordsCount = 150;
	private WindowManager wm;
	private ProgressBar load_progressBar;
	private DistributeAdapter adapter;
	private ShareApi api;
	private ArrayList<App> apps;
	private int childCount;
	private Bundle bundle;
	private EditText comment;
	private Handler handler;
	private Activity context;
	private ImageView iv;
	private ImageView iv_1;
	private ListViewCompat myNoScrollListView;
	private PopupWindow popupWindow;
	private LinearLayout ll_add_photo;
	private LinearLayout ll_select_source;
	private LinearLayout ll_popup_window_background;
	private TextView from_album;
	private TextView cancel;
	private TextView remain_word;
	private TextView share_content;
	private TextView share_content_title;
	private TextView take_a_photo;
	private TextView tv_select_pic;
	private Uri imageUri;
	private View popupWindowView;
	private View divider;
	private RelativeLayout out_container;
	private RelativeLayout shareplat;
	private TopBar topbar;
	/**
	 * Starts empty so GlobarParams.urls.addAll in setView adds nothing when the bundle has no
	 * "img" value.
	 */
	private String[] urls;
	private InterShareSDK application;
	/**
	 * Copy of every bundle extra; it is handed to application.setMsg and later read back through
	 * getMap and distribute.
	 */
	private Map<String, Object> sourceMap;
	private HashMap<String, Object> getMap;
	private int start = 0;
	private int num = 100;
	/**
	 * Sender id sent with each share; setView overwrites it from the "appId" extra and forces it
	 * back to "1" for shares from other apps.
	 */
	private String fromAppId = "1";
	private String fromAppCode = "";
	private String toAppIds;
	private String oAuthId;
	private String commentContent;
	private InputMethodManager imm;
	private LoadingDialog shareDialog;
	private BaseDialog showCurPageDialog;
	/**
	 * Read from the bundle; when true, a successful share shows a BaseDialog instead of finishing,
	 * and back first dismisses that dialog.
	 */
	private boolean showCurrentPange;
	private boolean firstEnter=true;
	private byte[] mContent;
	/**
	 * True from onCreate until the first onPause, so onResume skips reloading from
	 * AuthActivity.selectedApps on the first resume only.
	 */
	private boolean isComeIn;
	private App reApp;
	private DynamicAddPicAdapter dynamic_add_pic_adapter;
	private Record record;
	private static ImageLoader imageLoader;
	private static DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		isComeIn = true;
		setContentView(R.layout.share_distribute_layout);
		initImageLoader();
		initData();
		initView();
	}

	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		// The loader and options are static and are re-initialised with a default configuration on
		// each creation.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// Shows image_default while loading or for an empty address and caches in memory and on
		// disc; only the grid cells pass these options, the preview image does not.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.image_default)
				.showImageForEmptyUri(R.drawable.image_default).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	private void initData() {
		comment = (EditText) findViewById(R.id.comment);
		remain_word = (TextView) findViewById(R.id.remain_words);
		iv = (ImageView) findViewById(R.id.img);
		divider = findViewById(R.id.v_divider);
		share_content = (TextView) findViewById(R.id.share_content);
		share_content_title = (TextView) findViewById(R.id.share_title);
		out_container = (RelativeLayout) findViewById(R.id.out_container);
		shareplat = (RelativeLayout) findViewById(R.id.shareplat);
		tv_select_pic = (TextView) findViewById(R.id.tv_select_pic);
		gv_dynamic_add_imageview = (GridView) findViewById(R.id.gv_dynamic_add_imageview);
		
		urls = new String[]{};
		comment = (EditText) findViewById(R.id.comment);
		wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Screen width is reused as the picture size limit in distribute: a 720 px width gives
        // 1080 × 1080 for sendMessageAndPic.
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();

		randomInt = new ArrayList<Integer>();
		api = new ShareApi(this);
		handler = new Handler(this);
		application = InterShareSDK.getInstance();
		// The same list object held by the application is later cleared and refilled here and is
		// the one DistributeAdapter displays, so changes show after notifyDataSetChanged.
		apps = application.getShareApps();
		Intent intent = getIntent();
		sourceMap = new HashMap<String, Object>(); 
		// setView needs sourceMap to exist before it copies the bundle into it.
		setView(intent);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
	}

	private void setView(Intent intent) {
		// Without a "msg" bundle the preview block and divider are hidden and nothing is copied
		// into the shared message.
		bundle = intent.getBundleExtra("msg");
		if (bundle == null) {
			out_container.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
		} else {
			String sourceUrl = bundle.getString("sourceUrl");
			// A sourceUrl containing "&" is replaced by its Base64Util encoding before being
			// copied into sourceMap; one without "&" is kept as is.
			if (!TextUtils.isEmpty(sourceUrl)&&sourceUrl.contains("&")) {
				bundle.remove("sourceUrl");
				bundle.putString("sourceUrl",Base64Util.encode(sourceUrl));
			}
			if (bundle != null) {
				Set<String> keySet = bundle.keySet();
				showCurrentPange = bundle.getBoolean("showCurrentPange");
				// Copies every extra, including showCurrentPange itself, so the shared message
				// carries all of them.
				for (String key : keySet) {
					sourceMap.put(key, bundle.get(key));
				}
				String img = (String) sourceMap.get("img");
				if(img != null){
					//如果传过来的字符串中包含图片，则将图片转换为字符数组
					urls=img.split(",");//图片之间用“,”分隔
				}
				// Appends each comma-separated entry to the static list: "a.jpg,b.jpg" adds two
				// entries. Any spaces around entries are kept; the grid trims them when
				// displaying.
				GlobarParams.urls.addAll(Arrays.asList(urls));
				application.setMsg(sourceMap);
				// Must follow setMsg, because getMap reads application.getMsg and returns null
				// when it is unset.
				getMap = getMap();
				fromAppCode = (String) sourceMap.get("appCode");
				fromAppId = (String) sourceMap.get("appId");
				
				// Three cases: no appCode with appId "1"; no appCode with another appId; appCode
				// present. All hide the nine-picture grid and show the preview. The second also
				// prefills the comment box and resets fromAppId, and the third indents content
				// with four spaces.
				if (TextUtils.isEmpty(fromAppCode)) { // 从微应用过来的是没有appCode的
					if ("1".equals(fromAppId)) { // 代表是从网页过来的分享
						
						//隐藏九张图
						gv_dynamic_add_imageview.setVisibility(View.GONE);
						tv_select_pic.setVisibility(View.GONE);
						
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
							share_content.setText(content_str);
						} else {
							share_content.setVisibility(View.GONE);
						}
						// The preview is shown only when "img" exists and is non-empty; the whole
						// "img" value is passed to the loader as one address.
						if (getMap.containsKey("img")) {
							if(!StrUtil.isEmpty((String)getMap.get("img"))){ // 图片不为空的时候
								iv.setVisibility(View.VISIBLE);
								String mImg = getMap.get("img").toString();
								imageLoader.displayImage(mImg, iv);
							}
						}
					} else { // 代表是从其他应用分享过来
						//隐藏九张图
						gv_dynamic_add_imageview.setVisibility(View.GONE);
						tv_select_pic.setVisibility(View.GONE);
						
						out_container.setVisibility(View.VISIBLE);
						share_content_title.getPaint().setFakeBoldText(true);
						String title_str = (String) getMap.get("title");
						String content_str = (String) getMap.get("content");
						commentContent = (String) getMap.get("comment");
						if (!TextUtils.isEmpty(title_str)) {
							share_content_title.setVisibility(View.VISIBLE);
							share_content_title.setText(title_str);
						} else {
							share_content_title.setVisibility(View.GONE);
						}
						if (!TextUtils.isEmpty(content_str)) {
							share_content.setVisibility(View.VISIBLE);
							share_content.setText(content_str);
						} else {
							share_content.setVisibility(View.GONE);
						}
						if (getMap.containsKey("img")) {
							if(!TextUtils.isEmpty((String)getMap.get("img"))){ // 图片不为空的时候
								iv.setVisibility(View.VISIBLE);
								String mImg = getMap.get("img").toString();
								imageLoader.displayImage(mImg, iv);
							}
						}
						// The send request reports "1" as fromAppId for these shares, the same as
						// a web share.
						fromAppId = "1";
						comment.setText(commentContent != null ? commentContent : "");
					}
				} else {
					//隐藏九张图
					gv_dynamic_add_imageview.setVisibility(View.GONE);
					tv_select_pic.setVisibility(View.GONE);
					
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
						share_content.setText("    " + content_str);
					} else {
						share_content.setVisibility(View.GONE);
					}
					if (getMap.containsKey("img")) {
						if(!StrUtil.isEmpty((String)getMap.get("img"))){ // 图片不为空的时候
							iv.setVisibility(View.VISIBLE);
							String mImg = getMap.get("img").toString();
							imageLoader.displayImage(mImg, iv);
						}
					}
					
				}
				// Runs after every branch, so the comment box ends up holding the "comment" extra
				// from sourceMap, replacing any text set above.
				commentContent = (String) sourceMap.get("comment");
				comment.setText(commentContent);
			} else {
				out_container.setVisibility(View.VISIBLE);
				divider.setVisibility(View.GONE);
				//隐藏九张图
				gv_dynamic_add_imageview.setVisibility(View.GONE);
				tv_select_pic.setVisibility(View.GONE);
				out_container.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The grid adapter is bound to the static picture lists, so later additions appear once
	 * setData and setAdapter are called again.
	 */
	private void initView() {
		dynamic_add_pic_adapter = new DynamicAddPicAdapter();
		dynamic_add_pic_adapter.setData(GlobarParams.urls,GlobarParams.uris);
		gv_dynamic_add_imageview.setAdapter(dynamic_add_pic_adapter);
		shareplat.setOnClickListener(this);
		load_progressBar = (ProgressBar) findViewById(R.id.load_progressBar);
		myNoScrollListView = (ListViewCompat) findViewById(R.id.appListview);
		adapter = new DistributeAdapter(context, apps, api);
		myNoScrollListView.setAdapter(adapter);
		myNoScrollListView.setOnItemClickListener(this);
		topbar = (TopBar) findViewById(R.id.topbar);
		// The right button sends to the ticked apps; the left clears the static picture lists
		// before going back so the next share starts with no pictures.
		topbar.setTopBar(R.drawable.topbar_back_nor, "分享", "发送",
				new TopBar.TopbarOnclickListener() {
					@Override
					public void topRightOnclick() {
						distribute(SHARE);
					}

					@Override
					public void topLeftOnclick() {
						//清空分享的缓存的urls和uris
						GlobarParams.urls.clear();
						GlobarParams.uris.clear();
						DistributeActivity.this.onBackPressed();
					}
				});
		// onTextChanged fires before afterTextChanged, so temp already holds the current text when
		// the counter is computed; 160 characters give "-10/150".
		comment.addTextChangedListener(new TextWatcher() {

			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int num = wordsCount - temp.length();
				remain_word.setText(num + "/" + wordsCount);
			}
		});
		// Reuses the application's app list when it already has entries; otherwise fetches the
		// authorized list and shows the progress bar until the handler reports back.
		if (apps != null && apps.size() > 0) {
			load_progressBar.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
		} else {
			getImformation();
		}
	}

	/**
	 * Returns null when no message is set; otherwise round-trips the message through Gson JSON and
	 * JsonUtils to get a fresh HashMap whose values are read as strings in setView.
	 */
	private HashMap<String, Object> getMap() {
		HashMap<String, Object> map = null;
		if (application.getMsg() == null) {
			return map;
		}
		Gson gson = new Gson();
		String messageStr = gson.toJson(application.getMsg());
		JsonUtils jsonUtils = new JsonUtils();
		return jsonUtils.fromJson(messageStr);
	}

	@Override
	public void onClick(View v) {
		// Popup items come from showPopupWindow. shareplat opens AuthActivity with
		// SELECT_PLATFORM, and the chosen ids come back through onActivityResult.
		switch (v.getId()) {
		case R.id.take_a_photo: // 打开相机拍照
			openCamera();
			break;
		case R.id.from_album: // 从相册选择图片
			openAlbum();
			break;
		case R.id.cancel: // 取消
			PopupUtil.dismissDialog();
			break;
		case R.id.shareplat:
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			intent.putExtras(bundle);
			startActivityForResult(new Intent(context,AuthActivity.class),SELECT_PLATFORM);
			overridePendingTransition(R.anim.open_enter_anim, R.anim.open_exit_anim);
			break;
		default:
			break;
		}
	}

	/** 跳转到查看大图的Activity */
	private void SkipToLargerImageAcitiviy(int position) {
		// position is the grid index over network pictures first, then local ones; the record is
		// added only when set, and the grid is re-bound from the static lists when the viewer
		// returns.
		Intent intent = new Intent(context, LargerImageAcitiviy.class);
		intent.putExtra("position", position);
		if (record!=null) {
			intent.putExtra("record", record);
		}
		startActivityForResult(intent, LARGER_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The album case checks only that data is non-null; the camera case checks RESULT_OK
		// because the photo arrives through imageUri, not data. Setting the adapter again makes
		// the GridView rebuild every cell.
		switch (requestCode) {
		case OPEN_ALBUM:
			try {
				if (data != null) {
					Uri uri = data.getData();
					GlobarParams.uris.add(uri);
					dynamic_add_pic_adapter.setData(GlobarParams.urls,GlobarParams.uris);
					gv_dynamic_add_imageview.setAdapter(dynamic_add_pic_adapter);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case TAKE_A_PHOTO:
			if (resultCode != RESULT_OK) {
				break;
			}
			try {
				GlobarParams.uris.add(imageUri);
				FileUtil.convertUir2Path(imageUri, context);
				dynamic_add_pic_adapter.setData(GlobarParams.urls,GlobarParams.uris);
				gv_dynamic_add_imageview.setAdapter(dynamic_add_pic_adapter);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case LARGER_IMAGE:
			try {
				dynamic_add_pic_adapter.setData(GlobarParams.urls,GlobarParams.uris);
				gv_dynamic_add_imageview.setAdapter(dynamic_add_pic_adapter);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case SELECT_PLATFORM:
			try {
				// A null data throws inside the try and is caught, leaving the list as it was;
				// otherwise the list is fetched again so check marks follow the returned ids.
				selectedAppId = (List<String>) data.getSerializableExtra("selectedAppid");
				getImformation();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 流转化为byte数组
	 * @param inStream
	 * @return
	 * @throws Exception
	 */
	public static byte[] readStream(InputStream inStream) throws Exception{  
	   	// Copies the stream in 1024-byte chunks until read returns -1, then closes both streams; a
	   	// 2500-byte stream is read as 1024, 1024 and 452 bytes.
	   	byte[] buffer = new byte[1024];  
      int len = -1;  
      ByteArrayOutputStream outStream = new ByteArrayOutputStream();  
      while( (len = inStream.read(buffer)) != -1 ){  
          outStream.write(buffer, 0, len);  
      }  
      byte[] data = outStream.toByteArray();  
      outStream.close();  
      inStream.close();  
      return data;  
	}  
	
	
	/**
	 * 将byte转化为bitmap
	 * @param bytes
	 * @param opts
	 * @return
	 */
	public Bitmap getPicFromBytes(byte[] bytes,  
          BitmapFactory.Options opts) {  
      // Returns null for null bytes; decoding options are used only when given.
      if (bytes != null)  
          if (opts != null) {  
              return BitmapFactory.decodeByteArray(bytes, 0,  
                      bytes.length, opts);  
          } else  
              return BitmapFactory  
                      .decodeByteArray(bytes, 0, bytes.length);  
     return null;  
  } 

	/**
	 * Launches a picker for any image type with request OPEN_ALBUM, then closes the source popup.
	 */
	private void openAlbum() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setType("image/*");
		startActivityForResult(intent, OPEN_ALBUM);
		PopupUtil.dismissDialog();
	}

	private void openCamera() {
		// Picks a random k in [0, Integer.MAX_VALUE) not in randomInt and names the file "image" +
		// k + ".jpg" in external storage, e.g. image42.jpg. The file Uri is passed as EXTRA_OUTPUT
		// so the camera writes there, and imageUri keeps it for onActivityResult.
		int k=0;
		Random random = new Random();
		for (int j = 0; j < Integer.MAX_VALUE; j++) {
			k = random.nextInt(Integer.MAX_VALUE);
			if (!randomInt.contains(k)) {
				break;
			}
		}
		File outputImage = new File(Environment.getExternalStorageDirectory(),
				"image" + k + ".jpg");
		imageUri = Uri.fromFile(outputImage);
		outputImage.getName();
		FileUtil.convertUir2Path(imageUri, context);
		System.out.println(imageUri.toString());
		Intent intent = new Intent();
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		startActivityForResult(intent, TAKE_A_PHOTO);
		PopupUtil.dismissDialog();
	}

	private void showPopupWindow() {
		// Inflates the source chooser, routes its three items to this activity's onClick, and
		// shows it through PopupUtil, which onClick, openAlbum and openCamera later dismiss.
		popupWindowView = LayoutInflater.from(context).inflate(
				R.layout.popupwindow, null);
		take_a_photo = (TextView) popupWindowView
				.findViewById(R.id.take_a_photo);
		from_album = (TextView) popupWindowView.findViewById(R.id.from_album);
		cancel = (TextView) popupWindowView.findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		take_a_photo.setOnClickListener(this);
		from_album.setOnClickListener(this);
		PopupUtil.popUpMenu(popupWindowView, this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Toggles the tapped app between SELECTED and UNSELECT; distribute sends to the apps
		// marked SELECTED.
		reApp = apps.get(position);
		if (reApp.getCheckStatus()==UNSELECT) {
			reApp.setCheckStatus(SELECTED);
		}else{
			reApp.setCheckStatus(UNSELECT);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	private void getImformation() {
		// The callback posts to the handler, created on the main thread, so list and progress-bar
		// updates run there: 1003 for failure or negative errcode, 1002 for an empty list, 1007
		// with the parsed list. A missing errcode reads as 0 and counts as success.
		load_progressBar.setVisibility(View.VISIBLE);
		api.getAppAuthedList(new RequestListener() {
			private ArrayList<App> tempAppList;
			public void onIOException(IOException e) {
				handler.sendEmptyMessage(1003);
			}
			public void onError(InterException e) {
				handler.sendEmptyMessage(1003);
			}
			public void onComplete(String response) {
				try {
					tempAppList = new ArrayList<App>();
					JSONObject json = new JSONObject(response);
					if (json.optInt("errcode") < 0) {
						handler.sendEmptyMessage(1003);
					} else {
						JSONArray jsonArray = json.optJSONArray("appList");
						if (jsonArray.length()==0) { // 授权列表为空
							handler.sendEmptyMessage(1002);
						}else{
							for (int i = 0; i < jsonArray.length(); i++) {
								App app = new App(jsonArray.optJSONObject(i));
								// Every app is ticked when no selection came back from
								// AuthActivity; otherwise only the returned ids are ticked.
								app.setCheckStatus(selectedAppId == null || selectedAppId.contains(app.getAppId()) ? SELECTED : UNSELECT);
								tempAppList.add(app);
							}
							Message msg = handler.obtainMessage();
							msg.what = 1007;
							msg.obj = tempAppList;
							tempAppList.size();
							handler.sendMessage(msg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1003);
				}
			}
		});
	}

	/**
	 * Replaces "img" in the shared message with the joined static URL list: ["a", "b"] prints as
	 * "[a, b]" and becomes "a, b", and an empty list becomes "". Selected ids are joined the same
	 * way, e.g. "3, 7". Sending happens only if the message or comment is non-empty. setMsg(null)
	 * means a second send has no message. Local pictures go through sendMessageAndPic, otherwise
	 * through a POST whose result comes to this activity's listener methods.
	 */
	private void distribute(int sign) {
		String msg = null;
		Gson gson = new Gson();
		Map<String, Object> map = (Map<String, Object>) application.getMsg();
		if (map != null) {
			map.remove("img");
			map.put("img",GlobarParams.urls.toString().substring(1,GlobarParams.urls.toString().length() - 1));
			msg = gson.toJson(map);
		}
		String comment_str = comment.getText().toString();
		if (sign == SHARE) {
			ArrayList<String> ids_toshare = new ArrayList<String>();
			for (int i = 0; i < apps.size(); i++) {
				if (apps.get(i).getCheckStatus()==SELECTED) {
					ids_toshare.add(apps.get(i).getAppId());
				}
			}
			// With no ticked app the share stops here with a toast and the message and picture
			// lists are left untouched.
			if (ids_toshare.size() <= 0) {
				T.shortT(context, "请先选择要分享的平台");
				return;
			}else{
				toAppIds = ids_toshare.toString().substring(1,
						ids_toshare.toString().length() - 1);
			}
		} else {
			toAppIds = "1";
		}
		if (!StrUtil.isEmpty(msg) || !StrUtil.isEmpty(comment_str)) {
			application.setMsg(null);
			shareDialog = new LoadingDialog(context, "分享中...");
			shareDialog.show();
			if (GlobarParams.uris!=null&&GlobarParams.uris.size()>0) {
				// Each local picture Uri is turned into a file path in the same order as
				// GlobarParams.uris.
				String[] filePathArray=new String[GlobarParams.uris.size()];
				for (int i = 0; i < GlobarParams.uris.size(); i++) {
					filePathArray[i]=FileUtil.convertUir2Path(GlobarParams.uris.get(i), context);
				}
				api.sendMessageAndPic(msg,
						comment_str, filePathArray, fromAppId,
						fromAppCode, toAppIds, new RequestListener() {
							@Override
							public void onIOException(IOException e) {
								handler.sendEmptyMessage(1019);
							}

							@Override
							public void onError(InterException e) {
								handler.sendEmptyMessage(1019);
							}

							@Override
							public void onComplete(String response) {
								Log.i("System.out", "response: "
										+ response);
								try {
									JSONObject json = new JSONObject(
											response);
									int errorCode = json
											.optInt("errcode");
									String failAppIds = json.optString("failAppIds");
									// In this path any positive errcode counts as success (1018);
									// otherwise the failAppIds string is reported through 2006.
									if (errorCode > 0) {
										Message msg = handler
												.obtainMessage();
										msg.what = 1018;
										handler.sendMessage(msg);
									} else {
										handler.sendMessage(handler.obtainMessage(2006, failAppIds));
									}
								} catch (JSONException e) {
									handler.sendEmptyMessage(1019);
									e.printStackTrace();
								}
							}
						}, (int)(screenWidth * 1.5), (int)(screenWidth * 1.5));
			}else {
				InterParameters params = new InterParameters();
				params.add("msg", msg);
				params.add("comment", comment.getText().toString());
				params.add("fromAppId", fromAppId);
				params.add("fromAppCode", fromAppCode);
				params.add("toAppIds", toAppIds);
				params.add("accountId", api.getAccountId());
				params.add("userCode", api.getUserCode());
				HttpAsyncTask task = new HttpAsyncTask(params, "POST", this);
				task.execute("https://www.share-service.example/api/message/sendMessage");
			}
			//清空分享的缓存的urls和uris
			GlobarParams.urls.clear();
			GlobarParams.uris.clear();
		}
	}

	@Override
	public void onBackPressed() {
		// From an H5 page, back first closes an open success dialog; otherwise clearing apps
		// empties the application's shared list, so the next entry fetches it again in initView.
		if (showCurrentPange) { // 如果是从H5页面过来的
			if (showCurPageDialog != null&&showCurPageDialog.isShowing()) {
				showCurPageDialog.dismiss();
			}else{
				apps.clear();
				DistributeActivity.this.finish();
			}
		}else{ // 如果是从微应用或者列表过来的
			apps.clear();
			super.onBackPressed();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// The sending dialog is dismissed for every code, including the list-loading ones.
		if (shareDialog != null) {
			shareDialog.dismiss();
		}
		switch (msg.what) {
		case 1002:
			load_progressBar.setVisibility(View.GONE);
			break;
		case 1003:
			load_progressBar.setVisibility(View.GONE);
			break;
		case 1007:
			ArrayList<App> tempApps = (ArrayList<App>) msg.obj;
			load_progressBar.setVisibility(View.GONE);
			apps.clear();
			apps.addAll(tempApps);
			adapter.notifyDataSetChanged();
			break;
		case 1018:
			// With showCurrentPange the user chooses through the BaseDialog, whose buttons call
			// onPostiveClick or onNegativeClick; otherwise a toast is shown and the screen closes.
			if (showCurrentPange) {
				showCurPageDialog = new BaseDialog(this,this);
				showCurPageDialog.show();
			} else {
				T.shortT(context, "分享成功");
				this.finish();
			}
			break;
		case 1019:
			T.shortT(context, "分享失败");
			break;
		case 2006:
			String failAppIds = (String) msg.obj;
			T.shortT(context, "分享失败，失败的appid为" + failAppIds);
			break;
		}
		return true;
	}

	@Override
	protected void onResume() {
		// After returning from another screen, a non-empty AuthActivity.selectedApps replaces the
		// displayed list.
		if (!isComeIn&&(adapter!=null)&&(AuthActivity.selectedApps!=null)&&(AuthActivity.selectedApps.size()>0)) {
			apps.clear();
			apps.addAll(AuthActivity.selectedApps);
			adapter.notifyDataSetChanged();
		}
		StatisticsUtil.onResume(context, "分享");
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Hides the keyboard and marks that the first visit is over for onResume.
		imm.hideSoftInputFromWindow(comment.getApplicationWindowToken(), 0);
		isComeIn = false;
		StatisticsUtil.onPause(context, "分享");
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		//分享完成之后将全局的缓存清空
		GlobarParams.uris.clear();
		GlobarParams.urls.clear();
		bundle = null;
		super.onDestroy();
	}
	
	@Override
	protected void onRestart() {
		// Redraws the app list so check states changed elsewhere are shown.
		adapter.notifyDataSetChanged();
		super.onRestart();
	}
	
	/**
	 * Returns true only when at least one activity resolves the intent; a null context or intent
	 * gives false.
	 */
	public static boolean canResponseIntent(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        List<ResolveInfo> list =
                context.getPackageManager().queryIntentActivities(intent, 0);
        return list != null && !list.isEmpty();
    }

	@Override
	public void onIOException(IOException e) {
		handler.sendEmptyMessage(1019);
	}

	@Override
	public void onError(InterException e) {
		handler.sendEmptyMessage(1019);
	}

	@Override
	public void onComplete(String response) {
		try {
			JSONObject json = new JSONObject(response);
			int errorCode = json.optInt("errcode");
			int appid = json.optInt("toAppId");
			Message msg = handler.obtainMessage();
			// In this path only errcode 1 is success; anything else reports toAppId, and a missing
			// one reads as 0 and is shown as "0".
			if (errorCode == 1) {
				msg.what = 1018;
			} else {
				msg.obj = String.valueOf(appid);
				msg.what = 2006;
			}
			handler.sendMessage(msg);
		} catch (JSONException e) {
			load_progressBar.setVisibility(View.GONE);
			e.printStackTrace();
			handler.sendEmptyMessage(1019);
		}
	}

	@Override
	public void onPostiveClick() {
		if (showCurPageDialog != null&&showCurPageDialog.isShowing()) {
			showCurrentPange = false;
			showCurPageDialog.dismiss();
		}
	}

	@Override
	public void onNegativeClick() {
		DistributeActivity.this.finish();
	}
	
	/**
	 * Lays out network pictures first, then local pictures, then the add button last, so the count
	 * is both sizes plus one: 2 URLs and 1 Uri give 4 cells, where positions 0 and 1 are network,
	 * 2 is local and 3 is the button. setData must be called before the adapter is attached.
	 */
	class DynamicAddPicAdapter extends BaseAdapter{

		private static final int BUTTON_ID = 100;
		private List<String> mNetPicUrl;
		private List<Uri> mLocalPicUri;
		//设置GridView的一个元素的宽和高
		private AbsListView.LayoutParams lp = new AbsListView.LayoutParams(DensityUtil.dip2px(context, 70.0F),DensityUtil.dip2px(context, 70.0F));
		
		/**
		 * 图片的设置
		 * @param mNetPicUrl 网络图片地址
		 * @param mLocalPicUri 本地图片地址
		 */
		public void setData(List<String> mNetPicUrl,List<Uri> mLocalPicUri){
			this.mNetPicUrl = mNetPicUrl;
			this.mLocalPicUri = mLocalPicUri;
		}
		
		private Button getSelectImageButton() {
			Button button = new Button(context);
			button.setLayoutParams(lp);
			button.setId(BUTTON_ID);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Blocks adding once the two lists together hold exactly nine pictures;
					// otherwise opens the source chooser.
					if (GlobarParams.urls.size()+GlobarParams.uris.size() == 9) {
						T.shortT(context, "一次最多只能分享9张图片");
					}else{
						showPopupWindow();
					}
				}
			});
			button.setBackgroundResource(R.drawable.photo_btn_add_click);
			return button;
		}
		
		public DynamicAddPicAdapter(){
			
		}
		@Override
		public int getCount() {
			int count = mNetPicUrl.size()+mLocalPicUri.size()+1;
			return count;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = null;
			// With both lists empty the count is 1 and the single cell is the add button.
			if ((mNetPicUrl.size()+mLocalPicUri.size()) == 0) {
				view = getSelectImageButton();
			}else{
				if (position < mNetPicUrl.size()) { // 显示网络图片
					ImageView iv = new ImageView(context);
					view = iv;
					iv.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							SkipToLargerImageAcitiviy(position);
						}
					});
					iv.setLayoutParams(lp);
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					// Each picture cell takes its grid position as its view id.
					iv.setId(position);
					imageLoader.displayImage(mNetPicUrl.get(position).trim(), iv,options);
				}else if(position >= mNetPicUrl.size() && position < mNetPicUrl.size() + mLocalPicUri.size()){ // 显示本地图片
					ImageView iv = new ImageView(context);
					view = iv;
					iv.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							SkipToLargerImageAcitiviy(position);
						}
					});
					iv.setLayoutParams(lp);
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					iv.setId(position);
					// Local index is the position minus the network count: position 2 with 2 URLs
					// shows Uri 0.
					imageLoader.displayImage(mLocalPicUri.get(position-mNetPicUrl.size()).toString().trim(), iv, options);
				}else if (position == mNetPicUrl.size()+mLocalPicUri.size()) {
					view = getSelectImageButton();
				}
			}
			return view;
		}
}
}
