/*
 * Data holder that adds a settable list of network results to the area result type, so one object
 * carries an area together with its networks.
 */
package com.dortevio.cd.sales.client.manage.entity;

import com.dortevio.cd.sales.client.manage.entity.net.AreaInfoResult;
import com.dortevio.cd.sales.client.manage.entity.net.NetworkListResult;

import java.util.List;

/**
 * 区域信息，附带该区域下的网点列表
 *
 */
public class AreaNetworkList extends AreaInfoResult {

    List<NetworkListResult> networkList;

    public List<NetworkListResult> getNetworkList() {
        return networkList;
    }

    public void setNetworkList(List<NetworkListResult> networkList) {
        this.networkList = networkList;
    }

}
