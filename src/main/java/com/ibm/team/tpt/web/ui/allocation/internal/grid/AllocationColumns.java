/*
 * Defines the allocation grid's columns, each pairing a stable identifier string with a display
 * label. The identifier, returned by getIdentifier for IMappable, is the key
 * AllocationGadgetFactory uses to pick a cell class, so changing one here changes which cell a
 * column gets.
 */
package com.ibm.team.tpt.web.ui.allocation.internal.grid;

import com.ibm.jdojo.util.IMappable;

/**
 * Enumeration of Allocation Column Definitions
 */
public enum AllocationColumns implements IMappable {

	// column definitions
	DATE_RANGE						("com.ibm.team.tpt.allocation.column.Date.Range", "Date"),
	ALLOCATION_LOAD					("com.ibm.team.tpt.allocation.column.Allocation.Load", "Utilization"),
	// row type definitions
	ALLOCATION_ROW_SUMMARY			("com.ibm.team.tpt.allocation.row.Allocation.Name", "Allocations"),
	ALLOCATION_ROW_PROGRESS			("com.ibm.team.tpt.allocation.row.Allocation.AllocationPercent", "Allocation %"),
	ALLOCATION_ROW_ACTION			("com.ibm.team.tpt.allocation.row.Allocation.Action", "Actions"),
	CONTRIBUTOR_ROW_SUMMARY			("com.ibm.team.tpt.allocation.row.Contributor.Name", "User Name"),
	CONTRIBUTOR_ROW_PROGRESS		("com.ibm.team.tpt.allocation.row.Contributor.AllocationPercent", "Allocation %"),
	CONTRIBUTOR_ROW_ACTION			("com.ibm.team.tpt.allocation.row.Contributor.Action", "Actions"),
	PROCESS_AREA_ROW_SUMMARY		("com.ibm.team.tpt.allocation.row.ProcessArea.Name", "Process Area Name"),
	PROCESS_AREA_ROW_PROGRESS		("com.ibm.team.tpt.allocation.row.ProcessArea.AllocationPercent", "Allocation %"),
	WORK_ITEM_ROW_ID				("com.ibm.team.tpt.allocation.row.WorkItem.ID", "ID"),
	WORK_ITEM_ROW_SUMMARY			("com.ibm.team.tpt.allocation.row.WorkItem.Name", "Summary"),
	WORK_ITEM_ROW_EFFORT			("com.ibm.team.tpt.allocation.row.WorkItem.Effort", "Effort"),
	WORK_ITEM_ROW_ACTION			("com.ibm.team.tpt.allocation.row.WorkItem.Action", "Actions"),
	WORK_ITEM_ROW_DATES				("com.ibm.team.tpt.allocation.row.WorkItem.Dates", "Start Date - End Date");
	
	/**
	 * Both fields are set once in the constructor and only read afterwards. Labels may repeat, as
	 * three constants share "Allocation %", while the identifiers are all distinct.
	 */
	private String fid = null;
	private String flabel = null;
	
	AllocationColumns(String id, String label){
		fid = id;
		flabel = label;
	}
	
	public String getLabel() {
		return flabel;
	}
	
	/**
	 * Returns the id that serves as the map key, not the label.
	 */
	@Override
	public String getIdentifier() {
		return fid;
	}
}
