/*
 * Binds each Record to a share_record_item_v5 row showing a thumbnail, title, content or file
 * name, comment, send date and a strip of source and destination app icons. getView calls initView
 * first, which looks up the row's child views and stores them in instance fields. It then calls
 * setView, which reads those fields, so the two must run in that order for the same row. Icon
 * sizes and ImageLoader options are prepared once in init, and setShowIndex switches the delete
 * indicator for rows bound afterwards.
 */
package com.inter.sharesdk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.inter.sharesdk.R;
import com.inter.sharesdk.model.Record;
import com.inter.sharesdk.util.DateUtil;
import com.inter.sharesdk.util.StrUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Date;

public class RecordListAdapter extends ArrayAdapter<Record>{

	private String TAG="RecordListAdapter";
	
	private Context context;
	/**
	 * When true, each row shows a delete indicator whose image follows the record's checked flag;
	 * when false the indicator is hidden but keeps its space.
	 */
	private boolean showIndex;

	/**
	 * Density factor that turns dp sizes into pixels, e.g. 2.0 makes a 16dp icon 32 px.
	 */
	private float scale;
	/**
	 * params sizes every small app icon; tvParams is the wrap-content base for the From and To
	 * labels.
	 */
	private LinearLayout.LayoutParams params,tvParams;
	
	private String toAppUrls;
	
	/**
	 * These fields hold the child views of whichever row was bound last; initView overwrites them
	 * on every getView, so they are only valid between initView and the matching setView.
	 */
	private LinearLayout iconGroup;
	private TextView comment;
	private ImageView iv_delete;
	private TextView timeText;
	private TextView contentText;
	private TextView titleText;
	private ImageView img;
	
    private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	public RecordListAdapter(Context context, ArrayList<Record> record) {
		super(context, 0, record);
		this.context=context;
		init();
	}
	
	/**
	 * Example at density 1.5: icons become 24x24 px with 3 px side margins. The options show
	 * image_default while loading or for an empty URI, and cache in memory and on disk.
	 */
	private void init(){
		scale=context.getResources().getDisplayMetrics().density;
		params=new LinearLayout.LayoutParams((int)(16*scale),(int)(16*scale));
		params.setMargins((int)(2*scale), 0,(int)(2*scale), 0);
	    tvParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	    // ImageLoader is a process-wide singleton, so every adapter that calls init here
	    // configures the same instance.
	    imageLoader = ImageLoader.getInstance();
	    imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		options = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.image_default)
		.showImageForEmptyUri(R.drawable.image_default)
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Record item=this.getItem(position);
		// A recycled row is reused as is, and its views are looked up again in initView whether
		// the row is new or recycled.
		if (convertView==null) {
			convertView=LayoutInflater.from(context).inflate(R.layout.share_record_item_v5, null);
		}
		initView(convertView);
		
