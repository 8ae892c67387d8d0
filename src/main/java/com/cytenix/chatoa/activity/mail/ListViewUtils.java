/*
 * Sets a ListView's height to the summed measured height of every row plus the dividers between
 * them. A null list or a null adapter leaves the list unchanged.
 */
package com.cytenix.chatoa.activity.mail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewUtils {
    /**
     * 根据所有子项的高度设置ListView的高度
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        if (listView == null) {
            return;
        }
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // A spec of 0 is MeasureSpec.UNSPECIFIED, so each row reports its natural height with
            // no size limit.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // n rows have n-1 dividers. For example, 3 rows of 40 px with 2 px dividers give 120 + 2*2
        // = 124. An empty adapter gives 0, because max stops the divider count from becoming -1.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }
}
