/*
 * Binds each RankRecord in a caller-owned list to a share_record_to_item row. A ViewHolder kept as
 * the row's tag limits child lookups to first inflation. Each binding sets the delete indicator,
 * thumbnail or file picture, title, content or file name, comment and send date. It then fills the
 * icon strip with a To label followed by up to six destination app icons. context, imageLoader and
 * options are static and shared by all instances.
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
import com.inter.sharesdk.model.RankRecord;
import com.inter.sharesdk.util.DateUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;

public class RecordShareToAdapter extends BaseAdapter{

	/**
	 * Static, so the context passed to the most recently constructed adapter is the one every
	 * instance uses.
	 */
	private static Context context;
	private ArrayList<RankRecord> dataList;
	private boolean showIndex;
	private float scale;
	private LinearLayout.LayoutParams params,tvParams;
	private String toAppUrls;
	
	/**
	 * Created once when the class is first used and shared by all instances; the options show
	 * image_default while loading or for an empty URI and cache in memory and on disk.
	 */
	private static ImageLoader imageLoader=ImageLoader.getInstance();
	private static DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.image_default)
		.showImageForEmptyUri(R.drawable.image_default)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
	
	public RecordShareToAdapter(Context context,ArrayList<RankRecord> dataList){
		RecordShareToAdapter.context=context;
		this.dataList=dataList;
		// e.g. density 2.0 gives 32x32 px icons with 4 px side margins.
		scale=context.getResources().getDisplayMetrics().density;
		params=new LinearLayout.LayoutParams((int)(16*scale),(int)(16*scale));
		params.setMargins((int)(2*scale), 0,(int)(2*scale), 0);
		tvParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	}


	public void setShowIndex(boolean b){
		this.showIndex=b;
	}

	@Override
	public int getCount() {
		// The row count reads the list directly, so the caller must call notifyDataSetChanged
		// after changing it.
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
		ViewHolder holder=null;
		RankRecord temp=dataList.get(position);
		// A new row is inflated and its children cached in a ViewHolder; a recycled row takes its
		// holder back from the tag.
		if (convertView==null) {
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.share_record_to_item, null);
			holder.lab1=(ImageView) convertView.findViewById(R.id.lab1);
			holder.img=(ImageView) convertView.findViewById(R.id.img);
			holder.titleText=(TextView) convertView.findViewById(R.id.titleText);
			holder.contentText=(TextView) convertView.findViewById(R.id.detailText);
			holder.iv_delete=(ImageView) convertView.findViewById(R.id.iv_delete);
			holder.timeText=(TextView) convertView.findViewById(R.id.timeText);
			holder.iconGroup=(LinearLayout) convertView.findViewById(R.id.iconGroup);
			holder.comment=(TextView) convertView.findViewById(R.id.comment);
			holder.load_progress=(ProgressBar)convertView.findViewById(R.id.load_progress);
			
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		// INVISIBLE rather than GONE keeps the row layout stable when delete mode toggles.
		if (showIndex) {
			holder.iv_delete.setVisibility(View.VISIBLE);
			if (temp.isChecked()) {
				holder.iv_delete.setImageResource(R.drawable.reocord_item_delete_pressed);
			}else {
				holder.iv_delete.setImageResource(R.drawable.reocord_item_delete_normal);
			}
		}else {
			holder.iv_delete.setVisibility(View.INVISIBLE);
		}
		// A file name shows the generic file picture; otherwise the first comma-separated image
		// path is loaded after trimming.
		if (!TextUtils.isEmpty(temp.getFileName())) {
			holder.img.setImageResource(R.drawable.favorites_file_pic);
		}else{
			imageLoader.displayImage(temp.getImg().split(",")[0].trim(), holder.img, options);
		}
		// Hidden on every bind, so a bound row never shows the progress bar.
		holder.load_progress.setVisibility(View.GONE);
		if (TextUtils.isEmpty(temp.getTitle())) {
			holder.titleText.setVisibility(View.GONE);
		}else {
			holder.titleText.setVisibility(View.VISIBLE);
			holder.titleText.setText(temp.getTitle());
		}
		if (TextUtils.isEmpty(temp.getContent())) {
			holder.contentText.setVisibility(View.GONE);
		}else {
			holder.contentText.setVisibility(View.VISIBLE);
			holder.contentText.setText(temp.getContent());
		}
		// Runs after the content check, so a file name overrides the content text and forces it
		// visible.
		if (!TextUtils.isEmpty(temp.getFileName())) {
			holder.contentText.setVisibility(View.VISIBLE);
			holder.contentText.setText(temp.getFileName());
		}
		// Set to empty explicitly so a recycled row does not keep the previous record's comment.
		if(!TextUtils.isEmpty(temp.getComment())){
			holder.comment.setText(temp.getComment());
		}
		else{
			holder.comment.setText("");
		}
		holder.timeText.setText(DateUtil.parseDate(new Date(temp.getSendTime())));
		//以下转化日期格式
		holder.timeText.setText("转发时间："+DateUtil.formatDate(new Date(temp.getSendTime()), "yyyy-MM-dd"));
		ImageView icon_from=new ImageView(context);
		icon_from.setLayoutParams(params);
		imageLoader.displayImage("http://www.sharesite.example"+temp.getFromAppLogos().split(",")[0], icon_from, options);
		TextView tv_to_image=getToText();
		ImageView icon_arraow=new ImageView(context);
		icon_arraow.setLayoutParams(params);
		icon_arraow.setImageResource(R.drawable.share_right_arrow);
		// Old children are removed first so a recycled row shows only this record's label and
		// icons.
		holder.iconGroup.removeAllViews();
		holder.iconGroup.addView(tv_to_image);
		toAppUrls=temp.getToAppLogos();
		// Each destination path is joined directly to the site prefix with no separator added.
		String[] toAppUrlArr=toAppUrls.split(",");
		
		// Caps the strip at six icons, e.g. eight comma-separated paths give six icons and two
		// give two.
		for (int i = 0; i < (toAppUrlArr.length > 6 ? 6 : toAppUrlArr.length); i++) {
			ImageView icon_to=new ImageView(context);
			icon_to.setLayoutParams(params);
			imageLoader.displayImage("http://www.sharesite.example"+toAppUrlArr[i], icon_to, options);
			holder.iconGroup.addView(icon_to);
		}
		
		return convertView;
	}
	
	/**
	 * Builds a new 13sp To label per call, since each row needs its own View instance.
	 */
	private TextView getToText(){
		TextView tv_to=new TextView(context);
		// Sets a 10 raw-pixel left margin on the shared tvParams, so every To label this adapter
		// creates holds the same params object.
		tvParams.setMargins(10, 0, 0, 0);
		tv_to.setLayoutParams(tvParams);
		tv_to.setTextSize(13);
		tv_to.setTextColor(context.getResources().getColor(R.color.record_tv_time_color));
		tv_to.setText("转去:");
		tv_to.setGravity(Gravity.CENTER_VERTICAL);
		return tv_to;
	}
	
	/**
	 * 缓存ViewHolder
	 */
	 class ViewHolder{
		ImageView lab1;
		TextView titleText;
		ImageView img;
		TextView contentText;
		public ImageView iv_delete;
		TextView timeText;
		LinearLayout iconGroup;
		TextView comment;
		ProgressBar load_progress;
	}
}
