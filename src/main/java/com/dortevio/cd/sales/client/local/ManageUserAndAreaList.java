package com.dortevio.cd.sales.client.local;

import com.dortevio.cd.sales.client.manage.entity.net.AccountResult;
import com.dortevio.cd.sales.client.manage.entity.net.AreaInfoResult;

import java.util.List;

public class ManageUserAndAreaList {
	public ManageUserAndAreaList(){
	}
	private List<AreaInfoResult> areaList;
	private List<AccountResult> accountList;
	public List<AreaInfoResult> getAreaList() {
		return areaList;
	}
	public void setAreaList(List<AreaInfoResult> areaList) {
		this.areaList = areaList;
	}
	public List<AccountResult> getAccountList() {
		return accountList;
	}
	public void setAccountList(List<AccountResult> accountList) {
		this.accountList = accountList;
	}
	
	
}
