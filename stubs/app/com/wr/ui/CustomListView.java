package com.wr.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Stand-in for the work-circle module's list view (its library is not to be had): a ListView with
 * exactly one header row (so callers read row {@code position-1}), pull-to-refresh, load-more and
 * horizontal flings.
 * <ul>
 * <li>Pull-to-refresh: dragging down from the top of the list past the threshold and letting go,
 * or {@link #startRefreshUp()}, calls {@link OnRefreshListener#onRefresh()}; the header reads
 * 正在刷新... until {@link #onRefreshComplete()}.</li>
 * <li>Load-more: with {@link #setAutoLoadMore(boolean) auto load-more} the list asks for a page
 * whenever the end of its rows shows; an empty list that shows asks its refresh listener instead
 * (the first page), so a screen without one, which loads its first page itself, is not asked for
 * it twice. Without auto load-more, when the user scrolls to the end or taps the footer. No new
 * request is made while one is running (until {@link #onLoadMoreComplete()}), nor again at the
 * same end until the rows change or the end has left the screen.</li>
 * <li>A sideways fling calls {@link OnFlingListener#onLeftFling()} or
 * {@link OnFlingListener#onRightFling()}.</li>
 * </ul>
 */
public class CustomListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface OnFlingListener {
        void onLeftFling();

        void onRightFling();
    }

    private TextView headerText;
    private TextView footerText;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private OnFlingListener flingListener;
    private GestureDetector gestureDetector;
    private boolean autoLoadMore;
    private boolean refreshing;
    private boolean loading;
    private boolean endShown;
    private int countAtLastLoad = -1;
    private float downY = -1;
    private boolean pulledFar;

    public CustomListView(Context context) {
        super(context);
        init(context);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private TextView row(Context context, LinearLayout holder) {
        TextView text = new TextView(context);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(0xff666666);
        text.setVisibility(View.GONE);
        holder.addView(text, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return text;
    }

    private void init(Context context) {
        LinearLayout header = new LinearLayout(context);
        headerText = row(context, header);
        addHeaderView(header, null, false);
        LinearLayout footer = new LinearLayout(context);
        footerText = row(context, footer);
        footerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        addFooterView(footer, null, false);

        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && !autoLoadMore && atEnd()) {
                    loadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                boolean end = visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
                if (end && autoLoadMore && (!endShown || totalItemCount != countAtLastLoad)) {
                    // an empty list has nothing more to load: its first page is a refresh
                    final boolean empty = totalItemCount == getHeaderViewsCount() + getFooterViewsCount();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (!empty) {
                                loadMore();
                            } else {
                                countAtLastLoad = getCount();
                                startRefreshUp();
                            }
                        }
                    });
                }
                endShown = end;
            }
        });

        final float minFling = 600 * getResources().getDisplayMetrics().density;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (flingListener == null || Math.abs(velocityX) < minFling || Math.abs(velocityX) < 2 * Math.abs(velocityY)) {
                    return false;
                }
                if (velocityX < 0) {
                    flingListener.onLeftFling();
                } else {
                    flingListener.onRightFling();
                }
                return true;
            }
        });
    }

    private boolean atEnd() {
        return getLastVisiblePosition() >= getCount() - 1;
    }

    private void loadMore() {
        if (loadMoreListener == null || loading || refreshing) {
            return;
        }
        loading = true;
        countAtLastLoad = getCount();
        footerText.setText("正在加载...");
        loadMoreListener.onLoadMore();
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
        requestLayout();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        footerText.setText("加载更多");
        footerText.setVisibility(listener == null ? View.GONE : View.VISIBLE);
    }

    public void setOnFlingListener(OnFlingListener listener) {
        flingListener = listener;
    }

    /**
     * Shows the header as refreshing and asks the refresh listener for fresh rows.
     */
    public void startRefreshUp() {
        if (refreshListener == null || refreshing) {
            return;
        }
        refreshing = true;
        headerText.setText("正在刷新...");
        headerText.setVisibility(View.VISIBLE);
        setSelection(0);
        refreshListener.onRefresh();
    }

    /**
     * Safe to call when no refresh is running.
     */
    public void onRefreshComplete() {
        refreshing = false;
        headerText.setVisibility(View.GONE);
    }

    /**
     * Safe to call when no load is running.
     */
    public void onLoadMoreComplete() {
        loading = false;
        footerText.setText("加载更多");
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (gestureDetector.onTouchEvent(ev)) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                pulledFar = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY >= 0 && refreshListener != null && !refreshing) {
                    pulledFar = ev.getY() - downY > 80 * getResources().getDisplayMetrics().density;
                    headerText.setText(pulledFar ? "松开刷新" : "下拉刷新");
                    headerText.setVisibility(ev.getY() > downY ? View.VISIBLE : View.GONE);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (downY >= 0 && !refreshing) {
                    headerText.setVisibility(View.GONE);
                    if (pulledFar && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        startRefreshUp();
                    }
                }
                downY = -1;
                break;
        }
        return super.onTouchEvent(ev);
    }
}
