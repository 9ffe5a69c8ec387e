/*
 * Draws a doughnut chart in which each item's share of the summed values becomes a coloured ring
 * segment, starting at the top and running clockwise, labelled with its tag and percentage.
 * setData stores the list and flags it dirty. The next onDraw then calls updateArcs, which builds
 * Arc objects from mRadius and mRingWidth (both set in onSizeChanged). It then posts a runnable
 * that widens every arc's sweep by a fixed step every 25 ms until each reaches its target. Null or
 * empty data draws a centred tip text instead of the ring.
 */
package com.dortevio.cd.sales.client2.views.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.dortevio.cd.sales.client2.utils.Debug;
import com.dortevio.cd.sales.client2.utils.DisplayUtils;

import java.util.ArrayList;

public class DoughnutView extends View {


    protected RectF mRectF;
    /**
     * Initial width only; onSizeChanged replaces it with half the radius.
     */
    protected int mRingWidth = (int) DisplayUtils.dip2px(getContext(), 70);
    protected Paint mPaint;
    protected Paint mTipPaint;
    protected Paint mTextPaint;

    /**
     * Arc objects are reused across setData calls; arc i matches mItems index i and takes colour
     * mColors[i].
     */
    protected ArrayList<Arc> mArcs = new ArrayList<Arc>();
    protected ArrayList<Item> mItems;

    protected int mRadius;

    protected int mBgColor = 0xfff7f7f7;
    /**
     * One colour per arc by index; arcs past the end of this array use mOthersColor.
     */
    protected int[] mColors = new int[]{
            0xfff5805c,
            0xfff8ad48,
            0xfff8ea48,
            0xff6ec53a,
            0xff24bfd1,
            0xff2b98de,
            0xffb5d828,
            0xff999999
    };
    protected int mOthersColor = 0xff999999;
    /**
     * Start angle of the first arc; Canvas angles run clockwise from 3 o'clock, so 270 starts at
     * 12 o'clock.
     */
    protected float mRotateAngle = 270;

    /**
     * Set by setData and cleared in onDraw, so arcs are rebuilt at draw time, when size and radius
     * are known.
     */
    protected boolean bNeedUpdateData = false;

    public DoughnutView(Context context) {
        super(context);
        init();
    }

    public DoughnutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // With STROKE style and the ring width as stroke, drawArc paints a band centred on the
        // oval's outline.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mRingWidth);


        mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(0xffffffff);
        mTextPaint.setTextSize(DisplayUtils.dip2px(getContext(), 16));
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        mTipPaint = new TextPaint();
        mTipPaint.setAntiAlias(true);
        mTipPaint.setTextAlign(Paint.Align.CENTER);
        mTipPaint.setTextSize(DisplayUtils.dip2px(getContext(), 26));
        mTipPaint.setColor(0xff5c5000);
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        int cx = w / 2;
        int cy = h / 2;

        int vw = w - getPaddingLeft() - getPaddingRight();
        int vh = h - getPaddingTop() - getPaddingBottom();
        // Radius is half the smaller padded dimension, and the ring takes half of it. Example:
        // 400x300 with no padding gives mRadius 150 and ring width 75.
        if (vw < vh) {
            mRadius = vw / 2;
        } else {
            mRadius = vh / 2;
        }
        setRingWidth(mRadius / 2);

        // Inset by half the ring width because the stroke straddles the path, so the outer edge
        // lands on mRadius. With the numbers above (centre 200,150, inset 37), the oval runs from
        // 87,37 to 313,263.
        mRectF = new RectF(cx - mRadius + mRingWidth / 2, cy - mRadius
                + mRingWidth / 2, cx + mRadius - mRingWidth / 2, mRadius + cy
                - mRingWidth / 2);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    protected void onDraw(Canvas canvas) {
        // The background is drawn here explicitly, with bounds covering the full view.
        Drawable bgd = getBackground();
        if (bgd != null) {
            bgd.setBounds(0, 0, getWidth(), getHeight());
            bgd.draw(canvas);
        }
        int cx = getWidth();
        int cy = getHeight();
        if (mItems != null && mItems.size() > 0) {
            // Deferred rebuild that runs once per setData, on the first draw after it.
            if (bNeedUpdateData) {
                bNeedUpdateData = false;
                updateArcs();
            }
            drawRing(canvas);
            drawRingText(canvas);
        } else {
            // Drawn at half width and half height; CENTER alignment centres it horizontally, with
            // its baseline at mid-height.
            canvas.drawText("无数据", cx / 2.0f, cy / 2.0f, mTipPaint);
        }

    }

    protected void drawRing(Canvas canvas) {

        for (int i = 0; i < mArcs.size(); i++) {
            if (i < mColors.length) {
                mPaint.setColor(mColors[i]);
            } else {
                mPaint.setColor(mOthersColor);
            }
            Arc arc = mArcs.get(i);
            // arc.angle is the current animated sweep, not the target, so segments grow on each
            // redraw.
            canvas.drawArc(mRectF, arc.starDegree, arc.angle, false, mPaint);
        }
    }

    /**
     * Two decimals plus a literal percent sign, e.g. 25.0 becomes 25.00%.
     */
    protected String format = "%.2f%%";

    protected void drawRingText(Canvas canvas) {
        for (int i = 0; i < mArcs.size(); i++) {
            Arc arc = mArcs.get(i);
            // Colour and size are reset for each arc because one paint draws both lines: the tag
            // in black 14dp at the segment centre, then the percentage in white 10dp, one text
            // height plus 2px lower.
            mTextPaint.setColor(0xff000000);
            mTextPaint.setTextSize(DisplayUtils.dip2px(getContext(), 14));
            canvas.drawText(arc.text, arc.centerX, arc.centerY, mTextPaint);

            mTextPaint.setColor(0xffffffff);
            mTextPaint.setTextSize(DisplayUtils.dip2px(getContext(), 10));
            canvas.drawText(String.format(format, arc.percent), arc.centerX, arc.centerY
                    + mTextPaint.getTextSize() + 2, mTextPaint);
        }
    }

