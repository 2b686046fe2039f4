/*
 * A swipe-menu list with the same load-more scheme as MyListView. onScroll stores the end position
 * and the item count, and onScrollStateChanged calls ILoadListener.loadData once the list comes to
 * rest at its end. The isLoading flag holds off repeat requests until loadFinish is called, and
 * the footer and the self-registered scroll listener are set up at construction.
 */
package com.dalvenix.xhdl.dnlowpressuree.View;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.dalvenix.xhdl.dnlowpressuree.R;
import com.dalvenix.xhdl.dnlowpressuree.inter.ILoadListener;

import java.util.HashMap;

public class MySwipeMenuListView extends SwipeMenuListView implements AbsListView.OnScrollListener {
    /**
     * The tag has the same value as in MyListView, so log lines from the two classes look alike.
     */
    private static String TAG = "MyListView";

    private View footer;
    private View footerParent;
    private int totalItemCount;
    private int lastVisibleItem;
    /**
     * Cleared only by loadFinish; until then no further load is requested.
     */
    private boolean isLoading = false;
    private ILoadListener mLoadListener;    // 加载滚动到底时候监听器

    HashMap<String,Boolean> states = new HashMap<String,Boolean>();
    private Context context;

    /**
     * The other constructors chain here, so initView runs exactly once for each instance.
     */
    public MySwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public MySwipeMenuListView(Context context) {
        this(context,null);
    }

    public MySwipeMenuListView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    private void initView(){
        //listview底部
        footerParent = LayoutInflater.from(context).
                inflate(R.layout.layout_clamp_list_foot, null);
        footer = footerParent.findViewById(R.id.load_layout);
        // footerParent stays visible, with its inner load view hidden, until a load starts or
        // finishes.
        addFooterView(footerParent);

        footer.setVisibility(View.GONE);
        this.setOnScrollListener(this);


    }

    public void loadFinish() {
        isLoading = false;
        footer.setVisibility(View.GONE);
        footerParent.setVisibility(View.GONE);
    }

    public void loadFinish(View viewParent) {
        isLoading = false;
        viewParent.setVisibility(View.GONE);
        footer.setVisibility(View.GONE);
        footerParent.setVisibility(View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 当滑到底部时自动加载
        Log.d(TAG,"onScrollStateChanged() scrollState:"+scrollState);
        // Example: 15 rows plus the footer make 16 items, and a first visible position of 8 with 8
        // items visible gives 16, so stopping at the bottom triggers a load.
        if (lastVisibleItem == totalItemCount && scrollState ==SCROLL_STATE_IDLE) {
            if (!isLoading) {
                isLoading = true;
                footerParent.setVisibility(View.VISIBLE);
                footer.setVisibility(View.VISIBLE);
                // A listener must already be set through setOnILoadListener, because there is no
                // null check here.
                mLoadListener.loadData();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // This is one past the last visible position, so it matches totalItemCount only when the
        // footer is in view.
        this.lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;


    }

    public void setOnILoadListener(ILoadListener mLoadListener) {
        this.mLoadListener = mLoadListener;
    }

}
