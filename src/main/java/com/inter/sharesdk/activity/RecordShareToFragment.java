/*
 * Shows the user's share records as a paged list, with pull-to-refresh, load-more and a cache of
 * the first page. Each list or delete request is an HTTP POST, and its result comes back through
 * this class's own RequestListener callbacks. The shared OPTION field tells those callbacks which
 * kind of request is running, and current_type tells them which list direction it was for. A list
 * reply is parsed by resolve(), then handed to update(), refresh(), loadMore() or noData(), which
 * change recordList and tell the adapter.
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
import com.inter.sharesdk.adapter.RecordShareToAdapter;
import com.inter.sharesdk.api.ShareApi;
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

public class RecordShareToFragment extends Fragment implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener, RequestListener {
	/**
	 * Set just before each request is executed; onComplete, onIOException and onError switch on it
	 * to choose between list handling and delete handling.
	 */
	private int OPTION;
	private static final int OPTION_GET_SHARE_LIST = 10;
	private static final int OPTION_DELETE_SHARE_RECORD = 11;
	private static final String TAG = "VegebaseListFragment";

	private XListView listView;

	private View view;
	private Context context;
	private ShareApi api;
	private String CACHE_NAME = "records_share_to.tx";// 缓存文件名
	private LoadViewDisIntercept loadView;

	private ArrayList<RankRecord> recordList;
	private TopBar topbar;
	private RecordShareToAdapter adapter;
	private float scale;
	private TopBar.TopbarOnclickListener listener;

	private ImageView icon;
	private LoadingDialog progressDialog;

	/**
	 * Set after a successful delete, so that the following update() also calls
	 * topbar.leftOnclick() and dismisses the delete dialog.
	 */
	private boolean deleteRefrsh = false;// 删除刷新

	/**
	 * Starts at 1 and is reset to 1 on first load and refresh. It is raised before a load-more
	 * request and lowered again in noNetwork() if that request fails.
	 */
	private int currentPage = 1;// 当前分页数
	private int pageLength = 20;// 每页数量
	/**
	 * Direction of the last list request (0 first load, -1 refresh, 1 load more), passed to
	 * resolve() so the reply reaches the matching handler.
	 */
	private int current_type;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.share_record_to, null);
		// Puts the inflated root view in a static field of Constants.
		Constants.COLLECT_VIEW = view;
		// 全局上下文
		context = this.getActivity();

		// Must run before initView(), which uses the scale computed here to size a view.
		initData();
		initView();
		return view;
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		api = new ShareApi(this.getActivity());
		scale = context.getResources().getDisplayMetrics().density;
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		loadView = (LoadViewDisIntercept) view.findViewById(R.id.loadView);
		topbar = (TopBar) view.findViewById(R.id.topbar);
		// 顶部导航栏图标
		icon = (ImageView) topbar.findViewById(R.id.topbar_icon);
		resetIconLayParams();
		icon.setImageResource(R.drawable.bottombar_destination_pressed);
		icon.setVisibility(View.VISIBLE);

		// The right button opens ShareToActivity and the left button does nothing. The same
		// listener object is also stored in MainActivity.listener.
		listener = new TopBar.TopbarOnclickListener() {
			@Override
			public void topRightOnclick() {
				Intent intent = new Intent(context, ShareToActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.open_enter_anim, R.anim.no_anim);
			}
			
			@Override
			public void topLeftOnclick() {
			}
		};
		
		MainActivity.listener = listener;
		topbar.setTopBar(0, "转去", "中转流向", listener);
		listView = (XListView) view.findViewById(R.id.listview);
		
		//下拉刷新的监听
		listView.setXListViewListener(this);
		
		//item的监听
		listView.setOnItemClickListener(this);
		recordList = null;
		if (recordList == null) {
			recordList = new ArrayList<RankRecord>();
		} else {
			if (recordList.size() < pageLength) {
				listView.setPullLoadEnable(false);
			}
		}
		View view = new View(context);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (50 * scale));
		view.setLayoutParams(params);
		// 设置适配器
		adapter = new RecordShareToAdapter(context, recordList);
		// The adapter gets the cache file path built from Constants.CACHE_DIR and CACHE_NAME, the
		// same location that updateCache() writes to.
		listView.setAdapter(adapter, Constants.CACHE_DIR + File.separator + CACHE_NAME);

		// recordList was just created empty above, so the first load request is made here and the
		// loading view is shown.
		if (recordList.size() <= 0) {
			getData(0);// 请求数据
		} else {
			loadView.close();
		}
	}
	
	/**
	 * 重置icon的params
	 */
	private void resetIconLayParams() {
		// Sizes the top-bar icon to a 16dp square and centers it vertically in its LinearLayout
		// row.
		int width = DensityUtil.dip2px(context, 16);
		int height = width;
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, height);
		param.gravity = Gravity.CENTER_VERTICAL;
		icon.setLayoutParams(param);
	}

	/**
	 * 再次开启当前界面
	 */
	@Override
	public void onResume() {
		StatisticsUtil.onResume(context, "分享记录");
		super.onResume();
	}

	/**
	 * 关闭当前界面
	 */
	@Override
	public void onPause() {
		StatisticsUtil.onPause(context, "分享记录");
		super.onPause();
	}
	/**
	 * 删除记录
	 * 
	 * @param recordIds
	 */
	protected void delete(String recordIds) {
		// The dialog can be cancelled and is dismissed later by deleteFailed(), noNetwork(),
		// noData(), refresh() or the update() that follows the delete.
		progressDialog = new LoadingDialog(context, "删除中...");
		progressDialog.show();
		progressDialog.setCancelable(true);
		InterParameters params = new InterParameters();
		params.add("recordIds", recordIds);
		params.add("accountId", api.getAccountId());
		params.add("userCode", api.getUserCode());
		// Set before execute so that the reply is routed to deleteCallback().
		OPTION = OPTION_DELETE_SHARE_RECORD;
		HttpAsyncTask task = new HttpAsyncTask(params, "POST", this);
		task.execute("https://www.share-host.example/api/record/deleteRecord");
	}
	
	/**
	 * item的监听事件
	 * position包含列表头部视图
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position counts header rows, so the header count is subtracted. For example, with one
		// header, position 1 gives index 0. A negative index means a header was clicked and
		// nothing opens.
		int index = position - listView.getHeaderViewsCount();
		//重置当前fragement
		MainActivity.currentFragment = null;
		if(index >= 0) {
			RankRecord record = recordList.get(index);
			// Checked in order: a source URL opens the web view, otherwise a file name opens the
			// downloader, otherwise the record opens in the detail screen.
			if (!StrUtil.isEmpty(record.getSourceUrl()) ) {
				Intent intent = new Intent(context, ShareFromWebViewActivity.class);
				intent.putExtra("url", record.getSourceUrl());
				intent.putExtra("record", record);
				intent.putExtra("simpleName", RecordShareToFragment.class.getSimpleName());
				context.startActivity(intent);
				getActivity().overridePendingTransition(R.anim.open_enter_anim, R.anim.no_anim);
			}else if(!TextUtils.isEmpty(record.getFileName())){
				//下载器
				Intent intent = new Intent(context, DownLoadActivity.class);
				intent.putExtra("record", record);
				context.startActivity(intent);
			}else {
				Intent intent = new Intent(context, CollectionDetailActivity.class);
				intent.putExtra("record", record);
				context.startActivity(intent);
				getActivity().overridePendingTransition(R.anim.open_enter_anim, R.anim.open_exit_anim);
			}
		}
	}
	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		getData(-1);
	}
	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		getData(1);
	}
	/**
	 * 更新缓存
	 * @param list 
	 */
	private void updateCache(ArrayList<RankRecord> list) {
		// end is the smaller of the list size and pageLength. For 35 rows, 20 are cached; for 7
		// rows, all 7 are cached. The copy is taken from the start of recordList.
		int end = 0;
		if (list.size() > pageLength) {
			end = pageLength;
		} else {
			end = list.size();
		}
		ArrayList<RankRecord> chacheLists = new ArrayList<RankRecord>(recordList.subList(
				0, end));
		try {
			FileUtil.saveFile(Constants.CACHE_DIR, CACHE_NAME, chacheLists);
		} catch (Exception e) {
			L.e(TAG, e.toString());
		}
	}
	/**
	 * 读取缓存（未启用，始终返回null）
	 * 
	 * @return null
	 * */
	@SuppressWarnings("unused")
	private ArrayList<Record> getChache() {
		String cache = Constants.CACHE_DIR + File.separator + CACHE_NAME;
		return null;
	}
	/**
	 * 删除失败
	 */
	private void deleteFailed() {
		progressDialog.dismiss();
		T.shortT(context, "删除失败，请重试");
	}
	/**
	 * 删除成功
	 */
	private void deleteSuc() {
		// Reloads from page 1 as a first load, and marks the reload so that update() finishes the
		// delete flow.
		getData(0);
		deleteRefrsh = true;
	}
	/**
	 * 没有网络
	 */
	private void noNetwork() {
		listView.stopLoadMore();
		listView.stopRefresh();
		// A failed load-more gives back its page increment so the next attempt asks for the same
		// page. For example, page 2 becomes 3 for the request, then returns to 2.
		if (current_type == 1) {
			currentPage = currentPage - 1;// 加载更多失败，下次仍请求这一页
		}
		// If rows are already on screen, only a toast is shown. Otherwise the full-screen
		// no-network state appears, and its retry click starts a fresh first load.
		if (recordList != null && recordList.size() > 0) {
			T.shortT(context, "网路有问题");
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
	/**
	 * 没有数据
	 */
	private void noData(int direction) {
		// For a first load, an empty reply clears the list and shows the empty view. For a refresh
		// it keeps the current rows. For load more it means there are no more pages, so load-more
		// is switched off.
		if (direction == 0) {
			recordList.clear();
			adapter.notifyDataSetChanged();
			topbar.leftOnclick();
			loadView.showNodataView();
		} else if (direction == -1) {
			listView.setRefreshTime();
			listView.stopRefresh();
		} else if (direction == 1) {
			listView.stopLoadMore();
			listView.setPullLoadEnable(false);
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	/**
	 * 加载更多
	 */
	private void loadMore(ArrayList<RankRecord> records) {
		listView.stopLoadMore();
		if (records != null && records.size() > 0) {
			recordList.addAll(records);
			adapter.notifyDataSetChanged();
			// A page shorter than pageLength is treated as the last page. With 20 per page, 13
			// returned rows switch off load-more.
			if (records.size() < pageLength) {
				listView.setPullLoadEnable(false);
			}
		}
	}
	/**
	 * 刷新
	 */
	private void refresh(ArrayList<RankRecord> records) {
		listView.stopRefresh();
		loadView.close();
		// Rows are replaced only when the reply has records. The cache is then rewritten from
		// whatever recordList now holds.
		if (records != null && records.size() > 0) {
			recordList.clear();
			recordList.addAll(records);
			adapter.notifyDataSetChanged();
		}
		updateCache(recordList);
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	/**
	 * 更新列表
	 */
	private void update(ArrayList<RankRecord> temp) {
		if (temp != null && temp.size() > 0) {
			recordList.clear();
			recordList.addAll(temp);
			adapter.notifyDataSetChanged();
			if (temp.size() < pageLength) {
				listView.setPullLoadEnable(false);
			}
		}
		loadView.close();
		updateCache(recordList);
		// Runs only after a delete-triggered reload, to close the delete UI.
		if (deleteRefrsh) {
			topbar.leftOnclick();
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}
	/**
	 * 获取数据
	 * type: 0 首次加载, -1 下拉刷新, 1 加载更多
	 */
	private void getData(int type) {
		if (type == 0) {
			loadView.loading();
			currentPage = 1;
		} else if (type == -1) {
			// Load-more is switched back on because a short page loaded earlier may have turned it
			// off.
			listView.setPullLoadEnable(true);
			currentPage = 1;
			getLastIndex(-1);
		} else if (type == 1) {
			getLastIndex(1);
			// The page is raised after the boundary lookup. For example, after pages 1 and 2, this
			// request asks for page 3.
			currentPage = currentPage + 1;// 页数+1
		}
		current_type = type;
		// 请求网络获取数据
		InterParameters params = new InterParameters();
		params.add("pageNum", currentPage);
		params.add("pageLength", pageLength);
		params.add("type", "2");
		params.add("accountId", FileUtil.getAccountId(context));
		params.add("userCode", FileUtil.getUserCode(context));
		OPTION = OPTION_GET_SHARE_LIST;
		HttpAsyncTask task = new HttpAsyncTask(params, "POST", this);
		task.execute("https://www.share-host.example/api/record/getRecordCountList");
	}
	/**
	 * 解析返回的数据
	 */
	protected void resolve(String response, int direction) {
		try {
			JSONObject json = new JSONObject(response);
			// optInt gives 0 when errcode is missing, so a missing code goes down the success
			// path. -3 means an expired account, which is handled and closes the activity. Any
			// other negative code is treated as a network problem.
			int errcode = json.optInt("errcode");
			if (errcode < 0) {
				// -3: 账号过期
				if (errcode == -3) {
					InterAppUtil.dealWithAccountExpire(context);
					getActivity().finish();
				} else {
					noNetwork();// 网络问题
				}
			} else {
				JSONArray array = json.optJSONArray("recordList");
				if (array != null && array.length() > 0) {
					ArrayList<RankRecord> temp = new ArrayList<RankRecord>();
					JSONObject jsonItem;
					RankRecord record;
					for (int i = 0; i < array.length(); i++) {
						jsonItem = array.optJSONObject(i);
						
						record = new RankRecord(jsonItem);
						temp.add(record);
					}
					// A direction other than -1, 0 or 1 leaves the parsed records unused.
					switch (direction) {
					case -1:
						refresh(temp);
						return;
					case 0:
						update(temp);
						return;
					case 1:
						loadMore(temp);
						return;
					default:
						break;
					}
				} else {
					// An empty or missing recordList array is handled per direction by noData().
					noData(direction);
				}
			}
		} catch (JSONException e) {
			// A reply that is not valid JSON is handled the same way as a network failure.
			L.e(TAG, e.toString());
			noNetwork();
		}
	}
	/**
	 * 获取列表首条(-1)或末条(1)记录的id
	 */
	private long getLastIndex(int type) {
		if (type == -1) {
			if (recordList != null && recordList.size() > 0) {
				return recordList.get(0).getRecordId();
			}
		} else if (type == 1) {
			if (recordList != null && recordList.size() > 0) {
				return recordList.get(recordList.size() - 1).getRecordId();
			}
		}
		// Also the result when recordList is null or empty, or when type is neither -1 nor 1.
		return 0;
	}
	/**
	 * 删除回调
	 */
	private void deleteCallback(String response) {
		try {
			JSONObject json = new JSONObject(response);
			int error = json.optInt("errcode");
			// Only a positive errcode counts as success. Zero, a missing code or a negative code
			// all go to deleteFailed().
			if (error > 0) {
				deleteSuc();
			} else {
				deleteFailed();
			}
		} catch (JSONException e) {
			deleteFailed();
		}
	}
	/**
	 * 网络请求完成
	 */
	@Override
	public void onComplete(String response) {
		switch (OPTION) {
		case OPTION_DELETE_SHARE_RECORD:// 删除记录
			deleteCallback(response);
			break;
		case OPTION_GET_SHARE_LIST:// 获取记录
			// A null reply to a list request is treated as no network. The delete path passes the
			// reply on to deleteCallback() without this check.
			if (response == null) {
				noNetwork();
			} else {
				resolve(response, current_type);
			}
			break;
		}
	}
	/**
	 * 网络异常
	 */
	@Override
	public void onIOException(IOException e) {
		// Transport failures follow the same split as onError(): a delete failure goes to
		// deleteFailed(), and a list failure goes to noNetwork().
		switch (OPTION) {
		case OPTION_DELETE_SHARE_RECORD:
			deleteFailed();
			break;
		case OPTION_GET_SHARE_LIST:
			noNetwork();
			break;
		}
	}
	/**
	 * 网络请求错误
	 */
	@Override
	public void onError(InterException e) {
		switch (OPTION) {
		case OPTION_DELETE_SHARE_RECORD:
			deleteFailed();
			break;
		case OPTION_GET_SHARE_LIST:
			noNetwork();
			break;
		}
	}
}
