package com.dortevio.cd.sales.client.generalutils;

import org.apache.http.entity.StringEntity;

/**
 * 类的功能：此类主要做将对象封装为json字符串，然后创建一个StringEntity实例返回
 */
public class JsonEntity extends StringEntity {
    public JsonEntity(Object object) throws Exception {
        super(SystemUtils.objectToJson(object), "UTF-8");
        setContentType("application/json");
    }
}
