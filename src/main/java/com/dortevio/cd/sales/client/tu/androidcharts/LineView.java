/*
 * Custom view that draws one or more integer series as lines over fixed-width slots, with optional
 * dashed slot guides and value labels. The data setters replace the data and request both a new
 * layout and a redraw. onMeasure makes the width follow the slot count, so the view can be wider
 * than its parent. onDraw scales every series against one shared maximum.
 */
package com.dortevio.cd.sales.client.tu.androidcharts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * 折线图：每个底部文字占一格，每条数据线按格画点连线。格子总宽超过父布局时放在 HorizontalScrollView 中横向滚动。
 */
public class LineView extends View {
	/** 每个点上方都显示数值 */
	public static final int SHOW_POPUPS_ALL = 1;
	/** 只在最大值和最小值上显示数值 */
	public static final int SHOW_POPUPS_MAXMIN_ONLY = 2;
	/** 不显示数值 */
	public static final int SHOW_POPUPS_NONE = 3;

	/**
	 * Colours are used in turn by series index, so a fourth series reuses the first colour.
	 */
	private static final int[] LINE_COLORS = { Color.rgb(0xf3, 0x97, 0x27), Color.rgb(0x33, 0x77, 0xcc),
			Color.rgb(0x44, 0xaa, 0x44) };

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;
	private ArrayList<String> bottomTextList = new ArrayList<String>();
	private ArrayList<ArrayList<Integer>> dataLists = new ArrayList<ArrayList<Integer>>();
	private boolean drawDotLine = false;
	private int showPopupType = SHOW_POPUPS_NONE;

	public LineView(Context context) {
		this(context, null);
	}

	public LineView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LineView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		density = context.getResources().getDisplayMetrics().density;
	}

	public void setBottomTextList(ArrayList<String> bottomTextList) {
		// Null becomes an empty list so that later size checks are safe to call, and a relayout is
		// requested because the slot count, and so the width, may change.
		this.bottomTextList = bottomTextList == null ? new ArrayList<String>() : bottomTextList;
		requestLayout();
		invalidate();
	}

	/**
	 * @param drawDotLine 是否在每一格画竖向虚线
	 */
	public void setDrawDotLine(boolean drawDotLine) {
		this.drawDotLine = drawDotLine;
		invalidate();
	}

	/**
	 * @param popupType SHOW_POPUPS_ALL、SHOW_POPUPS_MAXMIN_ONLY 或 SHOW_POPUPS_NONE
	 */
	public void setShowPopup(int popupType) {
		this.showPopupType = popupType;
		invalidate();
	}

	public void setDataList(ArrayList<ArrayList<Integer>> dataLists) {
		this.dataLists = dataLists == null ? new ArrayList<ArrayList<Integer>>() : dataLists;
		requestLayout();
		invalidate();
	}

	private float slotWidth() {
		// Each slot is 60 dp, which is 120 px at a density of 2.
		return 60 * density;
	}

	private int slotCount() {
		// The slot count is the longest of the label list and every series, so no point or label
		// falls outside the measured width.
		int count = bottomTextList.size();
		for (ArrayList<Integer> list : dataLists) {
			count = Math.max(count, list.size());
		}
		return count;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = Math.max(getSuggestedMinimumWidth(), (int) (slotCount() * slotWidth()));
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? (int) (200 * density)
				: MeasureSpec.getSize(heightMeasureSpec);
		// The width never drops below the content width, even when the parent offers less, which
		// lets a horizontal scroller pan the view. An unspecified height falls back to 200 dp.
		setMeasuredDimension(Math.max(width, resolveSize(width, widthMeasureSpec)), height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float textSize = 12 * density;
		float top = textSize * 2;
		// The top and bottom margins are each two text sizes, and drawing is skipped when the view
		// is too short to leave room between them.
		float bottom = getHeight() - textSize * 2;
		if (bottom <= top) {
			return;
		}
		float slot = slotWidth();
		int max = 0;
		for (ArrayList<Integer> list : dataLists) {
			for (Integer v : list) {
				if (v != null && v > max) {
					max = v;
				}
			}
		}
		// Using 1 when every value is 0 or less, or there are no values, avoids dividing by zero
		// below.
		if (max == 0) {
			max = 1;
		}

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(density);
		paint.setColor(Color.rgb(0xcc, 0xcc, 0xcc));
		canvas.drawLine(0, bottom, getWidth(), bottom, paint);
		if (drawDotLine) {
			paint.setPathEffect(new DashPathEffect(new float[] { 4 * density, 4 * density }, 0));
			for (int i = 0; i < slotCount(); i++) {
				float x = slot * i + slot / 2;
				canvas.drawLine(x, top, x, bottom, paint);
			}
			paint.setPathEffect(null);
		}

		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.rgb(0x66, 0x66, 0x66));
		for (int i = 0; i < bottomTextList.size(); i++) {
			String text = bottomTextList.get(i);
			if (text != null) {
				canvas.drawText(text, slot * i + slot / 2, bottom + textSize * 1.5f, paint);
			}
		}

		for (int l = 0; l < dataLists.size(); l++) {
			ArrayList<Integer> list = dataLists.get(l);
			int color = LINE_COLORS[l % LINE_COLORS.length];
			int maxIndex = -1, minIndex = -1;
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i) == null) {
					continue;
				}
				// Null values are skipped, ties keep the first index, and a series with one value
				// uses the same index for both max and min.
				if (maxIndex < 0 || list.get(i) > list.get(maxIndex)) {
					maxIndex = i;
				}
				if (minIndex < 0 || list.get(i) < list.get(minIndex)) {
					minIndex = i;
				}
			}
			float lastX = 0, lastY = 0;
			boolean hasLast = false;
			for (int i = 0; i < list.size(); i++) {
				Integer v = list.get(i);
				if (v == null) {
					// A null value breaks the line, so the next point starts a new segment.
					hasLast = false;
					continue;
				}
				float x = slot * i + slot / 2;
				// On a 400 px tall view at density 2, top is 48 and bottom is 352; with a max of
				// 10, a value of 5 lands at y 200.
				float y = bottom - (bottom - top) * v / max;
				paint.setColor(color);
				paint.setStrokeWidth(2 * density);
				if (hasLast) {
					canvas.drawLine(lastX, lastY, x, y, paint);
				}
				canvas.drawCircle(x, y, 3 * density, paint);
				if (showPopupType == SHOW_POPUPS_ALL
						|| (showPopupType == SHOW_POPUPS_MAXMIN_ONLY && (i == maxIndex || i == minIndex))) {
					paint.setColor(Color.rgb(0x33, 0x33, 0x33));
					canvas.drawText(String.valueOf(v), x, y - textSize / 2, paint);
				}
				lastX = x;
				lastY = y;
				hasLast = true;
			}
		}
	}
}
