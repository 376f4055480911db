/*
 * Shows the signed-in user's share records as a paged, pull-to-refresh list, opens a record on tap
 * and lets the user pick records in an edit mode and delete them on the server. Every server call
 * goes through HttpAsyncTask with this fragment as the RequestListener, and the shared OPTION
 * field tells the callbacks which request is answering. List replies pass through resolve, which
 * sends them to update, refresh, loadMore or noData by the stored direction. Those methods change
 * recordList in place, tell the one adapter to redraw and save up to one page to a cache file. The
 * top bar's right button switches from browsing to edit mode and, once in edit mode, deletes the
 * checked records.
 */
package com.inter.sharesdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.inter.sharesdk.R;
import com.inter.sharesdk.adapter.RecordListAdapter;
import com.inter.sharesdk.api.ShareApi;
import com.inter.sharesdk.config.Constants;
import com.inter.sharesdk.model.InterException;
import com.inter.sharesdk.model.InterParameters;
import com.inter.sharesdk.model.Record;
import com.inter.sharesdk.model.RequestListener;
import com.inter.sharesdk.net.HttpAsyncTask;
import com.inter.sharesdk.util.DensityUtil;
import com.inter.sharesdk.util.FileUtil;
import com.inter.sharesdk.util.InterAppUtil;
import com.inter.sharesdk.util.L;
import com.inter.sharesdk.util.StatisticsUtil;
import com.inter.sharesdk.util.StrUtil;
import com.inter.sharesdk.util.T;
import com.inter.sharesdk.view.LoadingDialog;
import com.inter.sharesdk.widget.LoadViewDisIntercept;
import com.inter.sharesdk.widget.TopBar;
import com.inter.sharesdk.widget.XListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordCollectionFragment extends Fragment implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener, RequestListener {

	private static final String TAG = "VegebaseListFragment";
	private Context context;
	/**
	 * Page size, sent as "num". A reply shorter than this is read as the end of the list and turns
	 * off pull-to-load-more.
	 */
	private int rowNumber = 20;
	private LoadViewDisIntercept loadView;
	private XListView listView;
	private RecordListAdapter adapter;
	private ArrayList<Record> recordList;
	/**
	 * Set just before each request, so the callbacks are routed by whichever request was started
	 * last.
	 */
	private int OPTION;
	private static final int OPTION_GET_SHARE_LIST = 10;
	private ShareApi api;
	private LoadingDialog progressDialog;
	/**
	 * Direction of the pending list request, kept for resolve because the callback does not carry
	 * it.
	 */
	private int current_type;
	private String CACHE_NAME = "records.tx";
	private float scale;
	private TopBar topbar;
	private ImageView icon;
	private TopBar.TopbarOnclickListener listener;
	// 0是收藏. 1是编辑
	private int status = 0;
	/**
	 * Created on the first item tap. clearSelectedItems only unchecks records once it exists.
	 */
	private ArrayList<Integer> selectedList;
	private static final int OPTION_DELETE_SHARE_RECORD = 11;
	/**
	 * Set after a successful delete, so the reload that follows also leaves edit mode and closes
	 * the dialog.
	 */
	private boolean deleteRefrsh = false;
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is stored first because initView looks up every widget through it. It is also
		// published to Constants for use elsewhere.
		view = inflater.inflate(R.layout.share_recordcollection, null);
		Constants.COLLECT_VIEW = view;
		// context must be set before initData, which reads display density through it.
		context = getActivity();
		initData();
		initView();
		Log.e("RecordCollectionFragment", "onCreateView");
		return view;
	}

	private void initData() {
		api = new ShareApi(getActivity());
		scale = context.getResources().getDisplayMetrics().density;
	}

	private void initView() {

		loadView = (LoadViewDisIntercept) view.findViewById(R.id.loadView);
		topbar = (TopBar) view.findViewById(R.id.topbar);
		icon = (ImageView) topbar.findViewById(R.id.topbar_icon);
		resetIconLayParams();
		icon.setImageResource(R.drawable.bottombar_record_pressed);
		icon.setVisibility(ImageView.VISIBLE);

		// One listener drives both top-bar buttons and is also handed to MainActivity.
		listener = new TopBar.TopbarOnclickListener() {

			@Override
			public void topRightOnclick() {
				// The first press only enters edit mode. Later presses collect the checked records
				// and delete them.
				if (status == 0) {
					topbar.settopRight("删除");
					topbar.showLeft(true);
					adapter.setShowIndex(true);
					adapter.notifyDataSetChanged();
					status = 1;
				} else {

					ArrayList<Long> ids = new ArrayList<Long>();
					for (int i = 0; i < recordList.size(); i++) {
						Record record = recordList.get(i);
						if (record.getChecked()) {
							System.out.println("record.getRecordId(): " + record.getRecordId());
							ids.add(record.getRecordId());
						}
					}
					if (ids != null && ids.size() > 0) {
						// Strips the brackets from the list's text, so [12, 15] becomes "12, 15"
						// for the recordIds parameter.
						delete((ids.toString()).substring(1, ids.toString().length() - 1));
						L.d("System.out", "delete: " + (ids.toString()).substring(1, ids.toString().length() - 1));
					} else {
						T.shortT(context, "请选择要删除的记录");
					}

				}
				MainActivity.recordFragmentIsEdit = true;
			}

			@Override
			public void topLeftOnclick() {
				status = 0;
				topbar.settopRight("编辑");
				topbar.showLeft(false);
				clearSelectedItems();
				adapter.setShowIndex(false);
				adapter.notifyDataSetChanged();
				MainActivity.recordFragmentIsEdit = false;
			}

			private void clearSelectedItems() {
				if (selectedList != null) {
					// 按记录取消勾选：删除或刷新后列表已变，记下的位置不再对应
					for (Record record : recordList) {
						record.setChecked(false);
					}
				}
			}
		};
		MainActivity.listener = listener;
		topbar.setTopBar(0, "记录·收藏", "编辑", listener);

		listView = (XListView) view.findViewById(R.id.listview);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);

		// getChache returns null, so the list starts empty and the first page comes from the
		// server through getData(0).
		recordList = getChache();

		if (recordList == null) {
			recordList = new ArrayList<Record>();
		} else if (recordList.size() < rowNumber) {
			listView.setPullLoadEnable(false);
		}

		View v = new View(context);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				(int) (50 * scale));
		v.setLayoutParams(params);

		adapter = new RecordListAdapter(context, recordList);
		MainActivity.adapter = adapter;
		listView.setAdapter(adapter, Constants.CACHE_DIR + File.separator + CACHE_NAME);

		// A non-empty list only closes the loading view. An empty one requests the first page.
		if (recordList.size() > 0) {
			loadView.close();
		} else {
			getData(0);
		}

	}

	private void resetIconLayParams() {
		// Makes a square icon of 19 dp per side, centred vertically in the bar.
		int width = DensityUtil.dip2px(context, 19f);
		int height = width;
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, height);
		param.gravity = Gravity.CENTER_VERTICAL;
		icon.setLayoutParams(param);
	}

	@Override
	public void onResume() {
		// Reports this page to statistics under a fixed page name. onPause closes it with the same
		// name.
		StatisticsUtil.onResume(context, "分享记录");
		Log.e("RecordCollectionFragment", "onResume");
		super.onResume();
	}

	@Override
	public void onPause() {
		StatisticsUtil.onPause(context, "分享记录");
		Log.e("RecordCollectionFragment", "onPause");
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.e("RecordCollectionFragment", "onDestroy");
		super.onDestroy();
	}

	protected void delete(String ids) {
		progressDialog = new LoadingDialog(context, "删除中...");
		progressDialog.show();
		// The dialog can be cancelled, but that does not stop the request. deleteFailed or noData
		// dismisses it later.
		progressDialog.setCancelable(true);
		InterParameters params = new InterParameters();
		params.add("recordIds", ids);
		params.add("accountId", FileUtil.getAccountId(context));
		params.add("userCode", FileUtil.getUserCode(context));

		// Must be set before execute so that onComplete passes the reply to deleteCallback.
		OPTION = OPTION_DELETE_SHARE_RECORD;
		HttpAsyncTask asyTask = new HttpAsyncTask(params, "POST", this);
		asyTask.execute("https://www.api-host.example/api/record/deleteRecord");

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int index = position;
		// Positions include the list's header views. With one header, position 1 maps to
		// recordList index 0, and taps on the header give a negative index and are ignored.
		index = index - listView.getHeaderViewsCount();
		if (selectedList == null) {
			selectedList = new ArrayList<Integer>();
		}
		// Clears MainActivity.currentFragment on every item tap, before the tapped row is looked
		// at.
		MainActivity.currentFragment = null;

		if (index >= 0) {
			Record record = recordList.get(index);

			if (status == 0) {
				// 普通分享的网页，点击跳转到webview，文件跳转到下载页，图片则跳转到imagedetail
				if (!StrUtil.isEmpty(record.getSourceUrl())) {
					Intent intent = new Intent(context, WebViewNormalActivity.class);
					String sourceUrl = record.getSourceUrl();
					intent.putExtra("url", sourceUrl);
					intent.putExtra("record", record);

					// 标记，以便返回的时候判断所启动的类，并做响应操作
					intent.putExtra("simpleName", RecordCollectionFragment.class.getSimpleName());
					context.startActivity(intent);
					getActivity().overridePendingTransition(R.anim.open_enter_anim, R.anim.no_anim);

				} else if (!TextUtils.isEmpty(record.getFileName())) {
					Intent intent = new Intent(context, DownLoadActivity.class);
					intent.putExtra("record", record);
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context, ImageDetailActivity.class);
					intent.putExtra("record", record);
					context.startActivity(intent);
					getActivity().overridePendingTransition(R.anim.open_enter_anim, R.anim.open_exit_anim);
				}
			} else if (status == 1) {
				// In edit mode a tap flips the record's checked flag. The delete button later
				// reads these flags from recordList.
				selectedList.add(index);
				if (record.getChecked()) {
					record.setChecked(false);
				} else {
					record.setChecked(true);
				}
				adapter.notifyDataSetChanged();
			}

		}
	}

	@Override
	public void onRefresh() {
		getData(-1);
	}

	@Override
	public void onLoadMore() {
		getData(1);
	}

	private void updateCache(ArrayList<Record> list) {

		// Saves at most one page. With 35 records, end is 20 and only the first 20 are written.
		int end = 0;
		if (list.size() > rowNumber) {
			end = rowNumber;
		} else {
			end = list.size();
		}

		ArrayList<Record> chacheLists = new ArrayList<Record>(recordList.subList(0, end));
		try {
			FileUtil.saveFile(Constants.CACHE_DIR, CACHE_NAME, chacheLists);
		} catch (Exception e) {
			L.e(TAG, e.toString());
		}
	}

	private ArrayList<Record> getChache() {
		String str = Constants.CACHE_DIR + File.separator + CACHE_NAME;
		ArrayList<Record> list = null;
		return list;
	}

	private void deleteFailed() {
		progressDialog.dismiss();
		T.shortT(context, "删除失败，请重试");
	}

	private void deleteSuc() {
		// Reloads from the start. The reply comes back later, so the flag set below is already
		// true by the time update or noData runs.
		getData(0);
		deleteRefrsh = true;
	}

	private void noNetwork() {
		listView.stopLoadMore();
		listView.stopRefresh();

		// With records already shown, only a toast appears. With none, the full-page no-network
		// view offers a retry that restarts loading from scratch.
		if ((recordList != null) && (recordList.size() > 0)) {
			T.shortT(context, "网路有问题");
		} else {

			loadView.noNetWork(new View.OnClickListener() {

				@Override
				public void onClick(View clickedView) {
					loadView.loading();
					getData(0);
				}
			});
		}

		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	private void noData(int direction) {

		switch (direction) {

		case 0: {
			// 无数据 显示空的页面
			recordList.clear();
			// An empty first page also resets the top bar through its left-click action.
			topbar.leftOnclick();
			loadView.showNodataView();
		}
			break;

		case -1: {
			listView.setRefreshTime();
			listView.stopRefresh();
		}
			break;

		case 1: {
			listView.stopLoadMore();
			listView.setPullLoadEnable(false);
		}
			break;
		}

		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	private void loadMore(ArrayList<Record> list) {

		listView.stopLoadMore();

		if ((list != null) && (list.size() > 0)) {
			recordList.addAll(list);
			adapter.notifyDataSetChanged();
			// A short page means no more records. For example, 12 records when 20 were asked for
			// disables load-more.
			if (list.size() < rowNumber) {
				listView.setPullLoadEnable(false);
			}
		}
	}

	private void refresh(ArrayList<Record> list) {

		listView.stopRefresh();

		loadView.close();

		if ((list != null) && (list.size() > 0)) {
			// New records from a pull-down are put ahead of the current ones, in the order the
			// server returns them.
			recordList.addAll(0, list);
			adapter.notifyDataSetChanged();
		}

		updateCache(recordList);

		if (progressDialog != null) {
			progressDialog.dismiss();
		}

	}

	private void update(ArrayList<Record> list) {

		// An empty reply never reaches here, because resolve sends it to noData. The guard keeps
		// the current list if it did.
		if ((list != null) && (list.size() > 0)) {
			recordList.clear();
			recordList.addAll(list);
			adapter.notifyDataSetChanged();

			if (list.size() < rowNumber) {
				listView.setPullLoadEnable(false);
			}
		}

		loadView.close();

		updateCache(recordList);

		if (deleteRefrsh) {

			topbar.leftOnclick();

			if (progressDialog != null) {
				progressDialog.dismiss();
			}

		}
	}

	// direction: 0 首次加载, -1 下拉刷新, 1 加载更多
	private void getData(int direction) {

		long startReacordId = 0;
		// Direction 0 reloads from id 0 and turns load-more back on. Direction -1 starts from the
		// first record's id and 1 from the last one's, so an empty list sends 0 in both cases.
		if (direction == 0) {
			listView.setPullLoadEnable(true);
			loadView.loading();
		} else if (direction == -1) {
			startReacordId = getLastIndex(-1);
		} else if (direction == 1) {
			startReacordId = getLastIndex(1);
		}

		current_type = direction;

		InterParameters params = new InterParameters();
		params.add("startReacordId", startReacordId);
		params.add("num", rowNumber);
		params.add("direction", direction);
		params.add("accountId", FileUtil.getAccountId(context));
		params.add("userCode", FileUtil.getUserCode(context));
		OPTION = OPTION_GET_SHARE_LIST;
		HttpAsyncTask asyTask = new HttpAsyncTask(params, "POST", this);
		asyTask.execute("https://www.api-host.example/api/record/getRecordList");

	}

	protected void resolve(String response, int direction) {
		try {
			JSONObject object = new JSONObject(response);
			// A missing errcode reads as 0 and is handled as success. Only negative codes count as
			// errors, and -3 means the account has expired and the host activity is closed.
			int errcode = object.optInt("errcode");

			if (errcode < 0) {
				if (errcode == -3) {
					InterAppUtil.dealWithAccountExpire(context);
					getActivity().finish();
					return;
				}
				noNetwork();
				return;
			}

			JSONArray jsonArray = object.optJSONArray("recordList");

			if (null != jsonArray && jsonArray.length() > 0) {

				ArrayList<Record> temp = new ArrayList<Record>();

				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject record_json = jsonArray.optJSONObject(i);
					// Each element of recordList becomes one Record. The switch then merges the
					// page according to the direction the request was made with.
					Record record = new Record(record_json);
					temp.add(record);
				}

				switch (direction) {
				case 0:
					update(temp);
					break;
				// 刷新后在顶部增加
				case -1:
					refresh(temp);
					break;

				case 1:
					loadMore(temp);
					break;
				}

			} else {
				noData(direction);
			}
		} catch (JSONException e) {
			L.e(TAG, e.toString());
			noNetwork();
		}
	}

	private long getLastIndex(int direction) {

		// Picks the id used as the paging anchor: the first record for a refresh, the last for
		// load-more, and 0 when the list is empty or the direction is anything else.
		if (direction == -1) {
			if ((recordList != null) && (recordList.size() > 0)) {
				return recordList.get(0).getRecordId();
			}
		} else if (direction == 1) {
			if ((recordList != null) && (recordList.size() > 0)) {
				return recordList.get(recordList.size() - 1).getRecordId();
			}
		}
		return 0;
	}

	private void deleteCallback(String response) {
		try {
			JSONObject object = new JSONObject(response);
			int error = object.optInt("errcode");

			// Unlike list replies, deletion counts only a positive errcode as success. Zero, a
			// negative code or JSON that cannot be parsed all count as failure.
			if (error > 0) {
				deleteSuc();
			} else {
				deleteFailed();
			}

		} catch (JSONException e) {
			deleteFailed();
		}
	}

	@Override
	public void onComplete(String response) {

		switch (OPTION) {

		case OPTION_GET_SHARE_LIST:
			// A null list reply counts as a network problem. A null delete reply goes to
			// deleteCallback, where parsing fails and it counts as a failed delete.
			if (response == null) {
				noNetwork();
				return;
			}
			resolve(response, current_type);
			break;

		case OPTION_DELETE_SHARE_RECORD:
			deleteCallback(response);
			break;
		}
	}

	@Override
	public void onIOException(IOException e) {
		// Both failure callbacks route on OPTION the same way onComplete does.
		switch (OPTION) {

		case OPTION_GET_SHARE_LIST:
			noNetwork();
			break;

		case OPTION_DELETE_SHARE_RECORD:
			deleteFailed();
			break;
		}
	}

	@Override
	public void onError(InterException e) {
		switch (OPTION) {

		case OPTION_GET_SHARE_LIST:
			noNetwork();
			break;

		case OPTION_DELETE_SHARE_RECORD:
			deleteFailed();
			break;
		}
	}

}
