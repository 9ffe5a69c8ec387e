/*
 * Groups one sale record as plain strings: product, serial, school, grade, customer contact
 * details and timing fields, with package access and no methods.
 */
package com.dortevio.cd.sales.client2.gson;

public class GSaleInfo {
    String id;
    String sn;
    String true_name; // 客户姓名
    String cellphone; // 手机号
    String create_time;
    String status;
    String product_name;
    String network_name; // 学校
    String create_time_out;
    String start_time;
    String end_time;
    String gradename;
    String machine_no;
    String yxb_flag;
    String customer_name; // 客户姓名
    String customer_telephone; // 手机号
    String customer_address; // 地址
}
