/*
 * Draws a progress ring whose stroke, radius and text size all scale with the smaller side of the
 * view.
 */
package com.dortevio.cd.sales.client.tu.androidcharts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度：灰色底环上按百分比（0~100）画一段橙色圆弧，中间显示百分比文字。
 */
public class RoundProgressBar extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private float progress;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * @param progress 百分比；超出 0~100 的值按边界画，文字照原值显示
	 */
	public void setProgress(float progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		if (size <= 0) {
			return;
		}
		// For a 200 px side, the stroke is 20 px and the radius is 80, so the stroke's outer edge
		// sits at 90 and leaves 10 px of margin.
		float stroke = size / 10;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = size / 2 - stroke;
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.rgb(0xdd, 0xdd, 0xdd));
		canvas.drawCircle(cx, cy, radius, paint);

		// The sweep is clamped to the range 0 to 100 and starts at the top (-90 degrees), going
		// clockwise, so a progress of 25 gives a 90 degree sweep.
		float sweep = 360 * Math.max(0, Math.min(100, progress)) / 100;
		paint.setColor(Color.rgb(0xf3, 0x97, 0x27));
		canvas.drawArc(oval, -90, sweep, false, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.rgb(0x66, 0x33, 0x10));
		paint.setTextSize(size / 4);
		paint.setTextAlign(Paint.Align.CENTER);
		// Whole numbers drop the decimal, so 50 shows 50% while 12.5 shows 12.5%.
		String text = (progress == (int) progress ? String.valueOf((int) progress) : String.valueOf(progress)) + "%";
		// Shifting by half of descent plus ascent centres the text vertically on cy.
		canvas.drawText(text, cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
	}
}
