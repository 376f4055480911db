/*
 * Shows a paged list of share records fetched from a remote record-list endpoint, and lets the
 * user open a record or delete records. getData builds a POST with the current page and sends it
 * through HttpAsyncTask with this fragment as the listener. The three callbacks read OPTION to
 * tell a list answer from a delete answer. The type code kept in current_type (0 first load, -1
 * pull refresh, 1 load more) routes parsed rows to update, refresh or loadMore, or to noData when
 * none come back. After a first load or a refresh, the leading rows are written to a file cache
 * capped at pageLength.
 */
package com.inter.sharesdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.inter.sharesdk.R;
import com.inter.sharesdk.adapter.RecordShareFromAdapter;
import com.inter.sharesdk.config.Constants;
import com.inter.sharesdk.model.InterException;
import com.inter.sharesdk.model.InterParameters;
import com.inter.sharesdk.model.RankRecord;
import com.inter.sharesdk.model.Record;
import com.inter.sharesdk.model.RequestListener;
import com.inter.sharesdk.net.HttpAsyncTask;
import com.inter.sharesdk.util.DensityUtil;
import com.inter.sharesdk.util.FileUtil;
import com.inter.sharesdk.util.InterAppUtil;
import com.inter.sharesdk.util.L;
import com.inter.sharesdk.util.StatisticsUtil;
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

