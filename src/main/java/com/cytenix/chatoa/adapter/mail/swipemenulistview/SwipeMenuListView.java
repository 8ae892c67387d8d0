/*
 * A mail ListView that handles pull-to-refresh, load-more and sideways row swiping in one
 * onTouchEvent. Fields set on ACTION_DOWN (start point, the touched row, whether a pull may start)
 * are read on later moves and on release. openRow keeps at most one row open, refreshing blocks
 * new pulls until goneHeader() or onRefreshComplete(), and footerState blocks load-more until it
 * returns to 3. setMenuCreator must be called before the adapter creates rows, since each SwipeRow
 * reads the creator once in its constructor.
 */
package com.cytenix.chatoa.adapter.mail.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cytenix.chatoa.R;

/**
 * 邮件列表：一个表头（下拉刷新提示，以及“全部已读”lv_left、“编辑”lv_right），一个表尾（加载状态）。
 * 下拉到顶松开刷新（updataEnable），上拉到底加载更多（loadEnable），行向左滑出侧滑菜单。
 * 行点击的 position 含表头（数据下标+1）；菜单回调的 position 是数据下标。
 */
public class SwipeMenuListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadListener {
        void onLoad();
    }

    public interface OnTitleClickListener {
        void onTitleClick(View v);
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * Checked on every move and release, so turning one off stops pull-to-refresh or load-more
     * without removing its listener.
     */
    public boolean updataEnable = true;
    public boolean loadEnable = true;

    private OnRefreshListener onRefreshListener;
    private OnLoadListener onLoadListener;
    private OnTitleClickListener onTitleClickListener;
    private OnMenuItemClickListener onMenuItemClickListener;
    private SwipeMenuCreator menuCreator;

    private final TextView tvRefresh;
    private final TextView tvFooter;
    private boolean refreshing;
    /**
     * Load-more fires only in state 3, so state 1 or 2 blocks further loads until showFooter(3) or
     * onLoadComplete().
     */
    private int footerState = 3;

    private final int touchSlop;
    /**
     * The pull a refresh needs, 60 dp, e.g. 120 px at density 2.
     */
    private final int pullDistance;
    private float downX, downY, lastDy;
    private boolean pulling;
    private SwipeRow swipingRow;
    private SwipeRow openRow;
    private boolean swiping;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = (int) (60 * getResources().getDisplayMetrics().density);
        View header = LayoutInflater.from(context).inflate(R.layout.mail_list_header, this, false);
        tvRefresh = (TextView) header.findViewById(R.id.tv_refresh);
        OnClickListener titleClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTitleClickListener != null) onTitleClickListener.onTitleClick(v);
            }
        };
        header.findViewById(R.id.lv_left).setOnClickListener(titleClick);
        // Both header buttons share one listener; the callback tells them apart by the view it is
        // passed.
        header.findViewById(R.id.lv_right).setOnClickListener(titleClick);
        // Added as non-selectable with no data; it takes list position 0, so a mail's list
        // position is its data index plus one.
        addHeaderView(header, null, false);
        tvFooter = (TextView) LayoutInflater.from(context).inflate(R.layout.mail_list_footer, this, false);
        addFooterView(tvFooter, null, false);
        // The footer starts idle and hidden.
        showFooter(3);
    }

    public void setOnRefreshListener(OnRefreshListener l) {
        onRefreshListener = l;
    }

    public void setOnLoadListener(OnLoadListener l) {
        onLoadListener = l;
    }

    public void setOnTitleClickListener(OnTitleClickListener l) {
        onTitleClickListener = l;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener l) {
        onMenuItemClickListener = l;
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        menuCreator = creator;
    }

    /**
     * 表尾：1 正在加载；2 没有更多；3 空闲（不显示）
     */
    public void showFooter(int state) {
        footerState = state;
        tvFooter.setVisibility(state == 3 ? View.GONE : View.VISIBLE);
        if (state == 1) tvFooter.setText(R.string.mail_loading);
        else if (state == 2) tvFooter.setText(R.string.mail_no_more);
    }

    /**
     * 收起下拉刷新提示
     */
    public void goneHeader() {
        refreshing = false;
        tvRefresh.setVisibility(View.GONE);
    }

    public void onRefreshComplete() {
        goneHeader();
    }

    public void onLoadComplete() {
        // Resets only from the loading state, so "no more" (2) stays and keeps load-more off.
        if (footerState == 1) showFooter(3);
    }

    /**
     * 适配器用它把一行内容包进可侧滑的行
     */
    public View createRow(View content) {
        // SwipeRow is an inner class: its menu reads this list's creator, listener and header
        // count.
        return new SwipeRow(getContext(), content);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float x = ev.getX(), y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                lastDy = 0;
                swiping = false;
                // A pull can start only when the header (position 0) is the first visible item and
                // no refresh is running.
                pulling = !refreshing && getFirstVisiblePosition() == 0;
                // Off any row, pointToPosition gives -1, getChildAt gets a negative index and
                // returns null, so swipingRow becomes null and no swipe can start.
                View child = getChildAt(pointToPosition((int) x, (int) y) - getFirstVisiblePosition());
                swipingRow = child instanceof SwipeRow ? (SwipeRow) child : null;
                // A touch on any other row first closes the open one.
                if (openRow != null && openRow != swipingRow) {
                    openRow.scrollTo(0, 0);
                    openRow = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = downX - x;
                lastDy = y - downY;
                // A swipe starts once the horizontal drag passes the touch slop and outweighs the
                // vertical one; a row whose menu has zero width never swipes.
                if (!swiping && swipingRow != null && swipingRow.menuWidth() > 0
                        && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(lastDy)) {
                    swiping = true;
                    // The list gets an ACTION_CANCEL so it drops its own press or scroll for this
                    // gesture; later moves return early and never reach it.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    // An open row continues from its full menu width, and the scroll is clamped to
                    // [0, menuWidth], e.g. a 280 px menu dragged right by 100 px gives 180.
                    int start = swipingRow == openRow ? swipingRow.menuWidth() : 0;
                    swipingRow.scrollTo((int) Math.max(0, Math.min(swipingRow.menuWidth(), start + dx)), 0);
                    return true;
                }
                // While pulling, the hint switches from the pull text to the release text once the
                // drag passes pullDistance.
                if (pulling && updataEnable && lastDy > touchSlop) {
                    tvRefresh.setVisibility(View.VISIBLE);
                    tvRefresh.setText(lastDy > pullDistance ? R.string.mail_release_refresh : R.string.mail_pull_refresh);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    // The row snaps open when more than half the menu shows, e.g. with a 280 px
                    // menu, scrollX 150 opens and 140 closes.
                    boolean open = swipingRow.getScrollX() > swipingRow.menuWidth() / 2;
                    swipingRow.scrollTo(open ? swipingRow.menuWidth() : 0, 0);
                    openRow = open ? swipingRow : null;
                    swiping = false;
                    return true;
                }
                // Refresh fires only on ACTION_UP, not on cancel; refreshing then stays true,
                // keeping the hint shown and blocking new pulls until goneHeader().
                if (pulling && updataEnable && ev.getActionMasked() == MotionEvent.ACTION_UP && lastDy > pullDistance) {
                    refreshing = true;
                    tvRefresh.setVisibility(View.VISIBLE);
                    tvRefresh.setText(R.string.mail_refreshing);
                    if (onRefreshListener != null) onRefreshListener.onRefresh();
                } else if (!refreshing) {
                    tvRefresh.setVisibility(View.GONE);
                }
                // 最后一封邮件已显示时向上拖，加载更多
                int rows = getCount() - getFooterViewsCount();
                // rows counts the header plus the mails, e.g. header, 10 mails and footer give
                // getCount 12 and rows 11, so the last mail at position 10 must be visible, and
                // rows > 1 needs at least one mail.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && lastDy < -touchSlop && loadEnable && footerState == 3
                        && getLastVisiblePosition() >= rows - 1 && rows > getHeaderViewsCount()
                        && onLoadListener != null) {
                    onLoadListener.onLoad();
                }
                // Cleared on every release, so the next gesture needs a fresh ACTION_DOWN at the
                // top before it can pull.
                pulling = false;
                break;
        }
        // Non-swipe events still reach ListView, which keeps scrolling and row clicks working.
        return super.onTouchEvent(ev);
    }

    /**
     * 可侧滑的一行：内容占满宽度，菜单排在右侧，向左滚动露出菜单
     */
    class SwipeRow extends ViewGroup {
        private final View content;
        private final LinearLayout menuView;

        SwipeRow(Context context, View content) {
            super(context);
            this.content = content;
            addView(content);
            menuView = new LinearLayout(context);
            addView(menuView);
            // Without a creator the menu stays empty, its width is 0, and the row cannot be
            // swiped.
            if (menuCreator == null) return;
            final SwipeMenu menu = new SwipeMenu();
            menuCreator.create(menu);
            // Each menu item is 70 dp wide, so the menu's full width is 70 dp times the item
            // count.
            int width = (int) (70 * getResources().getDisplayMetrics().density);
            for (int i = 0; i < menu.titles.size(); i++) {
                TextView item = new TextView(context);
                item.setText(menu.titles.get(i));
                item.setBackgroundColor(menu.colors.get(i));
                item.setTextColor(Color.WHITE);
                item.setGravity(Gravity.CENTER);
                final int index = i;
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The data index is worked out at click time, because recycled rows move;
                        // subtracting the header gives the index MailAdapter uses.
                        int position = getPositionForView(SwipeRow.this) - getHeaderViewsCount();
                        // The row closes before the callback, and openRow is cleared so the next
                        // touch does not try to close it again.
                        scrollTo(0, 0);
                        openRow = null;
                        if (onMenuItemClickListener != null) onMenuItemClickListener.onMenuItemClick(position, menu, index);
                    }
                });
                menuView.addView(item, new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT));
            }
        }

        int menuWidth() {
            return menuView.getMeasuredWidth();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The content gets the list's width and its own natural height; the menu is then sized
            // to exactly that height, with a width set by its items.
            content.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int height = content.getMeasuredHeight();
            menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            // The row's width leaves out the menu, which lies past the right edge until the row
            // scrolls.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int w = r - l;
            content.layout(0, 0, w, b - t);
            // The menu sits just right of the visible area, so scrollTo(menuWidth, 0) slides it
            // fully into view.
            menuView.layout(w, 0, w + menuView.getMeasuredWidth(), b - t);
        }
    }
}
