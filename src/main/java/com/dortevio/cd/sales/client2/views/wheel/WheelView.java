/*
 * Draws a vertical picker whose rows come from a WheelViewAdapter, with the current item centred
 * between two lines and white fades above and below. Drags move rows directly through doScroll;
 * flings, animated setCurrentItem and the final snap run on a Scroller that computeScroll drains
 * each frame. Position is mCurrentItem plus a pixel mScrollOffset, and each time the offset passes
 * a full item height the current item changes. Listeners hear onScrollingStarted once when motion
 * begins and onScrollingFinished once the wheel has settled on an item.
 */
package com.dortevio.cd.sales.client2.views.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.dortevio.cd.sales.client2.views.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel that shows VISIBLE_ITEMS rows of its adapter with the current item in the middle
 * row. Dragging or flinging moves the rows; when the motion stops the wheel settles on the nearest
 * item and then tells the scrolling listeners that scrolling finished.
 */
public class WheelView extends View {
    /**
     * Also sets the measured height: five item heights plus padding.
     */
    private static final int VISIBLE_ITEMS = 5;
    private static final int JUSTIFY_DURATION = 200;
    private static final int SCROLL_DURATION = 400;

    private WheelViewAdapter mAdapter;
    private int mCurrentItem = 0;
    /** Pixel shift of the rows; positive moves them down, toward the items before the current one. */
    private int mScrollOffset = 0;
    private int mItemHeight = 0;
    /**
     * Seven slots, because onDraw draws three rows on each side of the centre so partly visible
     * rows show while scrolling.
     */
    private View[] mItemViews = new View[VISIBLE_ITEMS + 2];

    private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();
    private final Scroller mScroller;
    private final GestureDetector mGestureDetector;
    /**
     * Scroller positions start at 0 each run, so only the change since the last frame is passed to
     * doScroll.
     */
    private int mLastScrollY;
    private boolean mScrolling = false;
    /**
     * True while the Scroller runs a snap or an animated jump; its end then finishes scrolling
     * instead of snapping again.
     */
    private boolean mJustifying = false;

