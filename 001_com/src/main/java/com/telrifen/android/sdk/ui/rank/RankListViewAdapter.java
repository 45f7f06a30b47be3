/*
 * Feeds ranking rows to a ListView, reusing each inflated row through a holder. Callers fill the
 * backing list with setDataSource or with the append and clear methods, and none of these redraw,
 * so refresh must follow. Avatars come from the shared lazy image loader, and each finished
 * download redraws the whole list so that rows pick up the new bitmap.
 */
package com.telrifen.android.sdk.ui.rank;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telrifen.android.R;
import com.telrifen.android.cache.LazyImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RankListViewAdapter extends BaseAdapter {

    /**
     * Caches a row's child views, so a reused row skips findViewById.
     */
    private static class ViewHolder {
        ImageView friendImageView;
        TextView friend_rank;
        TextView friend_name;
        TextView friend_score;
        ImageView friend_sex;
    }

    private final LayoutInflater inflater;
    private final Context context;
    private List<Rank> dataSource;
    private final ListView mListView;

    /**
     * Shared by all rows: an image finishing for any URL triggers a full redraw.
     */
    private final LazyImageLoader.ImageLoaderCallback callback = new LazyImageLoader.ImageLoaderCallback() {

        public void refresh(String url, Bitmap bitmap) {
            RankListViewAdapter.this.refresh();
        }
    };

    public RankListViewAdapter(Context context, ListView listview) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        mListView = listview;
        dataSource = new ArrayList<Rank>();
    }

    /**
     * Keeps the caller's list itself, so later append and clear calls change that same list.
     */
    public void setDataSource(List<Rank> dataSource) {
        this.dataSource = dataSource;
    }

    public void appendDataSource(List<Rank> dataSource) {
        this.dataSource.addAll(dataSource);
    }

    public void appendDataSourceItem(Rank dataSource) {
        this.dataSource.add(dataSource);
    }

    public void clearDataSource() {
        this.dataSource.clear();
    }

    public int getCount() {
        return dataSource.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            final View view = inflater.inflate(R.layout.wyx_rankpage_listview_item, null);
            holder.friend_rank = (TextView) view.findViewById(R.id.friend_rank);
            holder.friend_name = (TextView) view.findViewById(R.id.friend_name);
            holder.friend_score = (TextView) view.findViewById(R.id.friend_score);
            holder.friend_sex = (ImageView) view.findViewById(R.id.friend_sex);
            holder.friendImageView = (ImageView) view.findViewById(R.id.friend_image);
            view.setTag(holder);
            convertView = view;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Rank userInfo = dataSource.get(position);

        TextView friend_rank = holder.friend_rank;
        
        // Ranks 1 to 3 turn orange and everything else stays grey; "2" turns orange, "12" stays
        // grey, and a non-numeric rank throws NumberFormatException and stays grey.
        try{
            friend_rank.setBackgroundColor(Color.rgb(83, 83, 83));
            if ((Integer.valueOf(userInfo.getRank())) < 4) {
                friend_rank.setBackgroundColor(Color.rgb(213, 133, 19));
            }
        } catch(NumberFormatException e){
        }
        
        // The not-ranked placeholder is rewritten to "∞" on the Rank object itself, so the change
        // persists for later redraws of that item.
        if (userInfo.getRank().equals("未进榜")) {
            userInfo.setRank("∞");
        }
        friend_rank.setText(userInfo.getRank());

        TextView friend_name = holder.friend_name;
        friend_name.setText(userInfo.getUserName());

        TextView friend_score = holder.friend_score;
        friend_score.setText(userInfo.getScore());

        ImageView friend_sex = holder.friend_sex;
        // Gender must be non-null; only "m" picks the male icon, and any other value picks the
        // female one.
        if (userInfo.getGender().equals("m")) {
            friend_sex.setImageResource(R.drawable.wyx_m_pic);
        } else {
            friend_sex.setImageResource(R.drawable.wyx_f_pic);
        }

        ImageView friendImageView = holder.friendImageView;
        final String url = userInfo.getHeadPic();
        // The loader's current result is shown at once, and the shared callback redraws the list
        // when the image arrives.
        friendImageView.setTag(url);
        friendImageView.setImageBitmap(LazyImageLoader.getInstance(context).get(url, callback));

        return convertView;
    }

    /**
     * Must be called after any data change, since the setters never notify the list.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

}
