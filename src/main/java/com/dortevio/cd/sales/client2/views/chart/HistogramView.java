/*
 * Draws a horizontally scrolling bar chart of integer values, with a line on top showing each
 * value's percent change from the one before it. setData stores the labels and values, works out
 * the view width and asks for layout and a redraw. onSizeChanged lays out the horizontal grid
 * lines and flags a recompute. The next onDraw with valid data then calls updateData, which scales
 * the axis, sets target positions for every Column and Dot, and starts a 25 ms animation loop.
 * That loop moves each element toward its target until all are at rest.
 */
package com.dortevio.cd.sales.client2.views.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.Collections;

public class HistogramView extends View {

    protected ArrayList<Float> mDatumXs;      // 点的x
    protected ArrayList<Float> mDatumYs;      // 点的y
    /**
     * Horizontal distance between neighbouring bar centres; setData also uses it to size the view.
     */
    protected float mXStep;                 // 点的间距
    protected float mLabelHeight;           // 标签字体高度
    protected float mContentHeight;         // 内容高度

    protected Paint mLinePaint;          // 折线画笔
    protected Paint mXYPaint;            // 基准线画笔
    protected Paint mXTextPaint;         // x坐标文字
    protected Paint mTipPaint;           // 空数据提示画笔
    protected Paint mYTextPaint;         // Y坐标文字
    protected Paint mYValuePaint;        // Y值文字
    protected Paint mYIncreaseTextPaint; // Y增长率文字
    protected Paint mYPointPaint;        // Y同比定位点
    protected Paint mColumnPaint;        // 柱状图画笔

    protected Bitmap mPointBitmap;         // 点的图片
    protected NinePatchDrawable mPromptDrawable; // 当前值背景图

    /**
     * X of the first bar centre; bar i sits at mXOff + i * mXStep.
     */
    protected float mXOff;                 // X轴偏移
    protected float mBottomTextHeight;     // 底部文字高度
    /**
     * Pixel height of one grid step, recomputed in onSizeChanged as mContentHeight / mYStepCount.
     */
    protected float mYStep;                // Y轴平均步长
    protected float mYTopPadding;          // Y轴顶部留空
    protected int mXStepCount = 5;         // X轴步长总数
    protected int mXCount = 5;                 // x轴数量
    protected int mYStepCount = 10;        // Y轴步长总数
    protected int mPromptLeftPadding;      // 当前值提示背景左边距
    protected int mPromptTopPadding;       // 当前值背景上边距
    protected int mPromptRightPadding;     // 当前值背景右边距
    protected int mPromptBottomPadding;    // 当前值背景下边距
    protected int mPromptBottomMargin;     // 当前值背景下外边距

    protected float mColumnWidth;          // 柱状条宽度

    protected ArrayList<String> mXTexts;     // x轴文字
    protected ArrayList<Integer> mYValues;   // y轴值
    protected ArrayList<String> mYDatumTexts;// y轴基准数据
    protected ArrayList<String> mYRightTexts; // y轴右侧基准数据
    protected boolean bShowMax;            // 是否显示最大值
    /**
     * Top of the value axis, rounded up by getCeilMaxValue; bar heights are value / mMaxValue of
     * mContentHeight.
     */
    protected int mMaxValue;               // 当前最大数值

    /**
     * Starts at -1, so the first onMeasure adopts the parent width; setData replaces it with the
     * width the data needs.
     */
    protected int mMeasureWidth;           // 测量宽度

    protected ArrayList<Dot> mDots;          // 同比点
    protected ArrayList<Column> mColumns;    // 柱状图

    /**
     * Set by setData and by a height change, and cleared by onDraw just before it calls
     * updateData, so each change is computed once.
     */
    protected boolean bNeedUpdateData; // 是否需要更新数据

    protected String mTip;  // "无数据"文字
    protected YDatumChangeListener mYDatumChangeListener;
    /**
     * Pixels moved per animation frame by Dot and Column; it is also the distance at which they
     * snap to their target.
     */
    float velocity;        // 速度

