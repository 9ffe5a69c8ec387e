/*
 * Extends the shared status reply with phase tasks. Each task is a from and to date range with a
 * task amount held as a long, such as 10000.
 */
package com.dortevio.cd.sales.client2.gson.response;

import java.util.ArrayList;

public class GPhaseTaskResponse extends GResponse {
	public ArrayList<GPhaseTask> data;

	public static class GPhaseTask {

		/**
		 * id : 1
		 * pid : 1
		 * from_date : 2018-09-01
		 * to_date : 2018-11-01
		 * task : 10000
		 */

		public int id;
		public int pid;
		public String from_date;
		public String to_date;
		public long task;
	}
}
