/*
 * Creates a fixed list of work item category paths through the inherited createCategories,
 * optionally nesting every path under a parent path given as the single task argument; run stores
 * the parent, and getCategories builds the prefixed copy from it.
 */
package com.ibm.team.performance.rtc.tasks.workitems;

import com.ibm.team.performance.rtc.tasks.workitems.utils.WorkItemUtils;

public class WorkItemCreateCategories extends WorkItemUtils {

	private String[] categories = {
		
		"API",
		"API/RTC",
		"API/RTC/Doc",
		"Database",
		"Database/DB2",
		"Database/Oracle",
		"Foundation",
		"Foundation/Database",
		"Installation",
		"Installation/Linux",
		"Installation/Windows",
		"Repository",
		"Repository/Integerations",
		"Reporting",
		"UserInterface",
		"UserInterface/Documentation"
		
	};
	
	private String categoryParent = null;
	
	private void setCategoryParent(String parent)
	{
		categoryParent = parent;
	}
	
	private String[] getCategories()
	{
		if(categoryParent == null)
			return categories;
		
		// The array is cloned so the field keeps the unprefixed paths; e.g. parent "Perf" turns
		// "API/RTC" into "Perf/API/RTC".
		String[] cc = categories.clone();
		
		for(int i=0; i<cc.length; i++)
			cc[i] = categoryParent+"/"+cc[i];
		
		return cc;
	}
	
	@Override
	protected String run(String[] args) throws Exception {
		
		// Any argument count other than exactly one leaves the parent null, so the paths are used
		// unchanged.
		if(args.length == 1)  // optionally, allow the user to specify a category parent
			setCategoryParent(args[0]);
		createCategories(getCategories());
		return null;  // prevent further processing
	}

}
