/*
 * Full-screen, swipeable view of a Record's images, opened from ImageDetailActivity at the tapped
 * index. init rebuilds the Record from the intent, splits its comma-separated image field into
 * urls, and hands them to a PagerAdapter. Each page of the adapter loads one url, shows a spinner
 * while loading, and shows a toast on failure. The current page is saved in onSaveInstanceState
 * and takes precedence over the intent's position when the activity is recreated. Tapping an image
 * or the top bar's left button goes back with a scale-out animation.
 */
package com.inter.sharesdk.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.inter.sharesdk.R;
import com.inter.sharesdk.model.Record;
import com.inter.sharesdk.util.ImageUtils;
import com.inter.sharesdk.widget.TopBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * 功能: 查看图片详情.
 */
public class ImagePagerActivity extends BaseActivity implements TopBar.TopbarOnclickListener {

    /**
     * Bundle key shared by onSaveInstanceState and init for the current page index.
     */
    private static final String STATE_POSITION = "STATE_POSITION";

    ViewPager pager;

    private TopBar topbar;

    private boolean clickOut = false;

    DisplayImageOptions options;

    private Record record;
    private String[] urls;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_pager_layout);
        init(savedInstanceState);
    }

    /**
     * 初始化
     */
    private void init(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        assert bundle != null;
        // Defaults to the first page when the intent carries no position.
        int pagerPosition = bundle.getInt("position", 0);
        record = new Gson().fromJson(new Gson().toJson(getIntent().getSerializableExtra("record")), Record.class); // 转来/转去传来的是RankRecord，按同名字段转成Record
        urls = record.getImg().split(",");
        // After recreation the saved page wins over the intent's index, so a rotation keeps the
        // page the user swiped to.
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }
        // Unlike the gallery's options, there is no loading placeholder: the view is cleared
        // before each load and the spinner shows progress instead. EXACTLY_STRETCHED scales the
        // bitmap to the view's size, and loaded images fade in over 300 ms.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.share_logo).showImageOnFail(R.drawable.share_logo).resetViewBeforeLoading(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).displayer(new FadeInBitmapDisplayer(300)).build();
        pager = (ViewPager) findViewById(R.id.viewPager);
        topbar = (TopBar) findViewById(R.id.topbar);
        // setCurrentItem has to follow setAdapter, because without an adapter the pager has no
        // pages to move to.
        pager.setAdapter(new ImagePagerAdapter(urls));
        pager.setCurrentItem(pagerPosition);
        setTopbar();
    }

    private void setTopbar() {
        topbar.setTopBar(R.drawable.share_top_back, "查看图片", "", this);
    }

    private class ImagePagerAdapter extends PagerAdapter {

        private String[] images;

        private LayoutInflater inflater;

        ImagePagerAdapter(String[] images) {
            this.images = images;
            inflater = getLayoutInflater();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the page view returned by instantiateItem, so it can be removed from
            // the container directly.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // Inflated without attaching, because the page is added explicitly with addView once
            // its loader is set up.
            View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
            assert imageLayout != null;
            ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
            // Tapping anywhere on the image closes the pager, the same as the top bar's back
            // button.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
            // imageLoader is inherited, since this class declares none. The listener only toggles
            // the spinner and reports failures.
            imageLoader.displayImage(images[position], imageView, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    spinner.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    String message = null;
                    // Maps the failure type to a short message for the toast. The spinner is
                    // hidden after the toast in this path as well.
                    switch (failReason.getType()) {
                        case IO_ERROR:
                            message = "Input/Output error";
                            break;
                        case DECODING_ERROR:
                            message = "Image can't be decoded";
                            break;
                        case NETWORK_DENIED:
                            message = "Downloads are denied";
                            break;
                        case OUT_OF_MEMORY:
                            message = "Out Of Memory error";
                            break;
                        case UNKNOWN:
                            message = "Unknown error";
                            break;
                        default:
                            break;
                    }
                    Toast.makeText(ImagePagerActivity.this, message, Toast.LENGTH_SHORT).show();
                    spinner.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    spinner.setVisibility(View.GONE);
                }
            });
            // The page view itself is returned as the key object; isViewFromObject and destroyItem
            // both rely on that.
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        /**
         * The adapter keeps no state of its own. The page index is saved by the activity under
         * STATE_POSITION instead.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in init, where it overrides the intent's position.
        outState.putInt(STATE_POSITION, pager.getCurrentItem());
    }

    @Override
    public void topLeftOnclick() {
        onBackPressed();
    }

    /**
     * The right title is set empty in setTopbar, and this handler does nothing.
     */
    @Override
    public void topRightOnclick() {
    }

    public void onBackPressed() {
        super.onBackPressed();
        ImageUtils.getImgPathList(ImagePagerActivity.this);
        // This exit animation pairs with the pager_scale_in_anim that ImageDetailActivity plays
        // when it opens this screen.
        overridePendingTransition(0, R.anim.pager_scale_out_anim);
    }

}
