/*
 * A ListView that requests more data when it is scrolled to its end. onScroll records the end of
 * the visible range and the item count, and when scrolling stops at the end, onScrollStateChanged
 * shows a loading footer and calls the ILoadListener. A flag blocks further requests until the
 * caller signals completion through loadFinish.
 */
package com.dalvenix.xhdl.dnlowpressuree.View;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dalvenix.xhdl.dnlowpressuree.R;
import com.dalvenix.xhdl.dnlowpressuree.inter.ILoadListener;

import java.util.HashMap;

/**
 * Description:自定义的各个界面中的ListView对象
 */
public class MyListView extends ListView implements AbsListView.OnScrollListener {
    private static String TAG = "MyListView";

    /**
     * The inner loading view inside footerParent; it starts hidden, while footerParent stays
     * visible until the first loadFinish.
     */
    private View footer;
    private View footerParent;
    private int totalItemCount;
    private int lastVisibleItem;
    /**
     * Set when a load request goes out and cleared only by loadFinish, so if loadFinish is never
     * called, no further loads are requested.
     */
    private boolean isLoading = false;
    private ILoadListener mLoadListener;    // 加载滚动到底时候监听器

    HashMap<String,Boolean> states = new HashMap<String,Boolean>();
    private Context context;
    public MyListView(Context context) {
        this(context,null);
    }

    public MyListView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    /**
     * Both shorter constructors end here, so every instance gets the footer and registers itself
     * as its own scroll listener.
     */
    public MyListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView(){
        //listview底部
        footerParent = LayoutInflater.from(context).inflate(R.layout.layout_clamp_list_foot, null);
        footer = footerParent.findViewById(R.id.load_layout);
        addFooterView(footerParent);

        footer.setVisibility(View.GONE);
        this.setOnScrollListener(this);

    }

    public void loadFinish() {
        isLoading = false;
        footer.setVisibility(View.GONE);
        footerParent.setVisibility(View.GONE);

    }

    /**
     * Works like loadFinish() but also hides the view passed in.
     */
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
        // totalItemCount includes the footer. With 20 rows plus the footer it is 21, and a first
        // visible position of 12 with 9 items visible also gives 21, so the end counts as reached.
        if (lastVisibleItem == totalItemCount && scrollState == SCROLL_STATE_IDLE) {
            if (!isLoading) {
                isLoading = true;
                footerParent.setVisibility(View.VISIBLE);
                footer.setVisibility(View.VISIBLE);
                // There is no null check here, so setOnILoadListener must be called before the
                // user can reach the end of the list.
                mLoadListener.loadData();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // This is one past the last visible position, which is why it can equal totalItemCount.
        this.lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;


    }

    public void setOnILoadListener(ILoadListener mLoadListener) {
        this.mLoadListener = mLoadListener;
    }

}
