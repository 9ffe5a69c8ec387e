// Stand-in for the Baidu map SDK (com.baidu.mapapi), whose native engine cannot run here: what can be
// added to a map.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
