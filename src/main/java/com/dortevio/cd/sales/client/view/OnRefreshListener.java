/*
 * Callback pair for refreshing data and for loading more data.
 */
package com.dortevio.cd.sales.client.view;

public interface OnRefreshListener {
    /**
     * 刷新数据的方法
     */
    public void onRefresh();
    /**
     * 加载更多数据的方法
     */
    public void onLoadMoring();
}
