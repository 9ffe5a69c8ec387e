/*
 * Holds a response with a status code, message, count and a single network record in data. Both
 * classes implement Serializable, so the whole response or only its record can be written out by
 * Java serialization.
 */
package com.dortevio.cd.sales.client.entity.fivesixpoint;

import java.io.Serializable;

public class GFiveNetwokInfo implements Serializable {

	/**
	 * Typed as Object, so it accepts whatever value is assigned, with no shape enforced.
	 */
	public Object field;
	public int icount;
	public String message;
	public int msgCode;
	
	public static class FiveNetworkInfo implements Serializable{
		public String accountId;
		public String address;
		public String adminTrueName;
		public int areaId;
		public String areaName;
		/**
		 * A separate String field next to the int areaId; nothing here keeps the two in step.
		 */
		public String areaid;
		public String busRoute;
		public String cancelTime;
		public String cellphone;
		public int cityid;
		public String cityname;
		public int companyId;
		public String companyname;
		public String contact;
		public String count;
		/**
		 * Creation and update times are raw long numbers; no unit or conversion is applied here.
		 */
		public long createTime;
		public String createUser;
		public String display;
		public int id;
		/**
		 * Coordinates as doubles, defaulting to 0.0 when never set.
		 */
		public double latitude;
		public double longitude;
		public String managerId;
		public String managerName;
		public String marketLevel;
		public String name;
		public int networkStatus;
		public int provinceid;
		public String provincename;
		public String schoolHead;
		public String schoolHeadCellphone;
		public String schoolHeadTelephone;
		public String schoolName;
		public int status;
		public String telephone;
		public String typeId;
		public long updateTime;
		public String updateUser;
		public int userid;
	}

	public FiveNetworkInfo data ;
}
