package com.cytenix.chatoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytenix.chatoa.R;
import com.cytenix.chatoa.domain.AppEntity;

import java.util.List;

/**
 * The grid of modules: one cell per AppEntity, in list order, so that grid position i is list
 * item i. The first cell of each section carries the section's title above its icon; the other
 * cells of that grid row keep the title's room so that the row stays level.
 */
public class NetDiskAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<AppEntity> list;

    /**
     * The grid is the one this adapter fills; its column count is read from getView's parent.
     */
    public NetDiskAdapter(Context context, List<AppEntity> list, GridView gridView) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public AppEntity getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private boolean startsSection(int position) {
        return position == 0 || list.get(position - 1).section != list.get(position).section;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_netdisk_grid, parent, false);
        }
        AppEntity entity = list.get(position);
        TextView title = (TextView) convertView.findViewById(R.id.tv_section_title);
        ((ImageView) convertView.findViewById(R.id.iv_app_icon)).setImageResource(entity.resId);
        ((TextView) convertView.findViewById(R.id.tv_app_name)).setText(entity.name);

        int columns = Math.max(1, ((GridView) parent).getNumColumns());
        int rowStart = position - position % columns;
        boolean rowHasTitle = false;
        for (int i = rowStart; i < rowStart + columns && i < list.size(); i++) {
            rowHasTitle |= startsSection(i);
        }
        title.setText(entity.title);
        title.setVisibility(startsSection(position) ? View.VISIBLE : rowHasTitle ? View.INVISIBLE : View.GONE);
        return convertView;
    }
}
