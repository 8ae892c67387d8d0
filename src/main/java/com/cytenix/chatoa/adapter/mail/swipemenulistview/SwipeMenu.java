/*
 * Holds one row's menu items as two parallel lists, so item i has title i and color i, and that i
 * is the index passed to the menu click callback.
 */
package com.cytenix.chatoa.adapter.mail.swipemenulistview;

import java.util.ArrayList;

/**
 * 一行的侧滑菜单：各项的文字和背景色，按添加顺序编号（index）
 */
public class SwipeMenu {
    final ArrayList<String> titles = new ArrayList<>();
    final ArrayList<Integer> colors = new ArrayList<>();

    public void addMenuItem(String title, int color) {
        // Both lists grow together, keeping their lengths equal for the index-based reads in
        // SwipeRow.
        titles.add(title);
        colors.add(color);
    }
}
