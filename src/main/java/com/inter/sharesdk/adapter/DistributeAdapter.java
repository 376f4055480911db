/*
 * Lists apps in swipeable SlideView rows showing logo, name and check state. Tapping a row's
 * delete area removes the app from the list at once and asks ShareApi to delete its authorization,
 * ignoring the result. The adapter listens to every row's slide events and closes the previously
 * opened row when another row slides, so at most one row stays open.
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
import com.inter.sharesdk.api.ShareApi;
import com.inter.sharesdk.model.App;
import com.inter.sharesdk.model.InterException;
import com.inter.sharesdk.model.RequestListener;
import com.inter.sharesdk.widget.SlideView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;

public class DistributeAdapter extends BaseAdapter implements SlideView.OnSlideListener{
	/**
	 * Status values compared with those SlideView passes to onSlide.
	 */
	private static final int SLIDE_STATUS_OFF = 0;
	private static final int SLIDE_STATUS_START_SCROLL = 1;
	private static final int SLIDE_STATUS_ON = 2;

	private Context context;
	private ArrayList<App> datalist;
	/**
	 * Holds the App bound most recently; every getView call overwrites it.
	 */
	private App temp;

	private static DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.image_default).showImageForEmptyUri(R.drawable.image_default).cacheInMemory(true).cacheOnDisc(true)
			.build();

	private static ImageLoader imageLoader = ImageLoader.getInstance();
	
	private ShareApi api;

	public DistributeAdapter(Context context, ArrayList<App> datalist,ShareApi api) {
		this.context = context;
		this.datalist = datalist;
		this.api=api;
	}

	@Override
	public int getCount() {
		return datalist.size();
	}

	@Override
	public Object getItem(int position) {
		return datalist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		temp = datalist.get(position);
		ViewHolder tempHolder;
		// A recycled convertView is cast to SlideView because this adapter only ever returns
		// SlideViews.
		SlideView slideView = (SlideView) convertView;
		if (slideView == null) {
			View itemView = LayoutInflater.from(context).inflate(R.layout.share_distribute_item, null);
			slideView = new SlideView(context);
			slideView.setContentView(itemView);
			// The holder looks its ids up through the SlideView, which finds them in the inflated
			// content view.
			tempHolder = new ViewHolder(slideView);
			slideView.setOnSlideListener(this);
			slideView.setTag(tempHolder);
		} else {
			tempHolder = (ViewHolder) slideView.getTag();
		}
		// The listener is set again on every bind so that it captures the row's current position.
		tempHolder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item is removed and the list refreshed before the server replies, so the row
				// disappears even if the request fails; all three callbacks are empty.
				App app = datalist.get(position);
				datalist.remove(app);
				DistributeAdapter.this.notifyDataSetChanged();
				api.deleteAppAuthedList(app.getAppId().trim(), new RequestListener() {
					@Override
					public void onIOException(IOException e) {
						
					}

					@Override
					public void onError(InterException e) {
						
					}

					@Override
					public void onComplete(String response) {
						
					}
				});
			}
		});
		
		// Links the App to its row, and shrink closes any reveal left over from a recycled row.
		temp.setSlideView(slideView);
		slideView.shrink();
		imageLoader.displayImage(temp.getAppLogo(), tempHolder.appImg, options);
		tempHolder.appName.setText(temp.getName());
		// 0 means unchecked, and any other value means checked.
		if (temp.getCheckStatus() == 0) {
			// 取消
			tempHolder.select.setImageResource(R.drawable.checkbox_blue_normal);
		} else {
			// 选中
			tempHolder.select.setImageResource(R.drawable.checkbox_blue);
		}

		return slideView;
	}

	class ViewHolder {
		ImageView appImg;
		ImageView select;
		TextView appName;
		RelativeLayout delete;

		public ViewHolder(View view) {
			appImg = (ImageView) view.findViewById(R.id.appImg);
			select = (ImageView) view.findViewById(R.id.select);
			appName = (TextView) view.findViewById(R.id.appName);
			delete = (RelativeLayout) view.findViewById(R.id.holder);
		}
	}
	
	/**
	 * The row that last reported SLIDE_STATUS_ON.
	 */
	private SlideView mLastSlideViewWithStatusOn;

	@Override
	public void onSlide(View view, int status) {
		// Any slide event from another row collapses the one opened before, so opening row B
		// shrinks row A.
		if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
			mLastSlideViewWithStatusOn.shrink();
		}

		if (status == SLIDE_STATUS_ON) {
			mLastSlideViewWithStatusOn = (SlideView) view;
		}
		
		// The start-scroll and off states are only logged.
		if(status == SLIDE_STATUS_START_SCROLL){
			System.out.println("SLIDE_STATUS_START_SCROLL");
		}
		
		if(status == SLIDE_STATUS_OFF){
			System.out.println("SLIDE_STATUS_OFF");
		}
	}
}
