/*
 * Lets one parent view route touches to several enlarged child hit areas: each added TouchDelegate
 * is offered the event in turn until one consumes it.
 */
package com.x.utilcode.ext;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * 为了解决 view多个点击区域的问题
 *
 */
public class TouchDelegateGroup extends TouchDelegate {

    private final Set<TouchDelegate> touchDelegateSet = new HashSet<>();

    public TouchDelegateGroup(Rect bounds, View delegateView) {
        // The bounds and view given here are not consulted by onTouchEvent.
        super(bounds, delegateView);
    }

    /**
     * 增加触摸点击范围
     *
     * @param touchDelegate 要加入的触摸代理
     */
    public void add(TouchDelegate touchDelegate) {
        touchDelegateSet.add(touchDelegate);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // HashSet order is unspecified, so overlapping delegates have no set priority; an empty
        // group never consumes.
        for (TouchDelegate touchDelegate : touchDelegateSet) {

            if (touchDelegate.onTouchEvent(event)) {
                return true;
            }
        }
        return false;
    }
}
