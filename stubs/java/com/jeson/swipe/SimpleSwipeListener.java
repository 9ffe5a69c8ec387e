// Stand-in for the swipe library com.jeson.swipe, which no registry serves: a SwipeListener that does
// nothing until overridden.
package com.jeson.swipe;

public class SimpleSwipeListener implements SwipeListener {
    @Override
    public void onOpen(SwipeLayout layout) {
    }
}
