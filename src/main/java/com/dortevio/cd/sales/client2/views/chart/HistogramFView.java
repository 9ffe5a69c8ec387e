/*
 * Stacks three layers in one frame: a horizontally scrolling HistogramView, a YDatumView covering
 * the same area, and a legend row at the top. The histogram reports its y-axis marks through a
 * YDatumChangeListener, and the overlay redraws them from those lists. Because the overlay sits
 * outside the scroll view, it stays put while the columns scroll beneath it. Data and tip text go
 * straight to the histogram, and setLegend shows or hides the legend built in initLegend.
 */
package com.dortevio.cd.sales.client2.views.chart;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.utils.DisplayUtils;

import java.util.ArrayList;

public class HistogramFView extends FrameLayout {

	HistogramView mHistogramView;
	YDatumView mDatumView;

	/**
	 * Child ids come from this static counter in declaration order, 0 through 4, so they are
	 * identical for every instance and are found again with findViewById in setLegend.
	 */
	static int START_ID = 0;
	static final int COLUMN_IMGV_ID = START_ID++;
	static final int COLUMN_TV_ID = START_ID++;
	static final int INCREASE_TV_ID = START_ID++;
	static final int INCREASE_IMGV_ID = START_ID++;
	static final int LEGEND_LAYOUT_ID = START_ID++;

	public HistogramFView(Context context) {
		super(context);
		init();
	}

	public HistogramFView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		HorizontalScrollView hs = new HorizontalScrollView(getContext());
		hs.setHorizontalScrollBarEnabled(false);
		mHistogramView = new HistogramView(getContext());
		// WRAP_CONTENT width lets the histogram grow wider than the frame and scroll horizontally.
		hs.addView(mHistogramView, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		addView(hs, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		mDatumView = new YDatumView(getContext());
		addView(mDatumView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// Two overloads, one with a second, right-hand set of y marks and texts and one without;
		// both forward to the overlay.
		mHistogramView.setYDatumChangeListener(new YDatumChangeListener() {

			@Override
			public void onChange(ArrayList<Float> ys, ArrayList<String> yTexts, ArrayList<Float> rightYs,
					ArrayList<String> rightYTexts) {
				mDatumView.setData(ys, yTexts, rightYs, rightYTexts);
			}

			@Override
			public void onChange(ArrayList<Float> ys, ArrayList<String> yTexts) {
				mDatumView.setData(ys, yTexts);
			}
		});

		initLegend();
	}

	public void setData(ArrayList<String> xTexts, ArrayList<Integer> values) {
		mHistogramView.setData(xTexts, values);
	}

	public void setLegend(String columnLegendText, String increaseLegendText) {
		// The whole legend row is shown only when both texts are non-empty.
		if (TextUtils.isEmpty(columnLegendText) || TextUtils.isEmpty(increaseLegendText)) {
			findViewById(LEGEND_LAYOUT_ID).setVisibility(View.GONE);
		} else {
			findViewById(LEGEND_LAYOUT_ID).setVisibility(View.VISIBLE);
		}
		// If the lookup, cast or setText throws, that swatch-and-text pair is hidden instead of
		// the error propagating.
		try {
			TextView tv = (TextView) findViewById(COLUMN_TV_ID);
			tv.setText(columnLegendText);
			findViewById(COLUMN_TV_ID).setVisibility(View.VISIBLE);
			findViewById(COLUMN_IMGV_ID).setVisibility(View.VISIBLE);
		} catch (Exception e) {
			findViewById(COLUMN_TV_ID).setVisibility(View.GONE);
			findViewById(COLUMN_IMGV_ID).setVisibility(View.GONE);
		}
		try {

			TextView tv = (TextView) findViewById(INCREASE_TV_ID);
			tv.setText(increaseLegendText);
			findViewById(INCREASE_TV_ID).setVisibility(View.VISIBLE);
			findViewById(INCREASE_IMGV_ID).setVisibility(View.VISIBLE);
		} catch (Exception e) {
			findViewById(INCREASE_TV_ID).setVisibility(View.GONE);
			findViewById(INCREASE_IMGV_ID).setVisibility(View.GONE);
		}
	}

	private void initLegend() {
		LinearLayout linearLayout = new LinearLayout(getContext());
		// 0 is LinearLayout.HORIZONTAL; the row starts hidden until setLegend decides.
		linearLayout.setOrientation(0);
		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.setId(LEGEND_LAYOUT_ID);
		linearLayout.setVisibility(View.GONE);

		// The column swatch has no left margin; the line swatch uses lpi, with a 15dp gap after
		// the first label, and both labels share lpt.
		LinearLayout.LayoutParams lpi0 = new LinearLayout.LayoutParams((int) DisplayUtils.dip2px(getContext(), 30),
				(int) DisplayUtils.dip2px(getContext(), 8));

		LinearLayout.LayoutParams lpi = new LinearLayout.LayoutParams((int) DisplayUtils.dip2px(getContext(), 30),
				(int) DisplayUtils.dip2px(getContext(), 8));
		lpi.leftMargin = (int) DisplayUtils.dip2px(getContext(), 15);
		LinearLayout.LayoutParams lpt = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpt.leftMargin = (int) DisplayUtils.dip2px(getContext(), 5);

		ImageView imageView0 = new ImageView(getContext());
		// A solid colour swatch for columns, while the increase entry uses a drawable image.
		imageView0.setBackgroundColor(0xff48a4f2);
		imageView0.setId(COLUMN_IMGV_ID);
		linearLayout.addView(imageView0, lpi0);

		TextView textView0 = new TextView(getContext());
		textView0.setId(COLUMN_TV_ID);
		textView0.setTextSize(10);
		textView0.setTextColor(0xff000000);
		linearLayout.addView(textView0, lpt);

		ImageView imageView = new ImageView(getContext());
		imageView.setImageResource(R.drawable.ic_line_legend);
		imageView.setId(INCREASE_IMGV_ID);
		linearLayout.addView(imageView, lpi);

		TextView textView = new TextView(getContext());
		textView.setId(INCREASE_TV_ID);
		textView.setTextSize(10);
		textView.setTextColor(0xff000000);
		linearLayout.addView(textView, lpt);

		// Added last, so it draws above the scroll view and overlay, 50dp tall at the top.
		addView(linearLayout, LayoutParams.MATCH_PARENT, (int) DisplayUtils.dip2px(getContext(), 50));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		boolean isPreInit = false;
		// Measured width is zero only before the first completed measure; on that pass the
		// histogram is measured once more with this frame's own specs.
		if (getMeasuredWidth() <= 0) {
			isPreInit = true;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (isPreInit) {
			measureChild(mHistogramView, widthMeasureSpec, heightMeasureSpec);
		}
	}

	public void setTip(String tip) {
		mHistogramView.setTip(tip);
	}
}
