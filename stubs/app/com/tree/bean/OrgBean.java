package com.tree.bean;

import com.dramero.Department;
import com.dramero.User;

/**
 * Stand-in for the tree-list library's organisation bean (the library is not to be had): one row
 * of the organisation tree, a department or a user, with its tree id and its parent's id (0 for a
 * root). The user is the live object, so a change of its online status shows on the next redraw.
 */
public class OrgBean {
    public int id;
    public int pId;
    public Department department;
    public User user;

    public OrgBean(int id, int pId, Department department) {
        this.id = id;
        this.pId = pId;
        this.department = department;
    }

    public OrgBean(int id, int pId, User user) {
        this.id = id;
        this.pId = pId;
        this.user = user;
    }

    public boolean isDepartment() {
        return department != null;
    }
}
