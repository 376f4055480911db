/*
 * Shows the share platforms fetched from the server, lets the user search them and toggle the ones
 * already authorized, and sends unauthorized ones into an authorization flow. onCreate parses base
 * info, builds the lists and adapters, starts a POST request and registers a broadcast receiver.
 * The response fills dataList, which both the main list and the search list draw from.
 * Authorization results come back through onActivityResult, where the request code is the app's
 * index in dataList, or through a broadcast carrying that index. The top-right button gathers
 * checked apps into the static selectedApps, posts their ids and finishes with a result.
 */
package com.inter.sharesdk.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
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
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.inter.sharesdk.InterShareSDK;
import com.inter.sharesdk.R;
import com.inter.sharesdk.adapter.AuthListAdapter;
import com.inter.sharesdk.api.ShareApi;
import com.inter.sharesdk.model.App;
import com.inter.sharesdk.model.BaseInfor;
import com.inter.sharesdk.model.InterException;
import com.inter.sharesdk.model.InterParameters;
import com.inter.sharesdk.model.RequestListener;
import com.inter.sharesdk.net.HttpAsyncTask;
import com.inter.sharesdk.parser.InterShareSdkParser;
import com.inter.sharesdk.platform.Dispatch;
import com.inter.sharesdk.util.StatisticsUtil;
import com.inter.sharesdk.util.StrUtil;
import com.inter.sharesdk.util.T;
import com.inter.sharesdk.widget.LoadView;
import com.inter.sharesdk.widget.TopBar;
import com.inter.sharesdk.widget.XListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享平台列表
 * 
 */
public class AuthActivity extends Activity implements AdapterView.OnItemClickListener,Handler.Callback,View.OnClickListener{
	/**
	 * Holds this activity and is used as the Context for adapters, toasts and package lookups.
	 */
	private Activity context;

	private InterShareSDK application;
	private AuthListAdapter	adapter;
	private AuthListAdapter searchAdapter;
	private TopBar  topbar;
	private XListView listView;
	private ListView searchListView;
	/**
	 * Master list of platforms; searchDataList holds the same App objects, so a check toggled from
	 * either list shows in both.
	 */
	private ArrayList<App> dataList;
	private ArrayList<App> searchDataList;
	private BaseInfor baseInfor;
	private LoadView loadView;
	private Handler handler;
	/**
	 * Ids checked in onItemClick or onActivityResult and unchecked in onItemClick; this list is
	 * what the result intent carries.
	 */
	private ArrayList<String> selectedAppid;
	/**
	 * Static, so it can be read from outside this activity; it is cleared and rebuilt on every
	 * top-right press.
	 */
	public static ArrayList<App> selectedApps;
	/**
	 * Ids sent to the server, joined from the list's toString form.
	 */
	private ArrayList<String> addIds;
	private ShareApi api;
	private ImageView delete;
	
	private RelativeLayout research;
	private RelativeLayout search_lab;
	private RelativeLayout applistout;
	private EditText inputText;
	private TextView cancel;
	private TranslateAnimation animationDown;
	private TranslateAnimation animation;
	
