/*
 * Builds a bar chart widget from three stacked children: a horizontally scrolling
 * HistogramViewExt, a YDatumView overlaid on it, and a legend row. setData and setTip are passed
 * straight to the histogram. The histogram reports its y-axis values and labels through a
 * YDatumChangeListener, which pushes them into the datum view for either one axis or left and
 * right axes. setLegend fills and shows or hides the legend views that initLegend creates during
 * construction.
 */
package com.dortevio.cd.sales.client2.views.chart;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.utils.DisplayUtils;

import java.util.ArrayList;

public class HistogramFViewExt extends FrameLayout {

    /**
     * Shared counter that hands out view ids in declaration order, so the seven constants below
     * get 0 through 6; reordering the declarations changes which view each id finds.
     */
    static int START_ID = 0;
    static final int COLUMN_IMGV_ID = START_ID++;
    static final int COLUMN_TV_ID = START_ID++;

    static final int COLUMN_IMGV_ID_2 = START_ID++;
    static final int COLUMN_TV_ID_2 = START_ID++;

    static final int INCREASE_TV_ID = START_ID++;
    static final int INCREASE_IMGV_ID = START_ID++;

    static final int LEGEND_LAYOUT_ID = START_ID++;

    HistogramViewExt mHistogramView;
    YDatumView mDatumView;

    public HistogramFViewExt(Context context) {
        super(context);
        init();
    }

    public HistogramFViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The order of addView calls sets the drawing order: the scroll view is drawn first, the datum
     * view over it, and the legend row last, on top.
     */
    private void init() {

        HorizontalScrollView hs = new HorizontalScrollView(getContext());
        hs.setHorizontalScrollBarEnabled(false);
        mHistogramView = new HistogramViewExt(getContext());
        // The histogram is the scroll view's only child, so the chart scrolls sideways while the
        // datum view stays fixed.
        hs.addView(mHistogramView, -1, -1);

        addView(hs, -1, -1);

        mDatumView = new YDatumView(getContext());
        addView(mDatumView, -1, -1);
        // Each callback from the histogram is forwarded to the datum view, so the datum view only
        // shows what the histogram last reported.
        mHistogramView.setYDatumChangeListener(new YDatumChangeListener() {
            @Override
            public void onChange(ArrayList<Float> yDatum, ArrayList<String> yDatumTexts) {
                mDatumView.setData(yDatum, yDatumTexts);
            }

            @Override
            public void onChange(ArrayList<Float> leftyDatum, ArrayList<String> leftyDatumTexts, ArrayList<Float> rightyDatum, ArrayList<String> rightDatumTexts) {
                mDatumView.setData(leftyDatum, leftyDatumTexts, rightyDatum, rightDatumTexts);
            }
        });
        initLegend();
    }

    public void setData(ArrayList<String> xDatumTexts, ArrayList<Integer> data, ArrayList<Integer> data2) {
        mHistogramView.setData(xDatumTexts, data, data2);
    }

    public void setLegend(String columnLegend, String columnLegend2, String increaseLegend) {
        // The whole legend row is shown only when all three labels are non-empty; with one empty
        // label the row stays GONE, even though the pairs below are still set visible.
        if (!TextUtils.isEmpty(columnLegend) && !TextUtils.isEmpty(columnLegend2) && !TextUtils.isEmpty(increaseLegend)) {
            findViewById(LEGEND_LAYOUT_ID).setVisibility(VISIBLE);
        } else {
            findViewById(LEGEND_LAYOUT_ID).setVisibility(GONE);
        }
        // Each label and its colour swatch are toggled as a pair; any exception while setting one
        // pair hides only that pair, leaving the other two unchanged.
        try {
            TextView tv = (TextView)findViewById(COLUMN_TV_ID);
            tv.setText(columnLegend);
            findViewById(COLUMN_TV_ID).setVisibility(VISIBLE);
            findViewById(COLUMN_IMGV_ID).setVisibility(VISIBLE);
        } catch (Exception e) {
            findViewById(COLUMN_TV_ID).setVisibility(GONE);
            findViewById(COLUMN_IMGV_ID).setVisibility(GONE);
        }
        try {
            TextView tv = (TextView) findViewById(COLUMN_TV_ID_2);
            tv.setText(columnLegend2);
            findViewById(COLUMN_TV_ID_2).setVisibility(VISIBLE);
            findViewById(COLUMN_IMGV_ID_2).setVisibility(VISIBLE);
        } catch (Exception e) {
            findViewById(COLUMN_TV_ID_2).setVisibility(GONE);
            findViewById(COLUMN_IMGV_ID_2).setVisibility(GONE);
        }
        try {
            TextView tv = (TextView) findViewById(INCREASE_TV_ID);
            tv.setText(increaseLegend);
            findViewById(INCREASE_TV_ID).setVisibility(VISIBLE);
            findViewById(INCREASE_IMGV_ID).setVisibility(VISIBLE);
        } catch (Exception e) {
            findViewById(INCREASE_TV_ID).setVisibility(GONE);
            findViewById(INCREASE_IMGV_ID).setVisibility(GONE);
        }
    }

