// Stand-in for the Baidu location SDK (com.baidu.location), whose native engine cannot run here.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