	private InputMethodManager imm; 
	private MyBroadcastReceiver receiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.share_auth_layout);
        context = this;
        baseInfor = InterShareSdkParser.parse(context);
        application = InterShareSDK.getInstance();
        application.setBaseInfor(baseInfor);
        // initData must run before initView because the adapters are built over dataList and
        // searchDataList, and initView before requestWebData because the request drives loadView.
        initData();
        initView();
        requestWebData();
        registerBroadcast();
	}
	
	private void initData() {
		api = new ShareApi(this);
		handler = new Handler(this);
		dataList = new ArrayList<App>();
		selectedAppid = new ArrayList<String>();
		searchDataList = new ArrayList<App>();
		selectedApps = new ArrayList<App>();
		addIds = new ArrayList<String>();
		imm=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

	}
	

	private void initView() {
		inputText = (EditText)findViewById(R.id.inputText);
		inputText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every edit, including the clear done by the delete button, so the search
				// list follows the text.
				filterInput(s.toString());
			}
		});
		delete = (ImageView)findViewById(R.id.delete);
		delete.setOnClickListener(this);
		cancel = (TextView)findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		searchListView = (ListView) findViewById(R.id.searchListView);
		
		loadView = (LoadView) findViewById(R.id.loadView);
		search_lab = (RelativeLayout)findViewById(R.id.search_lab);
		search_lab.setOnClickListener(this);
		research = (RelativeLayout)findViewById(R.id.research);
		applistout = (RelativeLayout)findViewById(R.id.applistout);
		
		topbar = (TopBar)findViewById(R.id.topbar);
		topbar.setTopBar(R.drawable.topbar_back_nor, "分享平台", "完成", new TopBar.TopbarOnclickListener() {
			@Override
			public void topRightOnclick() {
				//把列表中选中状态的app，放到已选中的app list中
				selectedApps.clear();
				for(int i = 0;i<dataList.size();i++){
					if(dataList.get(i).getCheckStatus()>0){
						selectedApps.add(dataList.get(i));
						addIds.add(dataList.get(i).getAppId());
					}
				}
				if(selectedApps.size()>0){
					// addIds.toString() gives "[a, b]" and the substring drops the brackets,
					// sending "a, b". The callbacks ignore the outcome and the activity finishes
					// without waiting.
					api.updateAppAuthedList(addIds.toString().substring(1, addIds.toString().length()-1), new RequestListener() {
						
						@Override
						public void onIOException(IOException e) {
							
						}
						@Override
						public void onError(InterException e) {
							
						}
						@Override
						public void onComplete(String response) {
							System.out.println("success");
						}
					});
					
					Intent data = new Intent();
					Bundle bundle = new Bundle();
					// Carries selectedAppid, the ids gathered by the click and result handlers,
					// not selectedApps.
					bundle.putSerializable("selectedAppid", selectedAppid);
					data.putExtras(bundle);
					setResult(RESULT_OK, data);
					finish();
				}else{
					// With nothing checked, the activity stays open and only shows a toast.
					T.shortT(context, "先选中要添加的分享平台");
				}
				
			}
			
			@Override
			public void topLeftOnclick() {
				onBackPressed();
			}
		});
		listView = (XListView)findViewById(R.id.mylistview);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		adapter = new AuthListAdapter(context,dataList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		searchAdapter = new AuthListAdapter(context,searchDataList);
		searchListView.setAdapter(searchAdapter);
		searchListView.setOnItemClickListener(this);
	}
	//搜索内容
	protected void filterInput(String s) {
		// Case-sensitive substring match on each App name; typing "ab" matches a name "Tab". Empty
		// text or no match hides the search list, and on no match searchDataList keeps its old
		// contents while hidden.
		if(!StrUtil.isEmpty(s)){
			
			ArrayList<App> matchApps = new ArrayList<App>();
			for(int i = 0;i<dataList.size();i++){
				App temp = dataList.get(i);
				if(temp.getName().contains(s)){
					matchApps.add(temp);
				}
			}
			if(matchApps.size()>0){
				searchListView.setVisibility(View.VISIBLE);
				searchDataList.clear();
				searchDataList.addAll(matchApps);
				searchAdapter.notifyDataSetChanged();
			}else{
				searchListView.setVisibility(View.GONE);
			}
		}else{
			searchListView.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onResume() {
		StatisticsUtil.onResume(context, "选择分享平台");
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		StatisticsUtil.onPause(context, "选择分享平台");
		super.onPause();
	}
	/**
	 * 联网异步访问
	 */
	private void requestWebData() {
		loadView.loading();
		InterParameters params = new InterParameters();
		params.add("accountId", api.getAccountId());
		params.add("userCode", api.getUserCode());
		// Errcode 1 with a non-empty appList builds App objects and passes them to update. An
		// empty or missing list shows the no-data view. Any other errcode, an IO error, a request
		// error or bad JSON shows the retry view, whose click calls this method again.
		HttpAsyncTask task = new HttpAsyncTask(params, "POST", new RequestListener() {
			@Override
			public void onIOException(IOException e) {
				noNetwork();
			}
			@Override
			public void onError(InterException e) {
				noNetwork();
			}
			@Override
			public void onComplete(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					if(jsonObject.optInt("errcode") == 1){
						JSONArray appListArray = jsonObject.optJSONArray("appList");
						if(appListArray != null && appListArray.length() > 0){
							ArrayList<App> temp = new ArrayList<App>();
							for(int i=0;i<appListArray.length();i++){
								App app = new App(appListArray.optJSONObject(i));
								temp.add(app);
							}
							Message msg = handler.obtainMessage();
							msg.what = 1007;
							msg.obj = temp;
							// update is called directly; the Message serves only to carry the list
							// in obj.
							update(msg);
						}else{
							loadView.showNodataView();
						}
					}else{
						noNetwork();//无网络
					}
				} catch (JSONException e) {
					e.printStackTrace();
					noNetwork();
				}
			}
		});
		task.execute("https://www.shareapp.example/api/app/getShareAppList");
	}
	
	/**
	 * Same parsing as the request callback, but it accepts any positive errcode and routes results
	 * through the handler: 1007 with the list, 1002 for an empty list, 1003 for a failed errcode
	 * or bad JSON.
	 */
	protected void parseAppList(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			if(jsonObject.optInt("errcode") > 0){
				JSONArray appListArray = jsonObject.optJSONArray("appList");
				if(appListArray != null && appListArray.length() > 0){
					ArrayList<App> temp = new ArrayList<App>();
					for(int i=0;i<appListArray.length();i++){
						App app = new App(appListArray.optJSONObject(i));
						temp.add(app);
					}
					Message msg = handler.obtainMessage();
					msg.what = 1007;
					msg.obj = temp;
					handler.sendMessage(msg);
				}else{
					handler.sendEmptyMessage(1002);
				}
			}else{
				handler.sendEmptyMessage(1003);
			}
		} catch (JSONException e) {
			handler.sendEmptyMessage(1003);
		}
	}
	
	//注册广播接收器
	private void registerBroadcast(){
		receiver = new MyBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// Same action string that MyBroadcastReceiver checks; the receiver is unregistered in
		// onDestroy.
		intentFilter.addAction("com.inter.shareSDK.updatelist");
		registerReceiver(receiver, intentFilter);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1002:
			loadView.showNodataView();
			break;
		case 1003:
			noNetwork();
			break;
		case 1007:
			update(msg);
			break;
		default:
			break;
		}
	
		// Returning true marks every message as handled, including unknown codes.
		return true;
	}
	
	private void update(Message msg){
		ArrayList<App> temp = (ArrayList<App>)msg.obj;
		if(temp != null && temp.size() > 0){
			// Refills dataList in place rather than replacing it, because the adapter holds this
			// same list object.
			dataList.clear();
			dataList.addAll(temp);
			adapter.notifyDataSetChanged();
			loadView.close();
		}else{
			loadView.showNodataView();
		}

	}

	
	private void noNetwork(){
		loadView.noNetWork(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					requestWebData();
				}
			});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int intPosition,long id) {
		App temp ;
		int position = -1;
		// XListView counts its header rows in the position, so the header count is subtracted;
		// with one header, tapped position 3 gives index 2. A search-list click maps the App back
		// to its dataList index with indexOf, because that index becomes the request code; -1
		// means it is not found and the click is ignored.
		if(parent instanceof XListView){
			position = intPosition-listView.getHeaderViewsCount();
			temp = dataList.get(position);
		}else{
			temp = searchDataList.get(intPosition);
			position = dataList.indexOf(temp);
			System.out.println("position: "+position);
			if(position == -1){
				return;
			}
		}
		//判断是否已经授权过
		if(temp.getIsOAuth()>0){
			if(temp.getCheckStatus() == 0){
				temp.setCheckStatus(1);
				selectedAppid.add(temp.getAppId());
			}else{
				temp.setCheckStatus(0);
				selectedAppid.remove(temp.getAppId());
			}
			adapter.notifyDataSetChanged();
			searchAdapter.notifyDataSetChanged();
		}else{
			String packageName = temp.getPackageName();
			String oAuthURL = temp.getLocalOAuthURL();
			// If the package is installed and a local OAuth URL exists, the custom action is sent
			// only when some activity resolves it. If the package is installed without a URL,
			// Dispatch handles it. Otherwise WebViewActivity opens. The request code is the
			// dataList index in every case.
			if(checkPackage(packageName) && !StrUtil.isEmpty(oAuthURL)){
				Intent intent = new Intent("com.inter.action.oauth");
				intent.setData(Uri.parse(temp.getLocalOAuthURL()));
				intent.putExtra("url", temp.getLocalOAuthURL());
				if(canResponseIntent(context, intent)){
					startActivityForResult(intent, position);
				}else{
					Toast.makeText(context, "暂不支持",Toast.LENGTH_SHORT).show();
				}
			}else if(checkPackage(packageName)){
				Dispatch.dispatchAgainstPackageName(context, temp, position);
			}else{
				Intent intent = new Intent(context, WebViewActivity.class);
				intent.putExtra("appId", temp.getAppId());
				startActivityForResult(intent, position);
			}
		}
	}
	//requestCode 为该app在列表中的位置
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only positive result codes count as success: the app is marked authorized and checked,
		// and the search panel is hidden. Zero changes nothing, and negative codes are only
		// logged.
		if(resultCode>0){
			App app = dataList.get(requestCode);
			app.setIsOAuth(1);
			app.setCheckStatus(1);
			selectedAppid.add(app.getAppId());
			adapter.notifyDataSetChanged();
			research.setVisibility(View.GONE);
			Log.i("System.out","oAuthId: "+resultCode);
		}else if(resultCode<0){
			System.out.println("授权失败");
		}
	}
	
	public boolean checkPackage(String packageName){
		boolean isInstall = false;
		// A null or empty name returns false. If lookup of either of the two names compared below
		// fails, the other package is checked instead, so either one being installed counts for
		// both.
		if(packageName != null && !"".equals(packageName)){
			try {
				PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
				isInstall = info == null ? false:true;
			} catch (PackageManager.NameNotFoundException e) {
				if(packageName.equals("com.tencent.mobileqq")){
					try {
						context.getPackageManager().getPackageInfo("com.qzone", 0);
						isInstall = true;
					} catch (PackageManager.NameNotFoundException e1) {
					}
				}else if(packageName.equals("com.qzone")){
					try {
						context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
						isInstall = true;
					} catch (PackageManager.NameNotFoundException e1) {
					}
				}
			}
		}
	
		return isInstall;
	}

	public static boolean canResponseIntent(Context context, Intent p_intent) {
		boolean canResponse = false;
		if (context == null || p_intent == null) {
			return false;
		}
		// Returns true when at least one activity matches the intent with no query flags, so
		// startActivityForResult is only called when something can handle it.
		PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> activitiesToBeOpened = packageManager
				.queryIntentActivities(p_intent, 0);
		if (activitiesToBeOpened != null && !activitiesToBeOpened.isEmpty()) {
			canResponse = true;
		}
		return canResponse;
	}
	
	@Override
	protected void onDestroy() {
		System.out.println("onDestroy");
		super.onDestroy();
		// Unregisters the receiver registered in onCreate; receiver is null only if registration
		// never ran.
		unRegisterBroadcast();
	}
	private void unRegisterBroadcast(){
		if(receiver != null){
			unregisterReceiver(receiver);
		}
	}
	class MyBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra yields -1 and fails the bounds check. Unlike onActivityResult, this
			// marks the app authorized but leaves it unchecked.
			int position = intent.getIntExtra("position", -1);
			if(intent.getAction().equals("com.inter.shareSDK.updatelist")){
				if(adapter != null && position>=0 && position<dataList.size()){
					dataList.get(position).setIsOAuth(1);
					adapter.notifyDataSetChanged();
					research.setVisibility(View.GONE);
				}
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			// Cancel hides the search panel, slides applistout from -8% of the parent height back
			// to 0 over 500 ms, and hides the keyboard.
			research.setVisibility(View.GONE);
			animationDown = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -0.08f,
					Animation.RELATIVE_TO_PARENT, 0.0f);
			animationDown.setDuration(500);
			animationDown.setFillAfter(true);
			applistout.startAnimation(animationDown);
			imm.hideSoftInputFromWindow(research.getWindowToken(), 0); //强制隐藏键盘
			break;
		case R.id.search_lab:
			// Slides applistout up by 8% of the parent height and holds it there with fillAfter.
			// Only after the animation ends does the search panel appear, take focus and raise the
			// keyboard.
			animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, 
					Animation.RELATIVE_TO_PARENT, -0.08f);
			animation.setDuration(500);
			animation.setFillAfter(true);
			applistout.startAnimation(animation);
			animation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					research.setVisibility(View.VISIBLE);
					inputText.requestFocus(); //使edittext获取焦点
					imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);  //弹出键盘
				}
			});
			break;
		case R.id.delete:
			// Clearing the text fires afterTextChanged, which hides the search list.
			inputText.setText("");
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Replaces the default transition with the back slide animations once super has started
		// finishing.
		overridePendingTransition(R.anim.back_incoming_slide, R.anim.back_outgoing_slide);
	};
}
