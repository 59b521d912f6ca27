/*
 * Stub record for a work item type's id, label, icon URL, workflow and top-level flag.
 */
package com.ibm.team.apt.web.rest.dto;

import com.ibm.jdojo.lang.annotations.Stub;

@Stub
public class WorkItemTypeDTO {
	public String iconURL;
	public String itemId;
	public String label;
	public String workflow;
	public boolean topLevel;	
}
