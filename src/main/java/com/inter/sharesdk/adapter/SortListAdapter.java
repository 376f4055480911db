/*
 * Binds Category records to share_sort_item rows, each showing an image, the type name and a
 * selection mark. getView recycles rows through a ViewHolder stored in the row's tag. Images load
 * asynchronously with Universal Image Loader, using statically built options. This class never
 * calls ImageLoader.init, so the loader must already be initialized before getView runs.
 */
package com.inter.sharesdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.inter.sharesdk.R;
import com.inter.sharesdk.model.Category;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SortListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Category> datalist;
	private static ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built once when the class loads and shared by all instances; a loading image shows while
	 * fetching, and a logo shows for an empty URI.
	 */
	private static DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.share_loading)
			.showImageForEmptyUri(R.drawable.share_logo).cacheInMemory(true)
			.cacheOnDisc(true).build();

	public SortListAdapter(Context context, ArrayList<Category> datalist) {
		this.context = context;
		this.datalist = datalist;
	}

	@Override
	public int getCount() {
		// The row count equals the list size, so datalist must be non-null.
		return datalist.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		final Category temp = datalist.get(position);
		ViewHolder holder;
		// Inflates and caches child views only for new rows; recycled rows reuse the holder kept
		// in their tag.
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.share_sort_item, null);
			holder.appImg = (ImageView) view.findViewById(R.id.appImg);
			holder.select = (ImageView) view.findViewById(R.id.select);
			holder.appName = (TextView) view.findViewById(R.id.appName);
			holder.authIndex = (RelativeLayout) view.findViewById(R.id.authIndex);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		imageLoader.displayImage(temp.getImgUrl(), holder.appImg, options);
		// A select value of 0 hides the mark and any other value shows it; setting both states
		// keeps recycled rows from showing a stale mark.
		if (temp.getSelect()==0) {
			holder.select.setVisibility(View.GONE);
		}else {
			holder.select.setVisibility(View.VISIBLE);
		}
		holder.appName.setText(temp.getTypeName());
		return view;
	}

	class ViewHolder {
		ImageView appImg, select;
		TextView appName;
		RelativeLayout authIndex;
	}
}
