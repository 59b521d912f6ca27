/*
 * Time sheet entry data for a work item, with hours derived from timeSpent in milliseconds.
 */
package com.ibm.team.tpt.web.ui.timesheet.internal.dto;

import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.team.workitem.web.client.dtos.WorkItemDTO;

public class TimeSheetEntryDTO extends WorkItemDTO {
	public String startDate;
	public long timeSpent;
	public String workType;
	public String timeCode;
	public String timeCodeId;
	public ContributorDTO creator;
	
	/**
	 * Divides milliseconds by 3,600,000, so 5,400,000 gives 1.5 hours; setHoursSpent converts
	 * back, rounding to whole milliseconds.
	 */
	@Inline("#{expression}.timeSpent/(1000*60*60)")
	public native double getHoursSpent();
	
	@Inline("#{expression}.timeSpent= Math.round(${hours}*1000*60*60)")	
	public native void setHoursSpent(double hours);
}
