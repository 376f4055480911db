/*
 * Shows a four-tab app ranking for the style passed in the intent. It fills one adapter-backed
 * list either from a per-style, per-tab disk cache or from a ShareApi request. A tab click
 * highlights its label, stores the tab code in type and calls getDataFromWeb. That method tries
 * openFile unless the request is marked first; otherwise it fetches, caches the result with
 * cacheToDisk and posts the parsed list. Every result reaches the UI as a Handler message, and
 * handleMessage refills datalist in place. The static clickedRanks set decides, per style and tab,
 * whether a click counts as a first click.
 */
package com.inter.sharesdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.inter.sharesdk.R;
import com.inter.sharesdk.adapter.RankListAdapter;
import com.inter.sharesdk.api.ShareApi;
import com.inter.sharesdk.config.Constants;
import com.inter.sharesdk.model.App;
import com.inter.sharesdk.model.InterException;
import com.inter.sharesdk.model.RequestListener;
import com.inter.sharesdk.util.AndroidUtil;
import com.inter.sharesdk.util.FileUtil;
import com.inter.sharesdk.util.StatisticsUtil;
import com.inter.sharesdk.widget.LoadView;
import com.inter.sharesdk.widget.TopBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareToRankActivity extends Activity implements View.OnClickListener, Handler.Callback, AdapterView.OnItemClickListener{
	
	private Context context;
	private TopBar topbar;
	private ShareApi api;
	private LoadView loadView;
	private TextView totalRank,monthRank,weekRank,dayRank;
	private ImageView totalRank_lab,monthRank_lab,weekRank_lab,dayRank_lab;
	private ListView listView;
	private RankListAdapter adapter;
	private Handler handler;
	private String style;//查询类型
	private String type;//排行类型 1->总榜  2->月榜 3->周榜 4->日榜
	
	/**
	 * The same instance is handed to RankListAdapter, so it is cleared and refilled in
	 * handleMessage, never reassigned; a new list object would leave the adapter showing the old
	 * rows.
	 */
	private ArrayList<App> datalist;
	private boolean isFirstClick = true;
	
	public static final String RANK_TOP_BAR = "RANK_TOP_BAR";
	
	public static String TOTAL_RANK_TYPE = "1";
	public static String MONTH_RANK_TYPE = "2";
	public static String WEEK_RANK_TYPE = "3";
	public static String DAY_RANK_TYPE = "4";
	
	public static String SHARE_TO_TOTAL_RANK_CACHE = "sharetototalrank.data";
	public static String SHARE_TO_MONTH_RANK_CACHE = "sharetomonthrank.data";
	public static String SHARE_TO_WEEK_RANK_CACHE = "sharetoweekrank.data";
	public static String SHARE_TO_DAY_RANK_CACHE = "sharetodayrank.data";
	
	/**
	 * Being static, it lives as long as the process rather than the activity, so a tab opened for
	 * a style on an earlier screen no longer counts as a first click here; add returns true only
	 * the first time a given style+code string is seen.
	 */
	private static HashSet<String> clickedRanks = new HashSet<String>();//已点击过的 style+排行类型
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_rank_layout);
		System.out.println("ShareToRankActivity onCreate");
		context = this;
		initData();
		initView();
	}
	
	
	private void initData() {
		api = new ShareApi(this);
		// Handler(Callback) binds to the looper of the thread running onCreate, so handleMessage
		// and every view change it makes run on the UI thread, whatever thread the request
		// callbacks use.
		handler = new Handler(this);
		datalist = new ArrayList<App>();
		style = getIntent().getStringExtra("style");
		// The screen opens on the total tab, which initView loads with isFirstClick true.
		type = "1";
	}
	
	
	private void initView() {
		loadView = (LoadView) this.findViewById(R.id.loadView);
		totalRank = (TextView) this.findViewById(R.id.totalRank);
		monthRank = (TextView) this.findViewById(R.id.monthRank);
		weekRank = (TextView) this.findViewById(R.id.weekRank);
		dayRank = (TextView) this.findViewById(R.id.dayRank);
		
		totalRank_lab = (ImageView) this.findViewById(R.id.totalRank_lab);
		monthRank_lab = (ImageView) this.findViewById(R.id.monthRank_lab);
		weekRank_lab = (ImageView) this.findViewById(R.id.weekRank_lab);
		dayRank_lab = (ImageView) this.findViewById(R.id.dayRank_lab);
		
		
		totalRank.setOnClickListener(this);
		monthRank.setOnClickListener(this);
		weekRank.setOnClickListener(this);
		dayRank.setOnClickListener(this);
		
		topbar = (TopBar) this.findViewById(R.id.topbar);
		topbar.setRankTopBar(R.drawable.topbar_back_nor, "\u6392\u884c\u699c", "", new TopBar.TopbarOnclickListener() {
			@Override
			public void topRightOnclick() {
			
			}

			@Override
			public void topLeftOnclick() {
				onBackPressed();
			}
		});
		
		listView = (ListView) this.findViewById(R.id.listView);
		adapter = new RankListAdapter(context, datalist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// The opening load passes true, so it always hits the network and rewrites the total
		// cache; later clicks on the total tab pass false and read that file instead.
		getDataFromWeb(true);
	}

	@Override
	protected void onResume() {
		StatisticsUtil.onResume(context, "\u6392\u884c\u699c");
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatisticsUtil.onPause(context, "\u6392\u884c\u699c");
		super.onPause();
	}




	/**
	 * 从网络上获取排行榜信息
	 */
	private void getDataFromWeb(final boolean isFirstClick) {
		loadView.loading();
		boolean isOpen = true;
		if (!isFirstClick) {//判断是否是第一次点击，如果是，则不打开缓存，如果不是，则打开缓存
			isOpen = this.openFile(type);
		}else {
			isOpen = false;
		}
		// openFile has already posted the cached list as a 1007 message, so only the loading view
		// is closed here.
		if (isOpen) {
			loadView.close();
		}else {
			final String rankType = type;//请求的排行类型，返回时type可能已切到别的排行
			api.getAppRank(style, rankType, new RequestListener() {
				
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
						// optInt returns 0 when errcode is missing, so only a positive errcode
						// counts as success; zero, negative or absent values lead to the 1003
						// no-network view.
						if (json.optInt("errcode") > 0 ) {
							
							JSONArray array = json.optJSONArray("appList");
							ArrayList<App> temp = new ArrayList<App>();
							if (array != null && array.length() > 0) {
								for (int i = 0; i < array.length(); i++) {
									App app = new App(array.optJSONObject(i));
									// The installed flag is checked on the device for each app
									// before caching, so the cached copy keeps the flags as they
									// were at fetch time.
									boolean isInstall = AndroidUtil.checkInstall(context, app.getPackageName());
									if (isInstall) {
										app.setInstall(true);
									}else {
										app.setInstall(false);
									}
									temp.add(app);
								}
								
								Message msg = handler.obtainMessage();
								msg.what = 1007;
								msg.obj = temp;
								// The list is written to disk even if the user has moved to
								// another tab, but it is posted only while type still equals
								// rankType. Example: request tab 2, switch to tab 3 before the
								// reply, and tab 2's data is cached but not shown.
								cacheToDisk(temp,rankType,isFirstClick);
								if (rankType.equals(type)) {
									handler.sendMessage(msg);
								}
							}else {
								// An empty or absent appList shows the no-data view and writes no
								// cache file.
								handler.sendEmptyMessage(1002);
							}
							
						}else {
							handler.sendEmptyMessage(1003);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(1003);
					}
				}
			});
		}
	}
	
	/**
	 * 打开相应缓存文件
	 * @param type 排名类型
	 * @return 是否从缓存中取到数据
	 */
	private boolean openFile(String type) {
		String filePath = null;
		// Any code other than 1, 2 or 3 falls through to the day file. Example: style "a" with
		// type "2" gives CACHE_DIR/asharetomonthrank.data.
		if (type.equals(TOTAL_RANK_TYPE)) {
			filePath = Constants.CACHE_DIR+File.separator+style+SHARE_TO_TOTAL_RANK_CACHE;
		}else if (type.equals(MONTH_RANK_TYPE)) {
			filePath = Constants.CACHE_DIR+File.separator+style+SHARE_TO_MONTH_RANK_CACHE;
		}else if (type.equals(WEEK_RANK_TYPE)) {
			filePath = Constants.CACHE_DIR+File.separator+style+SHARE_TO_WEEK_RANK_CACHE;
		}else {
			filePath = Constants.CACHE_DIR+File.separator+style+SHARE_TO_DAY_RANK_CACHE;
		}
		boolean isOpen = false;
		// The file is read only when FileUtil.canOpenFile accepts it against CONFIG_CACHE_TIMEOUT;
		// a null read also returns false, so the caller falls back to the network.
		boolean canOpenFile = FileUtil.canOpenFile(filePath, Constants.CONFIG_CACHE_TIMEOUT);
		if (canOpenFile) {
			ArrayList<App> list = (ArrayList<App>) FileUtil.getFile(filePath);
			if (list != null) {
				Message msg = handler.obtainMessage();
				msg.what = 1007;
				msg.obj = list;
				handler.sendMessage(msg);
				isOpen = true;
			}
		}
		return isOpen;
	}

	
	/**
	 * 缓存到本地
	 * @param temp 缓存对象
	 * @param type 需要缓存的文件的类型
	 * @param isFirstClick 是否是第一次点击
	 */
	private void cacheToDisk(ArrayList<App> temp,String type,boolean isFirstClick) {
		try {
			String fileName = null;
			// The names follow the same mapping as openFile, minus the directory that saveFile
			// receives separately; if the two mappings drift apart, reads will miss what was
			// written.
			if (type.equals(TOTAL_RANK_TYPE)) {
				fileName = style+SHARE_TO_TOTAL_RANK_CACHE;
			}else if (type.equals(MONTH_RANK_TYPE)){
				fileName = style+SHARE_TO_MONTH_RANK_CACHE;
			}else if(type.equals(WEEK_RANK_TYPE)) {
				fileName = style+SHARE_TO_WEEK_RANK_CACHE;
			}else {
				fileName = style+SHARE_TO_DAY_RANK_CACHE;
			}
			FileUtil.saveFile(Constants.CACHE_DIR, fileName, temp,Constants.CONFIG_CACHE_TIMEOUT,isFirstClick);//将排行榜数据缓存到本地
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	
	/**
	 * 点击事件 
	 */
	@Override
	public void onClick(View v) {
		// Highlighting runs before the request, so the tab changes at once while data loads.
		this.checkShow(v.getId());
		switch (v.getId()) {
		case R.id.totalRank:
			// Total always passes false because its first load already ran in initView, so a click
			// on it tries the cache first.
			this.request("1", false);
			break;
		case R.id.monthRank:
			// add returns true only for the first click on this style and tab, which forces a
			// network load; later clicks try the cache first.
			this.request("2", clickedRanks.add(style+"2"));
			break;
		case R.id.weekRank:
			this.request("3", clickedRanks.add(style+"3"));
			break;
		case R.id.dayRank:
			this.request("4", clickedRanks.add(style+"4"));
			break;

		default:
			break;
		}
	}

	private void request(String tp,boolean isFirstClick) {
		type = tp;
		getDataFromWeb(isFirstClick);
	}
	
	/**
	 * 选中状态显示
	 * @param id 
	 */
	private void checkShow(int id) {
		// Each branch resets all four tabs before highlighting one, so exactly one label and
		// marker show; an unknown id changes nothing.
		if (id == R.id.totalRank) {
			this.reset();
			totalRank.setTextColor(context.getResources().getColor(R.color.sort_tv_selected_color));
			totalRank_lab.setVisibility(View.VISIBLE);
		}else if (id == R.id.monthRank) {
			this.reset();
			monthRank.setTextColor(context.getResources().getColor(R.color.sort_tv_selected_color));
			monthRank_lab.setVisibility(View.VISIBLE);
		}else if (id == R.id.weekRank) {
			this.reset();
			weekRank.setTextColor(context.getResources().getColor(R.color.sort_tv_selected_color));
			weekRank_lab.setVisibility(View.VISIBLE);
		}else if (id == R.id.dayRank){
			this.reset();
			dayRank.setTextColor(context.getResources().getColor(R.color.sort_tv_selected_color));
			dayRank_lab.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 状态重置，恢复默认 
	 */
	private void reset() {
		totalRank.setTextColor(context.getResources().getColor(R.color.sort_tv_normal_color));
		monthRank.setTextColor(context.getResources().getColor(R.color.sort_tv_normal_color));
		weekRank.setTextColor(context.getResources().getColor(R.color.sort_tv_normal_color));
		dayRank.setTextColor(context.getResources().getColor(R.color.sort_tv_normal_color));
		
		totalRank_lab.setVisibility(View.INVISIBLE);
		monthRank_lab.setVisibility(View.INVISIBLE);
		weekRank_lab.setVisibility(View.INVISIBLE);
		dayRank_lab.setVisibility(View.INVISIBLE);
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// ListView positions include header views, so those are subtracted to index datalist; with
		// no headers the position is used unchanged.
		int i = position - listView.getHeaderViewsCount();
		App temp = datalist.get(i);
		Intent intent = new Intent(context, AppDetailActivity.class);
		intent.putExtra("app", temp);
		startActivity(intent);
		this.overridePendingTransition(R.anim.open_enter_anim, R.anim.no_anim);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1007:
			ArrayList<App> tempApps = (ArrayList<App>) msg.obj;
			// A null or empty list shows the no-data view and leaves the previous rows in
			// datalist.
			if (tempApps != null && tempApps.size() > 0) {
				datalist.clear();
				datalist.addAll(tempApps);
				adapter.notifyDataSetChanged();
				loadView.close();
			}else {
				loadView.showNodataView();
			}
			break;
		case 1002:
			loadView.showNodataView();
			break;
		case 1003:
			noNetwork();
			break;
		}
		// Returning true marks every message as handled, including unknown what codes.
		return true;
	}

	private void noNetwork() {
		loadView.noNetWork(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry passes true, so it skips the cache and always goes to the network.
				getDataFromWeb(true);
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super.onBackPressed finishes the activity, and the exit transition must be set after
		// that for the back slide to replace the default animation.
		this.overridePendingTransition(R.anim.back_incoming_slide, R.anim.back_outgoing_slide);
	}
	
}
