/*
 * A ViewGroup that keeps one child per CalendarBean and reuses children across setData calls by
 * passing the existing child at the same index to the adapter as convertView. Selection lives only
 * in the children's selected state. setData marks the given index; a tap clears every other child,
 * marks the tapped one, and then calls the listener with the bean from data. onMeasure sizes each
 * cell to one seventh of the width, and onLayout places the cells row by row.
 */
package com.cytenix.chatoa.activity.calendarmanage.calendar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/** A month grid: seven day cells a row, each made by the CaledarAdapter; a tap selects the cell and reports it. */
public class CalendarView extends ViewGroup {

    public interface OnItemClickListener {
        void onItemClick(View v, int position, CalendarBean bean);
    }

    private CaledarAdapter adapter;
    private OnItemClickListener onItemClickListener;
    /**
     * Holds the beans last passed to setData. Click handlers read from it at click time, so they
     * report the month now shown.
     */
    private List<CalendarBean> data;

    public CalendarView(Context context) {
        super(context);
    }

    public void setAdapter(CaledarAdapter adapter) {
        this.adapter = adapter;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /** Shows the days; the cell at selected (or none for -1) is marked selected. */
    public void setData(List<CalendarBean> days, int selected) {
        data = days;
        for (int i = 0; i < days.size(); i++) {
            // The old child at index i is offered for reuse, so with the 42 cells CalendarUtil
            // builds, later months reuse the first month's children.
            View convertView = i < getChildCount() ? getChildAt(i) : null;
            View view = adapter.getView(convertView, this, days.get(i));
            // A new view from the adapter replaces the child at the same index, which keeps child
            // order matching data order; onLayout and the click handlers both depend on that.
            if (view != convertView) {
                if (convertView != null) {
                    removeViewAt(i);
                }
                addView(view, i);
            }
            final int position = i;
            view.setSelected(i == selected);
            // The click listener is replaced on every setData call, so a reused view reports its
            // new position and bean.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int j = 0; j < getChildCount(); j++) {
                        getChildAt(j).setSelected(j == position);
                    }
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, position, data.get(position));
                    }
                }
            });
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cellWidth = width / 7;
        int cellHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // A positive fixed height in the child's layout params is kept; otherwise the cell is
            // square. For example, a width of 700 px gives cells 100 px wide and 100 px high.
            int h = child.getLayoutParams() != null && child.getLayoutParams().height > 0 ? child.getLayoutParams().height : cellWidth;
            child.measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            cellHeight = Math.max(cellHeight, h);
        }
        // (count + 6) / 7 rounds up to whole rows: 42 cells give 6 rows, so 100 px cells make the
        // grid 600 px high.
        setMeasuredDimension(width, cellHeight * ((getChildCount() + 6) / 7));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cellWidth = (r - l) / 7;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = (i % 7) * cellWidth;
            // Rows are spaced by the child's own measured height, which equals the row height when
            // all cells share one height.
            int top = (i / 7) * child.getMeasuredHeight();
            child.layout(left, top, left + cellWidth, top + child.getMeasuredHeight());
        }
    }
}
