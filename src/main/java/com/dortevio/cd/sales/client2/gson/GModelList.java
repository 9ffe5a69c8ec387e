/*
 * Carries a status code, a message and a list of product categories, where each ModelData holds
 * its category id, name and index plus the ModelDetail products under it.
 */
package com.dortevio.cd.sales.client2.gson;

import java.util.ArrayList;

/**
 *  加盟商管理 型号列表
 *
 */
public class GModelList {
    public int msgCode;
    public String message;

    public ArrayList<ModelData> data;

    public class ModelData {
        public String p_category_id;
        public String p_category_name;
        public String cate_index;
        public ArrayList<ModelDetail> productDetailList;
    }

    public class ModelDetail{
        public String product_id;
        public String product_name;
    }
}
