/*
 * Fills a swipe menu with two items in a fixed order, index 0 "more" and index 1 "delete", their
 * titles and colors taken from resources.
 */
package com.cytenix.chatoa.adapter.mail.swipemenulistview;

import android.content.Context;

import com.cytenix.chatoa.R;

/**
 * 邮件行的侧滑菜单：0 更多，1 删除
 */
public class SwipeMenuCreator {
    private final Context context;

    public SwipeMenuCreator(Context context) {
        this.context = context;
    }

    /**
     * Called once for each new swipe row, so every row owns its own SwipeMenu.
     */
    public void create(SwipeMenu menu) {
        menu.addMenuItem(context.getString(R.string.mail_more), context.getResources().getColor(R.color.mail_menu_more));
        menu.addMenuItem(context.getString(R.string.mail_delete), context.getResources().getColor(R.color.mail_menu_delete));
    }
}
