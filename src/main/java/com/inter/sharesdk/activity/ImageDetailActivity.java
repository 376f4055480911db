/*
 * Shows the images of a Record passed in the intent as a horizontal Gallery, with the record's
 * comment underneath. init reads the record, splits its comma-separated image field into urls, and
 * sets up the Gallery adapter. The adapter loads each url through the shared ImageLoader and, on
 * its first getView call, measures an item and centers the starting selection. Tapping an image
 * opens ImagePagerActivity at that index. The top bar's right button copies the record's non-empty
 * string fields into a Bundle for DistributeActivity.
 */
package com.inter.sharesdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.inter.sharesdk.R;
import com.inter.sharesdk.model.Record;
import com.inter.sharesdk.util.JsonUtils;
import com.inter.sharesdk.util.L;
import com.inter.sharesdk.util.StrUtil;
import com.inter.sharesdk.util.ViewUtil;
import com.inter.sharesdk.widget.TopBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * 功能: 查看图片详情.
 */
public class ImageDetailActivity extends Activity implements AdapterView.OnItemClickListener {

	protected static final String TAG = "CollectionDetailActivity";

	private Gallery gallery;

	private TopBar topbar;

	private TextView comment;

	private ImageLoader imageLoader;

	DisplayImageOptions options;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_collection_detail);
		init();
	}

	// 单张图片的显示宽度
	private int viewWidth;

	private Display display;

	private int windWidth;

	private String[] urls;

	/**
	 * Cleared on the first getView call, so the item width is measured and the starting selection
	 * is set only once.
	 */
	private boolean initial = true;

	private Record record;

	private void init() {
		record = (Record) getIntent().getSerializableExtra("record");
		// Each comma-separated entry becomes one gallery item. An empty image field splits into a
		// single empty url, which the loader shows as share_logo through showImageForEmptyUri.
		urls = record.getImg().split(",");
		imageLoader = ImageLoader.getInstance();
		display = getWindowManager().getDefaultDisplay();
		windWidth = display.getWidth();
		// The share logo is shown while loading, for an empty url and on failure. RGB_565 stores
		// two bytes per pixel instead of four, and images are kept in both the memory and disc
		// caches.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.share_logo).showImageForEmptyUri(R.drawable.share_logo).showImageOnFail(R.drawable.share_logo).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		gallery = (Gallery) findViewById(R.id.gallery);
		topbar = (TopBar) findViewById(R.id.topbar);
		comment = (TextView) findViewById(R.id.comment);
		comment.setText(record.getComment());
		ImageGalleryAdapter adapter = new ImageGalleryAdapter();
		gallery.setAdapter(adapter);
		// Opens the pager at the tapped index, the same action as the activity's own onItemClick.
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startImagePagerActivity(position);
			}
		});
		// 设置顶端bar
		topbar.setTopBar(R.drawable.topbar_back_nor, "详情", "分享", new TopBar.TopbarOnclickListener() {
			@Override
			public void topRightOnclick() {
				distribute();
			}

			@Override
			public void topLeftOnclick() {
				onBackPressed();
			}
		});
	}

	public void onBackPressed() {
		super.onBackPressed();
		// Pairs the normal back with a slide-out exit animation, and no_anim for the screen being
		// revealed.
		overridePendingTransition(R.anim.no_anim, R.anim.back_outgoing_slide);
	}

	private class ImageGalleryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return urls.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled convertView is reused as it is and only a missing one is inflated, so
			// item_gallery_image must have an ImageView as its root.
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = (ImageView) getLayoutInflater().inflate(R.layout.item_gallery_image, parent, false);
			}
			imageLoader.displayImage(urls[position], imageView, options);
			if (ImageDetailActivity.this.initial) {
				initial = false;
				// The width is read from the first item only, so every item is taken to share it.
				// The selection is getShowCount()/2 in integer division; the added 0.5 is dropped
				// again by the int cast. For example, a count of 5 gives 5/2 = 2, then 2.5, then
				// selection 2.
				viewWidth = ViewUtil.getViewWidth(imageView);
				gallery.setSelection((int) (Math.round(getShowCount()) / 2 + 0.5));
			}
			return imageView;
		}
	}

	private void startImagePagerActivity(int position) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("record", record);
		intent.putExtra("position", position);
		startActivity(intent);
		overridePendingTransition(R.anim.pager_scale_in_anim, 0);
	}

	/**
	 * Returns the first item count whose total width exceeds the window, or urls.length if none
	 * does. Example: 200 px items on a 720 px window give 200, 400, 600, 800, so the result is 4.
	 * With only 3 urls the loop ends first and 3 is returned. While viewWidth is still 0, the
	 * result is always urls.length.
	 */
	private int getShowCount() {
		for (int i = 1; i <= urls.length; i++) {
			int tempWid = viewWidth * i;
			if (tempWid > windWidth) {
				return i;
			}
		}
		return urls.length;
	}

	/**
	 * Gson turns the record into JSON and JsonUtils reads it back as a map. Only String values
	 * that StrUtil does not treat as empty are copied into the bundle, under their field names;
	 * map values of any other type are skipped.
	 */
	private void distribute() {
		Intent intent = new Intent(this, DistributeActivity.class);
		Bundle bundle = new Bundle();
		if (record != null) {
			Gson gson = new Gson();
			HashMap<String, Object> map = new JsonUtils().fromJson(gson.toJson(record));
			String json = gson.toJson(record);
			Set<String> set = map.keySet();
			Iterator<String> iterator = set.iterator();
			String keyString = "";
			while (iterator.hasNext()) {
				keyString = iterator.next();
				Object value = map.get(keyString);
				if (value instanceof String) {
					String valueString = (String) map.get(keyString);
					if (!StrUtil.isEmpty(valueString)) {
						bundle.putString(keyString, valueString);
						L.i(TAG, "key: " + keyString);
						L.i(TAG, "value: " + map.get(keyString));
					}
				}
			}
		}
		// Uses the same "msg" key that InitActivity uses when it forwards a bundle to
		// DistributeActivity.
		intent.putExtra("msg", bundle);
		startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		startImagePagerActivity(position);
	}

}
