/*
 * Plain data holder describing one work item type and its icons, workflow and aliases; the
 * constructor stores each argument as given.
 */
package com.ibm.team.workitem.web.process.dto;

public class WorkItemType 
{
	public String category;
	public String name;
	public String id;
	public String icon;
	public String iconUrl;
	public String dimmedIcon;
	public String workflowId;
	public String[] aliases;
	
	public WorkItemType(String category, String name, String id, String icon, String iconUrl, 
			String dimmedIcon, String workflowId, String[] aliases)
	{
		this.category = category;
		this.name = name;
		this.id = id;
		this.icon = icon;
		this.iconUrl = iconUrl;
		this.dimmedIcon = dimmedIcon;
		this.workflowId = workflowId;
		// Stores the caller's array itself rather than a copy, so later changes to that array show
		// through here.
		this.aliases = aliases;
	}
}
