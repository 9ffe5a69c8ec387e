/*
 * Flips the text view's selected state on each click, then forwards the click to the listener
 * stored by setOnClickListener.
 */
package com.dortevio.cd.sales.client2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class SelectableTextView extends TextView implements View.OnClickListener {

    public SelectableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setClickable(true);
        super.setOnClickListener(this);
    }

    private OnClickListener mOnClickListener;

    /**
     * Keeps the caller's listener for forwarding; the toggle registered through super in the
     * constructor is never replaced.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        mOnClickListener = l;
    }

    @Override
    public void onClick(View v) {
        if (isSelected()) {
            setSelected(false);
        } else {
            setSelected(true);
        }
        if (mOnClickListener != null) {
            mOnClickListener.onClick(v);
        }
    }
}
