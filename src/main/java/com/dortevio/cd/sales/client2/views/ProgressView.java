/*
 * Draws a ring-shaped progress indicator: a full circle in mOtherColor, an arc in mProgressColor
 * starting at the top, and a percentage label in the centre. setProgress only stores the value and
 * raises a flag. The next onDraw turns it into Arc targets through updateArc and posts
 * mAnimationRunnable, which steps the Arc every 25 ms and invalidates until the arc angle reaches
 * its target. onSizeChanged has to run before drawing, because onDraw draws into the mRectF it
 * builds.
 */
package com.dortevio.cd.sales.client2.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.dortevio.cd.sales.client2.utils.DisplayUtils;

public class ProgressView extends View {
    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private Paint mPaint;
    private Arc mArc;
    private Paint mTextPaint;

    private int mProgressColor = 0xFFF5C122;
    private int mOtherColor = 0xFFF7F7F7;
    private static final int START_DEGREE = -90;

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(0xFF808080);
        mTextPaint.setTextSize(DisplayUtils.dip2px(getContext(), 8));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    private RectF mRectF;
    /**
     * Field initializers run after the View constructor has returned, so getContext() is already
     * set here; the default stroke is 2 dp in pixels.
     */
    private float mRingWidth = DisplayUtils.dip2px(getContext(), 2);

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Builds the largest centred square that fits, inset by half the stroke so the ring stays
        // inside the view. Example: w=200, h=100 with a 4 px ring takes the else branch with yOff
        // 50 and gives (52, 2, 148, 98).
        int ccX = w / 2;
        int ccY = h / 2;
        if (w < h) {
            int xOff = w / 2;
            mRectF = new RectF(0 + mRingWidth / 2, ccY - xOff + mRingWidth / 2, w - mRingWidth / 2,
                    ccY + xOff - mRingWidth / 2);
        } else {
            int yOff = h / 2;
            mRectF = new RectF(ccX - yOff + mRingWidth / 2, 0 + mRingWidth / 2, ccX + yOff
                    - mRingWidth / 2, h - mRingWidth / 2);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The pending progress is applied at draw time, so several setProgress calls before one
        // frame collapse into a single animation restart.
        if (bNeedUpdateData) {
            bNeedUpdateData = false;
            updateData();
        }
        Drawable bgd = getBackground();
        if (bgd != null) {
            bgd.setBounds(0, 0, getWidth(), getHeight());
            bgd.draw(canvas);
        }
        // The stroke width is set on every draw so setRingWidth takes effect, while mRectF keeps
        // the inset computed at the last size change.
        mPaint.setStrokeWidth(mRingWidth);

        mPaint.setColor(mOtherColor);
        // The full background circle is drawn first so the progress arc paints over it.
        canvas.drawArc(mRectF, 0, 360, false, mPaint);

        if (mArc != null) {
            mPaint.setColor(mProgressColor);
            canvas.drawArc(mRectF, mArc.starDegree, mArc.angle, false, mPaint);
            // The baseline sits half the text size below the centre so the label appears roughly
            // vertically centred.
            canvas.drawText(mArc.text, getWidth() / 2, getHeight() / 2 + mTextPaint.getTextSize()
                    / 2, mTextPaint);
        }
    }

    /**
     * The argument is in dp and is converted to pixels.
     */
    public void setRingWidth(int ringWidth) {
        mRingWidth = DisplayUtils.dip2px(getContext(), ringWidth);
    }

    public void setProgressColor(int progressColor) {
        this.mProgressColor = progressColor;
    }

    public void setOtherColor(int otherColor) {
        this.mOtherColor = otherColor;
    }

    private float mProgress;

    /**
     * Holds the current and target sweep angle and percentage; update moves both one step toward
     * their targets per frame.
     */
    class Arc {
        public Arc(final float starDegree, final float targetAngle, float targetValue) {
            setTargetData(starDegree, targetAngle, targetValue);
        }

