// Stand-in for qiniu happy-dns (com.qiniu.android.dns), which no registry serves: one way to resolve a
// name.
package com.qiniu.android.dns;

import java.io.IOException;
import java.net.InetAddress;

public interface IResolver {
    InetAddress[] resolve(Domain domain) throws IOException;
}
