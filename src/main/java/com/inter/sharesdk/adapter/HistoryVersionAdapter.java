/*
 * Feeds a list view with one row per HistoryVersion, inflating the row layout once and caching its
 * child views in a ViewHolder stored as the view's tag, so recycled rows skip the lookups. getView
 * first checks whether the row's version matches the versionName given at construction and shows
 * or hides the marker view to match. It then hands off to render, which fills the title, time and
 * change text from the same list entry.
 */
package com.inter.sharesdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.inter.sharesdk.R;
import com.inter.sharesdk.model.HistoryVersion;
import com.inter.sharesdk.model.Record;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HistoryVersionAdapter extends BaseAdapter{
    private Context context;
    private LinearLayout.LayoutParams params;
    private ArrayList<Record> dataList;
    private String toAppUrls;
    private float scale;
    private static ImageLoader imageLoader;
    private static DisplayImageOptions options;
    private boolean showIndex;
    private List<HistoryVersion> versionList ;
    private String versionName;

    public HistoryVersionAdapter(Context context, List<HistoryVersion> list) {
        this.context = context;
        this.versionList = list;
    }
    /**
     * Supplies the version string that getView compares against each entry. With the two-argument
     * constructor it stays null, so no row shows the current-version marker.
     */
    public HistoryVersionAdapter(Context context, List<HistoryVersion> list,String versionName) {
        this.context = context;
        this.versionList = list;
        this.versionName=versionName;
    }
    @Override
    public int getCount() {
        return versionList.size();
    }

    /**
     * Returns the index itself rather than the list entry, so callers get a boxed Integer back.
     */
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
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.history_version_list_item, null);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.detail = (TextView) convertView.findViewById(R.id.detail);
            holder.imaView = (ImageView) convertView.findViewById(R.id.imageView);
            holder.cur_version = (TextView) convertView.findViewById(R.id.tv_cur_version);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both branches are needed because convertView may be a recycled row that was marked
        // before. INVISIBLE rather than GONE keeps the marker's space, so the row layout does not
        // shift.
        if(versionName!=null&&versionName.equals(versionList.get(position).getVersion())){
            holder.cur_version.setVisibility(View.VISIBLE);
        }else{
            holder.cur_version.setVisibility(View.INVISIBLE);
        }
        render(holder,position);
        return convertView;
    }

    private void render(ViewHolder holder,int position) {
        HistoryVersion version = versionList.get(position);
        // The title is a fixed text prefix followed directly by the version string, with no
        // separator. A null version shows as the literal text null through string concatenation.
        holder.title.setText("转来转去"+version.getVersion());
        holder.time.setText(version.getTimeString());
        holder.detail.setText(version.getModifyInfo());
    }

    class ViewHolder {
        TextView title;
        TextView time;
        TextView detail;
        ImageView imaView;
        TextView cur_version;
    }

}
