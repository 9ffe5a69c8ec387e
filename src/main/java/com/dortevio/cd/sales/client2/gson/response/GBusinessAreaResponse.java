/*
 * Extends the shared status reply with a list of business areas. Each area gives its company, flag
 * and status codes and four network counts, split into normal or cancelled and into total or
 * unallocated. The field names match the keys in the sample listed above.
 */
package com.dortevio.cd.sales.client2.gson.response;

import java.util.ArrayList;

public class GBusinessAreaResponse extends GResponse {

    /**
     * area_id : 1
     * company_id : 2
     * company_name : AAA公司
     * flag : 1
     * status : 1
     * area_name : 北京市
     * normal_network_count : 1
     * cancel_network_count : 2
     * unallocated_normal_network : 0
     * unallocated_cancel_network : 15
     * area : 北京市
     */

    public ArrayList<GBusinessArea> data;

    public static class GBusinessArea {
        public int area_id;
        public int company_id;
        public String company_name;
        public int flag;
        public int status;
        public String area_name;
        public int normal_network_count;
        public int cancel_network_count;
        public int unallocated_normal_network;
        public int unallocated_cancel_network;
        public String area; // 已经有的
    }
}
