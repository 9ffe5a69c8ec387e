/*
 * Variant of the doughnut chart that grows its segments one after another and draws only arcs up
 * to mCurIndex. It overrides removeAnim and startAnim so the base updateArcs posts this class's
 * runnable. It also doubles the step to 6dp once sized.
 */
package com.dortevio.cd.sales.client2.views.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.dortevio.cd.sales.client2.utils.DisplayUtils;

public class DoughnutView2 extends DoughnutView {


	public DoughnutView2(Context context) {
		super(context);
	}
	public DoughnutView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		setAnimVelocity(DisplayUtils.dip2px(getContext(), 6));
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	protected void drawRing(Canvas canvas) {
		// Only finished segments and the one in progress are drawn.
		for (int i = 0; i <= mCurIndex; i++) {
			if (i < mColors.length) {
				mPaint.setColor(mColors[i]);
			} else {
				mPaint.setColor(mOthersColor);
			}

			Arc arc = mArcs.get(i);
			canvas.drawArc(mRectF, arc.starDegree, arc.angle, false, mPaint);
		}
	}


	protected void drawRingText(Canvas canvas) {
		for (int i = 0; i <= mCurIndex; i++) {
			Arc arc = mArcs.get(i);
			mTextPaint.setColor(0xff000000);
			mTextPaint.setTextSize(DisplayUtils.dip2px(getContext(), 14));
			canvas.drawText(arc.text, arc.centerX, arc.centerY, mTextPaint);

			mTextPaint.setColor(0xffffffff);
			mTextPaint.setTextSize(DisplayUtils.dip2px(getContext(), 10));
			canvas.drawText(String.format(format, arc.percent), arc.centerX, arc.centerY
					+ mTextPaint.getTextSize() + 2, mTextPaint);
		}
	}
	
	/**
	 * Index of the arc now animating; it is reset before the base rebuild because that call ends
	 * by starting the animation.
	 */
	private int mCurIndex = 0;
	protected void updateArcs() {
		mCurIndex = 0;
		super.updateArcs();
	}

	protected void removeAnim() {
		removeCallbacks(mAnimationRunnable);
	}

	protected void startAnim() {
		removeAnim();
		post(mAnimationRunnable);
	}

	// Animates the arcs one after another
	private Runnable mAnimationRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (getVisibility() != View.VISIBLE) {
				return;
			}
			// Only the current arc advances; once it reaches its target, the next one starts.
			Arc arc = mArcs.get(mCurIndex);
			arc.update();
			invalidate();
			if (arc.isAtRest()) {
				mCurIndex++;
			}
			if (mCurIndex < mArcs.size()) {
				postDelayed(this, 25);
			} else {
				// Clamped to the last index after the final arc, so the draw loops keep showing
				// every arc.
				mCurIndex = mArcs.size() - 1;
			}
		}
	};

}
