/*
 * Plain data holder for one summary row, a name string and an integer count, exposed through
 * getters and setters with no checks; counts defaults to 0.
 */
package com.dortevio.cd.sales.client.manage.entity.net;

public class SalesCollectResult {
    // 网点名
    private String produce_name;

    // 销售量
    private int counts;

    public String getProduce_name() {
        return produce_name;
    }

    public void setProduce_name(String produce_name) {
        this.produce_name = produce_name;
    }

    public int getCounts() {
        return counts;
    }

    public void setCounts(int counts) {
        this.counts = counts;
    }
}
