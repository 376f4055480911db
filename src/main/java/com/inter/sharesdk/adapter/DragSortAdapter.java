/*
 * Builds the rows of a manage list: for each app it shows the logo and name, an authorization
 * toggle and a show/hide toggle. Tapping the authorization toggle on an authorized app calls
 * cancelOAuth, and the result goes through a MyHandle, which shows a toast and, on success, resets
 * the icon. On an app that is not authorized, it starts WebViewActivity for a result, using the
 * row position as the request code. The show/hide toggle updates the App and saves the new state
 * through AppManager.updateHideStatus straight away.
 */
package com.inter.sharesdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.inter.sharesdk.R;
import com.inter.sharesdk.activity.WebViewActivity;
import com.inter.sharesdk.api.ShareApi;
import com.inter.sharesdk.db.AppManager;
import com.inter.sharesdk.model.App;
import com.inter.sharesdk.model.InterException;
import com.inter.sharesdk.model.RequestListener;
import com.inter.sharesdk.util.AsyncImageLoader;
import com.inter.sharesdk.util.FileUtil;
import com.inter.sharesdk.util.T;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: DragSortAdapter
 * @Description: 管理列表Adapter
 */
public class DragSortAdapter extends BaseAdapter {
	/**
	 * The what-codes handled by MyHandle.
	 */
	private static final int CANCEL_OAUTH_SUCCESS = 1007;
	private static final int REQUEST_ERROR = 1008;

    private ArrayList<App> apps;
    private LayoutInflater inflater;
	private Context context;
	private ShareApi api;
	private AppManager appManager;
	
	public DragSortAdapter(Context context,ArrayList<App> apps,AppManager appManager) {
		this.context=context;
		this.apps = apps;
		inflater = LayoutInflater.from(context);
		this.appManager = appManager;
		// The adapter creates its own ShareApi, which every row's cancel request uses.
		api = new ShareApi(context);
	}

	@Override
	public int getCount() {
		return apps.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final App app = apps.get(position);
		// Inflates a new row on every call and ignores convertView, so no state carries over from
		// recycled rows.
		final ViewHolder holder = new ViewHolder();
		View view = inflater.inflate(R.layout.share_managelist_item, null);
		holder.appImg = (ImageView) view.findViewById(R.id.appImg);
		holder.appName = (TextView) view.findViewById(R.id.appName);
		holder.authorize = (ImageView) view.findViewById(R.id.authorize);
		holder.hidden = (ImageView) view.findViewById(R.id.hidden);
		view.setTag(holder);
		
		// Loads the logo asynchronously, showing share_loading until it arrives.
		FileUtil.setImage(holder.appImg,app.getAppLogo(), new AsyncImageLoader(), R.drawable.share_loading);
		
		holder.appName.setText(app.getName());
		
		// isOAuth above 0 means authorized; 0 or negative shows the not-authorized icon.
		if(app.getIsOAuth()>0){
			holder.authorize.setBackgroundResource(R.drawable.share_oauth_nor);
		}else{
			holder.authorize.setBackgroundResource(R.drawable.share_oauth_pre);
		}
		holder.authorize.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new Handler is made for each click; since onClick runs on the UI thread, it
				// binds to that looper. The button is stored so a success can update its icon.
				final MyHandle handler = new MyHandle();
				handler.setButton(holder.authorize);
				if(app.getIsOAuth()>0){
					api.cancelOAuth(app.getAppId(),new RequestListener() {
						
						@Override
						public void onIOException(IOException e) {
							handler.sendEmptyMessage(REQUEST_ERROR);
						}
						
						@Override
						public void onError(InterException e) {
							handler.sendEmptyMessage(REQUEST_ERROR);
						}
						
						@Override
						public void onComplete(String response) {
							try {
								JSONObject json = new JSONObject(response);
								int errorCode = json.optInt("errcode");
								// A missing errcode reads as 0 and counts as success; only a
								// negative value fails, e.g. {"errcode":-1} sends REQUEST_ERROR.
								if(errorCode>=0){
									// The model flag is cleared before the message is sent, so the
									// next bind shows the not-authorized state.
									app.setIsOAuth(0);
									handler.sendEmptyMessage(CANCEL_OAUTH_SUCCESS);
								}else{
									handler.sendEmptyMessage(REQUEST_ERROR);
								}
							} catch (JSONException e) {
								handler.sendEmptyMessage(REQUEST_ERROR);
								e.printStackTrace();
							}
						}
					});
				}else{
					Intent intent = new Intent(context,WebViewActivity.class);
					intent.putExtra("appId",app.getAppId());
					((Activity)context).startActivityForResult(intent, position);
				}
			}
		});
		
		if(app.getIsHide()==0){
			holder.hidden.setBackgroundResource(R.drawable.share_show);
		}else{
			holder.hidden.setBackgroundResource(R.drawable.share_hide);
		}
		holder.hidden.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips isHide between 0 and 1 and updates the icon, the model and the database
				// together; getAppId must parse as a long, or Long.parseLong throws
				// NumberFormatException.
				if(app.getIsHide()==0){
					holder.hidden.setBackgroundResource(R.drawable.share_hide);
					app.setIsHide(1);
					appManager.updateHideStatus(Long.parseLong(app.getAppId()), 1);
				}else{
					holder.hidden.setBackgroundResource(R.drawable.share_show);
					app.setIsHide(0);
					appManager.updateHideStatus(Long.parseLong(app.getAppId()), 0);
				}
			}
		});
		return view;
	}
	
	class ViewHolder{
		ImageView appImg, authorize, hidden;
		TextView appName;
	}
	
	/**
	 * Handles messages on the looper of the thread that created it; both outcomes show a toast,
	 * and only success changes the button icon.
	 */
	class MyHandle extends Handler{
		private ImageView button;
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case CANCEL_OAUTH_SUCCESS:
					T.shortT(context, "取消授权成功");
					// share_oauth_pre is the same not-authorized look that getView uses.
					button.setBackgroundResource(R.drawable.share_oauth_pre);
					break;
				case REQUEST_ERROR:
					T.shortT(context, "取消授权失败，请稍后再试");
					break;
			}
			
		}
		
		public ImageView getButton() {
			return button;
		}
		public void setButton(ImageView button) {
			this.button = button;
		}
		
	}
}
