/*
 * Shows the list of shared-from apps in two tabs, fetched from the server via ShareApi, plus a
 * category popup under the top bar that filters the list. onCreateView runs initData, initView and
 * firstEnter in that order, so the handler, preferences and views exist before the first request
 * goes out. Network callbacks and the disk cache never touch the views directly: they post
 * LOAD_DATA_SUCCED, ON_ITEM_CLICK, CATEGORY, NO_DATA or NET_ERROR to the handler, and
 * handleMessage fills dataList or categoryList and drives LoadView. The selected category index
 * lives in the "position" preference, and the static isFirstClick decides whether the
 * all-categories list may come from the cache.
 */
package com.inter.sharesdk.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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

public class ShareFromFragment extends Fragment implements View.OnClickListener, Handler.Callback,
		AdapterView.OnItemClickListener {

	private View view;
	private ShareFromAdapter adapter;
	private XListView listview;
	private ArrayList<App> dataList;

	private FragmentManager fragmentManager;
	/**
	 * Handler message codes; each is matched by a case in handleMessage, and the values only need
	 * to stay distinct.
	 */
	protected static final int CATEGORY = 10;
	protected static final int ON_ITEM_CLICK = 20;
	private static final int NO_DATA = 1002;
	private static final int NET_ERROR = 1003;
	private static final int LOAD_DATA_SUCCED = 1007;
	private Handler handler;
	private Context context;

	private LoadView loadView;
	private TopBar topbar;
	private ImageView icon;

	private ShareApi api;
	private PopupWindow popuWin;
	private ArrayList<Category> categoryList;
	private CategoryListAdapter categoryAdapter;
	private ListView categoryListView;

	private SharedPreferences sp;
	/**
	 * These two statics are not read or written anywhere in this class.
	 */
	public static long sharefromhotModified = 0;
	public static long sharefromnewhotModified = 0;
	/**
	 * Category id sent with tab requests; "0" means no category filter and is the only value whose
	 * results are cached or read from the cache.
	 */
	private String type = "0";
	private static final String SelectedItem = "fromCategory";

	private TextView hot;
	private TextView newHot;
	private TextView rank;
	private ImageView hot_lab;
	private ImageView newHot_lab;
	private ImageView rank_lab;

	/**
	 * Read when a response arrives, not when it is sent, so each app is tagged with whichever tab
	 * is current at that moment.
	 */
	private String tapType;

	public static boolean newHotIsFirstClick = true;
	private String CACHE_NAME_HOT = "sharefromhot.data";
	private String CACHE_NAME_NEWHOT = "sharefromnewhot.data";
	/**
	 * Static, so it stays set across fragment instances in the same process; it is cleared only by
	 * newHotClick.
	 */
	public static boolean isFirstClick = true;
	private boolean hasFile = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.share_resourcefrom, null);
		context = getActivity();

		initData();
		initView();
		firstEnter();
		return view;
	}

	private String getTapType() {
		return tapType;
	}

	/**
	 * The hot tab (scope "1") is loaded on entry, bypassing the cache while isFirstClick is still
	 * true.
	 */
	private void firstEnter() {

		tapType = "SHARE_HOT_TAP";
		requestAppsFromweb("1", "1", "0", isFirstClick);

	}

	private void deleteCache() {

		FileUtil.delAllFile(Constants.CACHE_DIR);
	}

	@Override
	public void onPause() {
		StatisticsUtil.onPause(context, "转来");
		super.onPause();
	}

	/**
	 * On a cache hit, openFile has already posted the cached list, so this method only closes the
	 * loading view. Because the condition short-circuits, openFile (and its message) runs only
	 * when isFirstClick is false and type is "0". In every other case the server result is tagged,
	 * optionally cached, and posted as LOAD_DATA_SUCCED.
	 */
	private void requestAppsFromweb(String style, String scope, String type, boolean isFirstClick) {

		loadView.loading();
		// Serve all categories (type "0") from the disk cache unless this is the first click or the cache is unusable
		if (isFirstClick || !"0".equals(type) || !openFile(scope)) {

			api.getAppByType(style, scope, type, new RequestListener() {

				@Override
				public void onIOException(IOException e) {
					handler.sendEmptyMessage(NET_ERROR);

				}

				@Override
				public void onError(InterException e) {
					handler.sendEmptyMessage(NET_ERROR);

				}

				@Override
				public void onComplete(String response) {

					try {
						JSONObject json = new JSONObject(response);
						// A positive errcode is the success case here; zero, a missing key or a
						// negative value all go to NET_ERROR.
						if (json.optInt("errcode") > 0) {
							JSONArray array = json.optJSONArray("appList");

							if (array != null && array.length() > 0) {
								ArrayList<App> temp = new ArrayList<App>();
								for (int i = 0; i < array.length(); i++) {
									App app = new App(array.optJSONObject(i));
									// The installed flag is computed against the device at load
									// time; onResume recomputes it later.
									if (AndroidUtil.checkInstall(context, app.getPackageName())) {
										app.setInstall(true);
									} else {
										app.setInstall(false);
									}
									if (getTapType().equals("SHARE_HOT_TAP")) {
										app.setTap("SHARE_HOT_TAP");
									} else {
										app.setTap("SHARE_NEW_TAP");
									}
									temp.add(app);
								}
								Message msg = handler.obtainMessage();
								msg.what = LOAD_DATA_SUCCED;
								msg.obj = temp;
								// Only unfiltered lists are saved, which matches the "0" check
								// that guards cache reads above. The list is written before the
								// message is sent, so the handler and the cache receive the same
								// list object.
								if ("0".equals(type)) {
									cacheToDisk(temp, scope, isFirstClick);
								}
								handler.sendMessage(msg);

							} else {
								handler.sendEmptyMessage(NO_DATA);
							}

						} else {
							handler.sendEmptyMessage(NET_ERROR);
						}
					} catch (JSONException e) {
						handler.sendEmptyMessage(NET_ERROR);
						e.printStackTrace();
					}

				}
			});
		} else {
			loadView.close();
		}
	}

	@SuppressWarnings("unchecked")
	private boolean openFile(String scope) {
		boolean isOpen = false;
		String filePath = "";
		if (scope.equals("1")) {
			filePath = Constants.CACHE_DIR + File.separator + CACHE_NAME_HOT;
		} else if (scope.equals("2")) {
			filePath = Constants.CACHE_DIR + File.separator + CACHE_NAME_NEWHOT;
		}
		boolean result = FileUtil.canOpenFile(filePath, Constants.CONFIG_CACHE_TIMEOUT);
		if (result) {

			Object obj = FileUtil.getFile(filePath);
			if (obj != null) {
				ArrayList<App> list = (ArrayList<App>) obj;
				hasFile = true;
				Message msg = handler.obtainMessage();
				msg.what = LOAD_DATA_SUCCED;
				msg.obj = list;
				handler.sendMessage(msg);
				isOpen = true;
			}
		}
		return isOpen;
	}

	/**
	 * Exceptions are caught and printed, so a failed write never stops the fetched list from being
	 * posted afterwards.
	 */
	private void cacheToDisk(ArrayList<App> temp, String scope, boolean isFirstClick) {

		try {
			String fileName = "";
			if (scope.equals("1")) {
				fileName = CACHE_NAME_HOT;
			} else if (scope.equals("2")) {
				fileName = CACHE_NAME_NEWHOT;
			}
			FileUtil.saveFile(Constants.CACHE_DIR, fileName, temp, Constants.CONFIG_CACHE_TIMEOUT, isFirstClick);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs before initView, which needs api, the handler and categoryAdapter.
	 */
	private void initData() {
		fragmentManager = getChildFragmentManager();
		api = new ShareApi(getActivity());
		dataList = new ArrayList<App>();
		handler = new Handler(this);
		sp = context.getSharedPreferences(SelectedItem, Context.MODE_PRIVATE);
		// Resets the stored category to the first row on every view creation. This must happen
		// before the adapter is built, because its constructor and getView compare against this
		// value.
		sp.edit().putInt("position", 0).commit();
		categoryList = new ArrayList<Category>();
		// categoryList is still empty here, so the constructor's first-row selection does nothing;
		// the CATEGORY message applies the selection once data arrives.
		categoryAdapter = new CategoryListAdapter(categoryList);
	}

	private void initView() {

		hot = (TextView) view.findViewById(R.id.hot);
		newHot = (TextView) view.findViewById(R.id.newHot);
		rank = (TextView) view.findViewById(R.id.rank);
		hot_lab = (ImageView) view.findViewById(R.id.hot_lab);
		newHot_lab = (ImageView) view.findViewById(R.id.newHot_lab);
		rank_lab = (ImageView) view.findViewById(R.id.rank_lab);
		hot.setOnClickListener(this);
		newHot.setOnClickListener(this);
		rank.setOnClickListener(this);

		loadView = (LoadView) view.findViewById(R.id.loadView);
		topbar = (TopBar) view.findViewById(R.id.topbar);
		icon = (ImageView) topbar.findViewById(R.id.topbar_icon);
		icon.setVisibility(View.VISIBLE);
		icon.setImageResource(R.drawable.bottombar_from_pressed);
		resetLayParams();

		topbar.setSearchListener(new TopBar.SearchListener() {

			@Override
			public void search() {

				Intent intent = new Intent(context, SearchActivity.class);
				intent.putExtra("style", "1");
				ShareFromFragment.this.startActivity(intent);
			}
		});
		// The popup listener used here is created by initPopWin at the end of initView, before any
		// tap can occur.
		topbar.setTopBar(0, "转来", "分类",new TopBar.TopbarOnclickListener() {
			@Override
			public void topLeftOnclick() {

			}
			@Override
			public void topRightOnclick() {
				if (!popuWin.isShowing()) {
					// The negative y offset, in pixels, pulls the popup up so it overlaps the
					// bottom of the top bar.
					popuWin.showAsDropDown(topbar, 0, -36);
				} else
					popuWin.dismiss();
				// Category rows get their item listener only once the right button has been
				// tapped; each tap installs a fresh listener.
				setCategoryOnItemClick();
			}
		});

		listview = (XListView) view.findViewById(R.id.xlistview);
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(false);
		adapter = new ShareFromAdapter(context, dataList);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		initPopWin();
	}

	/**
	 * Sizes the top-bar icon to a 16dp square, converted to pixels, and centres it vertically in
	 * its LinearLayout parent.
	 */
	private void resetLayParams() {

		int width = DensityUtil.dip2px(context, 16);
		int height = width;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		params.gravity = Gravity.CENTER_VERTICAL;
		icon.setLayoutParams(params);
	}

	/**
	 * The category fetch is asynchronous, and the popup is built empty right away; the list fills
	 * when the CATEGORY message arrives.
	 */
	private void initPopWin() {
		getCategoryData();
		initCategoryView(topbar);
	}

	private void getCategoryData() {

		// A success with an empty typeList posts NO_DATA, so categoryList keeps its previous
		// contents.
		api.getAppSort("1", new RequestListener() {

			@Override
			public void onIOException(IOException e) {

				handler.sendEmptyMessage(NET_ERROR);
			}

			@Override
			public void onError(InterException e) {

				handler.sendEmptyMessage(NET_ERROR);
			}

			@Override
			public void onComplete(String response) {

				try {
					JSONObject json = new JSONObject(response);
					if (json.optInt("errcode") > 0) {
						JSONArray array = json.optJSONArray("typeList");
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
							handler.sendEmptyMessage(NO_DATA);
						}
					} else {
						handler.sendEmptyMessage(NET_ERROR);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(NET_ERROR);
				}
			}
		});

	}

	private void initCategoryView(View anchor) {
		// This local view shadows the fragment's root view field; it is used only as the popup's
		// content.
		View view = LayoutInflater.from(context).inflate(R.layout.category_layout, null);
		categoryListView = (ListView) view.findViewById(R.id.lv_category);
		ProgressBar bar = (ProgressBar) view.findViewById(R.id.pb_category);
		categoryListView.setAdapter(categoryAdapter);
		// The popup is created only once. Setting a background drawable together with
		// outside-touchable lets taps outside the window dismiss it.
		if (popuWin == null) {
			popuWin = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			popuWin.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
			popuWin.setFocusable(true);
			popuWin.setOutsideTouchable(true);
		}
	}

	@Override
	public void onClick(View v) {
		// Restyles the tabs before handling the click; a tap on rank leaves the tab styling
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
		}
	}

	private void newHotClick(int id) {
		tapType = "SHARE_NEW_TAP";
		// Passes the current flag value, then clears it. From then on, the hot and new tabs read
		// type "0" lists from the cache while it stays valid.
		requestAppsFromweb("1", "2", type, isFirstClick);
		isFirstClick = false;
	}

	private void rankClick(int id) {
		Intent intent = new Intent(context, ShareToRankActivity.class);
		intent.putExtra("style", "1");
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.open_enter_anim,
				R.anim.open_exit_anim);
	}

	/**
	 * Unlike newHotClick, this does not clear isFirstClick.
	 */
	private void hotClick(int id) {
		tapType = "SHARE_HOT_TAP";
		requestAppsFromweb("1", "1", type, isFirstClick);
	}

	@Override
	public void onResume() {

		super.onResume();

		// Apps may have been installed or removed while another screen was showing, so each flag
		// is checked again and the list is redrawn.
		if (dataList != null && dataList.size() > 0) {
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
		StatisticsUtil.onResume(context, "中转来源");
	}

	private void checkShow(int id) {

		if (id == R.id.hot) {
			hot.setTextColor(context.getResources().getColor(R.color.sort_tv_selected_color));
			hot_lab.setVisibility(View.VISIBLE);
			newHot.setTextColor(context.getResources().getColor(R.color.sort_tv_normal_color));
			newHot_lab.setVisibility(View.INVISIBLE);
			rank.setTextColor(context.getResources().getColor(R.color.sort_tv_normal_color));
		} else if (id == R.id.newHot) {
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
		// A non-null result carries a category; it is always fetched from the network into the hot
		// scope, and its name replaces the top-bar label.
		if (data != null) {
			type = data.getStringExtra("type");
			System.out.println("type: " + type);
			requestAppsFromweb("1", "1", type, true);
			topbar.settopRight(data.getStringExtra("typeName"));
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean handleMessage(Message msg) {

		// Generics are erased, so this cast never fails even for CATEGORY messages carrying
		// categories; tempApps is used only in the LOAD_DATA_SUCCED case.
		ArrayList<App> tempApps = (ArrayList<App>) msg.obj;
		switch (msg.what) {
		case CATEGORY:
			ArrayList<Category> lists = (ArrayList<Category>) msg.obj;
			if (lists != null && lists.size() > 0) {
				categoryList.clear();
				categoryList.addAll(lists);
				int position = sp.getInt("position", 0);
				// Assumes the stored position is within the new list; a position past its end
				// would throw here.
				categoryList.get(position).setSelect(1);
				categoryAdapter.notifyDataSetChanged();
				loadView.close();
			} else {
				loadView.showNodataView();
			}

			break;
		case LOAD_DATA_SUCCED:
			if (tempApps != null && tempApps.size() > 0) {
				dataList.clear();
				dataList.addAll(tempApps);
				adapter.notifyDataSetChanged();
				loadView.close();
			} else {
				loadView.showNodataView();
			}
			break;
		case NO_DATA:
			loadView.showNodataView();
			break;

		// Same update as LOAD_DATA_SUCCED, but posted by getDataFromWeb after a category pick.
		case ON_ITEM_CLICK:
			ArrayList<App> apps = (ArrayList<App>) msg.obj;
			if (apps != null && apps.size() > 0) {
				dataList.clear();
				dataList.addAll(apps);
				adapter.notifyDataSetChanged();
				loadView.close();
			} else {
				loadView.showNodataView();
			}
			break;

		case NET_ERROR:
			noNetwork();
			break;
		}
		// Returning true marks every message as handled, including unknown codes.
		return true;
	}

	/**
	 * After a failed request, a list that is already shown stays visible; the no-data view appears
	 * only when nothing has been loaded.
	 */
	private void noNetwork() {

		if (dataList.size() <= 0) {
			loadView.showNodataView();
		} else {
			loadView.close();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Adapter positions include header rows; with one header, a tap at position 1 maps to
		// dataList index 0.
		position -= listview.getHeaderViewsCount();
		App temp = dataList.get(position);
		Intent intent = new Intent(context, AppDetailActivity.class);
		intent.putExtra("app", temp);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.open_enter_anim,
				R.anim.no_anim);
	}

	private void setCategoryOnItemClick() {

		categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				Category category = categoryList.get(position);
				// Clears every model flag, but repaints only the rows that exist as child views,
				// as noted on the next line.
				for (int i = 0; i < categoryList.size(); i++) {
					if (parent.getChildAt(i) != null) {// only the visible rows exist as child views
						parent.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.category_item_normal_color));
					}
					categoryList.get(i).setSelect(0);

				}
				// Stores the tapped index so handleMessage, getDataFromWeb and the adapter all
				// agree on which category is selected.
				sp.edit().putInt("position", position).commit();
				v.setBackgroundColor(getResources().getColor(R.color.category_item_selected_color));
				category.setSelect(1);
				categoryAdapter.notifyDataSetChanged();

				type = category.getTypeId();// hot/new tabs keep the picked category
				getDataFromWeb("1", "1", type);

				topbar.settopRight(category.getTypeName());
				if (popuWin != null && popuWin.isShowing()) {
					popuWin.dismiss();
				}

			}
		});
	}

	/**
	 * Unlike requestAppsFromweb, this never reads or writes the cache and posts ON_ITEM_CLICK
	 * instead of LOAD_DATA_SUCCED.
	 */
	private void getDataFromWeb(String style, String scope, String type) {

		loadView.loading();
		api.getAppByType(style, scope, type, new RequestListener() {

			@Override
			public void onIOException(IOException e) {
				handler.sendEmptyMessage(NET_ERROR);
			}

			@Override
			public void onError(InterException e) {
				handler.sendEmptyMessage(NET_ERROR);
			}

			@Override
			public void onComplete(String response) {

				try {
					JSONObject json = new JSONObject(response);
					if (json.optInt("errcode") > 0) {
						JSONArray array = json.optJSONArray("appList");

						if (array != null && array.length() > 0) {
							ArrayList<App> temp = new ArrayList<App>();
							for (int i = 0; i < array.length(); i++) {
								App app = new App(array.optJSONObject(i));
								if (AndroidUtil.checkInstall(context, app.getPackageName())) {
									app.setInstall(true);
								} else {
									app.setInstall(false);
								}
								if (getTapType().equals("SHARE_HOT_TAP")) {
									app.setTap("SHARE_HOT_TAP");
								} else {
									app.setTap("SHARE_NEW_TAP");
								}
								temp.add(app);
							}
							Message msg = handler.obtainMessage();
							msg.what = ON_ITEM_CLICK;
							// Re-marks the stored category as selected; the redraw happens when
							// the handler next notifies the category adapter.
							categoryList.get(sp.getInt("position", 0)).setSelect(1);
							msg.obj = temp;
							handler.sendMessage(msg);
						} else {
							handler.sendEmptyMessage(NO_DATA);
						}
					} else {
						handler.sendEmptyMessage(NET_ERROR);
					}
				} catch (JSONException e) {
					handler.sendEmptyMessage(NET_ERROR);
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Adapter for the popup's category rows, backed by the fragment's categoryList. Selection
	 * comes from each Category's select flag, while row backgrounds are set mostly by the click
	 * listener.
	 */
	class CategoryListAdapter extends BaseAdapter {

		private ArrayList<Category> datalist;

		public CategoryListAdapter(ArrayList<Category> lists) {
			super();
			this.datalist = lists;
			// Marks the first category only when the stored position is 0 and the list already
			// holds items.
			int position = sp.getInt("position", 0);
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

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Category temp = datalist.get(position);
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.category_list_item_layout, null);
				holder.select = (ImageView) convertView.findViewById(R.id.iv_category);
				holder.appName = (TextView) convertView.findViewById(R.id.tv_category);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The check icon follows the model flag. The selected background is applied here only
			// to row 0 when it is the stored choice; other rows keep whatever colour the click
			// listener last gave them.
			if (temp.getSelect() == 1) {
				holder.select.setVisibility(View.VISIBLE);
				if (position == 0 && sp.getInt("position", 0) == 0) {
					convertView.setBackgroundColor(context.getResources().getColor(R.color.category_item_selected_color));
				}
			} else {
				holder.select.setVisibility(View.INVISIBLE);
			}
			// The first row's name gets a longer suffix than the other rows.
			if (position == 0) {
				holder.appName.setText(temp.getTypeName() + "分类");
			} else {
				holder.appName.setText(temp.getTypeName() + "类");
			}
			return convertView;
		}

		/**
		 * Kept as the row's tag so a recycled row can reuse its views without calling findViewById
		 * again.
		 */
		class ViewHolder {

			ImageView select;
			TextView appName;
		}
	}

}
