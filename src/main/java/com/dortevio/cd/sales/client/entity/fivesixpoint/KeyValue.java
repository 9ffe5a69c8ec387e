/*
 * Serializable pair of a string key and a name, with public fields and no checks.
 */
package com.dortevio.cd.sales.client.entity.fivesixpoint;

import java.io.Serializable;

public class KeyValue implements Serializable{

	public String key;
	public String name;
}
