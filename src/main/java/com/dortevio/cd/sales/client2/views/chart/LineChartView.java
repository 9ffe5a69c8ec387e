/*
 * Draws a horizontally scrollable line chart of integer item values over horizontal grid lines.
 * setData stores the items, works out a preferred width when there are more items than fit in
 * mXCount steps, and asks for a new layout. onMeasure and onSizeChanged then fix the width, the X
 * positions and the Y positions of the grid lines. The first onDraw after new data or a height
 * change calls updateData, which computes the rounded maximum and the Y labels, notifies the
 * listener and sets each dot's target. A posted runnable then moves every dot toward its target in
 * fixed steps, redrawing until all dots are at rest.
 */
package com.dortevio.cd.sales.client2.views.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.utils.DisplayUtils;

import java.util.ArrayList;

public class LineChartView extends View {
    private int mXStepCount = 5;
    private int mXCount = 5;
    private int mYStepCount = 10;
    private ArrayList<Float> mDatumXs = new ArrayList<>();
    private ArrayList<Float> mDatumYs = new ArrayList<>();
    /**
     * Field initializers run after super(context), so getContext() is already set here; this
     * spacing is also used by setData to size the view.
     */
    private float mXStep = DisplayUtils.dip2px(this.getContext(), 70f); // 相邻X坐标点的间距
    /**
     * Stays 0 until onSizeChanged sets it to half a step, so the first dot sits half a step from
     * the left edge.
     */
    private float mXOff; // X距离左边框的距离
    private float mYStep;
    private ArrayList<String> mYDatumTexts = new ArrayList<>();
    private Paint mXYPaint;
    private Paint mLinePaint;
    private Paint mXTextPaint;
    private Paint mTipPaint; // tip text such as the empty-data notice
    private Paint mYTextPaint;

    private float mContentHeight; //绘图区域的高度
    private float mBottomTextHeight; //底部文字的高度
    private float mYTopPadding; //和控件顶部的距离
    private float mLabelHeight;
    private boolean bShowMax = false;

    private Paint mYPointPaint;
    private Bitmap mPointBitmap;
    private NinePatchDrawable mPromptDrawable;
    /**
     * Rounded-up maximum from getCeilMaxValue; it is the value at the top grid line and the
     * divisor for every dot's height.
     */
    private int mMaxValue = 0;
    /**
     * Preferred width from setData, 0 when the items fit; onMeasure also writes the parent width
     * here when that is larger.
     */
    private int mMeasureWidth = 0;

    private ArrayList<Dot> mDots = new ArrayList<>();
    private Paint mYValuePaint;

    /**
     * Set by setData and by a height change; onDraw clears it and runs updateData, so the work
     * happens once with the current height.
     */
    private boolean bNeedUpdateData = false;

    private int mPromptLeftPadding = (int) DisplayUtils.dip2px(this.getContext(), 4f);
    private int mPromptTopPadding = (int) DisplayUtils.dip2px(this.getContext(), 4f);
    private int mPromptRightPadding = (int) DisplayUtils.dip2px(this.getContext(), 4f);
    private int mPromptBottomPadding = (int) DisplayUtils.dip2px(this.getContext(), 8f);
    private int mPromptBottomMargin = (int) DisplayUtils.dip2px(this.getContext(), 2f);

    /**
     * Kept by reference, so a caller changing this list changes the chart on the next update; null
     * or empty shows the tip text instead.
     */
    private ArrayList<Item> mItems;
    private YDatumChangeListener mYDatumChangeListener;

    public LineChartView(Context context) {
        super(context);
        init();
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);
        mLinePaint.setStyle(Style.STROKE);
        mLinePaint.setStrokeWidth(DisplayUtils.dip2px(this.getContext(), 2f));
        mLinePaint.setColor(0xFF00B3B2);

        mXYPaint = new Paint();
        mXYPaint.setAntiAlias(true);
        mXYPaint.setColor(((255 << 24) | (217 << 16) | (217 << 8) | 217));
        mXYPaint.setStrokeWidth(1);