    public void setColors(int[] colors) {
        mColors = colors;
        // The last colour also serves arcs beyond the array. An empty array keeps the previous
        // one, and then every arc uses it.
        if (colors.length > 0) {
            mOthersColor = colors[colors.length - 1];
        }
    }


    public void setRingWidth(int px) {
        mRingWidth = px;
        // Keeps the stroke in step; onSizeChanged calls this too, so a width set before layout is
        // overwritten.
        mPaint.setStrokeWidth(px);
    }

    public void setData(ArrayList<Item> items) {
        Debug.log("setData");
        // Stops any running frame chain before the list is swapped; arcs are rebuilt on the next
        // draw.
        removeAnim();
        mItems = items;
        bNeedUpdateData = true;
        invalidate();
    }

    protected void removeAnim() {
        removeCallbacks(mAnimationRunnable);
    }

    protected void startAnim() {
        removeAnim();
        post(mAnimationRunnable);
    }

    protected void updateArcs() {
        removeAnim();
        // A zero total gives every item 0 degrees and 0 percent instead of a division by zero.
        int total = 0;
        for (int i = 0; i < mItems.size(); i++) {
            total += mItems.get(i).value;
        }
        float startDegree = mRotateAngle;
        for (int i = 0; i < mItems.size(); i++) {
            Item item = mItems.get(i);
            // Example: values 1 and 3 give a total of 4. The first arc starts at 270 with 90
            // degrees (25%), and the second starts at 360 with 270 degrees (75%).
            float angle = total == 0 ? 0 : ((float) item.value / total) * 360;
            float percent = total == 0 ? 0 : ((float) item.value / total) * 100;
            if (i < mArcs.size()) {
                Arc arc = mArcs.get(i);
                // The target gets an extra 0.5 degree so each segment slightly overlaps the next;
                // existing arcs are reset rather than recreated.
                arc.setTargetData(startDegree, 0.5f + angle, item.tag, item.value);
                arc.setPercent(percent);
            } else {
                Arc arc = new Arc(startDegree, angle + 0.5f, item.tag, item.value);
                arc.setPercent(percent);
                mArcs.add(arc);
            }
            startDegree += angle;
        }
        // Arcs left over from a longer previous list are dropped from the end, so mArcs matches
        // mItems in size.
        int remainCount = mArcs.size() - mItems.size();
        for (int i = 0; i < remainCount; i++) {
            mArcs.remove(mArcs.size() - 1);
        }

        startAnim();
    }

    /**
     * Sweep added per frame, in degrees; converted from dp, so it scales with screen density.
     */
    float mAnimVelocity = DisplayUtils.dip2px(getContext(), 3);

    public void setAnimVelocity(float animVelocity) {
        mAnimVelocity = animVelocity;
    }

    /**
     * One segment: a fixed start, a current sweep that animates toward targetAngle, and a label
     * position computed from the target.
     */
    class Arc {
        float starDegree;
        float angle;
        float targetAngle;

        String text;
        float centerX = 0;
        float centerY = 0;
        float value;
        float percent;

        Arc(float starDegree, float targetAngle, String text, int value) {
            setTargetData(starDegree, targetAngle, text, value);
        }

        void setTargetData(float starDegree, float targetAngle, String text, int value) {
            this.starDegree = starDegree;
            // The sweep restarts at one step, so every rebuild makes segments regrow from almost
            // nothing.
            this.angle = mAnimVelocity;
            this.targetAngle = targetAngle;
            this.text = text;
            this.value = value;
            calculateCenter();
        }

        public void setPercent(float percent) {
            this.percent = percent;
        }

        private void calculateCenter() {
            // The label sits at the middle of the target sweep, halfway through the ring's
            // thickness. Example: start 270 and target 90.5 give 315.25 degrees; mRadius 150 and
            // ring 75 give a radius of 112.5 from the view centre.
            float degree = starDegree + targetAngle / 2;
            double radian = Math.toRadians(degree);
            float r = mRadius - mRingWidth / 2f;
            centerX = getWidth() / 2 + (float) ((double) r * Math.cos(radian));
            centerY = getHeight() / 2 + (float) ((double) r * Math.sin(radian));
        }

        boolean isAtRest() {
            // Exact equality holds because updateSelf snaps to the target.
            return angle == targetAngle;
        }

        void update() {
            angle = updateSelf(angle, targetAngle, mAnimVelocity);
        }

        private float updateSelf(float origin, float target, float velocity) {
            // Steps toward the target and snaps once closer than one step, so it never overshoots.
            // Example: origin 3, target 10, step 3 gives 6, then 9, then 10.
            if (origin < target) {
                origin = origin + velocity;
            } else if (origin > target) {
                origin = origin - velocity;
            }
            if (Math.abs(target - origin) < velocity) {
                origin = target;
            }
            return origin;
        }

    }

    private Runnable mAnimationRunnable = new Runnable() {

        @Override
        public void run() {
            // While hidden, the chain stops without reposting; only startAnim restarts it.
            if (getVisibility() != View.VISIBLE) {
                return;
            }
            // Update our animation state
            boolean needNewFrame = false;
            // All arcs advance together, and a frame is reposted every 25 ms while any arc is
            // short of its target.
            for (Arc arc : mArcs) {
                arc.update();
                if (!arc.isAtRest()) {
                    needNewFrame = true;
                }
            }
            invalidate();
            if (needNewFrame) {
                postDelayed(this, 25);
            }
        }
    };
}
