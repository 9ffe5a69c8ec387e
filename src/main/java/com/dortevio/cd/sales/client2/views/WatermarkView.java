/*
 * Fills the view with copies of one string drawn along rows rotated 45 degrees counter-clockwise
 * about the view's centre, as a watermark layer.
 */
package com.dortevio.cd.sales.client2.views;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.utils.DisplayUtils;

public class WatermarkView extends View {
    private String mText = "Watermark";
    /**
     * Field initializers run after the superclass constructor, so getContext is already available
     * here.
     */
    private int mXStep = (int) DisplayUtils.dip2px(getContext(), 100);
    private int mYStep = (int) DisplayUtils.dip2px(getContext(), 150);
    private TextPaint mTextPaint;

    private int mTextWidth = -1;
    private int mTextHeight = 0;
    
    public WatermarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mTextPaint = new TextPaint();
        mTextPaint.setTextSize(DisplayUtils.dip2px(getContext(), 30));
        mTextPaint.setColor(getResources().getColor(R.color.watermark_color));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Width and height are measured lazily on the first draw, and again after setText resets
        // mTextWidth to -1.
        if (mTextWidth < 0) {
            mTextWidth = (int) mTextPaint.measureText(mText) + 1;
            mTextHeight = (int) mTextPaint.getTextSize();
        }

        int w,h,ww,hh,wEdge, hEdge;
        w=getWidth();
        h=getHeight();
        canvas.save();
        canvas.rotate(-45, w / 2, h / 2);
        ww = -mTextWidth;
        hh = -mYStep + mTextHeight;
        wEdge = w + mTextWidth;
        hEdge = h + mYStep;
        // Each step moves x by the text width plus mXStep. Once x passes w + mTextWidth, x wraps
        // to a negative start that staggers the next row. Example: with w 1080, text width 200 and
        // step 300, copies go at -200, 300 and 800, then 1300 wraps to -220 for the next row.
        while (hh < hEdge) {
            canvas.drawText(mText, ww, hh, mTextPaint);
            ww += mTextWidth;
            ww += mXStep;
            if (ww > wEdge) {
                ww = wEdge - ww - mTextWidth;
                hh += mYStep;
            }
        }
        canvas.restore();
    }

    public String getText() {
        return mText;
    }

    public void setText(String mText) {
        this.mText = mText;
        mTextWidth = -1; // 重新测量宽度
    }
}
