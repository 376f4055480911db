/*
 * Binds a list of App items into share_auth_item rows that show the app's logo, its name and a
 * checkbox drawn from getCheckStatus. Each inflated row keeps a ViewHolder in its tag, so a
 * recycled convertView is rebound without looking its views up again.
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
import com.inter.sharesdk.model.App;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class AuthListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<App> datalist;

	/**
	 * Both fields are static, so each new adapter replaces the options and loader reference for
	 * every instance.
	 */
	private static DisplayImageOptions options;

	private static ImageLoader imageLoader;

	public AuthListAdapter(Context context, ArrayList<App> datalist) {
		this.context = context;
		this.datalist = datalist;

		// The singleton loader is initialised again on every construction.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));

		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.image_default).showImageForEmptyUri(R.drawable.image_default).cacheInMemory(true).cacheOnDisc(true)
				.build();
	}

	@Override
	public int getCount() {
		return datalist.size();
	}

	/**
	 * Returns null for every position, and getItemId returns 0, so code that needs the App must
	 * read the list passed to the constructor.
	 */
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
		ViewHolder tempHolder;
		// Inflates and looks up views only for a new row; a recycled row gets its holder back from
		// the tag.
		if (convertView == null) {
			tempHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.share_auth_item, null);
			tempHolder.appImg = (ImageView) convertView.findViewById(R.id.appImg);
			tempHolder.select = (ImageView) convertView.findViewById(R.id.select);
			tempHolder.appName = (TextView) convertView.findViewById(R.id.appName);
			tempHolder.authIndex = (RelativeLayout) convertView.findViewById(R.id.authIndex);
			convertView.setTag(tempHolder);
		} else {
			tempHolder = (ViewHolder) convertView.getTag();
		}
		imageLoader.displayImage(temp.getAppLogo(), tempHolder.appImg, options);
		// 0 means unchecked, and any other value means checked.
		if (temp.getCheckStatus() == 0) {
			// 取消
			tempHolder.select.setBackgroundResource(R.drawable.checkbox_blue_normal);
		} else {
			// 选中
			tempHolder.select.setBackgroundResource(R.drawable.checkbox_blue);
		}
		tempHolder.appName.setText(temp.getName());
		return convertView;
	}

	class ViewHolder {
		ImageView appImg;
		ImageView select;
		TextView appName;
		RelativeLayout authIndex;

	}
}
