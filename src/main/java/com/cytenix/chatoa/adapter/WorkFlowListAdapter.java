/*
 * Shows workflow items from a list held by reference, not copied, so changes the screen makes to
 * it appear at the next redraw. The state column reads "已完结" when isAllFinish() is true and "审批中"
 * otherwise.
 */
package com.cytenix.chatoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytenix.chatoa.R;
import com.cytenix.chatoa.domain.WorkFlowListItem;
import com.cytenix.chatoa.utils.StringUtils;

import java.util.List;

/**
 * Rows of the four workflow lists: subject, type, creation time and whether the flow is finished.
 * {@link #getItem(int)} gives null outside the list, since callers pass the list position minus
 * the header row.
 */
public class WorkFlowListAdapter extends BaseAdapter {

    private final Context context;
    private List<WorkFlowListItem> items;

    public WorkFlowListAdapter(Context context, List<WorkFlowListItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Only swaps the reference; the rows redraw once the caller calls notifyDataSetChanged().
     */
    public void setApplicationItems(List<WorkFlowListItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public WorkFlowListItem getItem(int position) {
        // With one header row, a tap on the header gives list position 0, so the caller passes -1
        // and gets null here instead of an exception.
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_workflow_list, parent, false);
        }
        // Reads the list directly rather than through getItem, because the ListView only asks for
        // positions below getCount.
        WorkFlowListItem item = items.get(position);
        ((TextView) convertView.findViewById(R.id.tv_workflow_title)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_workflow_type)).setText(item.getTypeId());
        ((TextView) convertView.findViewById(R.id.tv_workflow_time)).setText(StringUtils.timeString(item.getCreateTime()));
        ((TextView) convertView.findViewById(R.id.tv_workflow_state)).setText(item.isAllFinish() ? "已完结" : "审批中");
        return convertView;
    }
}
