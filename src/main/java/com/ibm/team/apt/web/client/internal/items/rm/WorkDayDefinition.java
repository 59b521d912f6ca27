/*
 * Wraps a work-day DTO. It converts the integer weekday to a WeekDay once in the constructor and
 * passes the working time and end time straight through.
 */
package com.ibm.team.apt.web.client.internal.items.rm;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.apt.api.common.rm.IWorkDayDefinition;
import com.ibm.team.apt.api.common.rm.WeekDay;
import com.ibm.team.apt.web.client.internal.dto.WorkDayDefinitionDTO;

public class WorkDayDefinition extends DojoObject implements IWorkDayDefinition {

	private WorkDayDefinitionDTO fSource;
	private WeekDay fWeekDay;
	
	public WorkDayDefinition(WorkDayDefinitionDTO source) {
		fSource = source;
		// Converted only here, so later changes to the DTO's weekDay do not reach getDay.
		fWeekDay = WeekDay.fromInt(fSource.weekDay);
	}
	

	public WeekDay getDay() {
		return fWeekDay;
	}

	public long getWorkingTime() {
		return fSource.workingTime;
	}

	public long getEndTime() {
		return fSource.endTime;
	}

}
