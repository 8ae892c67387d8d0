package com.tree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the tree-list library's adapter (the library is not to be had): shows beans as an
 * expandable tree in a ListView. The subclass turns each bean into a {@link Node} (id, parent id,
 * label; parent id 0 or an unknown id makes a root) and draws a row. The beans may come in any
 * order: all nodes are linked first, then shown depth first, siblings in the order of the list.
 * Nodes above {@code defaultExpandLevel} start expanded (1: the roots). A tap on a row opens or
 * closes a node with children, then tells the {@link OnTreeNodeClickListener}.
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {

    public interface OnTreeNodeClickListener {
        void onClick(Node node, int position);
    }

    protected final Context mContext;
    protected final LayoutInflater mInflater;
    protected final List<T> mDatas;
    /** Every node, depth first. */
    protected final List<Node> mAllNodes = new ArrayList<Node>();
    /** The nodes shown now. */
    protected final List<Node> mNodes = new ArrayList<Node>();
    private OnTreeNodeClickListener onTreeNodeClickListener;

    public TreeListViewAdapter(ListView tree, Context context, List<T> datas, int defaultExpandLevel) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mDatas = datas;
        Map<Integer, Node> byId = new LinkedHashMap<Integer, Node>();
        for (T bean : datas) {
            Node node = toNode(bean);
            byId.put(node.getId(), node);
        }
        List<Node> roots = new ArrayList<Node>();
        for (Node node : byId.values()) {
            Node parent = node.getpId() == node.getId() ? null : byId.get(node.getpId());
            if (parent == null) {
                roots.add(node);
            } else {
                node.attach(parent);
            }
        }
        for (Node root : roots) {
            addDepthFirst(root);
        }
        for (Node node : mAllNodes) {
            node.setExpand(node.getLevel() < defaultExpandLevel);
        }
        filterVisible();

        tree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                expandOrCollapse(position);
                if (onTreeNodeClickListener != null) {
                    onTreeNodeClickListener.onClick(mNodes.get(position), position);
                }
            }
        });
    }

    private void addDepthFirst(Node node) {
        mAllNodes.add(node);
        for (Node child : node.getChildren()) {
            addDepthFirst(child);
        }
    }

    private void filterVisible() {
        mNodes.clear();
        for (Node node : mAllNodes) {
            if (node.isVisible()) {
                mNodes.add(node);
            }
        }
    }

    /** Opens or closes the node at position (a node without children stays as it is). */
    public void expandOrCollapse(int position) {
        Node node = mNodes.get(position);
        if (!node.isLeaf()) {
            node.setExpand(!node.isExpand());
            filterVisible();
            notifyDataSetChanged();
        }
    }

    public void setOnTreeNodeClickListener(OnTreeNodeClickListener listener) {
        onTreeNodeClickListener = listener;
    }

    @Override
    public int getCount() {
        return mNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return mNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mNodes.get(position).getId();
    }

    /** The subclass's row, indented by the node's level. */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Node node = mNodes.get(position);
        View view = getConvertView(node, position, convertView, parent);
        int indent = (int) (20 * mContext.getResources().getDisplayMetrics().density) * node.getLevel();
        view.setPadding(indent, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
        return view;
    }

    /** The node of a bean: its id, its parent's id and its label. */
    protected abstract Node toNode(T bean);

    public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);
}
