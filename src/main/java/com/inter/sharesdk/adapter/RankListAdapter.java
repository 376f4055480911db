/*
 * Shows a ranked list of App entries, each row with a logo, name, share count, description, rank
 * badge and category label. The constructor fills the badge drawable table and sets up the static
 * image loader and display options. getView uses them to load logos asynchronously, with a default
 * image as the stub and for empty URIs, caching in memory and on disk. Rows are bound through a
 * cached ViewHolder, and setCategory picks the category background from the app's type string.
 */
package com.inter.sharesdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.inter.sharesdk.R;
import com.inter.sharesdk.model.App;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class RankListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<App> datalist;
	/**
	 * Static, so every adapter instance shares the loader and the options last assigned by
	 * initImageLoader.
	 */
	private static ImageLoader imageLoader;
	private static DisplayImageOptions options;

	/**
	 * Badge drawables for the first four rank positions, indexed by row position 0 to 3.
	 */
	private int[] rankIndex;

	public RankListAdapter(Context context, ArrayList<App> datalist) {
		this.context = context;
		this.datalist = datalist;
		rankIndex = new int[] { R.drawable.rank_index_1,
				R.drawable.rank_index_2, R.drawable.rank_index_3,
				R.drawable.rank_index_4 };
		initImageLoader();
	}

	private void initImageLoader() {
		this.imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.image_default)
				.showImageForEmptyUri(R.drawable.image_default)
				.cacheInMemory(true).cacheOnDisc(true).build();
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
		App temp = datalist.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.share_rank_item_v5, null);
			holder.appImg = (ImageView) convertView.findViewById(R.id.appImg);
			holder.appName = (TextView) convertView.findViewById(R.id.appName);
			holder.share_num = (TextView) convertView
					.findViewById(R.id.share_num);
			holder.index = (ImageView) convertView.findViewById(R.id.index);
			holder.cata = (TextView) convertView.findViewById(R.id.cata);
			holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_desc.setText(temp.getBrief());

		imageLoader.displayImage(temp.getAppLogo(), holder.appImg, options);
		holder.appName.setText(temp.getName());
		// Only positions 0 to 3 have their own badge, matching the length of rankIndex. Position 4
		// onward, for example position 10, gets the generic badge background.
		if (position < 4) {
			holder.index.setBackgroundResource(rankIndex[position]);
		} else {
			holder.index.setBackgroundResource(R.drawable.rank_index_bg);
		}
		holder.share_num.setText(temp.getCount());

		// Types longer than two characters are shown unchanged. Types of two characters or fewer
		// get a fixed suffix appended after setCategory runs. So each two-character category is
		// labelled with the suffix, while the three-character type mapped to the browser
		// background is not.
		if (temp.getType().length() > 2)
			holder.cata.setText("" + temp.getType());
		setCategory(temp, holder);

		if (temp.getType().length() <= 2)
			holder.cata.setText(temp.getType() + "类");
		return convertView;
	}

	/**
	 * Compares the type string against a fixed set of categories with equals, so matching is
	 * exact. Any unlisted type falls back to the note background, the same one used for the
	 * explicit note category. getType must be non-null here, because equals is called on it.
	 */
	private void setCategory(App temp, ViewHolder holder) {
		// 社交,资讯,阅读,娱乐,生活,出行,购物
		if (temp.getType().equals("社交")) {
			holder.cata.setBackgroundResource(R.drawable.category_social_bg);
		} else if (temp.getType().equals("资讯")) {
			holder.cata.setBackgroundResource(R.drawable.category_news_bg);
		} else if (temp.getType().equals("论坛")) {
			holder.cata.setBackgroundResource(R.drawable.category_blog_bg);
		} else if (temp.getType().equals("出行")) {
			holder.cata.setBackgroundResource(R.drawable.category_trip_bg);
		} else if (temp.getType().equals("购物")) {
			holder.cata.setBackgroundResource(R.drawable.category_shopping_bg);
		} else if (temp.getType().equals("记事")) {
			holder.cata.setBackgroundResource(R.drawable.category_note_bg);
		} else if (temp.getType().equals("浏览器")) {
			holder.cata.setBackgroundResource(R.drawable.category_browser_bg);
		} else if (temp.getType().equals("生活")) {
			holder.cata.setBackgroundResource(R.drawable.category_life_bg);
		} else if (temp.getType().equals("阅读")) {
			holder.cata.setBackgroundResource(R.drawable.category_reading_bg);
		} else if (temp.getType().equals("娱乐")) {
			holder.cata.setBackgroundResource(R.drawable.category_enter_bg);
		} else {
			holder.cata.setBackgroundResource(R.drawable.category_note_bg);
		}
	}

	class ViewHolder {
		ImageView index;
		ImageView appImg;
		TextView appName;
		TextView share_num;
		TextView cata;
		TextView tv_desc;
	}
}
