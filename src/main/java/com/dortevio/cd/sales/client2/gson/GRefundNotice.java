package com.dortevio.cd.sales.client2.gson;

/**
 * 超级盒子退换货提醒
 */
public class GRefundNotice {
    public int msgCode;
    public String message;
    /**
     * null when the JSON has no data object, so check it before reading any refund field.
     */
    public RefundData data; // 对象数据

    /**
     * The customer fields and the rg-prefixed fields are filled independently; any key the server
     * leaves out stays null.
     */
    public class RefundData {
        public String customer_name; // 客户名称
        public String sn; // 激活码
        public String create_time; // 时间
        public String productname; // 内容
        public String customer_telephone; // 客户电话
        public String customer_address; // 客户地址

        public String rgnetworkname; // 学校名称
        public String rgusername; // 联系人姓名
        public String rgcellphone; // 联系人手机号
        public String rgareaname; // 地址
        public String rgreason; // 原因

        // 产品信息(来自售卖详情)
        public String networkname;
        public String true_name; // 客户姓名
        public String cellphone; // 手机号
        public String gradename; // 年级名称
    }
}
