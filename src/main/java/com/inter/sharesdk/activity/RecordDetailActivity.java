/*
 * Shows one share record's comment and its images in a vertical list, and lets the user share the
 * record again. The record arrives as a Serializable intent extra, and its img field, a
 * comma-separated list of addresses, becomes the urls array behind the inner adapter. The share
 * button turns the record into JSON with Gson and then into a map. It copies every non-empty
 * string value into a Bundle under its field name and sends that to DistributeActivity as "msg".
 */
package com.inter.sharesdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.inter.sharesdk.R;
import com.inter.sharesdk.model.Record;
import com.inter.sharesdk.util.JsonUtils;
import com.inter.sharesdk.util.L;
import com.inter.sharesdk.util.StatisticsUtil;
import com.inter.sharesdk.util.StrUtil;
import com.inter.sharesdk.widget.TopBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/*
 * 记录·收藏－点击进入详情页面
 */
public class RecordDetailActivity extends Activity {
	private Context context;
	protected static final String TAG = "RecordDetailActivity";
	private TopBar topbar;
	private Record record;

	private ListView listview;
	private BaseAdapter adapter;
	private String[] urls;
	private int screen_width;
	private int screen_height;
	private WindowManager wm;
	private TextView comment;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_record_detail);
		// initView must run first, because initData fills the list and comment widgets that
		// initView looks up.
		initView();
		initData();

	}

	private void initData() {
		imageLoader = ImageLoader.getInstance();
		// 加载中显示占位图，地址为空时显示logo
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.share_loading).showImageForEmptyUri(R.drawable.share_logo)
				.cacheInMemory(true).cacheOnDisc(true).build();
		wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		screen_width = wm.getDefaultDisplay().getWidth();
		screen_height = wm.getDefaultDisplay().getHeight();
		context = this;
		// Needs the "record" extra. Without it, record is null and the split on the next line
		// throws.
		record = (Record) getIntent().getSerializableExtra("record");
		// Splitting "a.jpg, b.jpg" gives "a.jpg" and " b.jpg". getView trims each address before
		// loading it.
		urls = record.getImg().split(",");
		L.i(TAG, Arrays.toString(urls));
		adapter = new ImagesAdapter();
		listview.setAdapter(adapter);
		comment.setText(record.getComment());
	}

	private void initView() {
		comment = (TextView) findViewById(R.id.comment);
		listview = (ListView) findViewById(R.id.listview);
		topbar = (TopBar) findViewById(R.id.topbar);
		ImageView tbIcon = (ImageView) topbar.findViewById(R.id.topbar_icon);
		tbIcon.setVisibility(View.GONE);
		topbar.setTopBar(R.drawable.share_top_back, "详情", "分享", new TopBar.TopbarOnclickListener() {

			@Override
			public void topRightOnclick() {
				Intent intent = new Intent(context, DistributeActivity.class);
				Bundle bundle = new Bundle();
				if (record != null) {
					// 使用第三方GSON解析包，将json转换为map
					Gson gson = new Gson();
					// Only String values are copied below. Numbers and booleans in the map are
					// skipped, as are empty strings.
					HashMap<String, Object> retMap = new JsonUtils().fromJson(gson.toJson(record));
					String g = gson.toJson(record);
					Set<String> keySet = retMap.keySet();
					for (Iterator<String> it = keySet.iterator(); it.hasNext();) {
						String key = it.next();
						Object value = retMap.get(key);
						if (value instanceof String) {
							String str = (String) retMap.get(key);
							if (!StrUtil.isEmpty(str)) {
								bundle.putString(key, str);
								L.i(TAG, "key: " + key);
								L.i(TAG, "value: " + retMap.get(key));
							}
						}

					}
				}
				intent.putExtra("msg", bundle);
				context.startActivity(intent);
			}

			@Override
			public void topLeftOnclick() {
				onBackPressed();
			}
		});

	}

	@Override
	public void onResume() {
		StatisticsUtil.onResume(context, "分享记录详情");
		super.onResume();
	}

	@Override
	public void onPause() {
		StatisticsUtil.onPause(context, "分享记录详情");
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.back_incoming_slide, R.anim.back_outgoing_slide);
	}

	class ImagesAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One row per address. Rows are found by position, so getItem and getItemId are never
			// needed.
			return urls.length;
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
			View view = null;
			if (convertView == null) {
				// Rows are reused when the list offers one. The image view inside is then loaded
				// with the address for the new position.
				view = View.inflate(context, R.layout.share_detail_record_item, null);
			} else {
				view = convertView;
			}
			ImageView iv = (ImageView) view.findViewById(R.id.iv);
			int size = urls.length;
			imageLoader.displayImage(urls[position].trim(), iv, options);
			return view;
		}
	}
}
