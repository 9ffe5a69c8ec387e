/*
 * Draws one filled circle centred in the view, with a diameter equal to the smaller of the view's
 * width and height.
 */
package com.dortevio.cd.sales.client.tu.androidcharts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 饼图区域。当前界面只控制它的显示与隐藏，不传入数据，所以它画一个完整的圆（全部 = 100%）。
 */
public class PieView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PieView(Context context) {
		this(context, null);
	}

	public PieView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PieView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// The fill colour is set once here and never changes afterwards.
		paint.setColor(Color.rgb(0xf3, 0x97, 0x27));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A zero width or height gives a radius of 0, so nothing is drawn before the view is laid
		// out.
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		if (radius > 0) {
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
		}
	}
}
