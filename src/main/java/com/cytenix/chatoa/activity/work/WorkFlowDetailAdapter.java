/*
 * Adapts the detail screen's step list to item_workflow_step rows: each step's title with its
 * handler, state, description and formatted time. The adapter keeps the caller's list itself, not
 * a copy. So the caller changes that list, or swaps it with setApplicationItems, and then calls
 * notifyDataSetChanged to redraw.
 */
package com.cytenix.chatoa.activity.work;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytenix.chatoa.R;
import com.cytenix.chatoa.domain.WorkFlowDetailItem;
import com.cytenix.chatoa.utils.StringUtils;

import java.util.List;

/**
 * The step list of a workflow detail screen: each step's name, handler, state, comment and time.
 */
public class WorkFlowDetailAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Not final, because setApplicationItems swaps it.
     */
    private List<WorkFlowDetailItem> items;

    public WorkFlowDetailAdapter(Context context, List<WorkFlowDetailItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setApplicationItems(List<WorkFlowDetailItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public WorkFlowDetailItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so a step's id changes when the list is refilled in another
        // order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, and every text is set again below, so no value from a previous
        // step stays.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_workflow_step, parent, false);
        }
        WorkFlowDetailItem item = items.get(position);
        // The nick wins. The raw assignee id shows when getAppDetail found no known user for it.
        String user = StringUtils.isEmpty(item.getUserName()) ? item.getUserId() : item.getUserName();
        ((TextView) convertView.findViewById(R.id.tv_step_title)).setText(item.getTitle() + "  " + user);
        ((TextView) convertView.findViewById(R.id.tv_step_state)).setText(item.getState());
        ((TextView) convertView.findViewById(R.id.tv_step_description)).setText(item.getDescription());
        ((TextView) convertView.findViewById(R.id.tv_step_time)).setText(StringUtils.timeString(item.getCreateTime()));
        return convertView;
    }
}
