/*
 * Shows a list of apps for sharing, split into a hot tab (scope "1") and a new tab (scope "2"),
 * with a category filter in a popup and a rank tab that opens another screen. Every list request
 * goes through ShareApi with style "2", and its callback parses the JSON into App or Category
 * lists. The results are posted as Message codes to a Handler that calls back into handleMessage,
 * which swaps the adapter data or shows the load view's states. The fields tap, type and
 * isFirstClick, together with the "position" preference, carry the current tab, category and cache
 * choice between the click handlers and those callbacks. onCreate must run initData before
 * initView, because initView starts the category fetch and builds the popup using the api, the
 * handler and the adapter that initData creates.
 */
package com.inter.sharesdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.inter.sharesdk.InterShareSDK;
import com.inter.sharesdk.R;
import com.inter.sharesdk.adapter.ShareToAdapter;
import com.inter.sharesdk.api.ShareApi;
import com.inter.sharesdk.config.Constants;
import com.inter.sharesdk.model.App;
import com.inter.sharesdk.model.Category;
import com.inter.sharesdk.model.InterException;
import com.inter.sharesdk.model.RequestListener;
import com.inter.sharesdk.util.AndroidUtil;
import com.inter.sharesdk.util.DensityUtil;
import com.inter.sharesdk.util.FileUtil;
import com.inter.sharesdk.util.StatisticsUtil;
import com.inter.sharesdk.widget.LoadView;
import com.inter.sharesdk.widget.TopBar;
import com.inter.sharesdk.widget.XListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareToActivity extends Activity implements View.OnClickListener,Handler.Callback,AdapterView.OnItemClickListener{
	/**
	 * Category id sent with every list request; "0" stands for all categories, and picking a
	 * category or getting an activity result replaces it, so later tab switches keep that filter.
	 */
	private String type = "0";
	private FragmentManager fragmentManager;
	private TextView hot, newHot, rank;
	/**
	 * Stays true until the first click on the new tab, and while true every list request bypasses
	 * the disk cache.
	 */
	private boolean isFirstClick = true;
	private ImageView icon, hot_lab, newHot_lab, rank_lab;
	private XListView listview;
	private LoadView loadView;
	private ShareToAdapter adapter;
	private ShareApi api;
	private ArrayList<App> dataList;
	private ListView listView;
	private Handler handler;
	private InterShareSDK application;
	private Context context;
	private TopBar topbar;
	private ArrayList<Category> categoryList;
	private CategoryListAdapter categoryAdapter;
	private ListView categoryListView;
	/**
	 * Name of the SharedPreferences file that holds the selected category index under the key
	 * "position".
	 */
	private static final String SelectedItem = "selectedItem";
	private SharedPreferences sp;
	private static int position = -1; 
	/**
	 * Handler code for a parsed category list coming from getSortData.
	 */
	protected static final int CATEGORY = 8;
	private PopupWindow popuWin;
	/**
	 * Handler code for an app list loaded after a category is picked in the popup.
	 */
	protected static final int ON_ITEM_CLICK = 9;
	private ProgressBar pb_progress;
	/**
	 * Either "SHARE_HOT_TAP" or "SHARE_NEW_TAP". The list callbacks read it when the response
	 * arrives, not when the request is made, and stamp it on each App.
	 */
	private String tap;
	/**
	 * Cache file names inside Constants.CACHE_DIR for the all-category hot list and the
	 * all-category new list.
	 */
	public static String SHARE_TO_HOT_CACHE = "sharetohot.data";
	public static String SHARE_TO_NEWHOT_CACHE = "sharetonewhot.data";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_resourceto);
		context = this;
		// initData has to come first: initView calls getSortData and initCategoryView, which need
		// api, handler, sp and categoryAdapter.
		initData();
		initView();
		//默认第一次进入加载热点资源列表
		firstEnter();
	}

	private String getTap() {
		return tap;
	}

	/**
	 * 默认第一次进入加载热点资源列表
	 */
	private void firstEnter() {
		// Set before the request, because the response callback reads it through getTap.
		tap = "SHARE_HOT_TAP";
		// Passing true forces a network fetch on entry, even when a cached hot list exists.
		requestAppsFromweb("2","1","0",true);
	}
	
	/**
	 * Shows the loading state, then gets the list either from the disk cache or from the network,
	 * and the result always reaches handleMessage as code 1007. The isFirstClick parameter shadows
	 * the field, so the callback uses the value from the moment of the call. Example: after the
	 * new tab has been opened once, a hot click with type "0" calls openFile("1"); if the hot
	 * cache is valid, the list is posted from disk and no request is sent.
	 */
	private void requestAppsFromweb(String style, String scope, String type, final boolean isFirstClick) {
		loadView.loading();
		// the disk cache is only consulted after the first click, and holds only the lists of all categories (type "0")
		if (isFirstClick || !"0".equals(type) || !openFile(scope)) {
			// Runs only when the cache is skipped or openFile found nothing usable. Because of
			// short-circuit evaluation, openFile is reached only when isFirstClick is false and
			// type is "0".
			api.getAppByType(style,scope,type,new RequestListener() {
				
				@Override
				public void onIOException(IOException e) {
					handler.sendEmptyMessage(1003);
					
				}
				
				@Override
				public void onError(InterException e) {
					handler.sendEmptyMessage(1003);
					
				}
				
				@Override
				public void onComplete(String response) {
					try {
						JSONObject json = new JSONObject(response);
						// A missing errcode reads as 0 through optInt, so only a positive value
						// counts as success; anything else becomes 1003.
						int errCode = json.optInt("errcode");
						if (errCode > 0) {
							JSONArray array = json.optJSONArray("appList");
							if (array != null && array.length() > 0) {
								ArrayList<App> temp = new ArrayList<App>();
								for (int i = 0; i < array.length(); i++) {
									JSONObject mJson = array.optJSONObject(i);
									// Entries without a "description" are skipped. If every entry
									// is skipped, an empty list is still sent as 1007, and
									// handleMessage then shows the no-data view.
									if (mJson.has("description")) {
										App app = new App(mJson);
										if (AndroidUtil.checkInstall(context, app.getPackageName())) {  
											app.setInstall(true);
										} else {
											app.setInstall(false);
										}
										if (getTap().equals("SHARE_HOT_TAP")) {
											app.setTap("SHARE_HOT_TAP");
										}else {
											app.setTap("SHARE_NEW_TAP");
										}
										temp.add(app);
									}
								}
								Message msg = handler.obtainMessage();
								msg.what = 1007;
								msg.obj = temp;	
								// Only all-category lists are written to disk, matching the
								// condition that reads the cache.
								if ("0".equals(type)) {
									// Called before sendMessage; cacheToDisk catches its own
									// exceptions, so a failed write still lets the list be shown.
									cacheToDisk(temp,scope,isFirstClick);
								}
								handler.sendMessage(msg);
							}else{
								handler.sendEmptyMessage(1002);
							}
						}else {
							handler.sendEmptyMessage(1003);
						}
					} catch (JSONException e2) {
						handler.sendEmptyMessage(1003);
						e2.printStackTrace();
					}
					
					
				}
				
			});
		} else {
			// The cached list has already been posted by openFile, and handleMessage will close
			// the load view again when it shows the data.
			loadView.close();
			
		}
	}
	
	/**
	 * Maps scope "1" to the hot cache and "2" to the new cache. It returns true only after it has
	 * posted the list read from disk as 1007; a file that FileUtil rejects for
	 * CONFIG_CACHE_TIMEOUT, or a null read, gives false so the caller fetches from the network.
	 */
	private boolean openFile(String scope) {
		String filePath = "";
		if (scope.equals("1")) {
			filePath = Constants.CACHE_DIR + File.separator + SHARE_TO_HOT_CACHE;
		} else if (scope.equals("2")){
			filePath = Constants.CACHE_DIR + File.separator + SHARE_TO_NEWHOT_CACHE;
		}
		boolean canOpenFile = FileUtil.canOpenFile(filePath,Constants.CONFIG_CACHE_TIMEOUT);
		if (canOpenFile) {
			ArrayList<App> list = (ArrayList<App>) FileUtil.getFile(filePath);
			if (list != null) {
				Message msg= handler.obtainMessage();
				msg.what = 1007;
				msg.obj = list;	
				handler.sendMessage(msg);
				return true;
			}
			
		}
		return false;
	}
	
	/**
	 * Writes the list under the file for its scope and passes the timeout and the first-click flag
	 * through to FileUtil.saveFile. Any exception is printed and swallowed.
	 */
	private void cacheToDisk(ArrayList<App> temp,String scope ,boolean isFirstClick) {
		try {
			String fileName = "";
			if (scope.equals("1")) {
				fileName = SHARE_TO_HOT_CACHE;
			} else if (scope.equals("2")){
				fileName  = SHARE_TO_NEWHOT_CACHE;
			}
			FileUtil.saveFile(Constants.CACHE_DIR, fileName, temp, Constants.CONFIG_CACHE_TIMEOUT, isFirstClick);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result that carries an Intent is treated as a category choice. It reloads the hot
		// scope from the network with the returned type and puts the returned type name on the top
		// bar; tap is left as it was.
		if (data != null) {
			type = data.getStringExtra("type");
			System.out.println("type: "+type );
			requestAppsFromweb("2","1",type,true);
			topbar.settopRight(data.getStringExtra("typeName"));
		}
	}
	
	@Override
	public void onPause() {
		// Page name reported to StatisticsUtil; onResume reports the same name, so the two calls
		// pair up.
		StatisticsUtil.onPause(context, "中转流向");
		super.onPause();
	}
	
	private void initData() {
		application = InterShareSDK.getInstance();
		api = new ShareApi(this);
		dataList = new ArrayList<App>();
		handler = new Handler(this);
		sp = context.getSharedPreferences(SelectedItem, 
				Context.MODE_PRIVATE);
		// Resets the stored category index to 0 on every creation, so the popup starts with the
		// first category selected.
		sp.edit().putInt("position", 0).commit();
		categoryList = new ArrayList<Category>();
		// The adapter constructor reads "position", so this must follow the reset above; the list
		// is still empty here, so nothing is marked yet.
		categoryAdapter = new CategoryListAdapter(categoryList);
	}

	private void initView() {
		hot = (TextView) findViewById(R.id.hot);
		newHot = (TextView) findViewById(R.id.newHot);
		rank = (TextView) findViewById(R.id.rank);
		hot_lab = (ImageView) findViewById(R.id.hot_lab);
		newHot_lab = (ImageView) findViewById(R.id.newHot_lab);
		rank_lab = (ImageView) findViewById(R.id.rank_lab);
		hot.setOnClickListener(this);
		newHot.setOnClickListener(this);
		rank.setOnClickListener(this);
		loadView = (LoadView) findViewById(R.id.loadView);
		
		topbar = (TopBar) findViewById(R.id.topbar);
		icon = (ImageView) topbar.findViewById(R.id.topbar_icon);
		// Sizes the top-bar icon to a 16 dp square, centred vertically, using LinearLayout
		// parameters.
		resetLayParams();
		icon.setVisibility(View.VISIBLE);
		icon.setImageResource(R.drawable.bottombar_destination_pressed);
		topbar.setSearchListener(new TopBar.SearchListener() {

			@Override
			public void search() {
				Intent intent = new Intent(context,
						SearchActivity.class);
				// Style "2" matches the style used by every request on this screen.
				intent.putExtra("style", "2");
				startActivity(intent);

			}
		});
		topbar.setTopBar(0, "转去", "分类", new TopBar.TopbarOnclickListener() {

			@Override
			public void topRightOnclick() {
				
				// popuWin is built in initCategoryView at the end of initView, so it exists before
				// the button can be tapped. The -26 offset lifts the popup up over the bar's
				// bottom edge.
				if (!popuWin.isShowing()) {
					popuWin.showAsDropDown(topbar, 0, -26);
				} else {
					popuWin.dismiss();
				}
				// Sets the item listener again on every tap, replacing the previous one.
				setCategoryOnItemClick();
				
			}

			@Override
			public void topLeftOnclick() {

			}
		});
		
		listview = (XListView) findViewById(R.id.xlistview);
		// Pull-to-refresh and load-more are both off, so the list changes only through the
		// requests in this class.
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(false);
		adapter = new ShareToAdapter(context, dataList);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		// Category loading starts here, and its result arrives later as CATEGORY.
		getSortData();
		initCategoryView(topbar);
	}

	private void resetLayParams() {
		int width = DensityUtil.dip2px(context, 16);
		int height = width;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				width, height);
		params.gravity = Gravity.CENTER_VERTICAL;
		icon.setLayoutParams(params);
		
	}

	@Override
	public void onClick(View v) {
		// Restyles the tabs before dispatching; an id other than hot or new leaves the styling
		// unchanged.
		checkShow(v.getId());
		switch (v.getId()) {

		case R.id.hot:
			hotClick(v.getId());
			
			break;
		case R.id.newHot:
			newHotClick(v.getId());
			
			break;
		case R.id.rank:
			rankClick(v.getId());
			
			break;

		default:
			break;
		}
	}

	private void newHotClick(int id) {
		tap = "SHARE_NEW_TAP";
		// Uses the flag and only then clears it, so the first new-tab click always hits the
		// network. After that, hot and new clicks with type "0" try the cache first.
		requestAppsFromweb("2","2",type,isFirstClick);
		isFirstClick = false;
	}

	private void rankClick(int id) {
		Intent intent = new Intent(context, ShareToRankActivity.class);
		// Style "2" is handed to the rank screen.
		intent.putExtra("style", "2");
		startActivity(intent);
		overridePendingTransition(R.anim.open_enter_anim, R.anim.no_anim);
		
	}

	private void hotClick(int id) {
		tap = "SHARE_HOT_TAP";
		// Does not clear isFirstClick, so repeated hot clicks fetch from the network until the new
		// tab has been opened once.
		requestAppsFromweb("2","1",type,isFirstClick);
	}


	@Override
	public void onResume() {
		super.onResume();
		StatisticsUtil.onResume(context, "中转流向");
		// Recomputes the installed flag for each loaded app, because install state can change
		// while this screen is in the background. On the first resume the list is still empty, so
		// this is skipped.
		if (dataList != null && dataList.size() >0 ) {
			for (int i = 0; i < dataList.size(); i++) {
				App app = dataList.get(i);
				if (AndroidUtil.checkInstall(context, app.getPackageName())) {  
					app.setInstall(true);
				} else {
					app.setInstall(false);
				}
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			
		}
	}

	private void checkShow(int id) {
		// The rank tab always keeps the normal colour, and only the hot and new tabs have an
		// underline image to toggle.
		if (id == R.id.hot) {
			hot.setTextColor(context.getResources().getColor(
					R.color.sort_tv_selected_color));
			hot_lab.setVisibility(View.VISIBLE);
			newHot.setTextColor(context.getResources().getColor(
					R.color.sort_tv_normal_color));
			newHot_lab.setVisibility(View.INVISIBLE);
			rank.setTextColor(context.getResources().getColor(
					R.color.sort_tv_normal_color));

		} else if (id == R.id.newHot) {
			newHot.setTextColor(context.getResources().getColor(
					R.color.sort_tv_selected_color));
			hot.setTextColor(context.getResources().getColor(
					R.color.sort_tv_normal_color));
			hot_lab.setVisibility(View.INVISIBLE);
			newHot_lab.setVisibility(View.VISIBLE);
			rank.setTextColor(context.getResources().getColor(
					R.color.sort_tv_normal_color));
		}

	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		
		case 1007://加载热点和最新资源数据成功
			// Both the network path and the cache path deliver here, and an empty list shows the
			// no-data view.
			ArrayList<App> tempApps = (ArrayList<App>) msg.obj;
			if (tempApps != null && tempApps.size() > 0) {
				dataList.clear();
				dataList.addAll(tempApps);
				adapter.notifyDataSetChanged();
				loadView.close();

			} else {
				loadView.showNodataView();
			}
			break;
			
		case 1002://加载到的数据为空
			loadView.showNodataView();
			break;
		// On failure, a list that is already shown stays visible; the no-data view appears only
		// when nothing was loaded.
		case 1003:
			noNetwork();
			break;
		case CATEGORY:
			pb_progress.setVisibility(View.GONE);
			ArrayList<Category> lists = (ArrayList<Category>) msg.obj;
			if (lists != null && lists.size() > 0) {
				categoryList.clear();
				categoryList.addAll(lists);
				// Restores the selection saved in preferences on top of the freshly loaded
				// categories.
				int position = sp.getInt("position", 0);
				categoryList.get(position).setSelect(1);
				categoryAdapter.notifyDataSetChanged();
			}
			break;
		case ON_ITEM_CLICK:
			ArrayList<App> apps = (ArrayList<App>) msg.obj;
			if (apps != null && apps.size() > 0) {
				dataList.clear();
				dataList.addAll(apps);
				adapter.notifyDataSetChanged();
				// The category adapter is refreshed too, because getDataFromWeb marks the selected
				// category inside its callback.
				categoryAdapter.notifyDataSetChanged();
				loadView.close();
			} else {
				loadView.showNodataView();
			}
			break;
			
			
		}
		return true;
	}

	private void noNetwork() {
		if (dataList.size() <= 0) {
			loadView.showNodataView();
		} else {
			loadView.close();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// XListView positions include header rows. With one header, a tap at position 1 maps to
		// dataList index 0.
		int i = position - listview.getHeaderViewsCount();
		App temp = dataList.get(i);
		Intent intent = new Intent(context, AppDetailActivity.class);
		// Putting an App into the Intent requires App to be Serializable or Parcelable.
		intent.putExtra("app", temp);
		startActivity(intent);
		overridePendingTransition(R.anim.open_enter_anim, R.anim.no_anim);

	}
	private void getSortData() {
		// Asks for the categories of style "2". An empty typeList reports 1002, and failures
		// report 1003, so both affect the main list's load view.
		api.getAppSort("2",new RequestListener() {
			
			@Override
			public void onIOException(IOException e) {
				handler.sendEmptyMessage(1003);
				
			}
			
			@Override
			public void onError(InterException e) {
				handler.sendEmptyMessage(1003);
				
			}
			
			@Override
			public void onComplete(String response) {
				
				try {
					JSONObject json = new JSONObject(response);
					int errCode = json.optInt("errcode");
					if (errCode > 0) {
						JSONArray array = json.optJSONArray("typeList");
						//当前分类
						ArrayList<Category> temp = new ArrayList<Category>();
						if (array != null && array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								Category category = new Category(array.optJSONObject(i));
								temp.add(category);
							}
							Message msg = handler.obtainMessage();
							msg.what = CATEGORY;
							msg.obj = temp;
							handler.sendMessage(msg);
						} else {
							handler.sendEmptyMessage(1002);
						}
					} else {
						handler.sendEmptyMessage(1003);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1003);
				}
			}
		});
	}
	
	/**
	 * Same parsing as requestAppsFromweb, but it never uses the disk cache and it reports
	 * ON_ITEM_CLICK instead of 1007.
	 */
	private void getDataFromWeb(String style, String scope, String type) {
		loadView.loading();
		api.getAppByType(style,scope,type,new RequestListener() {
			
			@Override
			public void onIOException(IOException e) {
				handler.sendEmptyMessage(1003);
				
			}
			
			@Override
			public void onError(InterException e) {
				handler.sendEmptyMessage(1003);
				
			}
			
			@Override
			public void onComplete(String response) {
				try {
					JSONObject json = new JSONObject(response);
					int errCode = json.optInt("errcode");
					if (errCode > 0) {
						JSONArray array = json.optJSONArray("appList");
						if (array != null && array.length() > 0) {
							ArrayList<App> temp = new ArrayList<App>();
							for (int i = 0; i < array.length(); i++) {
								JSONObject mJson = array.optJSONObject(i);
								if (mJson.has("description")) {
									App app = new App(mJson);
									if (AndroidUtil.checkInstall(context, app.getPackageName())) {  
										app.setInstall(true);
									} else {
										app.setInstall(false);
									}
									if (getTap().equals("SHARE_HOT_TAP")) {
										app.setTap("SHARE_HOT_TAP");
									}else {
										app.setTap("SHARE_NEW_TAP");
									}
									
									temp.add(app);
								}
							}
							Message msg = handler.obtainMessage();
							msg.what = ON_ITEM_CLICK;
							// Marks the saved category as selected before the list is posted.
							categoryList.get(sp.getInt("position", 0)).setSelect(1);
							msg.obj = temp;	
							handler.sendMessage(msg);
						}else{
							handler.sendEmptyMessage(1002);
						}
					}else {
						handler.sendEmptyMessage(1003);
					}
				} catch (JSONException e2) {
					handler.sendEmptyMessage(1003);
					e2.printStackTrace();
				}
				
				
			}
			
		});
	}
	
	/**
	 * 初始化分类View
	 * @param anchor
	 */
	private void initCategoryView(View anchor) {
		View view = LayoutInflater.from(context).inflate(R.layout.category_layout, null);
		categoryListView = (ListView) view.findViewById(R.id.lv_category);
		pb_progress = (ProgressBar) view.findViewById(R.id.pb_category);
		categoryListView.setAdapter(categoryAdapter);
		// Keeps one popup for the activity's lifetime; the inflated list and progress bar are
		// always re-bound above.
		if (popuWin == null) {
			popuWin = new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			// Together with the focusable and outside-touchable settings, the background lets a
			// touch outside the popup dismiss it.
			popuWin.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
			popuWin.setFocusable(true); // 设置PopupWindow可获得焦点
			popuWin.setOutsideTouchable(true);
		}
	}
	
	/**
	 * 设置item点击事件监听
	 */
	private void setCategoryOnItemClick() {
		categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Category category = categoryList.get(position);
				// Clears every selection flag but can reset the background only for rows that
				// currently exist as child views; off-screen rows are handled by getView.
				for (int i = 0; i < categoryList.size(); i++) {
					if (parent.getChildAt(i) != null) {// only the visible rows exist as child views
						parent.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.category_item_normal_color));
					}
					categoryList.get(i).setSelect(0);
				}
				ShareToActivity.position = position;
				// Saved so that the CATEGORY handling, getDataFromWeb and the adapter can apply
				// the same selection.
				sp.edit().putInt("position", position).commit();
				view.setBackgroundColor(getResources().getColor(R.color.category_item_selected_color));
				category.setSelect(1);
				categoryAdapter.notifyDataSetChanged();
				//需要刷新当前列表；切换热门/最新时也按此分类
				type = category.getTypeId();
				// Always reloads the hot scope with the chosen type. For example, picking row 3
				// saves 3, sets type to that row's typeId and fetches scope "1".
				getDataFromWeb("2","1",type);
				topbar.settopRight(category.getTypeName());
				if (popuWin != null && popuWin.isShowing()) {
					popuWin.dismiss();
				}
				
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.no_anim, R.anim.back_outgoing_slide);
	}
	
	/**
	 * An inner class, so it reads the activity's sp and context. It holds the same list object as
	 * categoryList, which handleMessage refills in place.
	 */
	class CategoryListAdapter extends BaseAdapter{

		private ArrayList<Category> datalist;
		public CategoryListAdapter(ArrayList<Category> lists){
			datalist = lists;
			int position = sp.getInt("position", 0);
			// Marks the first category only when the saved index is 0 and the list already has
			// items.
			if (position == 0 && lists != null && lists.size() > 0) {
				lists.get(0).setSelect(1);
			}
		}
		@Override
		public int getCount() {
			return datalist.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns no item and id 0; the popup's click listener reads categoryList directly by
			// position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row only when there is no recycled view, and caches its two child views
			// in the tag.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.category_list_item_layout, null);
				holder.select = (ImageView)convertView.findViewById(R.id.iv_category);
				holder.appName = (TextView)convertView.findViewById(R.id.tv_category);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}			
			Category temp = datalist.get(position);
			if (temp.getSelect() == 1) {
				holder.select.setVisibility(View.VISIBLE);
				// Highlights the background here only for the first row while the saved index is
				// 0; other rows get their highlight from the click listener.
				if (position == 0 && sp.getInt("position", 0)==0) {
					convertView.setBackgroundColor(context.getResources().getColor(R.color.category_item_selected_color));
				}
			} else {
				holder.select.setVisibility(View.INVISIBLE);
			}
			// The first entry is shown with the suffix "分类", and every other entry with "类".
			if (position == 0) {
				holder.appName.setText(temp.getTypeName() + "分类");
			} else {
				holder.appName.setText(temp.getTypeName() + "类");
			}
			
			return convertView;
		}
		class ViewHolder {
			ImageView select;
			TextView appName;
		}
		
	}
}
