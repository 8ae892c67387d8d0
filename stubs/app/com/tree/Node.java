package com.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the tree-list library's node (the library is not to be had): one row of an
 * expandable tree, with its id, its parent's id (0 for a root), its label, its children and
 * whether it is expanded.
 */
public class Node {
    private final int id;
    private final int pId;
    private final String name;
    private boolean expand;
    private Node parent;
    private final List<Node> children = new ArrayList<Node>();

    public Node(int id, int pId, String name) {
        this.id = id;
        this.pId = pId;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public int getpId() {
        return pId;
    }

    public String getName() {
        return name;
    }

    public Node getParent() {
        return parent;
    }

    public List<Node> getChildren() {
        return children;
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    public boolean isExpand() {
        return expand;
    }

    /** Collapsing a node collapses its whole subtree. */
    public void setExpand(boolean expand) {
        this.expand = expand;
        if (!expand) {
            for (Node child : children) {
                child.setExpand(false);
            }
        }
    }

    /** 0 for a root, one more for each ancestor. */
    public int getLevel() {
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    /** True when every ancestor is expanded, so the row shows. */
    public boolean isVisible() {
        return parent == null || (parent.isExpand() && parent.isVisible());
    }

    void attach(Node parent) {
        this.parent = parent;
        parent.children.add(this);
    }
}
