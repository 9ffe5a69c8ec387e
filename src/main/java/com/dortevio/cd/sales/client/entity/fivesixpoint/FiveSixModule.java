/*
 * Describes one entry: an int icon, title, description, a show flag and an Android Intent. The
 * constructor sets all five at once, and the public fields stay writable afterwards.
 */
package com.dortevio.cd.sales.client.entity.fivesixpoint;

import android.content.Intent;

public class FiveSixModule {
	
	public int icon;
	public String title;
	public String description;
	public boolean bShow;
	public Intent intent;
	
	public FiveSixModule(int icon, String title, String description ,boolean bShow, Intent intent)
	{
		this.icon = icon;
		this.title = title;
		this.description = description;
		
		this.bShow = bShow ;
		this.intent = intent;
	}

}
