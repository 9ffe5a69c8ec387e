/*
 * Builds one TextView tab per title, each an equal share of the width, and draws a highlight bar
 * one tab wide along the bottom edge. After setViewPager, a page change listener feeds scroll
 * progress into mBarPosition, which dispatchDraw turns into pixels. It also recolours the tab of
 * each newly selected page. Tapping a tab asks the pager for that page, which in turn drives the
 * same listener.
 */
package com.dortevio.cd.sales.client2.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.List;

/**
 * Row of equal-width tabs over a ViewPager. Tapping a tab shows its page, the selected page's tab
 * text is highlighted, and a bar under the tabs follows the pager while it scrolls.
 */
public class ViewpagerIndicator extends LinearLayout {
    private static final int COLOR_NORMAL = Color.DKGRAY;
    private static final int COLOR_HIGHLIGHT = 0xFF2196F3;

    private ViewPager mViewPager;
    private final Paint mPaint = new Paint();
    /**
     * Three dp, rounded down to whole pixels.
     */
    private final int mBarHeight;
    /** Left edge of the bar, in tab widths. */
    private float mBarPosition = 0;

    public ViewpagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mPaint.setColor(COLOR_HIGHLIGHT);
        mPaint.setAntiAlias(true);
        mBarHeight = (int) (3 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Shows page position and follows the pager from now on. The pager's own listeners stay.
     */
    public void setViewPager(ViewPager viewPager, int position) {
        mViewPager = viewPager;
        // The listener is added, not swapped in, so each call to setViewPager adds another one to
        // the pager.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Fractional while dragging: page 1 scrolled a quarter of the way gives 1.25, so
                // the bar sits a quarter tab past tab 1.
                mBarPosition = position + positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                highlightTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        viewPager.setCurrentItem(position);
        // Bar and highlight are set directly here rather than left to the listener, so they match
        // the requested page even when the pager reports no change for it.
        mBarPosition = position;
        highlightTab(position);
    }

    /**
     * One tab per title, in page order.
     */
    public void setTabItemTitles(List<String> titles) {
        removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            // A final copy of the loop counter, so each tab's click handler opens its own page.
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(16);
            tab.setTextColor(COLOR_NORMAL);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mViewPager != null) {
                        mViewPager.setCurrentItem(index);
                    }
                }
            });
            // Zero width with weight 1 gives every tab an equal share of the row.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // New tabs start highlighted on the pager's page, or on tab 0 if no pager is set yet.
        highlightTab(mViewPager == null ? 0 : mViewPager.getCurrentItem());
    }

    private void highlightTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(i == position ? COLOR_HIGHLIGHT : COLOR_NORMAL);
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = getChildCount();
        if (count == 0) return;
        // Example: width 900 with 3 tabs gives tabWidth 300; mBarPosition 1.25 puts the bar's left
        // edge at 375.
        float tabWidth = (float) getWidth() / count;
        float left = tabWidth * mBarPosition;
        // Drawn after the children, so the bar lies over the tabs along the bottom mBarHeight
        // pixels.
        canvas.drawRect(left, getHeight() - mBarHeight, left + tabWidth, getHeight(), mPaint);
    }
}
