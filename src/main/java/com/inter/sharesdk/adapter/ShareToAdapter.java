/*
 * Adapts a list of App records for a share-target list, using the same share_from_list_item row
 * layout. getView recycles rows through a ViewHolder stored in each row's tag. It loads the logo
 * asynchronously with Universal Image Loader, sets the name, type label and brief description, and
 * calls setCategory to pick the label's background. Apps that are not installed show an install
 * icon whose click opens the download URL. The constructors initialize the static image loader and
 * options that getView relies on.
 */
package com.inter.sharesdk.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.inter.sharesdk.R;
import com.inter.sharesdk.model.App;
import com.inter.sharesdk.util.T;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class ShareToAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<App> datalist;
	private String shareTap;
	/**
	 * These are shared across all instances and overwritten with identical settings by whichever
	 * constructor ran last.
	 */
	private static ImageLoader imageLoader;
	private static DisplayImageOptions options;

	public ShareToAdapter(Context context, ArrayList<App> datalist) {
		this.context = context;
		this.datalist = datalist;
		imageLoader = ImageLoader.getInstance();
		// The shared loader gets a default configuration from this context before any displayImage
		// call.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		// The stub and empty-URI image are the same default drawable; memory and disk caches avoid
		// reloading logos as rows recycle.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.image_default)
				.showImageForEmptyUri(R.drawable.image_default)
				.cacheInMemory(true).cacheOnDisc(true).build();
	}

	/**
	 * Same setup as the two-argument constructor, plus it stores shareTap.
	 */
	public ShareToAdapter(Context context, ArrayList<App> datalist,
			String shareTap) {
		this.context = context;
		this.datalist = datalist;
		this.shareTap = shareTap;
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.image_default)
				.showImageForEmptyUri(R.drawable.image_default)
				.cacheInMemory(true).cacheOnDisc(true).build();
	}

	@Override
	public int getCount() {
		// The count is the list size; datalist must be non-null, and the list view needs
		// notifyDataSetChanged after the list changes.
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
		// temp is final so the anonymous click listener holds this row's App rather than whatever
		// the row shows later.
		final App temp = datalist.get(position);
		ViewHolder holder;
		// The first time a row is bound, its layout is inflated and its children are cached in a
		// tagged ViewHolder. Later bindings read the holder back, so each field below is
		// reassigned every time.
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.share_from_list_item, null);
			holder.appImg = (ImageView) view.findViewById(R.id.appImg);
			holder.install = (ImageView) view.findViewById(R.id.install);
			holder.rl_right = (RelativeLayout) view.findViewById(R.id.rl_right);
			holder.appName = (TextView) view.findViewById(R.id.appName);
			holder.cataName = (TextView) view.findViewById(R.id.cata);
			holder.tv_desc = (TextView) view.findViewById(R.id.tv_desc);
			holder.divider = view.findViewById(R.id.divider);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		imageLoader.displayImage(temp.getAppLogo(), holder.appImg, options);
		holder.appName.setText(temp.getName());
		// Types of three or more characters are shown unchanged. Shorter ones, such as a
		// two-character type, get a suffix character added. A null type throws here.
		if (temp.getType().length() > 2) {
			holder.cataName.setText(temp.getType());
		} else {
			holder.cataName.setText(temp.getType() + "类");
		}
		// Each branch sets visibility explicitly, so a recycled row never keeps the install area
		// from the App it showed before.
		if (!temp.getInstall()) {
			holder.rl_right.setVisibility(View.VISIBLE);
			holder.divider.setVisibility(View.VISIBLE);
			holder.install.setBackgroundResource(R.drawable.add_install_icon);
			holder.install.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the captured App's download URL through an ACTION_VIEW intent on the
					// adapter's context.
					Uri uri = Uri.parse(temp.getDownURL());
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(it);
				}
			});
		} else {
			holder.rl_right.setVisibility(View.GONE);
			holder.divider.setVisibility(View.GONE);
		}
		setCategory(temp, holder);
		holder.tv_desc.setText(temp.getBrief());
		return view;
	}

	/**
	 * The label background is chosen by exact equals on the type string. Unmatched types fall
	 * through to the note background.
	 */
	private void setCategory(App temp, ViewHolder holder) {
		if (temp.getType().equals("社交")) {
			holder.cataName
					.setBackgroundResource(R.drawable.category_social_bg);
		} else if (temp.getType().equals("资讯")) {
			holder.cataName.setBackgroundResource(R.drawable.category_news_bg);
		} else if (temp.getType().equals("论坛")) {
			holder.cataName.setBackgroundResource(R.drawable.category_blog_bg);
		} else if (temp.getType().equals("出行")) {
			holder.cataName.setBackgroundResource(R.drawable.category_trip_bg);
		} else if (temp.getType().equals("购物")) {
			holder.cataName
					.setBackgroundResource(R.drawable.category_shopping_bg);
		} else if (temp.getType().equals("记事")) {
			holder.cataName.setBackgroundResource(R.drawable.category_note_bg);
		} else if (temp.getType().equals("浏览器")) {
			holder.cataName
					.setBackgroundResource(R.drawable.category_browser_bg);
		} else if (temp.getType().equals("生活")) {
			holder.cataName.setBackgroundResource(R.drawable.category_life_bg);
		} else if (temp.getType().equals("阅读")) {
			holder.cataName
					.setBackgroundResource(R.drawable.category_reading_bg);
		} else if (temp.getType().equals("娱乐")) {
			holder.cataName.setBackgroundResource(R.drawable.category_enter_bg);
		} else {
			holder.cataName.setBackgroundResource(R.drawable.category_note_bg);
		}
	}

	/**
	 * When getLaunchIntentForPackage returns null (no such package, or no launcher entry), a short
	 * toast is shown via T and the method returns without starting anything.
	 */
	private void startApp(String packagename) {
		final PackageManager pm = context.getPackageManager();
		Intent it = new Intent();
		// 启动应用，参数为需要启动的应用的包名
		Intent mainintent = pm.getLaunchIntentForPackage(packagename);
		if (mainintent == null) {
			T.shortT(context, "应用安装有误");
			return;
		}
		context.startActivity(mainintent);
	}

	/**
	 * Caches a row's child views, looked up once when the row is inflated.
	 */
	class ViewHolder {
		ImageView appImg, install;
		TextView appName;
		View divider;
		RelativeLayout rl_right;
		TextView cataName, tv_desc;
	}
}