    private final Paint mLinePaint = new Paint();
    private final GradientDrawable mTopShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
            new int[]{0xEEFFFFFF, 0x00FFFFFF});
    private final GradientDrawable mBottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
            new int[]{0xEEFFFFFF, 0x00FFFFFF});

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any running fling or snap so the finger takes over at the
                // current offset.
                mScroller.forceFinished(true);
                mJustifying = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                // distanceY is the old position minus the new one, so negating it makes a downward
                // drag a positive dy that moves rows down.
                doScroll((int) -distanceY);
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startScrolling();
                mLastScrollY = 0;
                // Effectively unbounded here; doScroll stops the rows at the first and last item
                // and ends the fling there.
                mScroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
                invalidate();
                return true;
            }
        });
        mLinePaint.setColor(Color.LTGRAY);
        // Centre lines are one dp thick.
        mLinePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
    }

    /**
     * Replaces the items. The current item is kept, moved back inside the new item range if the
     * new adapter has fewer items.
     */
    public void setViewAdapter(WheelViewAdapter adapter) {
        mAdapter = adapter;
        // Cached row views and item height belong to the old adapter, so both are reset and
        // rebuilt on next use.
        mItemViews = new View[VISIBLE_ITEMS + 2];
        mItemHeight = 0;
        mScrollOffset = 0;
        int count = getItemsCount();
        if (mCurrentItem >= count) {
            // Example: current item 10 with a new adapter of 4 items becomes 3; an empty adapter
            // gives 0.
            mCurrentItem = Math.max(0, count - 1);
        }
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * An index outside the items is moved to the nearest item. With animated, the wheel scrolls
     * there and then reports the scroll to the scrolling listeners; otherwise it jumps silently.
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = getItemsCount();
        if (count == 0) return;
        index = Math.max(0, Math.min(index, count - 1));
        // Already resting exactly on the target item, so nothing moves.
        if (index == mCurrentItem && mScrollOffset == 0) return;
        int itemHeight = getItemHeight();
        if (animated && itemHeight > 0) {
            startScrolling();
            mJustifying = true;
            mLastScrollY = 0;
            mScroller.forceFinished(true);
            // Example: from item 2 to item 5 at height 40 with offset 0, dy is -120; upward motion
            // moves three items forward in doScroll.
            mScroller.startScroll(0, 0, 0, (mCurrentItem - index) * itemHeight - mScrollOffset, SCROLL_DURATION);
        } else {
            mScroller.forceFinished(true);
            mJustifying = false;
            mScrolling = false;
            mCurrentItem = index;
            mScrollOffset = 0;
        }
        invalidate();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    private int getItemsCount() {
        // A missing adapter counts as no items.
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    private int getItemHeight() {
        // The current item's measured height is cached for all rows.
        if (mItemHeight == 0 && getItemsCount() > 0) {
            View view = getItemView(mCurrentItem);
            if (view != null) {
                mItemHeight = view.getMeasuredHeight();
            }
        }
        if (mItemHeight == 0) {
            // Before any row has a height, fall back to a fifth of the view, e.g. 50 for a 250 px
            // wheel.
            return getHeight() / VISIBLE_ITEMS;
        }
        return mItemHeight;
    }

    /**
     * Gets the adapter's view for index, reusing the view last shown in the same slot, measured to
     * the wheel's width.
     */
    private View getItemView(int index) {
        // The seven rows drawn in one pass have consecutive indices, so index % 7 gives each its
        // own slot.
        int slot = index % mItemViews.length;
        View view = mAdapter.getItem(index, mItemViews[slot], null);
        if (view == null) return null;
        mItemViews[slot] = view;
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Rows get exactly the content width once laid out; before that they take their natural
        // width.
        int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Laid out at the origin because onDraw translates the canvas to each row's place.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int count = getItemsCount();
        // Fresh views for items from five before up to four after the current one set the width to
        // the widest row.
        for (int i = Math.max(0, mCurrentItem - VISIBLE_ITEMS); i < Math.min(count, mCurrentItem + VISIBLE_ITEMS); i++) {
            View view = mAdapter.getItem(i, null, null);
            if (view != null) {
                view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                width = Math.max(width, view.getMeasuredWidth());
                // The first row measured fixes the item height if none is known yet.
                if (mItemHeight == 0) mItemHeight = view.getMeasuredHeight();
            }
        }
        width = Math.max(width + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth());
        int height = Math.max(mItemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        if (count == 0) return;
        int itemHeight = getItemHeight();
        // Example: height 250 and item height 50 put the centre row's top at 100.
        int centerTop = (getHeight() - itemHeight) / 2;
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = mCurrentItem + i;
            if (index < 0 || index >= count) continue;
            View view = getItemView(index);
            if (view == null) continue;
            canvas.save();
            // Row i sits i item heights from the centre plus the drag shift: i = -1 with offset 20
            // draws at 70.
            canvas.translate(getPaddingLeft(), centerTop + i * itemHeight + mScrollOffset);
            view.draw(canvas);
            canvas.restore();
        }
        // The fades cover exactly the space above and below the centre row.
        int shadowHeight = centerTop;
        mTopShadow.setBounds(0, 0, getWidth(), shadowHeight);
        mTopShadow.draw(canvas);
        mBottomShadow.setBounds(0, getHeight() - shadowHeight, getWidth(), getHeight());
        mBottomShadow.draw(canvas);
        canvas.drawLine(0, centerTop, getWidth(), centerTop, mLinePaint);
        canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight, mLinePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are consumed but ignored when disabled or empty.
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Keeps a scrolling parent from taking over the vertical drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        boolean handled = mGestureDetector.onTouchEvent(event);
        int action = event.getAction();
        // A fling is handled by the detector; a plain release after a drag, or a cancel, snaps to
        // the nearest item instead.
        if (!handled && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            justify();
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            int y = mScroller.getCurrY();
            doScroll(y - mLastScrollY);
            mLastScrollY = y;
            // When the Scroller ends, a snap or animated jump finishes scrolling, while an ended
            // fling is snapped first.
            if (mScroller.isFinished()) {
                if (mJustifying) {
                    mJustifying = false;
                    finishScrolling();
                } else {
                    justify();
                }
            }
            // Keeps frames coming until computeScrollOffset reports the Scroller done.
            postInvalidateOnAnimation();
        }
    }

    /**
     * Moves the rows by dy pixels. Each full item height passed changes the current item; the rows
     * stop at the first and the last item.
     */
    private void doScroll(int dy) {
        int itemHeight = getItemHeight();
        int count = getItemsCount();
        if (itemHeight <= 0 || count == 0) return;
        mScrollOffset += dy;
        // Example: height 40, offset 30, dy 25 gives 55, so the item before becomes current with
        // offset 15.
        while (mScrollOffset >= itemHeight && mCurrentItem > 0) {
            mCurrentItem--;
            mScrollOffset -= itemHeight;
        }
        while (mScrollOffset <= -itemHeight && mCurrentItem < count - 1) {
            mCurrentItem++;
            mScrollOffset += itemHeight;
        }
        // Past the first or last item the offset is pinned to 0 and a fling is stopped; a snap is
        // left running so its end still reaches finishScrolling.
        if ((mCurrentItem == 0 && mScrollOffset > 0) || (mCurrentItem == count - 1 && mScrollOffset < 0)) {
            mScrollOffset = 0;
            if (!mJustifying) mScroller.forceFinished(true);
        }
    }

    /**
     * Settles the rows on the nearest item, then finishes scrolling.
     */
    private void justify() {
        int itemHeight = getItemHeight();
        int distance;
        // Example: height 40 and offset 25 (over 20) snaps forward 15 to the previous item; offset
        // 10 snaps back by -10.
        if (mScrollOffset > itemHeight / 2 && mCurrentItem > 0) {
            distance = itemHeight - mScrollOffset;
        } else if (mScrollOffset < -itemHeight / 2 && mCurrentItem < getItemsCount() - 1) {
            distance = -itemHeight - mScrollOffset;
        } else {
            distance = -mScrollOffset;
        }
        // Already aligned, so scrolling finishes now with no animation.
        if (distance == 0) {
            mJustifying = false;
            finishScrolling();
            return;
        }
        mJustifying = true;
        mLastScrollY = 0;
        mScroller.startScroll(0, 0, 0, distance, JUSTIFY_DURATION);
        invalidate();
    }

    private void startScrolling() {
        if (!mScrolling) {
            mScrolling = true;
            // Iterates over a copy so a listener may add listeners while being notified.
            for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(mScrollingListeners)) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        // Redraws even when no scroll was in progress.
        invalidate();
        if (mScrolling) {
            mScrolling = false;
            for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(mScrollingListeners)) {
                listener.onScrollingFinished(this);
            }
        }
    }
}
