// Stand-in for the swipe library com.jeson.swipe, which no registry serves: hears a SwipeLayout open.
package com.jeson.swipe;

public interface SwipeListener {
    void onOpen(SwipeLayout layout);
}
