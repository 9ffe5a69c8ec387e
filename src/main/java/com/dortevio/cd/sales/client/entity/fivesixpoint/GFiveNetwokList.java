/*
 * Lists network records under a status code and message. Only the nested FiveNetwork is
 * Serializable, so single records can be serialized but the wrapper cannot.
 */
package com.dortevio.cd.sales.client.entity.fivesixpoint;

import java.io.Serializable;
import java.util.ArrayList;

public class GFiveNetwokList{
	
	public String message ;
	public int msgCode;

	public ArrayList<FiveNetwork> data;

	public static class FiveNetwork implements Serializable{
		public int id;
		public String accountId;
		public String name;
		public String schoolHead;
		public String schoolHeadTelephone;
		public String schoolHeadCellphone;
		public String schoolName;
		public String provincename;
		public String cityname;
		public String areaName;
		public String companyname;
		public String adminid;
		public String trueName;
		public String username;
		public String adminTrueName;
		/**
		 * Plain int state with no checks; reads 0 when never set.
		 */
		public int operatingState;
	}

}
