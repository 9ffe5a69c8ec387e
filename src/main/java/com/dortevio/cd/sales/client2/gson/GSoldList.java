/*
 * Carries one page of sales records. SoldData holds the paging counters and a keys list of
 * SoldDetail entries, and each entry describes one sold device with its buyer, school, grade and
 * channel.
 */
package com.dortevio.cd.sales.client2.gson;

import java.util.ArrayList;

/**
 * 售卖列表
 */
public class GSoldList {
    public int msgCode;
    public String message;

    public SoldData data;

    public class SoldData {
        public int count;
        public int totalPage;
        public int pageNo;
        public int totalRecords;
        public ArrayList<SoldDetail> keys;
    }

    public class SoldDetail {
        public String id;
        public String sn;
        public String true_name; // 客户姓名
        public String cellphone; // 手机号
        public String create_time;
        public String status;
        public String produce_name; // 产品名称
        public String network_name; // 学校
        public String gradename;
        public String machine_no;
        public String yxb_flag;
        public String customer_name; // 客户姓名
        public String customer_telephone; // 手机号
        public String customer_address; // 地址
        public String channelFlag;// 渠道
        //导购
        public int screenGuaranteeId = 0;//碎屏保Id
        /**
         * Both guarantee ids are ints that start at 0, so an entry that never had one set reads 0
         * rather than null.
         */
        public int extendGuaranteeId = 0;//延长保Id
    }
}
