/*
 * Search screen: the user types a keyword, taps search, and the keyword and the caller's style are
 * sent through ShareApi.search. Resolve parses the JSON reply into App objects and posts the
 * outcome to a Handler: 1007 carries a non-empty list, 1002 means no matches and 1003 means any
 * failure. handleMessage then fills the list or switches the LoadView to a no-data view or a
 * no-network view with a retry. Tapping a result opens AppDetailActivity with that App and closes
 * the search.
 */
package com.inter.sharesdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.inter.sharesdk.R;
import com.inter.sharesdk.adapter.SearchListAdapter;
import com.inter.sharesdk.api.ShareApi;
import com.inter.sharesdk.model.App;
import com.inter.sharesdk.model.InterException;
import com.inter.sharesdk.model.RequestListener;
import com.inter.sharesdk.util.StatisticsUtil;
import com.inter.sharesdk.util.StrUtil;
import com.inter.sharesdk.widget.LoadView;
import com.inter.sharesdk.widget.TopBar;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 
 * @category 搜索界面
 */
public class SearchActivity extends Activity implements AdapterView.OnItemClickListener, Handler.Callback,
		View.OnClickListener {
	private Context context;
	/**
	 * initData replaces this default with the intent's "style" extra, which is null if the caller
	 * did not set one.
	 */
	private String style = "1";

	private Handler handler;
	private ShareApi api;

	/**
	 * The adapter holds this same list; handleMessage changes it in place and then notifies the
	 * adapter, so it must not be swapped for a new object.
	 */
	private ArrayList<App> dataList;// 列表数据
	private SearchListAdapter adapter;// 适配器

	private TopBar topbar;
	private EditText inputText;
	private ImageView delete;
	private TextView search;
	private ListView listView;
	private LoadView loadView;
	private InputMethodManager imm;

	private String keyword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_search_layout);
		context = this;
		initData();
		initView();

	}

	private void initData() {
		handler = new Handler(this);
		api = new ShareApi(this);
		style = getIntent().getStringExtra("style");
		dataList = new ArrayList<App>();
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	}

	public void onResume() {
		StatisticsUtil.onResume(context, "搜索");
		super.onResume();
	}

	/**
	 * 界面停止或切出
	 * 
	 */
	public void onPause() {
		StatisticsUtil.onPause(context, "搜索");
		super.onPause();
	}

	private void initView() {
		topbar = (TopBar) findViewById(R.id.topbar);
		topbar.setTopBar(R.drawable.topbar_back_nor, "搜索", "", new TopBar.TopbarOnclickListener() {

			@Override
			public void topRightOnclick() {

			}

			@Override
			public void topLeftOnclick() {
				finish();
			}
		});

		inputText = (EditText) findViewById(R.id.inputText);
		inputText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				System.out.println("onTextChanged: " + s);
				System.out.println("onTextChanged00: " + s.toString());

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				System.out.println("beforeTextChanged: " + s);
			}

			@Override
			public void afterTextChanged(Editable s) {
				System.out.println("afterTextChanged: " + s.toString());
				// The clear and search buttons are visible only while the field holds text;
				// pressing delete sets empty text, and this callback hides them again.
				if (!StrUtil.isEmpty(s.toString())) {
					delete.setVisibility(View.VISIBLE);
					search.setVisibility(View.VISIBLE);
				} else {
					delete.setVisibility(View.GONE);
					search.setVisibility(View.GONE);
				}
			}
		});

		delete = (ImageView) findViewById(R.id.delete);
		delete.setOnClickListener(this);
		search = (TextView) findViewById(R.id.search);
		search.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		adapter = new SearchListAdapter(context, dataList);
		listView.setAdapter(adapter);
		listView.setDivider(null);// 去掉分割线
		loadView = (LoadView) findViewById(R.id.loadView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delete:
			inputText.setText("");
			break;
		case R.id.search:
			search();
			break;
		}
	}

	private void search() {
		loadView.loading();
		imm.hideSoftInputFromWindow(inputText.getApplicationWindowToken(), 0);
		// Surrounding spaces are trimmed, so "  game " is searched as "game".
		keyword = inputText.getText().toString().trim();
		api.search(keyword, style, new RequestListener() {
			@Override
			public void onIOException(IOException e) {
				handler.sendEmptyMessage(1003);
			}

			@Override
			public void onError(InterException e) {
				handler.sendEmptyMessage(1003);
			}

			@Override
			public void onComplete(String result) {
				// Parsing runs inside the callback; only the finished list reaches the UI thread,
				// through the Handler.
				Resolve(result);
			}
		});

	}

	protected void Resolve(String str) {
		try {
			JSONObject json = new JSONObject(str);
			// optInt yields 0 when errcode is missing or not a number, which counts as failure
			// (1003); only a positive value goes on to read appList.
			int errcode = json.optInt("errcode");
			if (errcode > 0) {
				JSONArray array = json.optJSONArray("appList");
				// A missing or empty appList means the search ran but matched nothing, so it is
				// reported as 1002, not as an error.
				if (array != null && array.length() > 0) {
					ArrayList<App> temp = new ArrayList<App>();
					for (int i = 0; i < array.length(); i++) {
						App app = new App(array.getJSONObject(i));
						temp.add(app);
					}
					Message msg = handler.obtainMessage();
					msg.what = 1007;
					msg.obj = temp;
					handler.sendMessage(msg);

				} else {
					handler.sendEmptyMessage(1002);
				}
			} else {
				handler.sendEmptyMessage(1003);
			}

		} catch (JSONException e) {
			// If any appList entry is not a JSON object, getJSONObject throws here, so the whole
			// reply becomes a 1003 failure.
			handler.sendEmptyMessage(1003);
			e.printStackTrace();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1002:
			loadView.showNodataView();
			break;
		case 1003:
			// The retry click runs search() again with whatever the field holds at that moment.
			loadView.noNetWork(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					search();
				}
			});
			break;

		case 1007:
			@SuppressWarnings("unchecked")
			ArrayList<App> temp = (ArrayList<App>) msg.obj;
			if (temp != null && temp.size() > 0) {
				// New results replace the old ones rather than being appended.
				dataList.clear();
				dataList.addAll(temp);
				adapter.notifyDataSetChanged();
				loadView.close();
			} else {
				loadView.showNodataView();
			}
			break;
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Turns the list position into a dataList index; no header views are added here, so the
		// offset is 0 and position 3 reads dataList.get(3).
		position = position - listView.getHeaderViewsCount();
		App temp = dataList.get(position);
		Intent intent = new Intent(context, AppDetailActivity.class);
		intent.putExtra("app", temp);
		startActivity(intent);
		// The search screen closes after opening the detail, so going back from the detail skips
		// it.
		finish();
	}

}
