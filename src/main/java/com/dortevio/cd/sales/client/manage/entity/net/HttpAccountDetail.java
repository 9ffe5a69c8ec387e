package com.dortevio.cd.sales.client.manage.entity.net;

import com.dortevio.cd.sales.client.entity.net.BaseNetEntity;

/**
 * 获取账户详情实体
 *
 */
public class HttpAccountDetail extends BaseNetEntity<AccountDetailResult> {

}
