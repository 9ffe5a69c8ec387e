/*
 * ListView that tracks a downward pull at the top and steps a header through idle, pull, release
 * and refreshing states. It also starts a load-more when scrolling stops with the last row
 * showing. Both actions call the same OnRefreshListener, and onRefreshFinish resets the header,
 * the footer and isClick after either one.
 */
package com.dortevio.cd.sales.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、滑到底部加载更多的 ListView。第一行是刷新提示头，所以数据行的位置从 1 开始。
 * isClick is false while a pull is in progress, so callers can ignore the row tap that ends it;
 * set isFinish when there is nothing more to load.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
	private static final int STATE_IDLE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	public boolean isClick = true;
	public boolean isFinish = false;

	private TextView headerView;
	private TextView footerView;
	private OnRefreshListener onRefreshListener;
	private int state = STATE_IDLE;
	private boolean isLoadingMore = false;
	private float downY = -1;
	private final int threshold;

	public RefreshListView(Context context) {
		this(context, null);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The pull distance that switches to release is 60 dp, which is 120 px at a density of 2.
		threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		headerView = createTipView(context);
		footerView = createTipView(context);
		// Header and footer are added as non-selectable rows, and the footer stays hidden until a
		// load starts.
		addHeaderView(headerView, null, false);
		addFooterView(footerView, null, false);
		showHeader(STATE_IDLE, 0);
		footerView.setVisibility(GONE);
		setOnScrollListener(this);
	}

	private TextView createTipView(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(0xff666666);
		tv.setTextSize(14);
		return tv;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	/**
	 * 刷新或加载更多结束后调用，收起提示
	 */
	public void onRefreshFinish() {
		showHeader(STATE_IDLE, 0);
		isLoadingMore = false;
		footerView.setVisibility(GONE);
		isClick = true;
	}

	private void showHeader(int newState, int pull) {
		state = newState;
		// Padding follows the pull and is split between top and bottom, with at least 20 px
		// outside idle, so a 10 px pull still gets 10 px above and 10 px below.
		int pad = newState == STATE_IDLE ? 0 : Math.max(pull, 20);
		headerView.setPadding(0, pad / 2, 0, pad / 2);
		if (newState == STATE_IDLE) {
			headerView.setText("");
		} else if (newState == STATE_PULL) {
			headerView.setText("下拉刷新");
		} else if (newState == STATE_RELEASE) {
			headerView.setText("松开刷新");
		} else {
			headerView.setText("正在刷新...");
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			isClick = true;
			break;
		case MotionEvent.ACTION_MOVE:
			// A pull counts only when the first row is showing and no refresh is already running.
			if (state == STATE_REFRESHING || getFirstVisiblePosition() != 0) {
				break;
			}
			// A move that arrives with no recorded down event starts measuring from this point.
			if (downY < 0) {
				downY = ev.getY();
			}
			int pull = (int) (ev.getY() - downY);
			if (pull > 0) {
				isClick = false;
				showHeader(pull > threshold ? STATE_RELEASE : STATE_PULL, pull);
				// Consuming the move stops the list from scrolling while the header is being
				// pulled.
				return true;
			} else if (state != STATE_IDLE) {
				showHeader(STATE_IDLE, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			downY = -1;
			// Only a release past the threshold starts a refresh; a shorter pull snaps back to
			// idle.
			if (state == STATE_RELEASE) {
				showHeader(STATE_REFRESHING, threshold);
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
			} else if (state == STATE_PULL) {
				showHeader(STATE_IDLE, 0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState != SCROLL_STATE_IDLE || isLoadingMore || isFinish || state == STATE_REFRESHING) {
			return;
		}
		// Load-more fires when the footer, which is the last adapter row, is visible;
		// isLoadingMore then blocks repeats until onRefreshFinish is called.
		if (getLastVisiblePosition() == getCount() - 1 && onRefreshListener != null) {
			isLoadingMore = true;
			footerView.setText("正在加载...");
			footerView.setVisibility(VISIBLE);
			setSelection(getCount() - 1);
			onRefreshListener.onLoadMoring();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
