// Stand-in for com.jeson.layoutrelative, which no registry serves: the sliding menu's container, a
// plain RelativeLayout (the activity moves its children itself).
package com.jeson.layoutrelative;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class LayoutRelative extends RelativeLayout {
    public LayoutRelative(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
