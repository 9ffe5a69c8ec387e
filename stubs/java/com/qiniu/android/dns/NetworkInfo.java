// Stand-in for qiniu happy-dns (com.qiniu.android.dns), which no registry serves: the network the
// lookups run on.
package com.qiniu.android.dns;

public final class NetworkInfo {
    public static final NetworkInfo normal = new NetworkInfo();

    private NetworkInfo() {
    }
}