    public HistogramView(Context context) {
        super(context);
        init();
    }

    public HistogramView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        // 内容变量
        mDatumXs = new ArrayList<Float>();
        mDatumYs = new ArrayList<Float>();
        mDots = new ArrayList<Dot>();
        mColumns = new ArrayList<Column>();
        mYDatumTexts = new ArrayList<String>();
        mYRightTexts = new ArrayList<String>();
        mTip = "无数据";
        mXStep = DisplayUtils.dip2px(getContext(), 70f);
        mXOff = DisplayUtils.dip2px(getContext(), 45f);
        bShowMax = false;
        mMaxValue = 0;
        mMeasureWidth = -1;

        bNeedUpdateData = false; // 是否需要更新数据
        // 常量
        mPromptLeftPadding = (int) DisplayUtils.dip2px(getContext(), 4);
        mPromptTopPadding = (int) DisplayUtils.dip2px(getContext(), 4);
        mPromptRightPadding = (int) DisplayUtils.dip2px(getContext(), 4);
        mPromptBottomPadding = (int) DisplayUtils.dip2px(getContext(), 8);
        mPromptBottomMargin = (int) DisplayUtils.dip2px(getContext(), 2);

        // 初始化画笔
        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setColor(0xfff37622);

        mXYPaint = new Paint();
        mXYPaint.setAntiAlias(true);
        mXYPaint.setColor(0xffd9d9d9);
        mXYPaint.setStrokeWidth(1);

        mXTextPaint = new TextPaint();
        mXTextPaint.setAntiAlias(true);
        mXTextPaint.setTextAlign(Paint.Align.CENTER);
        mXTextPaint.setTextSize(DisplayUtils.dip2px(getContext(), 8));
        mXTextPaint.setFakeBoldText(true);
        mXTextPaint.setColor(Color.BLACK);

        mTipPaint = new TextPaint();
        mTipPaint.setAntiAlias(true);
        mTipPaint.setTextAlign(Paint.Align.CENTER);
        mTipPaint.setTextSize(DisplayUtils.dip2px(getContext(), 26));
        mTipPaint.setColor(Color.BLACK);

        mYTextPaint = new TextPaint();
        mYTextPaint.setAntiAlias(true);
        mYTextPaint.setTextAlign(Paint.Align.LEFT);
        mYTextPaint.setTextSize(DisplayUtils.dip2px(getContext(), 10));
        mYTextPaint.setFakeBoldText(true);
        mYTextPaint.setColor(Color.BLACK);

        mYValuePaint = new TextPaint();
        mYValuePaint.setAntiAlias(true);
        mYValuePaint.setTextAlign(Paint.Align.CENTER);
        mYValuePaint.setTextSize(DisplayUtils.dip2px(getContext(), 10));
        mYValuePaint.setColor(Color.BLACK);

        mYIncreaseTextPaint = new TextPaint();
        mYIncreaseTextPaint.setAntiAlias(true);
        mYIncreaseTextPaint.setTextAlign(Paint.Align.LEFT);
        mYIncreaseTextPaint.setFakeBoldText(true);
        mYIncreaseTextPaint.setTextSize(DisplayUtils.dip2px(getContext(), 8));
        mYIncreaseTextPaint.setColor(0xfff37622);

        mYPointPaint = new Paint();
        mYPointPaint.setAntiAlias(true);

        mColumnPaint = new Paint();
        mColumnPaint.setAntiAlias(true);
        mColumnPaint.setColor(0xff48a4f2);

