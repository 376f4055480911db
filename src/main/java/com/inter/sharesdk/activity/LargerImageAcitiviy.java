/*
 * Shows full-screen zoomable images in a ViewPager whose pages are the shared static lists
 * GlobarParams.urls followed by GlobarParams.uris, treated as one index range. initView must run
 * before initData, because initData feeds data to the adapter and pager that initView creates,
 * then jumps to the "position" extra. The top bar's right button deletes the current page from the
 * shared lists, rebinds the pager, and finishes when no images remain. Taps on a photo or on the
 * container share the topbarIsShowing flag to hide or show the top bar.
 */
package com.inter.sharesdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.inter.sharesdk.R;
import com.inter.sharesdk.config.GlobarParams;
import com.inter.sharesdk.model.Record;
import com.inter.sharesdk.util.FileUtil;
import com.inter.sharesdk.util.StatisticsUtil;
import com.inter.sharesdk.widget.TopBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class LargerImageAcitiviy extends Activity implements View.OnClickListener{

	private Context context;
    private ViewPager mViewPager;
    private TopBar topbar;
    private FrameLayout fl_container;
    /**
     * Starts true to match a top bar that is visible at launch; all three tap handlers flip it
     * together with the bar's visibility.
     */
    private boolean topbarIsShowing = true;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    
    private int selectedPosition;
    private Record record;
    private SamplePagerAdapter mAdapter;
    private WindowManager wm;
    private int screen_width;
    private int screen_height;
    /**
     * Filled only by parseUri2Bitmap, one entry per local uri in list order.
     */
    private List<Bitmap> bitmaps;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);
        System.out.println("进入大图activity");
        initView();
        initData();
    }
	
	private void initView() {
		imageLoader = ImageLoader.getInstance();
		mAdapter = new SamplePagerAdapter();
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		topbar = (TopBar)findViewById(R.id.topbar);
		fl_container = (FrameLayout)findViewById(R.id.fl_container);
		fl_container.setOnClickListener(this);
		topbar.setTopBar(R.drawable.share_top_back, "", "删除", new TopBar.TopbarOnclickListener() {
			
			@Override
			public void topRightOnclick() {
				// The current page maps to urls first, then uris; with 2 urls and 3 uris, position
				// 3 is not below 2, so uris index 3 - 2 = 1 is removed.
				int position = mViewPager.getCurrentItem();
				if(GlobarParams.urls.size() > 0 || GlobarParams.uris.size() > 0){
					if(GlobarParams.urls.size() > 0 && position < GlobarParams.urls.size()){
						GlobarParams.urls.remove(position);
					}else if(GlobarParams.uris.size() > 0 && position >= GlobarParams.urls.size()){
						GlobarParams.uris.remove(position - GlobarParams.urls.size());
					}
					
					// The total is counted after the removal, so deleting the last image closes
					// the screen instead of rebinding an empty pager.
					if(GlobarParams.urls.size() + GlobarParams.uris.size() == 0){
						finish();
					}else{
						// The adapter holds the same list objects as GlobarParams, and setAdapter
						// rebuilds the pages from the shortened lists.
						mAdapter.setData(GlobarParams.urls, GlobarParams.uris);
						mViewPager.setAdapter(mAdapter);
					}
				}
			}

			@Override
			public void topLeftOnclick() {
				LargerImageAcitiviy.this.finish();
			}
		});
	}
	
	private void initData() {
		context = this;
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.share_loading)
		.showImageForEmptyUri(R.drawable.share_logo)
		.cacheInMemory(true).cacheOnDisc(true).build();
	    wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
	    bitmaps = new ArrayList<Bitmap>();
	    Intent intent = getIntent();
	    // Defaults to page 0 when the caller sends no position; the index counts across urls and
	    // then uris.
	    selectedPosition = intent.getIntExtra("position", 0);// 当前选中的图片在整个列表中的位置
	    record = (Record)intent.getSerializableExtra("record");
	    screen_width = wm.getDefaultDisplay().getWidth();// 屏幕宽度
	    screen_height = wm.getDefaultDisplay().getHeight();// 屏幕高度
	    System.out.println("screen_width" + screen_width + "screen_height" + screen_height);
			mAdapter.setData(GlobarParams.urls, GlobarParams.uris);
	    	mViewPager.setAdapter(mAdapter);
	    	mViewPager.setCurrentItem(selectedPosition);
	    
	}
	
    @Override
	protected void onResume() {
    	StatisticsUtil.onResume(context, "查看大图");
		super.onResume();
	}
	
    @Override
	protected void onPause() {
    	StatisticsUtil.onPause(context, "查看大图");
		super.onPause();
	}
	
	private void parseUri2Bitmap(){
		// Clearing first keeps the list at one bitmap per uri when this runs again.
		if(bitmaps != null && bitmaps.size() > 0){
			bitmaps.clear();
		}
		
		for(Uri uri : GlobarParams.uris){
			// Passes twice the screen width and height as the size limits for each decoded local
			// image.
			bitmaps.add(FileUtil.compressBitmap(uri, 2 * screen_width, 2 * screen_height, context));
		}
	}
	
	/**
	 * Pages net URLs first, then local uris; setData must run before the pager queries getCount,
	 * or the lists are still null.
	 */
	class SamplePagerAdapter extends PagerAdapter {
    	
    	private List<String> mNetPicUrl;
    	private List<Uri> mLocalPicUri;
    	private List<Bitmap> mBitmaps;
    	
    	public void setData(List<String> netPicUrl, List<Uri> localPicUri){
    		mNetPicUrl = netPicUrl;
    		mLocalPicUri = localPicUri;
    	}

        @Override
        public int getCount() {
        	return mNetPicUrl.size() + mLocalPicUri.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = null;
        	// For positions at or past the URL count, the local list index is position minus that
        	// count; with 2 URLs, position 4 loads uri index 2.
        	if(position < mNetPicUrl.size()){
        		photoView = new PhotoView(context);
    			imageLoader.displayImage(mNetPicUrl.get(position).trim(), photoView, options);
    			photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
					
					@Override
					public void onPhotoTap(View view, float x, float y) {
						if(topbarIsShowing){
							topbar.setVisibility(View.GONE);
							topbarIsShowing = false;
						}else{
							topbar.setVisibility(View.VISIBLE);
							topbarIsShowing = true;
						}
					}
				});
            	container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            else if(position >= mNetPicUrl.size() && position < mNetPicUrl.size() + mLocalPicUri.size()){
            	photoView = new PhotoView(context);
            	// Local images also go through ImageLoader, using the uri's string form as the
            	// image address.
            	imageLoader.displayImage(mLocalPicUri.get(position - mNetPicUrl.size()).toString().trim(), photoView, options);
            	photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
					
					@Override
					public void onPhotoTap(View view, float x, float y) {
						if(topbarIsShowing){
							topbar.setVisibility(View.GONE);
							topbarIsShowing = false;
						}else{
							topbar.setVisibility(View.VISIBLE);
							topbarIsShowing = true;
						}
					}
				});
            	container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        	// A position outside both ranges adds nothing to the container and returns null.
        	return (photoView);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its PhotoView, so a view matches only itself.
            return view == object;
        }

    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Taps on the container outside a photo toggle the bar the same way a photo tap does.
		case R.id.fl_container:
			if(topbarIsShowing){
				topbar.setVisibility(View.GONE);
				topbarIsShowing = false;
			}else{
				topbar.setVisibility(View.VISIBLE);
				topbarIsShowing = true;
			}
			
			break;
		}
	}
}
