// Stand-in for qiniu happy-dns (com.qiniu.android.dns), which no registry serves: asks its resolvers
// in turn and returns the first non-empty answer.
package com.qiniu.android.dns;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class DnsManager {
    private final IResolver[] resolvers;

    public DnsManager(NetworkInfo info, IResolver[] resolvers) {
        this.resolvers = resolvers;
    }

    public InetAddress[] queryInetAdress(Domain domain) throws IOException {
        IOException last = null;
        for (IResolver resolver : resolvers) {
            try {
                InetAddress[] addresses = resolver.resolve(domain);
                if (addresses != null && addresses.length > 0) {
                    return addresses;
                }
            } catch (IOException e) {
                last = e;
            }
        }
        throw last != null ? last : new UnknownHostException(domain.domain);
    }
}
