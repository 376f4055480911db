/*
 * Shows the images and comment of a RankRecord handed in through the intent, and routes the user
 * onward. init splits the record's comma-separated image string into urls, which the inner adapter
 * feeds to the Gallery through the shared ImageLoader and options. The adapter's first getView
 * call also measures one item and picks the starting selection. Tapping an image opens
 * ImagePagerActivity at that position, the left top-bar button closes with a slide animation, and
 * the right one flattens the record's non-empty String fields into a Bundle for
 * DistributeActivity.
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
import com.inter.sharesdk.model.RankRecord;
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
 * Display Collection Detail
 *
 */
public class CollectionDetailActivity extends Activity implements AdapterView.OnItemClickListener {
    private Gallery gallery;
    private String[] urls;
    private ImageLoader imageLoader;
    DisplayImageOptions options;
    /**
     * True until the adapter's first getView call, so the item width is measured and the starting
     * selection set only once.
     */
    private boolean initial = true;
    /**
     * Width of one gallery item, measured in the first getView; while it is zero getShowCount
     * returns urls.length.
     */
    private int viewWidth;
    private TextView comment;
    private RankRecord record;
    protected static final String TAG = "CollectionDetailActivity";
    private TopBar topbar;
    private int windWidth;
    private Display display;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.share_collection_detail);
        init();
    }
    private void init() {
        // The intent must carry a RankRecord under "record" with a non-null image string; both are
        // read without a null check.
        RankRecord record = (RankRecord) getIntent().getSerializableExtra("record");
        this.record = record;
        // split drops trailing empty pieces, so "a.jpg,b.jpg," gives two urls, while an empty
        // string gives one empty url that the loader shows as the logo.
        urls = record.getImg().split(",");
        imageLoader = ImageLoader.getInstance();
        display = getWindowManager().getDefaultDisplay();
        windWidth = display.getWidth();
        // Loading, empty-uri and failed images all fall back to the share logo; RGB_565 stores two
        // bytes per pixel instead of four.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.share_logo)
                .showImageForEmptyUri(R.drawable.share_logo)
                .showImageOnFail(R.drawable.share_logo)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        gallery = (Gallery) findViewById(R.id.gallery);
        topbar = (TopBar) findViewById(R.id.topbar);
        comment = (TextView) findViewById(R.id.comment);
        comment.setText(record.getComment());
        ImageGalleryAdapter adapter = new ImageGalleryAdapter();
        gallery.setAdapter(adapter);
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                startImagePagerActivity(position);
            }
        });
        topbar.setTopBar(R.drawable.topbar_back_nor, "详情", "分享", new TopBar.TopbarOnclickListener() {

            @Override
            public void topRightOnclick() {
                distribute();
            }

            @Override
            public void topLeftOnclick() {
                CollectionDetailActivity.this.onBackPressed();
            }
        });
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition override must follow the finish done by super.onBackPressed to replace
        // the default exit animation.
        this.overridePendingTransition(R.anim.no_anim, R.anim.back_outgoing_slide);
    }
    private void startImagePagerActivity(int position) {
        Intent intent = new Intent(this, ImagePagerActivity.class);
        // The pager gets the whole record and the tapped index rather than the already split urls.
        intent.putExtra("record", this.record);
        intent.putExtra("position", position);
        startActivity(intent);
        this.overridePendingTransition(R.anim.pager_scale_in_anim, 0);
    }
    /**
     * Returns the first count i whose total width viewWidth * i exceeds windWidth, or urls.length
     * if none does. With viewWidth 300, windWidth 720 and five urls, 600 still fits at i = 2 and
     * 900 overflows at i = 3, so 3 is returned.
     */
    private int getShowCount(){
        int showCount = urls.length;
        for (int i = 1; i <= urls.length; i++) {
            int tempWid = viewWidth * i;
            if(tempWid > windWidth){
                showCount = i;
                break;
            }else{
                showCount = urls.length;
            }
        }
        return showCount;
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
            // A recycled view is reused as is; the inflated item layout must have an ImageView as
            // its root for these casts.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = (ImageView) getLayoutInflater().inflate(R.layout.item_gallery_image, parent, false);
            }
            imageLoader.displayImage(urls[position], imageView, options);
            // 获取个Item的宽度
            if (initial) {
                initial = false;
                viewWidth = ViewUtil.getViewWidth(imageView);
                // Integer division makes this showCount / 2: with 3 items shown, 3 / 2 is 1,
                // adding 0.5 truncates back to 1, so the second item starts selected.
                gallery.setSelection((int) (Math.round(getShowCount()) / 2 + 0.5));
            }
            return imageView;
        }
    }
    /**
     * Converts the record to JSON with Gson, parses it into a map with JsonUtils and copies only
     * non-empty String values into the Bundle sent as "msg"; numbers, nested objects and empty
     * strings are left out, and a null record sends an empty Bundle.
     */
    private void distribute(){
        Intent intent = new Intent(CollectionDetailActivity.this,DistributeActivity.class);
        Bundle bu = new Bundle();
        if (record != null) {
            Gson gson = new Gson();
            HashMap<String, Object> map = new JsonUtils().fromJson(gson.toJson(record));
            gson.toJson(record);
            Set<String> set = map.keySet();
            for (Iterator<String> iterator = set.iterator(); iterator.hasNext();) {
                String keyString = iterator.next();
                Object value = map.get(keyString);
                if(value instanceof String){
                    String valueString = (String)map.get(keyString);
                    if(!StrUtil.isEmpty(valueString)){
                        bu.putString(keyString, valueString);
                        L.i(TAG, "key: "+keyString);
                        L.i(TAG, "value: "+map.get(keyString));
                    }
                }
            }
        }
        intent.putExtra("msg", bu);
        startActivity(intent);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Same action as the anonymous gallery listener set in init.
        startImagePagerActivity(position);
    }
}
