package com.dortevio.cd.sales.client.test;

import com.dortevio.cd.sales.client.entity.net.BaseNetEntity;

/**
 * 测试用的登录回复：{msgCode, message, field, data}，data 是登录用户
 */
public class LoginResult extends BaseNetEntity<com.dortevio.cd.sales.client.entity.net.LoginResult> {
}
