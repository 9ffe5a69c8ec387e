/*
 * Wraps an update reply: a text status code plus a list of UpdateEntity entries. getObj returns
 * the stored list itself, or null if never set.
 */
package com.dortevio.cd.sales.client.entity.net;

import java.util.List;

public class GetUpdataVision {

	/**
	 * msgCode
	 */
	private String msgCode;
	private List<UpdateEntity> obj;



	public String getMsgCode() {
		return msgCode;
	}

	public void setMsgCode(String msgCode) {
		this.msgCode = msgCode;
	}

	public List<UpdateEntity> getObj() {
		return obj;
	}

	public void setObj(List<UpdateEntity> obj) {
		this.obj = obj;
	}
	

}
