package com.dortevio.cd.sales.client.manage.entity.net;

import com.dortevio.cd.sales.client.entity.net.BaseNetEntity;

/**
 *  获取网点信息
 * */
public class HttpNetworkInfo extends BaseNetEntity<NetworkInfoResult>{

}
