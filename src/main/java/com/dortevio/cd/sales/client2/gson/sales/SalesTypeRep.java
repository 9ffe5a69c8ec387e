/*
 * Carries a status and the selectable sale types, each with an id, name and annotation as in the
 * sample above. The reply and its entries are Serializable.
 */
package com.dortevio.cd.sales.client2.gson.sales;

import java.io.Serializable;
import java.util.List;

public class SalesTypeRep implements Serializable {

    /**
     * msgCode : 0
     * field :
     * message : success
     * data : [{"id":0,"name":"延长保","annotation":"目前只支持在SN所属网点活动期间内操作。未过期的/重复的不成功。"},{"id":1,"name":"碎屏保","annotation":"目前只支持在SN所属网点活动期间内操作。未过期的/重复的不成功。"}]
     */

    public int msgCode;
    public String field;
    public String message;
    public List<SaleType> data;

    public static class SaleType implements Serializable{
        /**
         * id : 0
         * name : 延长保
         * annotation : 目前只支持在SN所属网点活动期间内操作。未过期的/重复的不成功。
         */

        public int id;
        public String name;
        public String annotation;

        /**
         * Absent from the sample data, so it keeps its false default unless code sets it.
         */
        public boolean isChecked = false; // 是否需要
    }
}
