/*
 * Binds a list of Record messages to rows that show a selection icon, portrait, nickname, optional
 * title, a comment or content excerpt, and the formatted send time. Each getView reuses the
 * ViewHolder kept in the row's tag. Because rows are recycled, every field is set on every call,
 * including the selection background and the title's visibility.
 */
package com.inter.sharesdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.inter.sharesdk.R;
import com.inter.sharesdk.model.Record;
import com.inter.sharesdk.util.AsyncImageLoader;
import com.inter.sharesdk.util.DateUtil;
import com.inter.sharesdk.util.FileUtil;
import com.inter.sharesdk.util.StrUtil;

import java.util.ArrayList;
import java.util.Date;

public class MessageRecordAdapter extends BaseAdapter{
    
    private Context context;
    private ArrayList<Record> dataList;
    private LayoutInflater inflater;
    
    /**
     * The inflater is created once here and reused for every row inflated in getView.
     */
    public MessageRecordAdapter(Context context,ArrayList<Record> dataList){
        this.context=context;
        this.dataList=dataList;
        this.inflater = LayoutInflater.from(context);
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
        	convertView=inflater.inflate(R.layout.share_messagerecord_list_item, null);
            holder = new ViewHolder();
            holder.title=(TextView)convertView.findViewById(R.id.title);
            holder. comment=(TextView)convertView.findViewById(R.id.comment);
            holder. time=(TextView)convertView.findViewById(R.id.time);
            holder.nickName = (TextView) convertView.findViewById(R.id.nickName);
            holder.select_status = (ImageView) convertView.findViewById(R.id.select_status);
            holder.portrait = (ImageView) convertView.findViewById(R.id.portrait);
            convertView.setTag(holder);
        }else{
            holder=	(ViewHolder) convertView.getTag();
        }
        // The selected or unselected drawable follows the record's checked flag. A changed flag
        // only shows once the list binds the row again.
        if (temp.getChecked() == true) {
            holder.select_status.setBackgroundResource(R.drawable.share_selected);
        } else {
            holder.select_status.setBackgroundResource(R.drawable.share_select);
        }
        // A new AsyncImageLoader is passed on each bind, with the portrait drawable as the
        // fallback handed to FileUtil.setImage.
        FileUtil.setImage(holder.portrait, temp.getPortraitUrl(), new AsyncImageLoader(), R.drawable.share_portrait);
        String nickName = temp.getNickName();
        // Records with no nickname get a fixed placeholder name instead of an empty label.
        if (StrUtil.isEmpty(nickName)) {
        	nickName = "路人甲";
        }
        holder.nickName.setText(nickName);
        
        if(StrUtil.isEmpty(temp.getTitle())){
            holder.title.setVisibility(View.GONE);
        }else{
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(temp.getTitle());
        }
        if(!StrUtil.isEmpty(temp.getComment())){
            holder.comment.setText(""+temp.getComment());
        }else{
            // With no comment, the content is shown as an excerpt capped at 100 characters, and
            // "..." is always appended. For example, 250 characters give the first 100 plus the
            // dots, and 30 characters give all 30 plus the dots. The content must be non-null on
            // this path, since length is read directly.
            int lenth=temp.getContent().length();
        	holder.comment.setText(new StringBuilder().append(temp.getContent().substring(0, lenth>100?100:lenth)).append("...").toString());
        }
        holder. time.setText(DateUtil.parseDate(new Date(temp.getSendTime())));
        return convertView;
    }
	
	private static class ViewHolder {
		
		TextView title;
		TextView comment;
		TextView time;
		TextView nickName;
		ImageView select_status;
		ImageView portrait;
	}
}
