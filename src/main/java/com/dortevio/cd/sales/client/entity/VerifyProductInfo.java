/*
 * Holds the result of checking one code: product name, machine number, a numeric status, a flag
 * for special machines, and their binding records.
 */
package com.dortevio.cd.sales.client.entity;

import java.util.List;

/**
 * 条码校验结果。prtStatus 1 表示已售出；vipMachine 的机器可能已绑定到 bindData 中的网点和导购。
 */
public class VerifyProductInfo {
	private String name;
	private String machineNo;
	private int prtStatus;
	private boolean vipMachine;
	/**
	 * Can be null, so check it before iterating.
	 */
	private List<BindData> bindData;

	public String getName() {
		return name;
	}

	public String getMachineNo() {
		return machineNo;
	}

	public int getPrtStatus() {
		return prtStatus;
	}

	public boolean isVipMachine() {
		return vipMachine;
	}

	public List<BindData> getBindData() {
		return bindData;
	}

	/**
	 * 绑定信息，字段直接读取
	 */
	public static class BindData {
		public String bindOutletName;
		public String bindGuide;
		public String guidePhone;
	}
}
