/*
 * Flips the layout's selected state on each click, gives every direct child the same state, then
 * forwards the click to the stored listener.
 */
package com.dortevio.cd.sales.client2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class SelectableLinearLayout extends LinearLayout implements View.OnClickListener {

    public SelectableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setClickable(true);
        super.setOnClickListener(this);
    }

    private OnClickListener mOnClickListener;

    /**
     * The constructor registers itself through super, bypassing this override, so a caller's
     * listener is only forwarded and cannot replace the toggle.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        mOnClickListener = l;
    }

    @Override
    public void onClick(View v) {
        boolean isSelected = !isSelected();
        setSelected(isSelected);
        for(int i=0; i<getChildCount(); i++){
            getChildAt(i).setSelected(isSelected);
        }
        if (mOnClickListener != null) {
            mOnClickListener.onClick(v);
        }
    }
}
