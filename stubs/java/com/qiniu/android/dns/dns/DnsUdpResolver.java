// Stand-in for qiniu happy-dns (com.qiniu.android.dns), which no registry serves. It does not send
// UDP queries to the given server: the name goes through the system resolver.
package com.qiniu.android.dns.dns;

import com.qiniu.android.dns.Domain;
import com.qiniu.android.dns.IResolver;

import java.io.IOException;
import java.net.InetAddress;

public class DnsUdpResolver implements IResolver {
    public DnsUdpResolver(String serverIp) {
    }

    @Override
    public InetAddress[] resolve(Domain domain) throws IOException {
        return InetAddress.getAllByName(domain.domain);
    }
}