        mXTextPaint = new TextPaint();
        mXTextPaint.setAntiAlias(true);
        mXTextPaint.setTextAlign(Align.CENTER);
        mXTextPaint.setTextSize(DisplayUtils.dip2px(this.getContext(), 8f));
        mXTextPaint.setColor(((255 << 24) | (0 << 16) | (0 << 8) | 0));

        mTipPaint = new TextPaint();
        mTipPaint.setAntiAlias(true);
        mTipPaint.setTextAlign(Align.CENTER);
        mTipPaint.setTextSize(DisplayUtils.dip2px(this.getContext(), 26f));
        mTipPaint.setColor(((255 << 24) | (92 << 16) | (80 << 8) | 0));

        mYTextPaint = new TextPaint();
        mYTextPaint.setAntiAlias(true);
        mYTextPaint.setTextAlign(Align.LEFT);
        mYTextPaint.setTextSize(DisplayUtils.dip2px(this.getContext(), 10f));
        mYTextPaint.setColor(((255 << 24) | (92 << 16) | (80 << 8) | 0));

        mYValuePaint = new TextPaint();
        mYValuePaint.setAntiAlias(true);
        mYValuePaint.setTextAlign(Align.LEFT);
        mYValuePaint.setTextSize(DisplayUtils.dip2px(this.getContext(), 10f));
        mYValuePaint.setColor(((255 << 24) | (0 << 16) | (0 << 8) | 0));

