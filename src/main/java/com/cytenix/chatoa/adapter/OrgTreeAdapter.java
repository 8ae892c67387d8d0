/*
 * Turns each OrgBean into a tree Node labelled with its department name or its user's name, and
 * draws every row with an open/closed mark and, for user rows, an online or offline tag. Drawing a
 * row looks the bean back up by the node's id with a linear scan of mDatas, so bean ids must be
 * unique for the right user's state to show.
 */
package com.cytenix.chatoa.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cytenix.chatoa.R;
import com.dramero.User;
import com.tree.Node;
import com.tree.TreeListViewAdapter;
import com.tree.bean.OrgBean;

import java.util.List;

/**
 * The organisation tree of the contact list: departments (with an open/closed mark when they
 * hold anything) and users with their online state, from OrgBeans.
 */
public class OrgTreeAdapter<T> extends TreeListViewAdapter<T> {

    public OrgTreeAdapter(ListView tree, Context context, List<T> datas, int defaultExpandLevel) {
        super(tree, context, datas, defaultExpandLevel);
    }

    @Override
    protected Node toNode(T bean) {
        // Every T given to this adapter must be an OrgBean; any other type fails here with a
        // ClassCastException.
        OrgBean orgBean = (OrgBean) bean;
        String label;
        if (orgBean.isDepartment()) {
            label = orgBean.department.getDepartName();
        } else if (orgBean.user == null) {
            // A non-department bean without a user still gets a label, an empty one rather than
            // null.
            label = "";
        } else {
            // A null or empty nick falls back to the username, e.g. nick "" with username "zhang"
            // gives the label "zhang".
            label = orgBean.user.getNick() == null || orgBean.user.getNick().isEmpty()
                    ? orgBean.user.getUsername() : orgBean.user.getNick();
        }
        return new Node(orgBean.id, orgBean.pId, label);
    }

    /**
     * The bean with this tree id, or null.
     */
    public OrgBean getNodeId(int id) {
        // A linear scan on every row draw; with duplicate ids the first matching bean wins.
        for (T bean : mDatas) {
            if (((OrgBean) bean).id == id) {
                return (OrgBean) bean;
            }
        }
        return null;
    }

    @Override
    public View getConvertView(Node node, int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_org_tree, parent, false);
        }
        TextView mark = (TextView) convertView.findViewById(R.id.tv_tree_mark);
        TextView name = (TextView) convertView.findViewById(R.id.tv_tree_name);
        TextView state = (TextView) convertView.findViewById(R.id.tv_tree_state);
        OrgBean bean = getNodeId(node.getId());
        name.setText(node.getName());
        // Leaves get no mark, expanded nodes ▾ and collapsed nodes ▸.
        mark.setText(node.isLeaf() ? "" : node.isExpand() ? "▾" : "▸");
        // Rows are recycled, so the else branch must hide a state tag left over from a user row
        // when this row is a department or its id matches no bean.
        if (bean != null && bean.user != null) {
            boolean online = bean.user.onlineStatus == User.OnlineStatus.ONLINE;
            state.setVisibility(View.VISIBLE);
            state.setText(online ? "在线" : "离线");
            state.setTextColor(mContext.getResources().getColor(online ? R.color.contacts_online : R.color.contacts_offline));
        } else {
            state.setVisibility(View.GONE);
        }
        return convertView;
    }
}
