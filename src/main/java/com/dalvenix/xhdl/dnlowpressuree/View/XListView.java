/*
 * Extends ListView with a zero-height header that grows as the user drags down at the top, and a
 * footer for loading more. The refreshing and loading flags block repeated callbacks. Callers must
 * end each cycle with stopRefresh or stopLoadMore, the only places those flags are cleared.
 */
package com.dalvenix.xhdl.dnlowpressuree.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 头部在列表顶端下拉时变高，超过refreshHeight松手即刷新；底部"查看更多"点击或滚动到底时加载。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    private TextView header;
    private TextView footer;
    private final int refreshHeight;
    /**
     * -1 means no drag is in progress; it is reset after every gesture so that the next gesture's
     * first event seeds it.
     */
    private float lastY = -1;
    private boolean enablePullRefresh;
    private boolean enablePullLoad;
    private boolean refreshing;
    private boolean loading;
    private String refreshTime;
    private IXListViewListener mListViewListener;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // refreshHeight is 60dp in pixels, and the footer's top and bottom padding is a quarter of
        // it, 15dp.
        refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
        int padding = refreshHeight / 4;

        // ListView不按高度0测量头部，所以头部和底部各包一层LinearLayout
        LinearLayout headerParent = new LinearLayout(context);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        headerParent.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(headerParent, null, false);

        LinearLayout footerParent = new LinearLayout(context);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(0, padding, 0, padding);
        footer.setText("查看更多");
        footer.setVisibility(View.GONE);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footerParent.addView(footer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addFooterView(footerParent, null, false);

        setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListViewListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
        footer.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setRefreshTime(String time) {
        refreshTime = time;
    }

    public void stopRefresh() {
        refreshing = false;
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        loading = false;
        footer.setText("查看更多");
    }

    private void setHeaderHeight(int height) {
        // Negative heights from an upward drag clamp to 0; the prompt text is left alone while a
        // refresh is running.
        header.getLayoutParams().height = Math.max(0, height);
        header.requestLayout();
        if (!refreshing) {
            header.setText((height > refreshHeight ? "松开刷新数据" : "下拉刷新")
                    + (refreshTime == null ? "" : "\n上次更新：" + refreshTime));
        }
    }

    private void startLoadMore() {
        // loading blocks a second request when a footer click and an idle-at-bottom scroll arrive
        // together.
        if (enablePullLoad && !loading && mListViewListener != null) {
            loading = true;
            footer.setText("正在加载...");
            mListViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If no ACTION_DOWN was seen, the current event becomes the reference, so its deltaY is 0.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        int height = header.getLayoutParams().height;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Pulling starts only at the top. Once the header has height, upward moves shrink
                // it as well, so the user can reverse a pull.
                if (enablePullRefresh && !refreshing && getFirstVisiblePosition() == 0
                        && (height > 0 || deltaY > 0)) {
                    // 阻尼：头部只随手指移动一半
                    setHeaderHeight(height + (int) (deltaY / 2));
                    // Scrolls back to the first row so the list does not drift away from the
                    // resizing header.
                    setSelection(0);
                }
                break;
            default:
                lastY = -1;
                // Any action other than down or move ends the gesture. With refreshHeight 180px, a
                // 240px header locks at 180px and fires onRefresh, while a 120px header collapses
                // to 0.
                if (!refreshing && height > refreshHeight && mListViewListener != null) {
                    refreshing = true;
                    header.getLayoutParams().height = refreshHeight;
                    header.requestLayout();
                    header.setText("正在刷新...");
                    mListViewListener.onRefresh();
                } else if (!refreshing && height > 0) {
                    setHeaderHeight(0);
                }
                break;
        }
        // The event still goes to ListView, so ordinary scrolling and clicks keep working
        // alongside the header drag.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 列表滚过一屏后滑到底部（底部可见）并停止时加载更多；不满一屏时点击"查看更多"
        if (scrollState == SCROLL_STATE_IDLE && getFirstVisiblePosition() > 0
                && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
