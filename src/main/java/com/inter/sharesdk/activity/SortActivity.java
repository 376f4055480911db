/*
 * Lists app categories for the style given in the intent and returns the tapped one to the caller.
 * The list object is shared through InterShareSDK as a soft reference keyed by style. A later
 * screen for the same style therefore reuses the loaded categories and skips the request, unless
 * the collector has cleared the list. getSortData fetches through ShareApi and posts results to
 * handleMessage, which refills that same list in place for the adapter. A tap marks the selected
 * category, sets result code 1 with its index and name, and finishes.
 */
package com.inter.sharesdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.inter.sharesdk.InterShareSDK;
import com.inter.sharesdk.R;
import com.inter.sharesdk.adapter.SortListAdapter;
import com.inter.sharesdk.api.ShareApi;
import com.inter.sharesdk.model.Category;
import com.inter.sharesdk.model.InterException;
import com.inter.sharesdk.model.RequestListener;
import com.inter.sharesdk.util.StatisticsUtil;
import com.inter.sharesdk.widget.LoadView;
import com.inter.sharesdk.widget.TopBar;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SortActivity extends Activity implements Handler.Callback, AdapterView.OnItemClickListener{
	
	private InterShareSDK application;
	
	private Context context;
	private TopBar topbar;
	private ShareApi api;
	private LoadView loadView;
	private ListView listView;
	private SortListAdapter adapter;
	private Handler handler;
	private String style;//说明是用于哪一个入口进入的分类列表
	
	private ArrayList<Category> datalist;
	/**
	 * softReference.get() may return null under memory pressure, in which case initData builds and
	 * registers a fresh list.
	 */
	private SoftReference<ArrayList<Category>> softReference;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_sort_layout);
		context = this;
		initData();
		initView();
	}
	
	
	@Override
	public void onResume() {
		StatisticsUtil.onResume(context, "\u8fc7\u6ee4App");
		super.onResume();
	}

	@Override
	public void onPause() {
		StatisticsUtil.onPause(context, "\u8fc7\u6ee4App");
		super.onPause();
	}


	private void initData() {
		application = InterShareSDK.getInstance();
		api = new ShareApi(this);
		style = getIntent().getStringExtra("style");
		handler = new Handler(this);

		softReference = application.getSoftReference(style);
		//从缓存中取出之前获取的类型数据,如果缓存没有，则新建一个List
		if(softReference != null && softReference.get() != null) {
			datalist = softReference.get();
		}else {
			datalist = new ArrayList<Category>();
			// The new empty list is registered before any fetch, so data added later by
			// handleMessage ends up in the cache as well.
			softReference = new SoftReference<ArrayList<Category>>(datalist);
			application.setSoftReference(style, softReference);//存放到缓存中
		}
	}
	
	
	private void initView() {
		loadView = (LoadView) this.findViewById(R.id.loadView);
		
		listView = (ListView) this.findViewById(R.id.listView);
		listView.setVerticalFadingEdgeEnabled(false);//消除ListView显示边界的渐变色
		listView.setHorizontalFadingEdgeEnabled(false);
		listView.setFadingEdgeLength(0);
		adapter = new SortListAdapter(context, datalist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		// Only an empty list triggers a request; a cached non-empty list is shown without
		// refreshing.
		if (datalist == null || datalist.size() == 0) {//之前没有请求到数据
			getSortData();
		}
	}


	/**
	 * 获取分类数据
	 */
	private void getSortData() {
		loadView.loading();
		api.getAppSort(style, new RequestListener() {
			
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
					// optInt yields 0 for a missing errcode, so only positive values are treated
					// as success.
					if (json.optInt("errcode") > 0 ) {
						JSONArray array = json.optJSONArray("typeList");
						ArrayList<Category> temp = new ArrayList<Category>();
						if (array != null && array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								Category category = new Category(array.optJSONObject(i));
								temp.add(category);
							}
							
							Message msg = handler.obtainMessage();
							msg.what = 1007;
							msg.obj = temp;
							handler.sendMessage(msg);
						}else {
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

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1007:
			ArrayList<Category> categories = (ArrayList<Category>) msg.obj;
			if (categories != null && categories.size() > 0) {
				// Clearing and refilling, rather than assigning a new list, keeps the list shared
				// with both the adapter and the soft-reference cache.
				datalist.clear();
				datalist.addAll(categories);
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
		return true;
	}

	private void noNetwork() {
		// When cached categories are already on screen, a failed request just closes the loading
		// view instead of covering them with the retry view.
		if (datalist != null && datalist.size() > 0) {
			loadView.close();
		}else {
			loadView.noNetWork(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getSortData();
				}
			});
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		int i = position - listView.getHeaderViewsCount();
		// Exactly one category gets select 1; because the list is the cached one, the mark is
		// still set the next time this style opens.
		for (int j = 0; j < datalist.size(); j++) {
			Category category = datalist.get(j);
			if (j == i) {
				category.setSelect(1);
			}else {
				category.setSelect(0);
			}
		}
		adapter.notifyDataSetChanged();
		//将选中的item对应的类型返回
		Intent intent = new Intent();
		// The type extra is the row index as a string, not a value from the server; tapping row 2
		// sends "2".
		intent.putExtra("type", ""+i); 
		String typeName = datalist.get(i).getTypeName();
		if (TextUtils.isEmpty(typeName)) {
			typeName = "\u5168\u90e8";
		}
		intent.putExtra("typeName", typeName); 
		setResult(1, intent);
		finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity because no child view consumed it closes the screen
		// without setting a result.
		finish();
		return super.onTouchEvent(event);
	}
	
}
