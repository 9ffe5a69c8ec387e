package com.dortevio.cd.sales.client.manage.entity.net;

import com.dortevio.cd.sales.client.entity.net.BaseNetEntity;

import java.util.List;

/**
 *  获取网点列表
 * */
public class HttpNetWorkList extends BaseNetEntity<List<NetworkListResult>>{
}
