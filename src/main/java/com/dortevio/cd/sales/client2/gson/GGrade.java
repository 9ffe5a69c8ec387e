/*
 * Holds a grade id and name, both set by the one constructor.
 */
package com.dortevio.cd.sales.client2.gson;

/**
 * 产品对应的年级
 */
public class GGrade {
    public int gradeId; // 年级Id
    public String gradeName; // 年级名称

    public GGrade(int id, String name) {
        gradeId = id;
        gradeName = name;
    }
}
