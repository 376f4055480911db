/*
 * Binds saved Record entries to rows with a thumbnail, title, content or file name, comment, send
 * date, and a strip of app icons showing where the item came from and where it was forwarded. The
 * constructor converts density-independent sizes to pixels and prepares the image loader and
 * display options once. getView then reuses a cached ViewHolder and rebuilds the icon strip from
 * scratch on every call. setShowIndex switches rows into a mode where a delete marker shows each
 * record's checked flag.
 */
package com.inter.sharesdk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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

public class RecordAdapter extends BaseAdapter{
    private Context context;
    private LinearLayout.LayoutParams params;
    private LinearLayout.LayoutParams tvParams;
    private ArrayList<Record> dataList;
    private String toAppUrls;
    private float scale;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private boolean showIndex;


    /**
     * Icon params are 16dp square with 2dp left and right margins, scaled by screen density. At
     * density 2.0 that is 32 by 32 pixels with 4-pixel margins. This one params object is shared
     * by every icon view created in getView.
     */
    public RecordAdapter(Context context, ArrayList<Record> dataList) {
        this.context = context;
        this.dataList = dataList;
        this.scale = context.getResources().getDisplayMetrics().density;
        params = new LinearLayout.LayoutParams(
                (int)(16 * scale), (int)(16 * scale));
        params.setMargins((int)(2 * scale), 0, (int)(2 * scale), 0);
        tvParams=new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        this.options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.image_default)
                .showImageForEmptyUri(R.drawable.image_default)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
    }

    /**
     * Takes effect when rows are next bound in getView. While off, the delete marker is INVISIBLE,
     * so its space is kept.
     */
    public void setShowIndex(boolean b){
        this.showIndex=b;
    }

    @Override
    public int getCount() {
        return dataList.size();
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
        Record temp=dataList.get(position);
        ViewHolder holder = null;
        if(convertView==null){
            holder = new ViewHolder();
            convertView= LayoutInflater.from(context).inflate(R.layout.share_record_item_v5, null);
            holder. lab1= (ImageView) convertView.findViewById(R.id.lab1);
            holder. img= (ImageView) convertView.findViewById(R.id.img);
            holder. titleText= (TextView) convertView.findViewById(R.id.titleText);
            holder. contentText= (TextView) convertView.findViewById(R.id.detailText);
            holder.iv_delete=(ImageView) convertView.findViewById(R.id.iv_delete);
            holder. timeText= (TextView) convertView.findViewById(R.id.timeText);
            holder.	iconGroup=(LinearLayout) convertView.findViewById(R.id.iconGroup);
            holder. comment=(TextView)convertView.findViewById(R.id.comment);
            holder.load_progress = (ProgressBar)convertView.findViewById(R.id.load_progress);
            convertView.setTag(holder);
        }else{
            holder=	(ViewHolder) convertView.getTag();
        }
        if (showIndex) {
            holder.iv_delete.setVisibility(View.VISIBLE);
            if(temp.getChecked()==true){
                holder.iv_delete.setImageResource(R.drawable.reocord_item_delete_pressed);
            }else{
                holder.iv_delete.setImageResource(R.drawable.reocord_item_delete_normal);
            }
        }else{
            holder.iv_delete.setVisibility(View.INVISIBLE);
        }
        // A record with a file name shows a fixed file picture. Otherwise only the first entry of
        // the comma-separated image list is loaded, after trimming, so "a.png, b.png" loads
        // "a.png".
        if (!TextUtils.isEmpty(temp.getFileName())) {
            holder.img.setImageResource(R.drawable.favorites_file_pic);
        } else{
            imageLoader.displayImage(temp.getImg().split(",")[0].trim(), holder.img, options);
        }holder.load_progress.setVisibility(View.GONE);
        if(StrUtil.isEmpty(temp.getTitle())){
            holder.titleText.setVisibility(View.GONE);
        }else{
            holder.titleText.setVisibility(View.VISIBLE);
            holder.titleText.setText(temp.getTitle());
        }
        if(StrUtil.isEmpty(temp.getContent())){
            holder.contentText.setVisibility(View.GONE);
        }else{
            holder.contentText.setVisibility(View.VISIBLE);
            holder. contentText.setText(temp.getContent());
        }
		// 显示收藏的文件名
		if (!TextUtils.isEmpty(temp.getFileName())) {
			holder.contentText.setVisibility(View.VISIBLE);
			holder.contentText.setText(temp.getFileName());
		}
        if(!StrUtil.isEmpty(temp.getComment())){
            holder.comment.setText(temp.getComment());
        }else{
            holder.comment.setText("");
        }
        holder.timeText.setText(DateUtil.parseDate(new Date(temp.getSendTime())));
        // The displayed time is a fixed prefix plus the send date in year-month-day form. It
        // replaces the text set just before.
        holder.timeText.setText("转发时间："+DateUtil.formatDate(new Date(temp.getSendTime()),"yyyy-MM-dd"));
        
        ImageView icon_from=new ImageView(context);
        icon_from.setLayoutParams(params);
        // The source icon URL is a fixed host prefix joined to the record's from-app path. The
        // same prefix is used for each destination icon.
        imageLoader.displayImage("http://www.sharehub.example" +temp.getFromAppUrl(), icon_from, options);
        
        TextView tv_from=getFromText();
        TextView tv_to=getToText();
        ImageView icon_arraow=new ImageView(context);
        icon_arraow.setLayoutParams(params);
        icon_arraow.setImageResource(R.drawable.share_right_arrow);
        // Clearing first is required because recycled rows still hold the icons of the record they
        // last showed; without it, icons would pile up on every rebind. The order of additions
        // fixes the strip: from label, source icon, to label, then destination icons.
        holder.iconGroup.removeAllViews();
        holder.iconGroup.addView(tv_from);
        holder.iconGroup.addView(icon_from);
        holder.iconGroup.addView(tv_to);
        ImageView icon_to;
        toAppUrls = temp.getToAppUrls();
        // At most six destination icons are added: eight comma-separated URLs give six icons, and
        // three give three. An empty to-app string still splits into one empty entry, so one icon
        // is loaded with the prefix alone.
        String [] toAppUrlArr = toAppUrls.split(",");
        for(int i = 0; i < (toAppUrlArr.length>6? 6: toAppUrlArr.length); i ++){
            icon_to = new ImageView(context);
            icon_to.setLayoutParams(params);
            icon_from.setLayoutParams(params);
            imageLoader.displayImage("http://www.sharehub.example" +toAppUrlArr[i], icon_to, options);
            holder.iconGroup.addView(icon_to);
        }
        return convertView;
    }
    
    /**
     * Builds a new label on each call, because a view can have only one parent and each row's
     * strip is rebuilt.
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
    	LinearLayout.LayoutParams toParams = new LinearLayout.LayoutParams(tvParams);
    	// The ten-unit left margin is in raw pixels, unlike the density-scaled icon margins. It is
    	// set on a copy, so the shared tvParams used by the from-label keep zero margins.
    	toParams.setMargins(10, 0, 0, 0);
    	tv_to.setLayoutParams(toParams);
    	tv_to.setTextSize(13);
    	tv_to.setTextColor(context.getResources().getColor(R.color.record_tv_time_color));
    	tv_to.setText("转去:");
    	tv_to.setGravity(Gravity.CENTER_VERTICAL);
    	return tv_to;
    }
    
    class ViewHolder {
        ImageView lab1;
        ImageView img;
        TextView titleText;
        TextView contentText;
        TextView timeText;
        public ImageView iv_delete;
        LinearLayout iconGroup;
        TextView comment;
        ProgressBar load_progress;
    }
    
}
