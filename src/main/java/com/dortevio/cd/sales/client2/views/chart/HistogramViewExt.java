/*
 * Draws a paired bar chart on top of HistogramView. Each x slot gets a bar for the first series
 * and a bar for the second series side by side, plus a dot showing the percentage change from the
 * first value to the second. setData stores the second series, and the overridden hooks extend the
 * base class's max-value, column, dot and animation steps to cover it. Columns and dots are reused
 * across data changes and given new targets, and anim steps them all until every one is at rest.
 */
package com.dortevio.cd.sales.client2.views.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.dortevio.cd.sales.client2.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 柱状图控件，扩展一组数据版本
 */
public class HistogramViewExt extends HistogramView {

    /**
     * Bars for the second series, kept index-aligned with mColumns because drawColumns reads both
     * lists at the same index.
     */
    protected ArrayList<Column> mColumns2 = new ArrayList<>();

    private ArrayList<Integer> mYValues2;

    public HistogramViewExt(Context context) {
        super(context);
    }

    public HistogramViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * All three lists must be non-null and as long as xTexts; any mismatch clears the chart by
     * passing nulls to the base class.
     */
    public void setData(ArrayList<String> xTexts, ArrayList<Integer> values, ArrayList<Integer> values2) {
        if (xTexts == null || values == null || values2 == null
                || values.size() != xTexts.size() || values2.size() != xTexts.size()) {
            super.setData(null, null);
            return;
        }
        // Set before super.setData because calculateMaxValue, updateColumns and updateDots all
        // read it.
        mYValues2 = values2;
        super.setData(xTexts, values);
    }

    @Override
    protected void calculateMaxValue() {
        super.calculateMaxValue();

        // Collections.max needs mYValues2 to be non-empty. The scale covers the larger of the two
        // series, so both bar sets share one mMaxValue.
        int maxValue = Collections.max(mYValues2);
        mMaxValue = Math.max(mMaxValue, getCeilMaxValue(maxValue));
    }

    @Override
    protected void drawColumns(Canvas canvas) {
        float bottomY = getHeight() - mBottomTextHeight;
        float xTextY = bottomY + mXTextPaint.getTextSize() + DisplayUtils.dip2px(getContext(), 12);
        // Half a column width plus 2dp: first-series bars sit this far left of the slot position
        // and second-series bars sit this far right.
        float c2Offset = mColumnWidth / 2.0f + DisplayUtils.dip2px(getContext(), 2);

        for (int i = 0; i < mColumns.size(); i++) {
            Column column = mColumns.get(i);
            // Since first-series bars are created at the slot position minus c2Offset, adding it
            // back centres the label under the pair.
            canvas.drawText(column.xText, column.x + c2Offset, xTextY, mXTextPaint);

            mColumnPaint.setColor(0xffccc8c8);
            canvas.drawRect(column.rectF, mColumnPaint);

            column = mColumns2.get(i);
            mColumnPaint.setColor(0xff48a4f2);
            canvas.drawRect(column.rectF, mColumnPaint);
        }

        // Value texts are drawn in a separate pass after all bars so that no later bar paints over
        // an earlier label.
        for (int i = 0; i < mColumns.size(); i++) {
            Column column = mColumns.get(i);
            canvas.drawText("" + column.data, column.x, column.y - 2, mYValuePaint);
            column = mColumns2.get(i);
            canvas.drawText("" + column.data, column.x, column.y - 2, mYValuePaint);
        }
    }

    @Override
    protected void drawPoint(Canvas canvas, float x, float y, float value) {
        // Centres the marker bitmap on (x, y).
        float left = x - mPointBitmap.getWidth() / 2.0f;
        float top = y - mPointBitmap.getHeight() / 2.0f;

        canvas.drawBitmap(mPointBitmap, left, top, mYPointPaint);

        String percent = "%.2f%%";
        // The colour depends only on the sign, and zero uses the non-negative colour. The format
        // turns 5.5 into "5.50%".
        if (value < 0) {
            mYIncreaseTextPaint.setColor(0xff18cc71);
        } else {
            mYIncreaseTextPaint.setColor(0xffff1a1a);
        }
        float xTextOffset = mColumnWidth / 2.0f + DisplayUtils.dip2px(getContext(), 1);
        canvas.drawText(String.format(percent, value), x + xTextOffset, y + mYIncreaseTextPaint.getTextSize() / 2, mYIncreaseTextPaint);
    }