        // 加载图片资源
        mPointBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_round_point);
        mPromptDrawable = (NinePatchDrawable) getResources().getDrawable(R.drawable.ic_prompt);

        // other
        mBottomTextHeight = DisplayUtils.dip2px(getContext(), 50f);
        mYTopPadding = DisplayUtils.dip2px(getContext(), 50f);
        // Reserves room at the top for the value label drawn above the tallest bar.
        mLabelHeight = mYValuePaint.getTextSize();
        velocity = DisplayUtils.dip2px(getContext(), 15f);
        mColumnWidth = DisplayUtils.dip2px(getContext(), 18f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // If the parent has not been measured yet, the grandparent's width is used instead.
        int pw = ((View) getParent()).getMeasuredWidth();
        if (pw <= 0) {
            pw = ((View) getParent().getParent()).getMeasuredWidth();
        }

        int measureWidth = mMeasureWidth;
        // Preferred height is 0, so the view only gets a height under an EXACTLY spec; AT_MOST and
        // UNSPECIFIED both give 0.
        int height = getMeasurement(heightMeasureSpec, 0);

        // The view is never narrower than its parent; with fewer bars it stretches to fill the
        // parent and remembers that width.
        if (measureWidth < pw) {
            setMeasuredDimension(pw, height);
            mMeasureWidth = pw;
        } else {
            setMeasuredDimension(measureWidth, height);
        }
    }

    /**
     * Turns a MeasureSpec into a size: EXACTLY uses the spec size, AT_MOST takes the smaller of
     * preferred and spec, and anything else uses preferred.
     */
    protected int getMeasurement(int measureSpec, int preferred) {
        int specSize = MeasureSpec.getSize(measureSpec);
        int measurement = 0;

        switch (MeasureSpec.getMode(measureSpec)) {
            case MeasureSpec.EXACTLY:
                // 父视图指定宽高
                measurement = specSize;
                break;
            case MeasureSpec.AT_MOST:
                measurement = Math.min(preferred, specSize);
                break;
            default:
                measurement = preferred;
                break;
        }
        return measurement;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Vertical grid positions start at mXOff and step by mXStep while still inside the width;
        // e.g. w=300, off=45, step=70 gives 45, 115, 185, 255.
        if (w != oldw) {
            float location = 0 + mXOff;
            mDatumXs.clear();
            while (location < w) {
                mDatumXs.add(location);
                location += mXStep;
            }
        }

        if (h != oldh) {
            // 取平均步长
            float y1 = mYTopPadding + mLabelHeight;
            float y2 = h - mBottomTextHeight;
            mContentHeight = y2 - y1;
            mYStep = mContentHeight / mYStepCount;
            // 计算基准y
            float location = y2;
            mDatumYs.clear();
            for (int j = 0; j <= mYStepCount; j++) {
                mDatumYs.add(location);
                location -= mYStep;
            }
            // Bar and dot targets depend on height, so they must be recomputed on the next draw.
            bNeedUpdateData = true;
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getWidth() == 0) {
            return;
        }

        int w = getWidth(), h = getHeight();

        // Empty lists, null lists or unequal label and value counts all count as no data: the tip
        // text is drawn centred and the listener gets nulls so it can clear its axis.
        if ((mXTexts == null) || (mXTexts.size() <= 0) || (mYValues == null) || (mYValues.size() <= 0) ||
                (mXTexts.size() != mYValues.size())) {   // 无数据
            canvas.drawText(mTip, w / 2.0f, h / 2.0f, mTipPaint);
            if (mYDatumChangeListener != null) {
                mYDatumChangeListener.onChange(null, null);
            }
            return;
        }

        // updateData must run here, after onSizeChanged has set mContentHeight, because targets
        // are scaled by it.
        if (bNeedUpdateData) {
            bNeedUpdateData = false;
            updateData();
        }

        // 画最大值
        if (bShowMax)
            canvas.drawText(mMaxValue + "(Max)", DisplayUtils.dip2px(getContext(), 4f),
                    mYTextPaint.getTextSize() + DisplayUtils.dip2px(getContext(), 2f), mYTextPaint);

        // 画y基准线
        drawDatumXY(canvas);

        // 画柱状图
        drawColumns(canvas);

        // 画折线
        drawDots(canvas);
    }

    protected void drawColumns(Canvas canvas) {
        // Bars stand on the baseline; x labels sit 12dp plus one text height below it.
        float y = getHeight() - mBottomTextHeight;  // 底部坐标
        float xTextY = y + mXTextPaint.getTextSize() + DisplayUtils.dip2px(getContext(), 12);

        for (int j = 0; j < mColumns.size(); j++) {
            Column column = mColumns.get(j);
            // 画x坐标文字
            canvas.drawText(column.xText, column.x, xTextY, mXTextPaint);

            // 画柱状图
            canvas.drawRect(column.rectF, mColumnPaint);

            // 画柱顶对应的值
            canvas.drawText("" + column.data, column.x, column.y - 2f, mYValuePaint);

        }
    }

    protected void drawDatumXY(Canvas canvas) {
        int w = getWidth();

        for (int i = 0; i < mDatumYs.size(); i++) {
            // 画y基准线
            if (i == 0) {
                mXYPaint.setStrokeWidth(3);
                mXYPaint.setColor(0xffa6a6a6);
                canvas.drawLine(0, mDatumYs.get(i), w, mDatumYs.get(i), mXYPaint);
            } else {
                mXYPaint.setStrokeWidth(1);
                mXYPaint.setColor(0xffd9d9d9);
                canvas.drawLine(0, mDatumYs.get(i), w, mDatumYs.get(i), mXYPaint);
            }
        }
    }

    /**
     * Every connecting segment is drawn before any point bitmap, so the bitmaps cover the joints.
     */
    protected void drawDots(Canvas canvas) {
        // 画点之间连接线
        mLinePaint.setStrokeWidth(DisplayUtils.dip2px(getContext(), 2f));

        for (int j = 0; j < mDots.size(); j++) {
            Dot curDot = mDots.get(j);

            if (j != 0) {
                Dot preDot = mDots.get(j - 1);
                canvas.drawLine(preDot.x, preDot.y, curDot.x, curDot.y, mLinePaint);
            }
        }

        // 画点和文字
        for (int j = 0; j < mDots.size(); j++) {
            Dot curDot = mDots.get(j);
            drawPoint(canvas, curDot.x, curDot.y, curDot.data);
        }
    }

    /**
     * Centres the point bitmap on (x, y) by offsetting half its width and height.
     */
    protected void drawPoint(Canvas canvas, float x, float y) {
        float xx = x - mPointBitmap.getWidth() / 2.0f;
        float yy = y - mPointBitmap.getHeight() / 2.0f;
        canvas.drawBitmap(mPointBitmap, xx, yy, mYPointPaint);
    }

    /**
     * Draws the centred point, then the percent text, e.g. 12.5 gives "12.50%", to the right of
     * the bar's half width and half a text size below the point. Negative and non-negative values
     * use different colours.
     */
    protected void drawPoint(Canvas canvas, float x, float y, float value) {
        float xx = x - mPointBitmap.getWidth() / 2.0f;
        float yy = y - mPointBitmap.getHeight() / 2.0f;
        canvas.drawBitmap(mPointBitmap, xx, yy, mYPointPaint);

        String format = "%.2f%%";

        // 画文字
        if (value < 0) {
            mYIncreaseTextPaint.setColor(0xff18cc71);
        } else {
            mYIncreaseTextPaint.setColor(0xffff1a1a);
        }
        float xOff = mColumnWidth / 2 + DisplayUtils.dip2px(getContext(), 1);
        canvas.drawText(String.format(format, value), x + xOff, mYIncreaseTextPaint.getTextSize() / 2 + y, mYIncreaseTextPaint);
    }

    /**
     * Measures the title, sizes the nine-patch background so the text fits inside its paddings
     * with its bottom edge mPromptBottomMargin above y, then draws the text centred on x.
     */
    protected void drawPrompt(Canvas canvas, int x, int y, String title) {
        Rect rect = new Rect();
        mYValuePaint.getTextBounds(title, 0, title.length(), rect);
        Rect r = new Rect(x - rect.width() / 2 - mPromptLeftPadding, y - rect.height() - mPromptTopPadding -
                mPromptBottomPadding - mPromptBottomMargin, rect.width() / 2 + x + mPromptRightPadding, y - mPromptBottomMargin);
        mPromptDrawable.setBounds(r);
        mPromptDrawable.draw(canvas);
        canvas.drawText(title, x, y - mPromptBottomPadding - mPromptBottomMargin, mYValuePaint);
    }

    /**
     * Any running animation is cancelled before new lists are stored, so no frame moves elements
     * against stale targets.
     */
    public void setData(ArrayList<String> xTexts, ArrayList<Integer> yValues) {
        removeAnim();
        mXTexts = xTexts;
        mYValues = yValues;
        bNeedUpdateData = true;
        int width = 0;
        if ((xTexts != null) && (xTexts.size() > 0) && (mYValues != null) && (mYValues.size() > 0) &&
                (mXTexts.size() == mYValues.size())) {
            // Width is count * step plus the right margin (step − offset); e.g. 6 values, step 70,
            // offset 45 gives 420 + 25 = 445px. Invalid data leaves 0, so onMeasure falls back to
            // the parent width.
            width = (int) (mXTexts.size() * mXStep + (mXStep - mXOff));
        }

        if (mMeasureWidth != width) {
            mMeasureWidth = width;
            // Setting the same layout params again requests a new layout, so onMeasure picks up
            // the new width.
            setLayoutParams(getLayoutParams()); // requestLayout
        }
        postInvalidate();// reDraw
    }

    /**
     * Order matters: the max must exist before the axis labels and bar heights are derived from
     * it. The listener then gets the grid positions and labels, and the animation restarts last.
     */
    protected void updateData() {
        removeAnim();
        calculateMaxValue();
        getYDatumTexts();
        if (mYDatumChangeListener != null) {
            mYDatumChangeListener.onChange(mDatumYs, mYDatumTexts);
        }
        updateColumns();
        updateDots();
        postAnim();
    }

    // 最大值处理
    protected void calculateMaxValue() {
        // Collections.max needs a non-empty list, which onDraw's data check ensures before
        // updateData runs.
        mMaxValue = getCeilMaxValue(Collections.max(mYValues));
    }

    /**
     * Labels are 0, step, 2·step… with integer step; existing entries are reused and extras
     * trimmed. The last label is then set to mMaxValue exactly, e.g. max 700 over 10 steps gives
     * 0, 70, …, 700.
     */
    protected void getYDatumTexts() {
        int step = mMaxValue / mYStepCount;
        int text = 0;
        for (int j = 0; j <= mYStepCount; j++) {
            String str = Integer.toString(text);
            if (j < mYDatumTexts.size()) {
                mYDatumTexts.set(j, str);
            } else {
                mYDatumTexts.add(str);
            }
            text += step;
        }

        // 删除多余
        int m = mYDatumTexts.size() - (mYStepCount + 1);
        for (int j = 0; j < m; j++) {
            mYDatumTexts.remove(mYDatumTexts.size() - 1);
        }
        mYDatumTexts.set(mYDatumTexts.size() - 1, Integer.toString(mMaxValue));
    }

    /**
     * One-digit values give 10; longer values give (leading digit + 1) · 10^(len − 1), e.g. 347
     * gives 400 and 400 gives 500.
     */
    protected int getCeilMaxValue(int max) {
        // 最大值按首位进一取整
        int m = 10;
        String str = String.valueOf(max);
        int len = str.length();
        if (len > 1) {
            m = (int) ((Integer.valueOf(str.substring(0, 1)) + 1) * Math.pow(10, len - 1));
        }
        return m;
    }

    /**
     * Truncates toward zero first, so 12.7 becomes 12 and then 20.
     */
    protected float getCeilMaxValue(float max) {
        return getCeilMaxValue((int) max);
    }

    protected void updateDots() {
        float bottomY = getHeight() - mBottomTextHeight;
        // Starting at ±0.1 means even all-zero changes round up to a ±10 range, so the range is
        // never zero.
        float maxIncreasedPercent = 0.1f, maxDecreasedPercent = -0.1f;
        int j = 0;
        for (int i = 0; i < mYValues.size(); i++) {
            float proportion;  // 同比
            if (i == 0) {
                proportion = 0;
            } else {
                int valuePre = mYValues.get(i - 1);
                // A dot whose previous value is not positive is skipped, so dots can be fewer than
                // bars; j counts only the dots kept, and the line joins across the gap.
                if (valuePre <= 0) continue;  // 除数必须大于0
                proportion = (float) (mYValues.get(i) - valuePre) / valuePre * 100;
            }

            if (proportion > 0) {
                maxIncreasedPercent = Math.max(maxIncreasedPercent, proportion);
            } else {
                maxDecreasedPercent = Math.min(maxDecreasedPercent, proportion);
            }
            float xTarget = mXOff + i * mXStep;

            // Existing dots are reused in order. Targets here only carry x and data; y is set in
            // the second pass below, and no frame runs in between because updateData removed the
            // animation.
            if (j < mDots.size()) {
                mDots.get(j).setTargetData(xTarget, 0, proportion);
            } else {
                mDots.add(new Dot(xTarget, 0, xTarget, 0, proportion));
            }
            j++;
        }

        // The range is symmetric about zero at the larger absolute change, rounded up; e.g. +35%
        // and −12% give 35, then 40, so dots span −40 to +40 and 0 sits mid-height.
        if (maxIncreasedPercent < Math.abs(maxDecreasedPercent)) {
            maxIncreasedPercent = Math.abs(maxDecreasedPercent);
        }

        maxIncreasedPercent = getCeilMaxValue(maxIncreasedPercent);
        maxDecreasedPercent = -maxIncreasedPercent;

        // 删除多余
        int m = mDots.size() - j;
        for (int i = 0; i < m; i++) {
            mDots.remove(mDots.size() - 1);
        }


        float contentProportion = maxIncreasedPercent - maxDecreasedPercent;

        for (int i = 0; i < mDots.size(); i++) {
            Dot dot = mDots.get(i);
            // Maps the percent linearly into the content height; e.g. 20 in a −40..40 range with
            // 490px content sits (60/80)·490 = 367.5px above the bottom.
            float yTarget = bottomY - (dot.data - maxDecreasedPercent) / contentProportion * mContentHeight;
            mDots.get(i).setTargetData(dot.targetX, yTarget, dot.data);
        }

    }

    protected void removeAnim() {
        removeCallbacks(mAnimationRunnable);
    }

    /**
     * Pending callbacks are removed first so only one frame chain runs at a time.
     */
    protected void postAnim() {
        removeAnim();
        post(mAnimationRunnable);
    }

    protected void updateColumns() {
        float bottomY = getHeight() - mBottomTextHeight;
        for (int i = 0; i < mXTexts.size(); i++) {
            float xTarget = mXOff + i * mXStep;
            // Height is value / mMaxValue of the content; e.g. 350 of 400 over 490px puts the top
            // 428.75px above the baseline.
            float yTarget = bottomY - (float) mYValues.get(i) / mMaxValue * mContentHeight;
            if (i < mColumns.size()) {
                // Reused columns keep their x and rectangle sides; only new columns take xTarget,
                // and they start at the baseline so they grow upward.
                mColumns.get(i).setTargetData(yTarget, mXTexts.get(i), mYValues.get(i), 0);
            } else {
                mColumns.add(new Column(xTarget, bottomY, yTarget, mXTexts.get(i), mYValues.get(i), 0));
            }
        }

        // 删除多余
        int m = mColumns.size() - mXTexts.size();
        for (int i = 0; i < m; i++) {
            mColumns.remove(mColumns.size() - 1);
        }
    }

    /**
     * When hidden, the loop stops and stays stopped until postAnim runs again. Otherwise each
     * frame steps every element, redraws, and posts again after 25 ms while any element is still
     * moving.
     */
    protected void anim() {
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        boolean needNewFrame = false;
        for (Dot dot : mDots) {
            dot.update();
            if (!dot.isAtRest()) {
                needNewFrame = true;
            }
        }

        for (Column column : mColumns) {
            column.update();
            if (!column.isAtRest()) {
                needNewFrame = true;
            }
        }

        invalidate();
        if (needNewFrame) {
            postDelayed(mAnimationRunnable, 25);
        }
    }

    protected Runnable mAnimationRunnable = new Runnable() {

        @Override
        public void run() {
            anim();
        }
    };

    public int getMaxValue() {
        return mMaxValue;
    }

    public ArrayList<Float> getDatumYs() {
        return mDatumYs;
    }

    public void setTip(String tip) {
        mTip = tip;
    }

    public void setYDatumChangeListener(YDatumChangeListener YDatumChangeListener) {
        this.mYDatumChangeListener = YDatumChangeListener;
    }

    /**
     * 点
     */
    class Dot {

        float x, y;  // 当前坐标
        float targetX, targetY;  // 目标坐标
        float data;

        /**
         * The starting y is kept while setTargetData snaps x, so only y animates.
         */
        Dot(float x, float y, float targetX, float targetY, float data) {
            this.x = x;
            this.y = y;
            setTargetData(targetX, targetY, data);
        }

        Dot setTargetData(float targetX, float targetY, float data) {
            // x jumps straight to its target; dots move only vertically.
            this.x = this.targetX = targetX;
            this.targetY = targetY;
            this.data = data;
            return this;
        }

        boolean isAtRest() {
            return (x == targetX && y == targetY);
        }

        void update() {
            x = updateSelf(x, targetX, velocity);
            y = updateSelf(y, targetY, velocity);
        }

        /**
         * Moves one velocity step toward the target and snaps once within a step; e.g. with
         * velocity 15, 100 → 120 goes 115, then 120.
         */
        protected float updateSelf(float origin, float target, float velocity) {
            if (origin < target) {
                origin += velocity;
            } else if (origin > target) {
                origin -= velocity;
            }

            return (Math.abs(target - origin) < velocity) ? target : origin;
        }
    }

    /**
     * 柱状图
     */
    class Column {

        /**
         * x is fixed at the bar centre; y is the animated top edge.
         */
        float x, y;  // 当前坐标
        float targetY;  // 目标Y
        String xText;
        int lineNumber;

        int data;
        RectF rectF;

        Column(float x, float y, float targetY, String xText, Integer data, int lineNumber) {
            this.x = x;
            this.y = y;
            this.lineNumber = lineNumber;
            setTargetData(targetY, xText, data, lineNumber);
        }

        /**
         * The first call builds the rectangle from x ± half the bar width down to the baseline at
         * that moment. Later calls keep its sides and bottom and reset only the top to the current
         * y.
         */
        Column setTargetData(float targetY, String xText, Integer data, int linenumber) {
            this.targetY = targetY;
            this.xText = xText;
            this.data = data;
            lineNumber = linenumber;

            if (rectF == null) {
                rectF = new RectF(x - mColumnWidth / 2, y, x + mColumnWidth / 2, getHeight() - mBottomTextHeight);
            } else {
                rectF.set(rectF.left, y, rectF.right, rectF.bottom);
            }

            return this;
        }

        boolean isAtRest() {
            return (y == targetY);
        }

        /**
         * Keeps the rectangle's top in step with the animated y so drawColumns draws the current
         * height.
         */
        void update() {
            y = updateSelf(y, targetY, velocity);
            rectF.set(rectF.left, y, rectF.right, rectF.bottom);
        }

        protected float updateSelf(float origin, float target, float velocity) {
            if (origin < target) {
                origin += velocity;
            } else if (origin > target) {
                origin -= velocity;
            }

            return (Math.abs(target - origin) < velocity) ? target : origin;
        }
    }

}
