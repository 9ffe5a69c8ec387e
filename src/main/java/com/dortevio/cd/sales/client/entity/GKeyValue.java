/*
 * Wraps a response made of a status code, message, field text and a list of id/name pairs, each
 * built in one step.
 */
package com.dortevio.cd.sales.client.entity;

import java.util.ArrayList;

public class GKeyValue {

	public String field;
	public String message;
	public int msgCode;

	public ArrayList<KeyValue> data;

	public static class KeyValue {
		public int id;
		public String name;

		public KeyValue(int id, String name) {
			this.id = id;
			this.name = name;
		}

	}

}
