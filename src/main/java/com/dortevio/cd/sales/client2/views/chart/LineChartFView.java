/*
 * Wraps a LineChartView in a horizontal scroll view and overlays a YDatumView on top of it inside
 * this frame. The chart reports its y-axis positions and labels through a listener, which passes
 * them to the overlay. This keeps the axis fixed while the chart scrolls beneath it. setData only
 * forwards to the chart.
 */
package com.dortevio.cd.sales.client2.views.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;

/**
 * 基于FrameLayout的LineChartView容器，左侧叠加Y轴基准视图
 */
public class LineChartFView extends FrameLayout {

    YDatumView mLeftYDatumView;
    LineChartView mLineChartView;

    public LineChartFView(Context context) {
        super(context);
        init();
    }

    public LineChartFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        HorizontalScrollView sv = new HorizontalScrollView(getContext());
        sv.setHorizontalScrollBarEnabled(false);

        mLineChartView = new LineChartView(getContext());
        // A WRAP_CONTENT width lets the chart grow wider than the frame and scroll.
        sv.addView(mLineChartView, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

        addView(sv, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mLeftYDatumView = new YDatumView(getContext());
        // Added after the scroll view, so the frame draws it on top.
        addView(mLeftYDatumView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        mLineChartView.setYDatumChangeListener(new YDatumChangeListener() {
            @Override
            public void onChange(ArrayList<Float> yDatum, ArrayList<String> yDatumTexts) {
                mLeftYDatumView.setData(yDatum, yDatumTexts);
            }

            // The variant carrying right-side values is ignored; only the left axis is shown.
            @Override
            public void onChange(ArrayList<Float> ys, ArrayList<String> yTexts, ArrayList<Float> rightYs, ArrayList<String> rightYTexts) {
            }
        });
    }

    public void setData(ArrayList<Item> data) {
        mLineChartView.setData(data);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean measureChildManually = false;
        // A measured width of zero or less means this view has not been measured yet.
        if (getMeasuredWidth() <= 0) {
            measureChildManually = true;
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (measureChildManually) {
            // On that first pass, the chart is measured again directly against this frame's own
            // specs, after the normal child measurement.
            measureChild(mLineChartView, widthMeasureSpec, heightMeasureSpec);
        }
    }
}
