/*
 * Work-item task that passes a fixed list of slash-separated category paths to the inherited
 * addCategories. It returns null on success.
 */
package com.ibm.team.performance.rtc.tasks.workitems;

import com.ibm.team.performance.rtc.tasks.workitems.utils.WorkItemUtils;

public class WorkItemAddCategories extends WorkItemUtils{

	@Override
	protected String run(String args[]) throws Exception{
		
		// Each parent path comes before its children, for example API before API/RTC.
		String categories[] ={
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
				"UserInterface/Documentation"};
	
		addCategories(categories);
		
		return null; // if successful
	}
	
}
