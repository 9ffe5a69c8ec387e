/*
 * Resolves host names for OkHttp by racing the system resolver against a DnsManager that queries
 * two UDP resolvers, taking whichever returns a non-empty answer first within half the configured
 * timeout. When both fail or the wait runs out, lookup falls back to a static table mapping host
 * name to IP literal and parses that literal instead. The table is shared by every instance,
 * seeded in the static initializer and extended through addLocalDomain, while the thread pool and
 * timeout belong to each instance.
 */
package com.x.http;

import com.qiniu.android.dns.DnsManager;
import com.qiniu.android.dns.Domain;
import com.qiniu.android.dns.IResolver;
import com.qiniu.android.dns.NetworkInfo;
import com.qiniu.android.dns.dns.DnsUdpResolver;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Dns;

public class XDns implements Dns {
    /**
     * Keys are host names and values IP literals; static, so an entry added by any caller is seen
     * by every XDns.
     */
    private static Map<String, String> sLocalMap = new HashMap<>();
    /**
     * Runs the two lookup tasks of each call; a cached pool creates threads as needed and reuses
     * idle ones.
     */
    private final ExecutorService executorService = Executors.newCachedThreadPool();
    /**
     * Milliseconds; lookup waits at most half of it for the race.
     */
    private long timeout;
    private DnsManager dnsManager;

    static {
        String ipMain = "203.0.113.1";
        String ipCourse = "203.0.113.5";
        String ipWifi = "203.0.113.2";
        String ipMessage = "203.0.113.3";
        String ipApi = "203.0.113.4";
        // Several names may share one address, as the first two entries do.
        sLocalMap.put("main.service.example", ipMain);
        sLocalMap.put("auth.service.example", ipMain);
        sLocalMap.put("speed.service.example", ipWifi);
        sLocalMap.put("upgrade.service.example", ipWifi);
        sLocalMap.put("message.service.example", ipMessage);
        sLocalMap.put("api.service.example", ipApi);
        sLocalMap.put("course.service.example", ipCourse);
    }

    public XDns(long timeout) {
        this.timeout = timeout;
        IResolver[] resolvers = new IResolver[]{
                new DnsUdpResolver("223.5.5.5"),
                new DnsUdpResolver("119.29.29.29")
        };
        dnsManager = new DnsManager(NetworkInfo.normal, resolvers);
    }

    @Override
    public List<InetAddress> lookup(final String hostname) throws UnknownHostException {
        try {
            List<Callable<List<InetAddress>>> tasks = new ArrayList<>();
            tasks.add(new Callable<List<InetAddress>>() {
                @Override
                public List<InetAddress> call() throws Exception {
                    return lookupByDefault(hostname);
                }
            });
            tasks.add(new Callable<List<InetAddress>>() {
                @Override
                public List<InetAddress> call() throws Exception {
                    return lookupByDnsManager(hostname);
                }
            });
            // invokeAny returns the result of the first task to finish without throwing and
            // cancels the other. With timeout 10000 it waits 5000 ms; if both tasks throw it
            // raises ExecutionException, if neither finishes in time TimeoutException, and both
            // land in the catch below.
            return executorService.invokeAny(tasks, timeout / 2, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            try {
                // Every failure of the race, interruption included, ends here; the local table is
                // the last resort.
                List<InetAddress> addresses = lookupLyLocal(hostname);
                System.out.println("-->lookupLyLocal : " + hostname + "@" + addresses);
                return addresses;
            } catch (Exception e1) {
                UnknownHostException unknownHostException = new UnknownHostException("Broken system behaviour for dns lookup of " + hostname);
                // The cause is the failure of the concurrent lookups, not that of the local
                // fallback.
                unknownHostException.initCause(e);
                throw unknownHostException;
            }
        }
    }

    private static List<InetAddress> lookupByDefault(String hostname) throws Exception {
        InetAddress[] addresses = InetAddress.getAllByName(hostname);
        return Arrays.asList(addresses);
    }

    private List<InetAddress> lookupByDnsManager(String hostname) throws Exception {
        if (dnsManager == null) {
            throw new Exception("dnsManager is null");
        }
        InetAddress[] inetAddresses = dnsManager.queryInetAdress(new Domain(hostname));
        // An empty answer is thrown as a failure so invokeAny cannot accept it as a winning
        // result.
        if (inetAddresses.length == 0) {
            throw new UnknownHostException("[" + hostname + "]");
        }
        return Arrays.asList(inetAddresses);
    }

    public static void addLocalDomain(String domain, String ip) {
        sLocalMap.put(domain, ip);
    }

    private static List<InetAddress> lookupLyLocal(final String hostname) throws Exception {
        String ip = sLocalMap.get(hostname);
        if (ip == null || ip.length() == 0) {
            throw new UnknownHostException("[" + hostname + "]");
        }
        // getAllByName given an IP literal only checks its format, so no DNS query is made here.
        return lookupByDefault(ip);
    }

    /**
     * Resolves each table key with the system resolver and prints the addresses or the stack
     * trace.
     */
    public static void main(String[] args) {
        for (Map.Entry<String, String> entry : sLocalMap.entrySet()) {
            String key = entry.getKey();
            try {
                InetAddress[] inetAddresses = InetAddress.getAllByName(key);
                System.out.println(Arrays.toString(inetAddresses));
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }
    }
}
