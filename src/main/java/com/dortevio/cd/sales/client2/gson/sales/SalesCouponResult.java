/*
 * Carries an error code, a message, an untyped detail and one coupon record: ids, couponMd5 and
 * smallMd5 strings, title, used amount, timestamps, template id and a qrcode string.
 */
package com.dortevio.cd.sales.client2.gson.sales;

public class SalesCouponResult {

    public int errcode;
    public String errmsg;
    public DataBean data;
    public Object detail;

    public static class DataBean {

        public String couponId;
        public String couponMd5;
        public String smallMd5;
        public String title;
        public int usedAmount;
        public String type;
        public String message;
        public String created;
        public String guid;
        public String updated;
        public String templateId;
        public String qrcode;
    }
}
