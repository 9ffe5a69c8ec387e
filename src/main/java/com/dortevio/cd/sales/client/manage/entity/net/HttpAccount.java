package com.dortevio.cd.sales.client.manage.entity.net;

import com.dortevio.cd.sales.client.entity.net.BaseNetEntity;

import java.util.List;

/**
 * 获取账户信息实体
 *
 */
public class HttpAccount extends BaseNetEntity<List<AccountResult>> {
}
