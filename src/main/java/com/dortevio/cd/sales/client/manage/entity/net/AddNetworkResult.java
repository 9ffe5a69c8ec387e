package com.dortevio.cd.sales.client.manage.entity.net;

/**
 * 新增网点的返回结果（HttpAddNetwork 的 data）；没有代码读取它的字段。
 */
public class AddNetworkResult {
}
