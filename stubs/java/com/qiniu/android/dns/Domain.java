// Stand-in for qiniu happy-dns (com.qiniu.android.dns), which no registry serves: a name to resolve.
package com.qiniu.android.dns;

public class Domain {
    public final String domain;

    public Domain(String domain) {
        this.domain = domain;
    }
}
