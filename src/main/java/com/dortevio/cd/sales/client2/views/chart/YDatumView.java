/*
 * Draws Y-axis label texts at given vertical positions, meant to line up with a chart's grid
 * lines. One set is drawn left-aligned near the left edge, and an optional second set is drawn
 * right-aligned near the right edge. Each set is drawn only when its positions and texts are both
 * non-empty and the same size. The lists are kept by reference, so changes to them show up on the
 * next redraw.
 */
package com.dortevio.cd.sales.client2.views.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.dortevio.cd.sales.client2.utils.DisplayUtils;

import java.util.ArrayList;

public class YDatumView extends View {

    ArrayList<Float> mYs;
    ArrayList<String> mYTexts;
    ArrayList<Float> mRightYs;
    ArrayList<String> mRightYTexts;
    Paint mYTextPaint;

    Bitmap mIncreaseLegendBmp;

    float xOff = DisplayUtils.dip2px(getContext(), 1f);
    int mColors[] = new int[]{0XFF48A4F2, 0XFFCCC8C8};

    public YDatumView(Context context) {
        super(context);
        init();
    }

    public YDatumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mYTextPaint = new TextPaint();
        mYTextPaint.setAntiAlias(true);
        mYTextPaint.setTextSize(DisplayUtils.dip2px(this.getContext(), 10));
        mYTextPaint.setColor(0XFFA6A6A6);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Requiring equal sizes keeps the loop from indexing past the end of the texts list.
        boolean hasData = mYs != null && mYs.size() > 0 && mYTexts != null && mYTexts.size() > 0 && mYs.size() == mYTexts.size();
        if (hasData) {
            mYTextPaint.setTextAlign(Align.LEFT);
            float x = xOff;
            // Shifts each text up 1 dp so its baseline sits just above its grid line.
            float yOff = 0 - DisplayUtils.dip2px(getContext(), 1f);
            for (int i = 0; i < mYs.size(); ++i) {
                canvas.drawText(mYTexts.get(i), x, mYs.get(i) + yOff, mYTextPaint);
            }
        }
        hasData = mRightYs != null && mRightYs.size() > 0 && mRightYTexts != null && mRightYTexts.size() > 0 && mRightYs.size() == mRightYTexts.size();
        if (hasData) {
            mYTextPaint.setTextAlign(Align.RIGHT);
            float x = this.getWidth() - DisplayUtils.dip2px(getContext(), 1f);
            float yOff = 0 - DisplayUtils.dip2px(getContext(), 1f);
            for (int i = 0; i < mRightYs.size(); ++i) {
                canvas.drawText(mRightYTexts.get(i), x, mRightYs.get(i) + yOff, mYTextPaint);
            }
        }
    }

    public void setData(ArrayList<Float> datumYs, ArrayList<String> datumTexts) {
        mYs = datumYs;
        mYTexts = datumTexts;
        invalidate();
    }

    /**
     * The parameters named left are stored as the right-hand set and drawn at the right edge.
     */
    public void setData(ArrayList<Float> datumYs, ArrayList<String> datumTexts, ArrayList<Float> leftDatumYs, ArrayList<String> leftDatumTexts) {
        mYs = datumYs;
        mYTexts = datumTexts;
        setRightData(leftDatumYs, leftDatumTexts);
        invalidate();
    }

    /**
     * Does not call invalidate itself; the four-argument setData does so afterward, but a direct
     * call here needs its own redraw.
     */
    public void setRightData(ArrayList<Float> leftDatumYs, ArrayList<String> leftDatumTexts) {
        mRightYs = leftDatumYs;
        mRightYTexts = leftDatumTexts;
    }
}