    @Override
    protected void updateColumns() {
        float bottomY = getHeight() - mBottomTextHeight;
        float c2Offset = mColumnWidth / 2.0f + DisplayUtils.dip2px(getContext(), 2);

        for (int i = 0; i < mXTexts.size(); i++) {
            float x = mXOff + mXStep * i;
            // The bar top is measured up from bottomY. With bottomY 300, mContentHeight 200 and
            // mMaxValue 100, a value of 50 gives y = 200.
            float y = bottomY - (float) mYValues.get(i) / mMaxValue * mContentHeight;
            float y2 = bottomY - (float) mYValues2.get(i) / mMaxValue * mContentHeight;
            // Existing columns are retargeted so they animate to the new height; only slots beyond
            // the current count get new Column objects.
            if (i < mColumns.size()) {
                Column column = mColumns.get(i);
                column.setTargetData(y, mXTexts.get(i), mYValues.get(i), 0);
            } else {
                Column column = new Column(x - c2Offset, bottomY, y, mXTexts.get(i), mYValues.get(i), 0);
                mColumns.add(column);
            }

            if (i < mColumns2.size()) {
                Column column = mColumns2.get(i);
                column.setTargetData(y2, mXTexts.get(i), mYValues2.get(i), 0);
            } else {
                Column column = new Column(x + c2Offset, bottomY, y2, mXTexts.get(i), mYValues2.get(i), 0);
                mColumns2.add(column);
            }
        }

        // Trims surplus columns from the end when the new data has fewer x texts.
        int removeCount = mColumns.size() - mXTexts.size();
        for (int i = 0; i < removeCount; i++) {
            mColumns.remove(mColumns.size() - 1);
        }

        removeCount = mColumns2.size() - mXTexts.size();
        for (int i = 0; i < removeCount; i++) {
            mColumns2.remove(mColumns2.size() - 1);
        }
    }

    @Override
    protected void updateDots() {
        float bottomY = getHeight() - mBottomTextHeight;
        float c2Offset = mColumnWidth / 2.0f + DisplayUtils.dip2px(getContext(), 2);

        // Both bounds start at 0.1, so the scale stays non-zero even when every change is zero.
        float maxPercent = 0.1f;
        float minPercent = 0.1f;
        int dotCount = 0;
        for (int i = 0; i < mYValues2.size(); i++) {
            int v0 = mYValues.get(i);
            // Slots whose first value is zero or negative get no dot, which avoids dividing by
            // zero. dotCount, not i, indexes mDots, so skipped slots leave no gaps.
            if (v0 <= 0) {
                continue;
            }
            // Percentage change from the first value to the second: 200 and 250 give 25.
            float v1 = (float) (mYValues2.get(i) - v0) / (float) v0 * 100;
            if (v1 > 0) {
                maxPercent = Math.max(maxPercent, v1);
            } else {
                minPercent = Math.min(minPercent, v1);
            }
            float x = mXOff + mXStep * i + c2Offset;
            if (dotCount < mDots.size()) {
                Dot dot = mDots.get(dotCount);
                dot.setTargetData(x, 0, v1);
            } else {
                // y is left at 0 here because the range is known only after every change has been
                // seen; the second loop below sets it.
                Dot dot = new Dot(x, 0, x, 0, v1);
                mDots.add(dot);
            }
            dotCount++;
        }

        // The range is made symmetric around zero, so a zero change always sits at half the
        // content height.
        if (maxPercent < Math.abs(minPercent)) {
            maxPercent = Math.abs(minPercent);
        }
        maxPercent = getCeilMaxValue(maxPercent);

        minPercent = -maxPercent;

        int removeCount = mDots.size() - dotCount;
        for (int i = 0; i < removeCount; i++) {
            mDots.remove(mDots.size() - 1);
        }

        float realContentHeight = maxPercent - minPercent;
        for (int i = 0; i < mDots.size(); i++) {
            Dot dot = mDots.get(i);
            // If getCeilMaxValue returned 50, the range would be -50 to 50, and a change of 25
            // would land at bottomY minus three quarters of mContentHeight.
            float y = bottomY - (dot.data - minPercent) / realContentHeight * mContentHeight;
            dot.setTargetData(dot.targetX, y, dot.data);
        }
    }

    @Override
    protected void anim() {
        // Returning without reposting stops the animation loop while the view is hidden.
        if (getVisibility() != VISIBLE) {
            return;
        }

        boolean needNewFrame = false;
        for (Dot dot : mDots) {
            dot.update();
            if (!dot.isAtRest()) {
                needNewFrame = true;
            }
        }

        for (Column column : mColumns) {
            column.update();
            if (!column.isAtRest()) {
                needNewFrame = true;
            }
        }

        for (Column column : mColumns2) {
            column.update();
            if (!column.isAtRest()) {
                needNewFrame = true;
            }
        }

        // Redraws every frame, and schedules another step after 25 ms only while some dot or
        // column is still moving.
        invalidate();
        if (needNewFrame) {
            postDelayed(mAnimationRunnable, 25);
        }
    }
}
