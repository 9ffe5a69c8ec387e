package com.dortevio.cd.sales.client.manage.entity.net;

import com.dortevio.cd.sales.client.entity.net.BaseNetEntity;

/**
 * 获取新增网点实体
 *
 */
public class HttpAddNetwork extends BaseNetEntity<AddNetworkResult> {
}
