// Stand-in for the Baidu map SDK (com.baidu.mapapi), whose native engine cannot run here: the plain
// map has no gestures to switch.
package com.baidu.mapapi.map;

public class UiSettings {
    public void setOverlookingGesturesEnabled(boolean enabled) {
    }
}