    private void initLegend() {
        LinearLayout legendLayout = new LinearLayout(getContext());
        legendLayout.setOrientation(LinearLayout.HORIZONTAL);
        legendLayout.setGravity(Gravity.CENTER);
        legendLayout.setId(LEGEND_LAYOUT_ID);
        legendLayout.setVisibility(GONE);

        // Swatches are 30dp by 8dp. The first swatch uses lpi with no margin; the second and the
        // line icon share lpi2, which adds a 15dp gap after the preceding label.
        LinearLayout.LayoutParams lpi = new LinearLayout.LayoutParams((int)DisplayUtils.dip2px(getContext(), 30), (int)DisplayUtils.dip2px(getContext(), 8));
        LinearLayout.LayoutParams lpi2 = new LinearLayout.LayoutParams((int)DisplayUtils.dip2px(getContext(), 30), (int)DisplayUtils.dip2px(getContext(), 8));
        lpi2.leftMargin = (int) DisplayUtils.dip2px(getContext(), 15);
        // One LayoutParams instance is reused for all three labels, so a change to lpt affects
        // every label.
        LinearLayout.LayoutParams lpt = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpt.leftMargin = (int) DisplayUtils.dip2px(getContext(), 5);

        ImageView columnImg = new ImageView(getContext());
        columnImg.setBackgroundColor(0xffccc8c8);
        columnImg.setId(COLUMN_IMGV_ID);
        legendLayout.addView(columnImg, lpi);

        TextView columnTv = new TextView(getContext());
        columnTv.setId(COLUMN_TV_ID);
        columnTv.setTextSize(10f);
        columnTv.setTextColor(0xff000000);
        legendLayout.addView(columnTv, lpt);

        ImageView columnImg2 = new ImageView(getContext());
        columnImg2.setBackgroundColor(0xff48a4f2);
        columnImg2.setId(COLUMN_IMGV_ID_2);
        legendLayout.addView(columnImg2, lpi2);

        TextView columnTv2 = new TextView(getContext());
        columnTv2.setId(COLUMN_TV_ID_2);
        columnTv2.setTextSize(10f);
        columnTv2.setTextColor(0xff000000);
        legendLayout.addView(columnTv2, lpt);

        ImageView increaseImg = new ImageView(getContext());
        increaseImg.setImageResource(R.drawable.ic_line_legend);
        increaseImg.setId(INCREASE_IMGV_ID);
        legendLayout.addView(increaseImg, lpi2);

        TextView increaseTv = new TextView(getContext());
        increaseTv.setId(INCREASE_TV_ID);
        increaseTv.setTextSize(10f);
        increaseTv.setTextColor(0xff000000);
        legendLayout.addView(increaseTv, lpt);

        // The row spans the full width and is 50dp tall; centre gravity puts the swatches and
        // labels in the middle of that strip.
        addView(legendLayout, -1, (int) DisplayUtils.dip2px(getContext(), 50));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean needMeasureAfter = false;
        // A measured width of zero or less means no earlier measure pass has completed.
        if (getMeasuredWidth() <= 0) {
            needMeasureAfter = true;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (needMeasureAfter) {
            // On that first pass only, the histogram is measured again directly with this layout's
            // own specs, after the scroll view has measured it as usual.
            measureChild(mHistogramView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setTip(String tip) {
        mHistogramView.setTip(tip);
    }
}
