/*
 * Flips the image's selected state on each click, then passes the click on to the listener given
 * to setOnClickListener.
 */
package com.dortevio.cd.sales.client2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class SelectableImageView extends ImageView {

    public SelectableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setClickable(true);
        super.setOnClickListener(new OnClickListener() {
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
        });
    }

    private OnClickListener mOnClickListener;

    /**
     * Stores the listener instead of registering it, so the toggle set through super in the
     * constructor stays; null only stops forwarding.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        mOnClickListener = l;
    }
}
