/*
 * Carries a status, a field name and a list of id and text pairs.
 */
package com.dortevio.cd.sales.client2.gson.sales;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 售卖页面请求接口 键值对
 * 1.运营商， 2.网络类型
 */
public class GKeyValue {
    public int msgCode;
    public String field;
    public String message;
    public List<KeyValue> data;

    public static class KeyValue {
        public int id;
        /**
         * Gson reads either a name key or a value key into this field and writes it back out as
         * name.
         */
        @SerializedName(value = "name", alternate = {"value"})
        public String value;

        public KeyValue(int id, String name) {
            this.id = id;
            value = name;
        }
    }
}
