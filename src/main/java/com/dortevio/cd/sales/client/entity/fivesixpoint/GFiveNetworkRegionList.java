/*
 * Response wrapper whose data list holds regions, each an id, a user id and a name.
 */
package com.dortevio.cd.sales.client.entity.fivesixpoint;

import java.util.ArrayList;

/**
 * 网络省、市、区的基本信息
 */
public class GFiveNetworkRegionList {

	public int msgCode;
	public String message;
	public ArrayList<Region> data;
	
	public static class Region {
		public int id;
		public int userid;
		public String name;
	}

}
