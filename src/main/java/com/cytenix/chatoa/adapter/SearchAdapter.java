package com.cytenix.chatoa.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytenix.chatoa.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Search results in sections: each section is a caption row followed by the rows of its adapter.
 * Sections keep the order they were first added in; adding a caption again replaces its adapter.
 * Caption rows cannot be tapped, and getItem gives the section adapter's item for a result row.
 */
public class SearchAdapter extends BaseAdapter {

    private static final int TYPE_CAPTION = 0;
    private final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
    private final LayoutInflater inflater;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }
    };

    public SearchAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void addSection(String caption, Adapter adapter) {
        Adapter old = sections.put(caption, adapter);
        if (old != adapter) {
            if (old != null) {
                old.unregisterDataSetObserver(observer);
            }
            adapter.registerDataSetObserver(observer);
        }
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Adapter adapter : sections.values()) {
            count += adapter.getCount() + 1;
        }
        return count;
    }

    /** The caption (a String) or the section's item at position. */
    @Override
    public Object getItem(int position) {
        for (Map.Entry<String, Adapter> section : sections.entrySet()) {
            int size = section.getValue().getCount() + 1;
            if (position == 0) {
                return section.getKey();
            }
            if (position < size) {
                return section.getValue().getItem(position - 1);
            }
            position -= size;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Captions and result rows; the row adapters inflate anew when a recycled row has another layout. */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        for (Adapter adapter : sections.values()) {
            if (position == 0) {
                return TYPE_CAPTION;
            }
            if (position <= adapter.getCount()) {
                break;
            }
            position -= adapter.getCount() + 1;
        }
        return TYPE_CAPTION + 1;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) != TYPE_CAPTION;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (Map.Entry<String, Adapter> section : sections.entrySet()) {
            Adapter adapter = section.getValue();
            int size = adapter.getCount() + 1;
            if (position == 0) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.row_search_caption, parent, false);
                }
                ((TextView) convertView).setText(section.getKey());
                return convertView;
            }
            if (position < size) {
                return adapter.getView(position - 1, convertView, parent);
            }
            position -= size;
        }
        return null;
    }
}
