package com.dortevio.cd.sales.client.manage.entity.net;

import com.dortevio.cd.sales.client.entity.net.BaseNetEntity;

import java.util.List;

/**
 * 区域信息
 *
 */
public class HttpAreaInfo extends BaseNetEntity<List<AreaInfoResult>> {
}
