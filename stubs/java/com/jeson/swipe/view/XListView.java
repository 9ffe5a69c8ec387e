// Stand-in for the swipe library's XListView (com.jeson.swipe.view), which no registry serves: a
// ListView with one header row (data rows start at position 1). Pulling down at the top refreshes,
// pulling up at the end loads more; each waits for stopRefresh/stopLoadMore.
package com.jeson.swipe.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The library's XListView grows its header while the finger drags and shows a footer row for
 * loading more. Here nothing moves or shows during the pull, and only the finger travel from down
 * to up decides whether a refresh or a load starts.
 */
public class XListView extends ListView {
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private final TextView mHeader;
    private final float mPullDistance;
    private IXListViewListener mListener;
    private boolean mRefreshEnabled = true;
    private boolean mLoadEnabled = true;
    private boolean mRefreshing;
    private boolean mLoading;
    private float mDownY;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPullDistance = 60 * context.getResources().getDisplayMetrics().density;
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeader.setText("下拉刷新");
        addHeaderView(mHeader, null, false);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mRefreshEnabled = enable;
        mHeader.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setPullLoadEnable(boolean enable) {
        mLoadEnabled = enable;
    }

    public void stopRefresh() {
        mRefreshing = false;
        mHeader.setText("下拉刷新");
    }

    public void stopLoadMore() {
        mLoading = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getRawY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && mListener != null) {
            float dy = ev.getRawY() - mDownY;
            if (dy > mPullDistance && mRefreshEnabled && !mRefreshing && getFirstVisiblePosition() == 0) {
                mRefreshing = true;
                mHeader.setText("正在刷新...");
                mListener.onRefresh();
            } else if (dy < -mPullDistance && mLoadEnabled && !mLoading && getLastVisiblePosition() == getCount() - 1) {
                mLoading = true;
                mListener.onLoadMore();
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
