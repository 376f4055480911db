/*
 * Lists App search results in share_searchlist_item rows with a logo, name, category and one
 * action button. The button opens the installed app or, when the app is not installed, shows a
 * DownloadDialog. Rows are recycled through a ViewHolder kept as the view tag. The button's look
 * and listener are reset on every bind, so a recycled row never keeps the previous app's action.
 * startApp resolves the package's launch intent and shows a short toast when there is none.
 */
package com.inter.sharesdk.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import com.inter.sharesdk.view.DownloadDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SearchListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<App> datalist;
	
	private static ImageLoader imageLoader=ImageLoader.getInstance();
	/**
	 * Static and shared by every instance: share_loading shows while a logo loads and share_logo
	 * when the URI is empty.
	 */
	private static DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.share_loading)
		.showImageForEmptyUri(R.drawable.share_logo)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
	
	 private String shareTap;
	 
	public SearchListAdapter(Context context,ArrayList<App> dataList) {
		this.context=context;
		datalist=dataList;
	}
	
	public SearchListAdapter(Context context,ArrayList<App> dataList,String tap){
		this.context=context;
		datalist=dataList;
		this.shareTap = tap;
	}

	@Override
	public int getCount() {
		// The row count reads the list directly, so the caller must call notifyDataSetChanged
		// after changing it.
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
		ViewHolder holder=null;
		final App temp=datalist.get(position);
		// A new row is inflated and its children cached in a ViewHolder; a recycled row takes its
		// holder back from the tag.
		if (convertView==null) {
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.share_searchlist_item, null);
			holder.appImg=(ImageView) convertView.findViewById(R.id.appImg);
			holder.install_or_open=(TextView) convertView.findViewById(R.id.install_or_open);
			holder.appName=(TextView) convertView.findViewById(R.id.appName);
			holder.cataName=(TextView) convertView.findViewById(R.id.cataName);
			holder.authIndex=(RelativeLayout) convertView.findViewById(R.id.authIndex);

			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		
		imageLoader.displayImage(temp.getAppLogo(), holder.appImg, options);
		holder.appName.setText(temp.getName());
		// A type longer than two characters is shown as is; shorter ones get the category suffix,
		// e.g. "ab" becomes "ab类" while "abc" stays "abc".
		if (temp.getType().length()>2) {
			holder.cataName.setText(temp.getType());
		}else {
			holder.cataName.setText(temp.getType()+"类");
		}
		// Installed apps get an open button whose listener captures this row's App, replacing any
		// listener left on a recycled row.
		if (temp.getInstall()) {
			holder.install_or_open.setBackgroundResource(R.drawable.share_app_open_bg);
			holder.install_or_open.setTextColor(context.getResources().getColor(R.color.white));
			holder.install_or_open.setText("打开");
			holder.install_or_open.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startApp(temp.getPackageName());
				}
			});
		}else{
			int resid;
			// Only a tap equal to "SHARE_NEW_TAP" gets share_app_install_bg; any other value,
			// including null, gets the hot-install background, and the null check runs first so
			// equals is never called on null.
			if(temp.getTap() != null && temp.getTap().equals("SHARE_NEW_TAP") ){
				resid = R.drawable.share_app_install_bg;
			}else{
				resid = R.drawable.share_app_hot_install_bg;
			}
			holder.install_or_open.setBackgroundResource(resid);
			holder.install_or_open.setTextColor(context.getResources().getColor(R.color.white));
			holder.install_or_open.setText("安装");
			holder.install_or_open.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A new dialog is built per click and given the App bound to this row.
					DownloadDialog dialog=new DownloadDialog(context, temp);
					dialog.show();
				}
			});
		}
		return convertView;
	}
	
	private void startApp(String pkgName){
		PackageManager packageManager = context.getPackageManager();  
		Intent intent=new Intent();
		
		// getLaunchIntentForPackage returns null when the package is missing or has no launchable
		// activity; in that case a toast saying the app is installed incorrectly is shown instead
		// of starting anything.
		intent = packageManager.getLaunchIntentForPackage(pkgName);
		if (intent==null) {
			T.shortT(context, "应用安装有误");
			return;
		}
		context.startActivity(intent);
	}
	
	 class ViewHolder{
		ImageView appImg;
		TextView install_or_open;
		TextView appName;
		TextView cataName;
		RelativeLayout authIndex;
	}

}
