/*
 * Shows a list of apps that can be shared, with a hot tab (scope "1"), a new tab (scope "2"), a
 * rank button that opens another screen, and a category popup that filters by type id. Each fetch
 * goes through ShareApi with a RequestListener that parses the JSON into App or Category lists and
 * posts them as Messages. handleMessage copies those lists into the adapter-backed lists and
 * drives LoadView. Unfiltered lists (type "0") are saved to disk per scope and reused until
 * FileUtil treats them as expired, but only after the static isFirstClick flag has been cleared by
 * the first new-tab tap. The fields type and tapType and the preference "position" carry the
 * current category, tab and selected popup row between these steps.
 */
package com.inter.sharesdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.inter.sharesdk.R;
import com.inter.sharesdk.adapter.ShareFromAdapter;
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

/**
 * Acts as its own tab click listener, app-list item listener and Handler.Callback, so every
 * message code is dispatched in handleMessage.
 */
public class ShareFromActivity extends Activity implements View.OnClickListener,Handler.Callback,AdapterView.OnItemClickListener {
	private Context context;
	private ShareApi api;
	private TopBar topbar;
	private LoadView loadView;
	private ShareFromAdapter adapter;
	private XListView listview;
	private TextView hot,newHot,rank;
	private ImageView hot_lab,newHot_lab,rank_lab;
	/**
	 * Message code for the result of a category-filtered fetch from getDataFromWeb; the codes
	 * 1002, 1003 and 1007 are used inline for no data, failure and a plain list result.
	 */
	protected static final int ON_ITEM_CLICK = 20;
	private ArrayList<App> dataList;
	private Handler handler;
	/**
	 * 点击最近最热时调用的的type
	 */
	private String type= "0";
	private CategoryListAdapter categoryAdapter;
	private ListView categoryListView;
	/**
	 * Message code for a parsed category list.
	 */
	protected static final int CATEGORY = 10;
	private PopupWindow popuWin;
	private ArrayList<Category> categoryList;
	/**
	 * Preferences file holding "position", the index of the selected category row; it is reset to
	 * 0 on each create.
	 */
	private SharedPreferences sp;
	private static final String SelectedItem = "fromCategory";
	private ImageView icon;
	
//	****************************缓存相关******************************
	private String CACHE_NAME_HOT = "sharefromhot.data";
	/**
	 * Cache file names under Constants.CACHE_DIR, one per scope: the hot file is for "1" and this
	 * one is for "2".
	 */
	private String CACHE_NAME_NEWHOT = "sharefromnewhot.data";
	public static long sharefromhotModified = 0;
	public static long sharefromnewhotModified = 0;
	/**缓存文件读取成功状态*/
	private boolean hasFile = false;
	/**
	 * 是否清除数据缓存
	 */
	public static boolean newHotIsFirstClick = true;
	/**
	 * 是否清除数据缓存
	 */
	public static boolean isFirstClick = true;
//	****************************缓存相关******************************