        /**
         * Per-frame angle step in degrees, taken from a dp-to-pixel conversion of 6.
         */
        float velocity = DisplayUtils.dip2px(getContext(), 6);
        float velocityValue = 0;

        void setTargetData(final float starDegree1, final float targetAngle1, float targetValue) {
            this.starDegree = starDegree1;
            this.angle = 0;
            this.targetAngle = targetAngle1;

            this.value = 0;
            this.targetValue = targetValue;
            // count is the number of frames the sweep takes, capped at a full circle. Example with
            // velocity 12 and progress 25: target 90.5, count min(7.54, 30) gives 7, so
            // velocityValue is 25 / 7 ≈ 3.57 per frame. When the target angle is below velocity,
            // count is 0 and the float division yields infinity or NaN; update then sets value to
            // targetValue once the angle is at rest.
            int count = (int) Math.min(targetAngle1 / velocity, 360 / velocity);

            this.velocityValue = this.targetValue / count;

            // value was just reset to 0, so the label always starts as "<0.01%" until the first
            // update.
            if (this.value < 0.01) {
                text = "<0.01%";
            } else {
                text = String.format(format, this.value);
            }
        }

        String text;
        String format = "%.2f%%";
        float value;
        float targetValue;

        float angle;
        float targetAngle;
        float starDegree;

        boolean isAtRest() {
            // Exact comparison works because updateSelf assigns target itself when it snaps.
            return angle == targetAngle;
        }

        /**
         * Moves current one step of val toward target, snapping to target when within one step or
         * at 360 or more. Example: current 84, target 90.5, val 12 gives 96, which is 5.5 away, so
         * 90.5 is returned.
         */
        private float updateSelf(float current, float target, float val) {
            if (current < target) {
                current = current + val;
            } else if (current > target) {
                current = current - val;
            }

            if (current >= 360 || Math.abs(target - current) < val) {
                current = target;
            }
            return current;
        }

        void update() {
            this.angle = updateSelf(this.angle, this.targetAngle, velocity);
            this.value = updateSelf(this.value, this.targetValue, velocityValue);
            // Value steps rarely land exactly on the target, so the percentage is set to it when
            // the sweep ends.
            if (isAtRest()) {
                this.value = targetValue;
            }
            // String.format uses the default locale, so the decimal separator follows the device;
            // 25 gives "25.00%".
            text = String.format(format, this.value);
        }
    }

    /**
     * progress is on a 0–100 scale (see updateArc). Any running animation is stopped first, and
     * the new targets are applied on the next draw.
     */
    public void setProgress(final float progress) {
        removeAnim();
        mProgress = progress;
        bNeedUpdateData = true;
        invalidate();
    }

    private Runnable mAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            // When hidden, the frame is skipped and not reposted; the animation starts again only
            // after setProgress leads to updateArc.
            if (getVisibility() != VISIBLE) {
                return;
            }
            boolean needNewFrame = false;
            mArc.update();
            if (!mArc.isAtRest()) {
                needNewFrame = true;
            }
            invalidate();
            if (needNewFrame) {
                postDelayed(this, 25);
            }
        }
    };

    private boolean bNeedUpdateData = false;

    private void removeAnim() {
        removeCallbacks(mAnimationRunnable);
    }

    private void postAnim() {
        removeAnim();
        post(mAnimationRunnable);
    }

    private void updateData() {
        updateArc(mProgress);
    }

    private void updateArc(float progress) {
        removeAnim();
        int totalValue = 100;
        float starDegree = START_DEGREE;
        // Example: progress 25 of 100 gives 90 degrees. The target adds half a degree, so 100
        // gives 360.5, which updateSelf reaches through its at-or-above-360 snap.
        float angle = (progress / totalValue) * 360;
        // The Arc is created once and reused; both paths restart the sweep from 0.
        if (mArc == null) {
            mArc = new Arc(starDegree, angle + 0.5f, progress);
        } else {
            mArc.setTargetData(starDegree, angle + 0.5f, progress);
        }
        postAnim();
    }
}