public class RecordShareFromFragment extends Fragment implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener, RequestListener {
	private XListView listView;
	private RecordShareFromAdapter adapter;
	private View view;
	private LoadViewDisIntercept loadView;
	private LoadingDialog progressDialog;
	private Context context;
	private ArrayList<RankRecord> recordList;
	/**
	 * 1-based page number sent as pageNum. It is reset to 1 on a first load or a refresh, raised
	 * by one on load more, and stepped back by noNetwork when a load more fails.
	 */
	private int currentPage = 1;
	private int pageLength = 20;
	private float scale;
	/**
	 * Type code of the last getData call, read back when its response arrives.
	 */
	private int current_type;
	private TopBar topbar;
	private ImageView icon;
	private String CACHE_NAME = "record_share_from.tx";
	private static final String TAG = "RecordShareFromFragment";
	/**
	 * Set just before each request is executed so the callbacks know which handler to run.
	 * Starting a second request before the first answers overwrites it.
	 */
	private int OPTION;
	private TopBar.TopbarOnclickListener listener;
	private static final int OPTION_GET_SHARE_LIST = 10;
	/**
	 * Once set by deleteSuc, it makes update also trigger the top bar's left action and dismiss
	 * the deleting dialog.
	 */
	private boolean deleteRefrsh = false;
	private static final int OPTION_DELETE_SHARE_RECORD = 11;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.share_record_from, null);
		Constants.COLLECT_VIEW = view;
		context = getActivity();
		// Must run before initView, because the footer height there is computed from scale.
		initData();
		initView();
		return view;
	}

	private void initData() {
		scale = context.getResources().getDisplayMetrics().density;
	}

	private void initView() {
		loadView = (LoadViewDisIntercept) view.findViewById(R.id.loadView);
		topbar = (TopBar) view.findViewById(R.id.topbar);
		icon = (ImageView) topbar.findViewById(R.id.topbar_icon);
		resetIconLayParams();
		icon.setImageResource(R.drawable.bottombar_from_pressed);
		icon.setVisibility(View.VISIBLE);
		listener = new TopBar.TopbarOnclickListener() {
			@Override
			public void topRightOnclick() {
				Intent intent = new Intent(context, ShareFromActivity.class);
				context.startActivity(intent);
				getActivity().overridePendingTransition(R.anim.open_enter_anim,
						R.anim.no_anim);
			}

			@Override
			public void topLeftOnclick() {
			}
		};
		// The static field on MainActivity is overwritten by each new fragment, so it holds the
		// listener of the most recently created one.
		MainActivity.listener = listener;
		topbar.setTopBar(0, "转来", "中转来源", listener);
		listView = (XListView) view.findViewById(R.id.listview);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		recordList = null;
		// recordList is nulled just above, so the list always starts empty here and the check
		// below always starts a first load with getData(0).
		if (recordList == null) {
			recordList = new ArrayList<RankRecord>();
		} else if (recordList.size() < pageLength) {
			listView.setPullLoadEnable(false);
		}
		View view = new View(context);
		// 50dp in pixels, for example 100 px at a density of 2.0.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, (int) (scale * 50));
		view.setLayoutParams(params);
		adapter = new RecordShareFromAdapter(context, recordList);
		listView.setAdapter(adapter, Constants.CACHE_DIR + File.separator
				+ CACHE_NAME);
		if (recordList.size() <= 0) {
			getData(0);
		} else {
			loadView.close();
		}
	}

	private void resetIconLayParams() {
		// 16dp converted to pixels and used for both sides, so the top bar icon is square and
		// vertically centred.
		int width = DensityUtil.dip2px(context, 16);
		int height = width;
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, height);
		param.gravity = Gravity.CENTER_VERTICAL;
		icon.setLayoutParams(param);
	}

	@Override
	public void onResume() {
		StatisticsUtil.onResume(context, "分享记录");
		super.onResume();
	}

	@Override
	public void onPause() {
		StatisticsUtil.onPause(context, "分享记录");
		super.onPause();
	}

	protected void delete(String recordIds) {
		// The dialog stays open until deleteFailed, or until the reload after a successful delete
		// reaches update or noData.
		progressDialog = new LoadingDialog(context, "删除中...");
		progressDialog.show();
		progressDialog.setCancelable(true);
		InterParameters params = new InterParameters();
		params.add("recordIds", recordIds);
		params.add("accountId", FileUtil.getAccountId(context));
		params.add("userCode", FileUtil.getUserCode(context));
		OPTION = OPTION_DELETE_SHARE_RECORD;
		HttpAsyncTask task = new HttpAsyncTask(params, "POST", this);
		task.execute(new String[] { "https://www.sharehub.example/api/record/deleteRecord" });
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// XListView positions count header rows, so they are subtracted first. A tap on a header
		// gives a negative index and is ignored.
		int index = position - listView.getHeaderViewsCount();
		MainActivity.currentFragment = null;
		if (index >= 0) {
			RankRecord item = recordList.get(index);
			// A source URL wins over a file name. For example, an item with both opens the web
			// view, an item with only a file name opens the download screen, and an item with
			// neither opens the detail screen.
			if (!TextUtils.isEmpty(item.getSourceUrl())) {
				Intent intent = new Intent(context,
						ShareFromWebViewActivity.class);
				intent.putExtra("url", item.getSourceUrl());
				intent.putExtra("record", item);
				intent.putExtra("simpleName", RecordShareFromFragment.class
						.getSimpleName());
				context.startActivity(intent);
				getActivity().overridePendingTransition(R.anim.open_enter_anim,
						R.anim.no_anim);
			} else if (!TextUtils.isEmpty(item.getFileName())) {
				Intent intent = new Intent(context, DownLoadActivity.class);
				intent.putExtra("record", item);
				context.startActivity(intent);
			} else {
				Intent intent = new Intent(context,
						CollectionDetailActivity.class);
				intent.putExtra("record", item);
				context.startActivity(intent);
				getActivity().overridePendingTransition(R.anim.open_enter_anim,
						R.anim.open_exit_anim);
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

	private void updateCache(ArrayList<RankRecord> list) {
		// end is the smaller of the list size and pageLength. For example, 35 rows cache the first
		// 20 and 7 rows cache all 7. The subList view is copied into a new list before saving, and
		// save errors are only logged.
		int end = 0;
		if (list.size() > pageLength) {
			end = pageLength;
		} else {
			end = list.size();
		}
		ArrayList<RankRecord> chacheLists = new ArrayList<RankRecord>(recordList
				.subList(0, end));
		try {
			FileUtil.saveFile(Constants.CACHE_DIR, CACHE_NAME, chacheLists);
		} catch (Exception e) {
			L.e(TAG, e.toString());
		}
	}

	private ArrayList<Record> getChache() {
		File file = new File(Constants.CACHE_DIR + File.separator + CACHE_NAME);
		return null;
	}

	private void deleteFailed() {
		progressDialog.dismiss();
		T.shortT(context, "删除失败，请重试");
	}

	private void deleteSuc() {
		// Reloads from page 1. The flag is set right after the request starts, and update reads it
		// when the reload's answer arrives.
		getData(0);
		deleteRefrsh = true;
	}

	private void noNetwork() {
		listView.stopLoadMore();
		listView.stopRefresh();
		// For example, if a request for page 3 fails, currentPage goes back to 2, so the next load
		// more asks for page 3 again.
		if (current_type == 1) {
			currentPage--;// 加载更多失败，下次仍请求这一页
		}
		// With rows on screen, a failure only shows a toast. With an empty list, the full-screen
		// no-network view appears, and its retry runs a first load.
		if (recordList != null && recordList.size() > 0) {
			T.shortT(this.context, "网路有问题");
		} else {
			loadView.noNetWork(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadView.loading();
					getData(0);
				}
			});
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	private void noData(int type) {
		// On a first load an empty answer clears the list and shows the empty view. On a refresh
		// it only ends the refresh and keeps the current rows. On a load more it turns off
		// pull-up, since there are no further pages.
		if (type == 0) {
			recordList.clear();
			adapter.notifyDataSetChanged();
			topbar.leftOnclick();
			loadView.showNodataView();
		} else if (type == -1) {
			listView.setRefreshTime();
			listView.stopRefresh();
		} else if (type == 1) {
			listView.stopLoadMore();
			listView.setPullLoadEnable(false);
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	private void loadMore(ArrayList<RankRecord> list) {
		listView.stopLoadMore();
		if (list != null && list.size() > 0) {
			recordList.addAll(list);
			adapter.notifyDataSetChanged();
			// A short page is taken as the last one. For example, 13 rows against a pageLength of
			// 20 turns off pull-up.
			if (list.size() < pageLength) {
				listView.setPullLoadEnable(false);
			}
		}
	}

	private void refresh(ArrayList<RankRecord> list) {
		listView.stopRefresh();
		loadView.close();
		if (list != null && list.size() > 0) {
			recordList.clear();
			recordList.addAll(list);
			adapter.notifyDataSetChanged();
		}
		// Runs even when no rows were replaced, so the cache is rewritten from whatever the list
		// holds.
		updateCache(recordList);
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	private void update(ArrayList<RankRecord> list) {
		// 初始化
		if (list != null && list.size() > 0) {
			recordList.clear();
			recordList.addAll(list);
			adapter.notifyDataSetChanged();
			if (list.size() < pageLength) {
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

	private void getData(int type) {
		if (type == 0) {
			// Both first load and refresh restart at page 1, so pull-up is turned back on in case
			// an earlier short page turned it off.
			listView.setPullLoadEnable(true);
			loadView.loading();
			currentPage = 1;
		} else if (type == -1) {
			listView.setPullLoadEnable(true);
			getLastIndex(-1);
			currentPage = 1;
		} else if (type == 1) {
			getLastIndex(1);
			currentPage++;
		}
		// Kept so onComplete can hand it to resolve, since the answer arrives later through the
		// callback.
		current_type = type;
		InterParameters params = new InterParameters();
		params.add("pageNum", currentPage);
		params.add("pageLength", pageLength);
		params.add("type", "1");
		params.add("accountId", FileUtil.getAccountId(context));
		params.add("userCode", FileUtil.getUserCode(context));
		OPTION = OPTION_GET_SHARE_LIST;
		HttpAsyncTask task = new HttpAsyncTask(params, "POST", this);
		task.execute(new String[] { "https://www.sharehub.example/api/record/getRecordCountList" });
	}

	protected void resolve(String response, int type) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			// optInt yields 0 when errcode is absent, so a missing code counts as success and goes
			// on to parsing. A -3 ends the activity after account handling, and any other negative
			// is treated like a network failure.
			int errcode = jsonObject.optInt("errcode");
			if (errcode < 0) {
				if (errcode == -3) {
					// 用户认证过期
					InterAppUtil.dealWithAccountExpire(context);
					getActivity().finish();
				} else {
					noNetwork();
				}
			} else {
				JSONArray array = jsonObject.optJSONArray("recordList");
				// A missing or empty recordList array goes to noData with the same type code. Each
				// element becomes one RankRecord.
				if (array != null && array.length() > 0) {
					ArrayList<RankRecord> arrayList = new ArrayList<RankRecord>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject itemJson = array.optJSONObject(i);
						RankRecord item = new RankRecord(itemJson);
						arrayList.add(item);
					}
					switch (type) {
					case -1:
						// 下拉刷新 -1
						refresh(arrayList);
						break;
					case 0:
						// 初始化 0
						update(arrayList);
						break;
					case 1:
						// 加载更多
						loadMore(arrayList);
						break;
					default:
						break;
					}
				} else {
					// 无数据
					noData(type);
				}
			}
		} catch (JSONException e) {
			L.e(TAG, e.toString());
			// A malformed response body is handled exactly like a network failure.
			noNetwork();
		}
	}

	/**
	 * 刷新 根据第一条数据；更多 根据最后一条数据
	 */
	private long getLastIndex(int type) {
		// Returns the recordId of the first row for type -1 or of the last row for type 1. It
		// returns 0 for an empty list or any other type.
		long lastIndex = 0;
		if (type == -1) {
			if (recordList != null && recordList.size() > 0) {
				lastIndex = recordList.get(0).getRecordId();
			}
		} else if (type == 1) {
			if (recordList != null && recordList.size() > 0) {
				lastIndex = recordList.get(recordList.size() - 1).getRecordId();
			}
		}
		return lastIndex;
	}

	private void deleteCallback(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			int error = jsonObject.optInt("errcode");
			// Only a positive errcode counts as success. Zero (including a missing code, since
			// optInt defaults to 0), a negative code or unparsable JSON all go to deleteFailed.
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
			// A null list response is treated as a network failure. A delete response is passed
			// straight to deleteCallback.
			if (response == null) {
				noNetwork();
			} else {
				resolve(response, current_type);
			}
			break;
		case OPTION_DELETE_SHARE_RECORD:
			deleteCallback(response);
			break;
		default:
			break;
		}
	}

	@Override
	public void onIOException(IOException e) {
		// I/O failures are split by the pending request type, the same way as in onError below.
		switch (OPTION) {
		case OPTION_GET_SHARE_LIST:
			noNetwork();
			break;
		case OPTION_DELETE_SHARE_RECORD:
			deleteFailed();
			break;
		default:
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
		default:
			break;
		}
	}
}