	/**统计相关**/
	private String tapType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_resourcefrom);
		this.context = this;
		
		// initData must run first: initView builds adapters over dataList and categoryList, and
		// the request callbacks need api and handler.
		initData();
		
		initView();
		
		// The first load is the hot tab; while the static isFirstClick is true, this goes to the
		// network rather than the cache.
		firstEnter();
	}
	/**
	 * 获取统计Tap类型
	 * @return String
	 */
	private String getTapType(){
		return this.tapType;
	}

	private void firstEnter() {
		this.tapType = "SHARE_HOT_TAP";
		this.requestAppsFromweb("1", "1", "0",isFirstClick);
	}
	
	private void deleteCache() {
		FileUtil.delAllFile(Constants.CACHE_DIR);
	}
	/**
	 * 统计用
	 */
	public void onPause() {
		StatisticsUtil.onPause(context, "转来");
		super.onPause();
	}
	/**
	 * 从网络获取数据
	 */
	private void requestAppsFromweb(String style,String scope,String type,boolean isFirstClick) {
		loadView.loading();
		/**
		 * 先判断是否显示缓存（缓存只存全部分类，即type为"0"的列表）
		 */
		if(isFirstClick || !"0".equals(type) || !openFile(scope)){
			api.getAppByType(style, scope, type, new RequestListener() {
				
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
						// Any errcode above zero counts as success; zero, a missing field or a
						// negative value leads to the failure code 1003.
						if(json.optInt("errcode")>0){
							JSONArray array = json.optJSONArray("appList");
							if(array!=null && array.length()>0){
								ArrayList<App> temp = new ArrayList<App>();
								for(int i = 0 ; i<array.length();i++){
									JSONObject mJson = array.optJSONObject(i);
									// Entries without a description key are dropped, so the list
									// can be shorter than the array or even empty; handleMessage
									// shows an empty list as the no-data view.
									if(mJson.has("description")){
										App app = new App(mJson);
										if (AndroidUtil.checkInstall(context,app.getPackageName() )) {
											app.setInstall(true);
										}else{
											app.setInstall(false);
										}
										// The tab tag is taken from tapType when the response is
										// parsed, not when the request was sent.
										if(getTapType().equals("SHARE_HOT_TAP")){
											app.setTap("SHARE_HOT_TAP");
										}else{
											app.setTap("SHARE_NEW_TAP");
										}
										temp.add(app);
									}
								}
								Message msg = handler.obtainMessage();
								msg.what = 1007;
								msg.obj = temp;
								// Only the unfiltered list is written to disk, and this happens
								// before the message is sent.
								if("0".equals(type)){
									cacheToDisk(temp,scope,isFirstClick);
								}
								handler.sendMessage(msg);
							}else{
								handler.sendEmptyMessage(1002);
							}
						}else{
							handler.sendEmptyMessage(1003);
						}
					} catch (JSONException e) {
						handler.sendEmptyMessage(1003);
						e.printStackTrace();
					}
				}
			});
		}else{
			// Cache hit: openFile has already posted the list as 1007.
			loadView.close();
		}
	}
	/**
	 * 读取缓存列表并显示
	 * @param scope
	 * @return 缓存是否可用
	 */
	private boolean openFile(String scope) {
		boolean exist = false;
		String fileName = "";
		// Scope "1" maps to the hot file and "2" maps to the new file.
		if(scope.equals("1")){
			fileName = Constants.CACHE_DIR+File.separator+CACHE_NAME_HOT;
		}else if(scope.equals("2")){
			fileName = Constants.CACHE_DIR+File.separator+CACHE_NAME_NEWHOT;
		}
		
		/**
		 * 先判断缓存文件是否过期
		 * true 缓存是有效的
		 */
		boolean canOpen = FileUtil.canOpenFile(fileName,Constants.CONFIG_CACHE_TIMEOUT);
		
		/**缓存文件没有过期，可以显示*/
		if(canOpen){
			
			// The stored object is cast back to a list of App; a null result counts as a miss, so
			// the caller falls back to the network.
			@SuppressWarnings("unchecked")
			ArrayList<App> list = (ArrayList<App>) FileUtil.getFile(fileName);
			
			if(list!=null){
				exist = true;
				// hasFile records that a cache load succeeded; nothing in this method clears it.
				hasFile = true;
				Message msg = handler.obtainMessage();
				msg.what = 1007;
				msg.obj = list;
				// Posting 1007 reuses the same display path as a network result.
				handler.sendMessage(msg);
			}else{
				exist = false;
			}

		}
		
		return exist;
	}
	private void cacheToDisk(ArrayList<App> temp,String scope,boolean isFirstClick) {
		try {
			String fileName = "";
			// Only the bare file name is chosen here, and saveFile gets the directory separately;
			// openFile, by contrast, builds the full path itself.
			if(scope.equals("1")){
				fileName = CACHE_NAME_HOT;
			}else if(scope.equals("2")){
				fileName = CACHE_NAME_NEWHOT;
			}
                	
				/**
				 * 缓存文件，30分钟过期
				 */
				FileUtil.saveFile(Constants.CACHE_DIR, fileName, temp,Constants.CONFIG_CACHE_TIMEOUT,isFirstClick);
		} catch (Exception e) {
			// Save failures are only logged; the caller then still sends the 1007 message, so the
			// list is shown.
			e.printStackTrace();
		}
	        
	}
	private void initData() {
		api = new ShareApi(this);
		dataList = new ArrayList<App>();
		handler = new Handler(this);
		sp = context.getSharedPreferences(SelectedItem, Context.MODE_PRIVATE);
		// The selected category is reset to the first row each time the screen is created, before
		// the category adapter reads it.
		sp.edit().putInt("position", 0).commit();
		categoryList = new ArrayList<Category>();
		// The adapter wraps categoryList itself, so the later clear and addAll in handleMessage
		// appear after notifyDataSetChanged.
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
		icon.setVisibility(View.VISIBLE);
		icon.setImageResource(R.drawable.bottombar_from_pressed);
		// Must follow the icon lookup above, since it sizes that icon to 16 by 16 dp.
		resetLayParams();
		topbar.setSearchListener(new TopBar.SearchListener() {
			@Override
			public void search() {
				Intent intent = new Intent(context,SearchActivity.class);
				intent.putExtra("style", "1");
				startActivity(intent);
			}
		});
		// The right button toggles the category popup; popuWin already exists then, because
		// initPopWin runs at the end of this method during onCreate.
		topbar.setTopBar(0, "转来", "分类", new TopBar.TopbarOnclickListener() {
			@Override
			public void topRightOnclick() {
				if(!popuWin.isShowing()){
					// Drops the popup below the top bar, shifted up 26 pixels.
					popuWin.showAsDropDown(topbar, 0, -26);
	            }else{
	            	popuWin.dismiss();
	            }
				// The row click listener is set again on every tap of the right button; that
				// listener is what applies a category.
				setCategoryOnItemClick();
			}
			@Override
			public void topLeftOnclick() {
			}
		});
		listview = (XListView) findViewById(R.id.xlistview);
		// Pull-to-refresh and load-more are both off, so the list is refilled only by tab or
		// category changes.
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(false);
		adapter = new ShareFromAdapter(context, dataList);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		
		/**
		 * 初始popuwin
		 */
		initPopWin();
	}
	/**
	 * 修改布局参数
	 */
	private void resetLayParams() {
		int width = DensityUtil.dip2px(context, 16);
		int height = DensityUtil.dip2px(context, 16);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		params.gravity = Gravity.CENTER_VERTICAL;
		icon.setLayoutParams(params);
	}
	/**
	 * Starts the category request before the popup view exists; the reply only fills categoryList,
	 * which the popup's adapter already wraps.
	 */
	private void initPopWin(){
		getCategoryData();
 		initCategoryView(topbar);
	}
	/**
	 * 获取appType分类数据
	 */
	private void getCategoryData(){
		// Categories are requested once per screen; a failure posts 1003 and an empty typeList
		// posts 1002, the same codes the app lists use.
		api.getAppSort("1", new RequestListener() {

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
					if(json.optInt("errcode")>0){
						JSONArray array = json.optJSONArray("typeList");
						ArrayList<Category> temp = new ArrayList<Category>();
						if(array!=null && array.length()>0){
							for(int i = 0;i<array.length();i++){
								Category category = new Category(array.optJSONObject(i));
								temp.add(category);
							}
							Message msg = handler.obtainMessage();
							msg.what = CATEGORY;
							msg.obj = temp;
							handler.sendMessage(msg);
						}else{
							handler.sendEmptyMessage(1002);
						}
					}else{
						handler.sendEmptyMessage(1003);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1003);
				}
			}
		});
	}
	
	private void initCategoryView(View anchor) {
		View view = LayoutInflater.from(context).inflate(R.layout.category_layout, null);
		categoryListView = (ListView) view.findViewById(R.id.lv_category);
		
		ProgressBar bar = (ProgressBar) view.findViewById(R.id.pb_category);
		categoryListView.setAdapter(categoryAdapter);
		// The popup is built once; a background drawable combined with outside touch lets a tap
		// outside the popup close it.
		if(popuWin == null){
			popuWin = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			popuWin.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
			popuWin.setFocusable(true);
			popuWin.setOutsideTouchable(true);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Tab colors are updated before the action runs; the rank button changes no highlight,
		// because checkShow handles only the two tabs.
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
		this.tapType="SHARE_NEW_TAP";
		// Uses the current type, so a category picked earlier still filters this tab; any type
		// other than "0" bypasses the cache.
		requestAppsFromweb("1", "2",  type,isFirstClick);
		// Cleared only after the first new-tab request, so from then on hot or new taps with type
		// "0" may be served from the cache; because the flag is static, it stays cleared for later
		// instances of this screen in the same process.
		isFirstClick = false;
	}
	private void rankClick(int id) {
		Intent intent = new Intent(context,ShareToRankActivity.class);
		intent.putExtra("style", "1");
		startActivity(intent);
		overridePendingTransition(R.anim.open_enter_anim, R.anim.no_anim);
	}
	private void hotClick(int id) {
		this.tapType="SHARE_HOT_TAP";
		requestAppsFromweb("1", "1", type,isFirstClick);
	}
	
	/**
	 * 刷新list列表适配器
	 */
	public void onResume() {
		super.onResume();
		// Install state is recomputed for the apps on screen, so a change made while another
		// screen was in front shows up without a reload.
		if(dataList != null && dataList.size()>0){
			for(int i = 0 ;i<dataList.size();i++){
				App app = dataList.get(i);
				if (AndroidUtil.checkInstall(context,app.getPackageName() )) {
					app.setInstall(true);
				}else{
					app.setInstall(false);
				}
			}
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
		}
		StatisticsUtil.onResume(context, "中转来源");
	}
	
	private void checkShow(int id){
		if(id == R.id.hot){
			hot.setTextColor(context.getResources().getColor(R.color.sort_tv_selected_color));
			hot_lab.setVisibility(View.VISIBLE);
			newHot.setTextColor(context.getResources().getColor(R.color.sort_tv_normal_color));
			newHot_lab.setVisibility(View.INVISIBLE);
			rank.setTextColor(context.getResources().getColor(R.color.sort_tv_normal_color));
		}else if(id == R.id.newHot){
			newHot.setTextColor(context.getResources().getColor(R.color.sort_tv_selected_color));
			newHot_lab.setVisibility(View.VISIBLE);
			hot.setTextColor(context.getResources().getColor(R.color.sort_tv_normal_color));
			hot_lab.setVisibility(View.INVISIBLE);
			rank.setTextColor(context.getResources().getColor(R.color.sort_tv_normal_color));
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A returned type reloads the hot scope for that type and forces the network by passing
		// true; the title then shows the returned typeName.
		if(data != null){
			type = data.getStringExtra("type");
			System.out.println("type: "+type);
			requestAppsFromweb("1","1", type,true);
			topbar.settopRight(data.getStringExtra("typeName"));
		}
	}
	@Override
	public boolean handleMessage(Message msg) {
		// msg.obj is cast to a list of App for every message; with erased generics this does not
		// fail for the category list or for the null obj of empty messages, and only the 1007
		// branch uses this cast.
		@SuppressWarnings("unchecked")
		ArrayList<App> tempApps = (ArrayList<App>) msg.obj;
		switch (msg.what) {
		case 1003:
			noNetwork();
			break;
		case CATEGORY:
			ArrayList<Category> lists = (ArrayList<Category>) msg.obj;
			if(lists!=null && lists.size()>0){
				categoryList.clear();
				categoryList.addAll(lists);
				int position = sp.getInt("position", 0);
				// Marks the saved row as selected; the saved position must be a valid index into
				// the new list.
				categoryList.get(position).setSelect(1);
				categoryAdapter.notifyDataSetChanged();
				loadView.close();
			}else{
				loadView.showNodataView();
			}
			break;
		case ON_ITEM_CLICK:
			ArrayList<App> apps = (ArrayList<App>) msg.obj;
			if(apps!=null && apps.size()>0){
				dataList.clear();
				dataList.addAll(apps);
				adapter.notifyDataSetChanged();
				loadView.close();
			}else{
				loadView.showNodataView();
			}
			break;
		case 1002:
			loadView.showNodataView();
			break;
		case 1007:
			if(tempApps!=null && tempApps.size()>0){
				dataList.clear();
				dataList.addAll(tempApps);
				adapter.notifyDataSetChanged();
				loadView.close();
			}else{
				loadView.showNodataView();
			}
			break;
		default:
			break;
		}
		return true;
	}
	/**
	 * 网络不好
	 */
	private void noNetwork() {
		// On failure the old list stays visible if there is one; the no-data view appears only
		// when nothing is shown.
		if(dataList.size() <= 0){
			loadView.showNodataView();
		}else{
			loadView.close();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// ListView positions count header views, so they are subtracted: with one header, a tap at
		// position 3 opens dataList entry 2.
		int i = position-listview.getHeaderViewsCount();
		App temp = dataList.get(i);
		Intent intent = new Intent(context,AppDetailActivity.class);
		intent.putExtra("app", temp);
		startActivity(intent);
		overridePendingTransition(R.anim.open_enter_anim, R.anim.no_anim);
	}
	
	/**
	 * Renders categoryList with a check mark on rows whose select is 1; getItem and getItemId
	 * return placeholders, so row clicks index categoryList directly.
	 */
	class CategoryListAdapter extends BaseAdapter{
		private ArrayList<Category> datalist;
		public CategoryListAdapter(ArrayList<Category> lists){
			datalist = lists;
			int position = sp.getInt("position", 0);
			/**只有"默认全部" 选中*/
			if(position==0){
				if(lists!=null && lists.size()>0){
					lists.get(0).setSelect(1);
				}
			}
			
		}
		@Override
		public int getCount() {
			return datalist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			Category temp = datalist.get(position);
			if(convertView==null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.category_list_item_layout, null);
				holder.select = (ImageView) convertView.findViewById(R.id.iv_category);
				holder.appName = (TextView) convertView.findViewById(R.id.tv_category);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			if(temp.getSelect()==1){
				holder.select.setVisibility(View.VISIBLE);
				int selectedPosition = sp.getInt("position", 0);
				// Here the selected background is applied only to the first row while it is the
				// saved choice; other rows get theirs in the click listener.
				if(position ==0 && selectedPosition ==0){
					convertView.setBackgroundColor(context.getResources().getColor(R.color.category_item_selected_color));
				}
			}else{
				holder.select.setVisibility(View.INVISIBLE);
			}
			// The first row gets one label suffix and every other row gets a shorter one.
			if(position==0){
				holder.appName.setText(temp.getTypeName()+"分类");
			}else{
				holder.appName.setText(temp.getTypeName()+"类");
			}
			return convertView;
		}
		class ViewHolder{
			TextView appName;
			ImageView select;
		}
	}
	
	private void setCategoryOnItemClick(){
		categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Category category = categoryList.get(position);
				// Every category is unmarked and every visible row repainted before the tapped row
				// is marked.
				for(int i = 0;i<categoryList.size();i++){
					// only the visible rows exist as child views
					View child = parent.getChildAt(i);
					if(child != null){
						child.setBackgroundColor(getResources().getColor(R.color.category_item_normal_color));
					}
					categoryList.get(i).setSelect(0);
				}
				// The chosen index is stored so handleMessage and getDataFromWeb can re-mark it
				// later.
				sp.edit().putInt("position", position).commit();
				view.setBackgroundColor(getResources().getColor(R.color.category_item_selected_color));
				category.setSelect(1);
				categoryAdapter.notifyDataSetChanged();
				type = category.getTypeId();//切换热门/最新时也按此分类
				// A category pick fetches scope "1" without the cache and shows the result through
				// ON_ITEM_CLICK.
				getDataFromWeb("1", "1", type);
				topbar.settopRight(category.getTypeName());
				if(popuWin!=null && popuWin.isShowing()){
					popuWin.dismiss();
				}
			}
		});
	}
	/**
	 * 从某种分类中获取数据
	 * @param style
	 * @param scope
	 */
	private void getDataFromWeb(String style, String scope, String type) {
		// Parses the response the same way requestAppsFromweb does, but nothing is read from or
		// written to the cache, and the result is posted with code ON_ITEM_CLICK.
		loadView.loading();
		api.getAppByType(style, scope, type, new RequestListener() {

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
					if(json.optInt("errcode")>0){
						JSONArray array = json.optJSONArray("appList");
						if(array!=null && array.length()>0){
							ArrayList<App> temp = new ArrayList<App>();
							for(int i = 0 ; i<array.length();i++){
								JSONObject mJson = array.optJSONObject(i);
								if(mJson.has("description")){
									App app = new App(mJson);
									if (AndroidUtil.checkInstall(context,app.getPackageName() )) {
										app.setInstall(true);
									}else{
										app.setInstall(false);
									}
									if(getTapType().equals("SHARE_HOT_TAP")){
										app.setTap("SHARE_HOT_TAP");
									}else{
										app.setTap("SHARE_NEW_TAP");
									}
									temp.add(app);
								}
							}
							Message msg = handler.obtainMessage();
							msg.what = ON_ITEM_CLICK;
							//保持上次保存的分类为选中状态
							int p = sp.getInt("position", 0);
							categoryList.get(p).setSelect(1);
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
					e.printStackTrace();
				}
			}
		});
	}
	
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super, so this custom exit animation replaces the default one for the
		// finishing screen.
		overridePendingTransition(R.anim.no_anim, R.anim.back_outgoing_slide);
	}
}