        mYPointPaint = new Paint();
        mYPointPaint.setAntiAlias(true);
        mPointBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_round_point);
        mPromptDrawable = (NinePatchDrawable) getResources().getDrawable(R.drawable.ic_prompt);

        mBottomTextHeight = DisplayUtils.dip2px(getContext(), 30);
        mYTopPadding = DisplayUtils.dip2px(getContext(), 30);
        mLabelHeight = mYValuePaint.getTextSize();
    }


    /**
     * onMeasure passes 0 as preferred for the height, so AT_MOST (min(0, size)) and UNSPECIFIED
     * both give 0; only EXACTLY gives a nonzero height.
     */
    private int getMeasurement(int measureSpec, int preferred) {
        int result = 0;

        // 解析出测量模式
        int specMode = MeasureSpec.getMode(measureSpec);

        // 从measureSpec中获得测量大小
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.AT_MOST) {
            // Respect AT_MOST value if that was what is called for by
            // measureSpec
            result = Math.min(preferred, specSize);
        } else if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = preferred;
        }
        return result;
    }


    /**
     * Width is the larger of mMeasureWidth and the parent's measured width, falling back to the
     * grandparent when the parent has no width yet; both casts require View ancestors.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureWidth = 0;
        int pwidth = 0;
        pwidth = ((View) this.getParent()).getMeasuredWidth();
        if (pwidth <= 0) {
            pwidth = ((View) this.getParent().getParent()).getMeasuredWidth();
        }
        measureWidth = mMeasureWidth;
        int measureHeight = getMeasurement(heightMeasureSpec, 0);

        if (measureWidth < pwidth) {
            this.setMeasuredDimension(pwidth, measureHeight);
            mMeasureWidth = pwidth;
        } else {
            this.setMeasuredDimension(measureWidth, measureHeight);
        }


    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // With mXStep at 140 px, mXOff becomes 70 and the X positions are 70, 210, 350, 490 and
        // 630 for the five mXCount slots.
        if (w != oldw) {
            mXOff = mXStep / 2;
            mDatumXs.clear();
            float x = 0 + mXOff;
            for (int i = 0; i < mXCount; ++i) {
                mDatumXs.add(x);
                x += mXStep;
            }
        }
        // Example: a 600 px height, 60 px bottom text, 60 px top padding and a 20 px label give
        // top 80, content 460 and step 46; the 11 Y values run 540, 494, down to 80, with index 0
        // as the baseline.
        if (h != oldh) {
            float top = mYTopPadding + mLabelHeight;
            mContentHeight = h - mBottomTextHeight - top;
            mYStep = mContentHeight / mYStepCount;
            float y = h - mBottomTextHeight;
            mDatumYs.clear();
            for (int i = 0; i <= mYStepCount; ++i) {
                mDatumYs.add(y);
                y -= mYStep;
            }
            bNeedUpdateData = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A width of 0 means the view has not been laid out yet, so there are no positions to draw
        // with.
        if (this.getWidth() == 0) return;
        int w = this.getWidth();
        int h = this.getHeight();

        if (mItems == null || mItems.size() <= 0) {
            canvas.drawText("无数据", w / 2f, h / 2f, mTipPaint);
            return;
        }
        // The update is deferred to drawing because setData can run before layout, when the height
        // and mContentHeight are not known yet.
        if (bNeedUpdateData) {
            bNeedUpdateData = false;
            updateData();
        }
        drawDatumXY(canvas);


        if (bShowMax) {
            canvas.drawText(mMaxValue + "(Max)", DisplayUtils.dip2px(getContext(), 4f), DisplayUtils.dip2px(getContext(), 2f) + mYTextPaint.getTextSize(), mYTextPaint);
        }

        drawDots(canvas);

    }


    /**
     * The shared paint is reset on every pass: index 0 is the bottom baseline, drawn 3 px wide and
     * darker; the rest are 1 px grid lines.
     */
    private void drawDatumXY(Canvas canvas) {
        int w = this.getWidth();

        for (int i = 0; i < mDatumYs.size(); ++i) {
            if (i == 0) {
                mXYPaint.setStrokeWidth(3);
                mXYPaint.setColor(0XFFA6A6A6);
                canvas.drawLine(0, mDatumYs.get(i), w, mDatumYs.get(i), mXYPaint);
            } else {
                mXYPaint.setStrokeWidth(1);
                mXYPaint.setColor(((255 << 24) | (217 << 16) | (217 << 8) | 217));

                canvas.drawLine(0, mDatumYs.get(i), w, mDatumYs.get(i), mXYPaint);
            }
        }
    }


    /**
     * Two passes are used so that the point bitmaps and value texts from the second pass sit on
     * top of every line segment from the first pass.
     */
    private void drawDots(Canvas canvas) {


        float startY = this.getHeight() - mBottomTextHeight;
        // X labels go below the baseline, offset by the text size plus half the point bitmap
        // height.
        float xTextY = startY + mXTextPaint.getTextSize() + mPointBitmap.getHeight() / 2;
        for (int j = 0; j < mDots.size(); ++j) {
            Dot curDot = mDots.get(j);
            if (j != 0) {
                Dot preDot = mDots.get(j - 1);
                canvas.drawLine(preDot.x, preDot.y, curDot.x, curDot.y, mLinePaint);
            }
            canvas.drawText(curDot.xText, curDot.x, xTextY, mXTextPaint);
        }
        for (int j = 0; j < mDots.size(); ++j) {
            Dot curDot = mDots.get(j);
            drawPoint(canvas, curDot.x, curDot.y);
            // The value text starts 2 px to the right of the bitmap's edge, with its baseline 2 px
            // above the bitmap's bottom.
            float xx = curDot.x + mPointBitmap.getWidth() / 2f + 2;
            float yy = curDot.y + mPointBitmap.getHeight() / 2f - 2;
            canvas.drawText("" + curDot.data, xx, yy, mYValuePaint);
        }
    }

    private void drawPoint(Canvas canvas, float centerX, float centerY) {
        float xx = centerX - mPointBitmap.getWidth() / 2f;
        float yy = centerY - mPointBitmap.getHeight() / 2f;
        canvas.drawBitmap(mPointBitmap, xx, yy, mYPointPaint);
    }

    /**
     * Sizes the nine-patch bubble around the text measured with mYValuePaint; the bubble's bottom
     * sits mPromptBottomMargin above bottomY, and the text baseline sits mPromptBottomPadding
     * above the bubble's bottom.
     */
    private void drawPrompt(Canvas canvas, int centerX, int bottomY, String data) {
        Rect bounds = new Rect();
        mYValuePaint.getTextBounds(data, 0, data.length(), bounds);
        Rect curRect = new Rect(
                centerX - bounds.width() / 2 - mPromptLeftPadding,
                bottomY - bounds.height() - mPromptTopPadding - mPromptBottomPadding - mPromptBottomMargin,
                centerX + bounds.width() / 2 + mPromptRightPadding,
                bottomY - mPromptBottomMargin);
        mPromptDrawable.setBounds(curRect);
        mPromptDrawable.draw(canvas);
        canvas.drawText(data, centerX, bottomY - mPromptBottomPadding - mPromptBottomMargin, mYValuePaint);
    }


    /**
     * Example: with 8 items, a 140 px step and mXOff 70, width = 8*140 + 70 = 1190; before the
     * first layout mXOff is 0, so the width comes out one full step wider.
     */
    public void setData(ArrayList<Item> dots) {
        removeAnim();
        mItems = dots;

        bNeedUpdateData = true;

        int width = 0;
        if (mItems != null && mItems.size() > 0 && mItems.size() > mXCount) {
            width = (int) (mItems.size() * mXStep + (mXStep - mXOff));
        }
        if (mMeasureWidth != width) {
            mMeasureWidth = width;
            // Setting the same layout params again triggers a new layout, so onMeasure picks up
            // the new mMeasureWidth.
            setLayoutParams(getLayoutParams());
        }
        invalidate();
    }

    /**
     * The maximum must be computed first, because both the Y labels and the dot heights divide by
     * mMaxValue.
     */
    private void updateData() {
        removeAnim();
        calculateMaxValue();
        updateXY();
        updateDots();
        postAnim();
    }

    /**
     * Only reached through onDraw after it has checked that mItems is non-empty, so maxV is
     * replaced by a real value.
     */
    protected void calculateMaxValue() {
        int maxV = Integer.MIN_VALUE;
        for (int i = 0; i < mItems.size(); ++i) {
            maxV = Math.max(maxV, mItems.get(i).value);
        }
        mMaxValue = getCeilMaxValue(maxV);
    }

    /**
     * The listener gets this view's own lists, not copies, so later updates change what it holds
     * in place.
     */
    private void updateXY() {
        getYDatumTexts();
        if (mYDatumChangeListener != null) {
            mYDatumChangeListener.onChange(mDatumYs, mYDatumTexts);
        }
    }

    private void removeAnim() {
        removeCallbacks(mAnimationRunnable);
    }

    private void postAnim() {
        removeAnim();
        post(mAnimationRunnable);
    }

    /**
     * Each tick moves every dot one velocity step, redraws, and posts itself again after 25 ms
     * until all dots are at rest; it stops early while the view is not visible.
     */
    private Runnable mAnimationRunnable = new Runnable() {
        public void run() {
            if (LineChartView.this.getVisibility() != View.VISIBLE) {
                return;
            }
            boolean atRest = true;
            for (Dot dot : mDots) {
                dot.update();
                if (!dot.isAtRest()) {
                    atRest = false;
                }
            }
            LineChartView.this.invalidate();
            if (!atRest) {
                LineChartView.this.postDelayed(this, 25);
            }
        }
    };

    /**
     * Example: mMaxValue 400 and 10 steps give a valueStep of 40 and labels 0, 40, up to 400. The
     * list is updated in place so the instance already given to the listener stays current.
     */
    private void getYDatumTexts() {
        int valueStep = mMaxValue / mYStepCount;
        int value = 0;
        String str;
        for (int j = 0; j <= mYStepCount; ++j) {
            str = Integer.toString(value);
            if (j < mYDatumTexts.size()) {
                mYDatumTexts.set(j, str);
            } else {
                mYDatumTexts.add(str);
            }
            value += valueStep;
        }

        // Trims entries left over from a longer list, so exactly mYStepCount + 1 labels remain,
        // one for each entry in mDatumYs.
        int m = mYDatumTexts.size() - (mYStepCount + 1);
        for (int j = 0; j < m; ++j) {
            mYDatumTexts.remove(mYDatumTexts.size() - 1);
        }
        // The top label is always set to the exact mMaxValue.
        mYDatumTexts.set(mYDatumTexts.size() - 1, Integer.toString(mMaxValue));
    }

    /**
     * Bumps the leading digit up by one and zeroes the rest: 347 becomes 400, 95 becomes 100, and
     * 400 becomes 500. Any single-digit value becomes 10.
     */
    private int getCeilMaxValue(int m) {
        String items = String.valueOf(m);
        int len = items.length();
        if (len > 1) {
            return (int) ((Integer.valueOf(items.substring(0, 1)) + 1) * Math.pow(10, len - 1));
        } else {
            return 10;
        }
    }

    /**
     * Existing dots keep their current position and only get new targets; new dots start at y 0,
     * the top of the view, and move down into place.
     */
    private void updateDots() {
        removeCallbacks(mAnimationRunnable);
        float startY = this.getHeight() - mBottomTextHeight;
        for (int i = 0; i < mItems.size(); ++i) {
            Item item = mItems.get(i);
            float x = mXOff + mXStep * i;
            // Example: value 200 with a maximum of 400, content height 460 and startY 540 gives y
            // = 540 - 230 = 310.
            float y = startY - (Float.valueOf(item.value) / mMaxValue * mContentHeight);
            if (i < mDots.size()) {
                mDots.get(i).setTargetData(x, y, item.tag, item.value, 0);
            } else {
                mDots.add(new Dot(x, 0, x, y, item.tag, item.value, 0));
            }
        }
        // Removes dots left over from earlier data that had more items.
        int m = mDots.size() - mItems.size();
        for (int i = 0; i < m; ++i) {
            mDots.remove(mDots.size() - 1);
        }
        removeCallbacks(mAnimationRunnable);
        post(mAnimationRunnable);
    }

    /**
     * Holds a dot's drawn position and its target; the animation moves x and y toward the target
     * by velocity pixels each tick.
     */
    class Dot {
        float x;
        float y;
        float targetX;
        float targetY;
        String xText;
        int data;
        float velocity = DisplayUtils.dip2px(getContext(), 15f);
        int lineNumber;

        Dot(float x, float y, float targetX, float targetY, String xText, Integer data, int lineNumber) {
            this.x = x;
            this.y = y;
            this.lineNumber = lineNumber;
            setTargetData(targetX, targetY, xText, data, lineNumber);
        }

        Dot setTargetData(float targetX, float targetY, String xText, Integer data, int linenumber) {
            this.targetX = targetX;
            this.targetY = targetY;
            this.xText = xText;
            this.data = data;
            this.lineNumber = linenumber;
            return this;
        }

        boolean isAtRest() {
            return this.x == this.targetX && this.y == this.targetY;
        }

        void update() {
            this.x = updateSelf(this.x, this.targetX, this.velocity);

            this.y = updateSelf(this.y, this.targetY, this.velocity);
        }

        /**
         * Steps toward the target, then snaps to it once within one velocity. Example: origin 0,
         * target 40, velocity 30 gives 30, then snaps to 40, so isAtRest's exact comparison
         * becomes true.
         */
        private float updateSelf(float origin, float target, float velocity) {
            if (origin < target) {
                origin += velocity;
            } else if (origin > target) {
                origin -= velocity;
            }
            if (Math.abs(target - origin) < velocity) {
                origin = target;
            }
            return origin;
        }
    }

    public int getMaxValue() {
        return mMaxValue;
    }

    /**
     * Returns the live list, which is cleared and refilled when the height changes.
     */
    public ArrayList<Float> getDatumYs() {
        return mDatumYs;
    }

    public void setYDatumChangeListener(YDatumChangeListener listener) {
        this.mYDatumChangeListener = listener;
    }
}
