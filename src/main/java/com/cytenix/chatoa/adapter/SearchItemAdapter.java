package com.cytenix.chatoa.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytenix.chatoa.R;
import com.dramero.SearchItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The rows of one search section: picture, name, description and, when the item has one, its
 * time. Mode 0 (the contact list's quick search) shows the description on one line, mode 1 (the
 * search screen) in full.
 */
public class SearchItemAdapter extends BaseAdapter {

    private final Context context;
    private final int mode;
    private final int res;
    private final List<SearchItem> list;

    public SearchItemAdapter(Context context, int mode, int resource, List<SearchItem> list) {
        this.context = context;
        this.mode = mode;
        this.res = resource;
        this.list = new ArrayList<SearchItem>(list);
    }

    /** Replaces the rows; the caller tells the list. */
    public void setList(List<SearchItem> items) {
        list.clear();
        list.addAll(items);
    }

    /** Appends rows; the caller tells the list. */
    public void addAll(List<SearchItem> items) {
        list.addAll(items);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public SearchItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null || !Integer.valueOf(res).equals(convertView.getTag())) {
            convertView = LayoutInflater.from(context).inflate(res, parent, false);
            convertView.setTag(res);
        }
        SearchItem item = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_search_name)).setText(item.getUserName());
        TextView desc = (TextView) convertView.findViewById(R.id.tv_search_desc);
        desc.setText(item.getDesc());
        desc.setSingleLine(mode == 0);
        desc.setVisibility(TextUtils.isEmpty(item.getDesc()) ? View.GONE : View.VISIBLE);
        TextView time = (TextView) convertView.findViewById(R.id.tv_search_time);
        String when = "";
        try {
            when = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(Long.parseLong(item.getTime())));
        } catch (RuntimeException e) {
            // no time, or not a time in ms
        }
        time.setText(when);
        ImageView head = (ImageView) convertView.findViewById(R.id.iv_search_head);
        head.setImageResource(R.drawable.default_avatar);
        if (!TextUtils.isEmpty(item.getHeadUrl()) && item.getHeadUrl().startsWith("http")) {
            ImageLoader.getInstance().displayImage(item.getHeadUrl(), head);
        }
        return convertView;
    }
}
