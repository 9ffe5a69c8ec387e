/*
 * Carries an error code and message plus one agreement record with its version, address, type and
 * id.
 */
package com.dortevio.cd.sales.client2.gson;

public class PrivacyEntity {

    public int errcode;
    public String errmsg;
    public DataBean data;

    public static class DataBean {

        public String version;
        public String agreementAddress;
        /**
         * type and id are boxed Integers, so they stay null when unset instead of reading 0.
         */
        public Integer type;
        public String createTime;
        public Integer id;
    }
}
