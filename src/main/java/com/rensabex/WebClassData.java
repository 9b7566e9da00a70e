/*
 * Named, numbered group that owns a list of site entries, which starts empty.
 */
package com.rensabex;

import java.util.ArrayList;

public class WebClassData 
{
	public int mID;
	public String mName;
	public ArrayList<WebSiteData> webSites;
	
	public WebClassData() {
		webSites = new ArrayList<WebSiteData>();
	}
}
