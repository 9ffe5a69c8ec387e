package com.dortevio.cd.sales.client.entity.net;

/**
 * GetcomptEvent 把返回的JSON解析成此对象(bossData)；没有调用者读取它的字段
 */
public class GetComplants {
}