		setView(item);
		return convertView;
	}
	
	private void setView(Record item){
		if (showIndex) {
			iv_delete.setVisibility(View.VISIBLE);
			if (item.getChecked()) {
				iv_delete.setImageResource(R.drawable.reocord_item_delete_pressed);
			}else {
				iv_delete.setImageResource(R.drawable.reocord_item_delete_normal);
			}
		}else {
			iv_delete.setVisibility(View.INVISIBLE);
		}
		// A record with a file name shows the generic file picture; otherwise the first
		// comma-separated entry of the small image list is loaded, or of the full image list when
		// that is empty, e.g. " a.jpg ,b.jpg" loads "a.jpg".
		if (!TextUtils.isEmpty(item.getFileName())) {
			img.setImageResource(R.drawable.favorites_file_pic);
		}else{
			if (item.getMinImg()!=null && item.getMinImg().length()>0) {
				imageLoader.displayImage(item.getMinImg().split(",")[0].trim(), img, options);
			}else{
				imageLoader.displayImage(item.getImg().split(",")[0].trim(), img, options);
			}
		}
		if (StrUtil.isEmpty(item.getTitle())) {
			titleText.setVisibility(View.GONE);
		}else {
			titleText.setVisibility(View.VISIBLE);
			titleText.setText(item.getTitle());
		}
		if (StrUtil.isEmpty(item.getContent())) {
			contentText.setVisibility(View.GONE);
		}else {
			contentText.setVisibility(View.VISIBLE);
			contentText.setText(item.getContent());
		}
		// Runs after the content check, so a file name replaces any content text and forces the
		// content line visible.
		if (!TextUtils.isEmpty(item.getFileName())) {
			contentText.setVisibility(View.VISIBLE);
			contentText.setText(item.getFileName());
		}
		// The comment is set to empty explicitly because a recycled row would otherwise keep the
		// previous record's comment.
		if(!StrUtil.isEmpty(item.getComment())){
			comment.setText(item.getComment());
		}
		else{
			comment.setText("");
		}
		// The label left on screen is the forward-time prefix plus the send time formatted as
		// yyyy-MM-dd.
		timeText.setText(DateUtil.parseDate(new Date(item.getSendTime())));
		//以下转化日期格式
		timeText.setText("转发时间："+DateUtil.formatDate(new Date(item.getSendTime()), "yyyy-MM-dd"));
		
		// The source app icon comes from the fixed site prefix joined directly to the record's
		// from-app path.
		ImageView icon_from=new ImageView(context);
		icon_from.setLayoutParams(params);
		imageLoader.displayImage("http://www.sharesite.example"+item.getFromAppUrl(), icon_from, options);
		
		TextView tv_from=getFromText();
		TextView tv_to=getToText();

		ImageView icon_arraow=new ImageView(context);
		icon_arraow.setLayoutParams(params);
		icon_arraow.setImageResource(R.drawable.share_right_arrow);
		// Old icons are removed first because recycled rows would otherwise pile up views from
		// earlier bindings; the order added is From label, source icon, To label, then destination
		// icons.
		iconGroup.removeAllViews();
		iconGroup.addView(tv_from);
		iconGroup.addView(icon_from);
		iconGroup.addView(tv_to);
		toAppUrls=item.getToAppUrls();
		String[] toAppUrlArr=toAppUrls.split(",");
		// At most six destination icons are added, e.g. nine comma-separated paths give six icons
		// and three give three.
		for (int i = 0; i < (toAppUrlArr.length > 6 ? 6 : toAppUrlArr.length); i++) {
			ImageView icon_to=new ImageView(context);
			icon_to.setLayoutParams(params);
			icon_from.setLayoutParams(params);
			imageLoader.displayImage("http://www.sharesite.example"+toAppUrlArr[i], icon_to, options);
			iconGroup.addView(icon_to);
		}
		
		
	}
	
	private void initView(View convertView){
		img=(ImageView) convertView.findViewById(R.id.img);
		titleText=(TextView) convertView.findViewById(R.id.titleText);
		contentText=(TextView) convertView.findViewById(R.id.detailText);
		iv_delete=(ImageView) convertView.findViewById(R.id.iv_delete);
		timeText=(TextView) convertView.findViewById(R.id.timeText);
		iconGroup=(LinearLayout) convertView.findViewById(R.id.iconGroup);
		comment=(TextView) convertView.findViewById(R.id.comment);
	}
	
	public void setShowIndex(boolean b){
		this.showIndex=b;
	}
	
	/**
	 * Builds a fresh 13sp label on each call, since a View can have only one parent and each row
	 * needs its own.
	 */
	private TextView getFromText(){
		TextView tv_from=new TextView(context);
		tv_from.setLayoutParams(tvParams);
		tv_from.setTextSize(13);
		tv_from.setText("转来:");
		tv_from.setTextColor(context.getResources().getColor(R.color.record_tv_time_color));
		tv_from.setGravity(Gravity.CENTER);
		return tv_from;
	}
	
	private TextView getToText(){
		TextView tv_to=new TextView(context);
		// Copies tvParams, so the 10 px left margin applies only to this To label and not to the
		// params shared by the From labels.
		LinearLayout.LayoutParams toParams = new LinearLayout.LayoutParams(tvParams);
		toParams.setMargins(10, 0, 0, 0);
		tv_to.setLayoutParams(toParams);
		tv_to.setTextSize(13);
		tv_to.setTextColor(context.getResources().getColor(R.color.record_tv_time_color));
		tv_to.setText("转去:");
		tv_to.setGravity(Gravity.CENTER_VERTICAL);
		return tv_to;
	}


}
