package com.dortevio.cd.sales.client.entity;

/**
 * 聊天消息；ChattingMSGEvent 把它整个存成 JSON (couponJson) 再读回。调用者不读写它的字段
 */
public class Msg {
}
