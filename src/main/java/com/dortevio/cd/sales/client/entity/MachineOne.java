/*
 * Holds a machine name and an sn, exposed only through getters, with no setters or constructor
 * logic.
 */
package com.dortevio.cd.sales.client.entity;

/**
 * 一台绑定的样机：机型名和包装贴码。
 */
public class MachineOne {
	private String machine_name;
	private String sn;

	public String getMachine_name() {
		return machine_name;
	}

	public String getSn() {
		return sn;
	}
}
