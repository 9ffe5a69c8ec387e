package com.dortevio.cd.sales.client.entity;

/**
 * 投诉记录，DBComplaintParam 里的对象；调用者不读写它的字段
 */
public class Complaint {
}
