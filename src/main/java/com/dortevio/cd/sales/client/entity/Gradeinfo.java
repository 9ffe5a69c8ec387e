package com.dortevio.cd.sales.client.entity;

/**
 * 年级（URL_GetGradeInfo 的列表项）。Same JSON shape as client2.gson.GGrade.
 */
public class Gradeinfo {
	private int gradeId;
	private String gradeName;

	public int getGradeId() {
		return gradeId;
	}

	public String getGradeName() {
		return gradeName;
	}
}
