package com.dortevio.cd.sales.client.entity.net;

/**
 * LoginEvent2 的请求对象(objs[1])，由 HttpPutEvent 以JSON作为请求体发送；没有调用者构造或读取它的字段
 */
public class LoginObject {
}
