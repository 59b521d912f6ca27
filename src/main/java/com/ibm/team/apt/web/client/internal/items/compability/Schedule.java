/*
 * Wraps the schedule resource of a change request, giving its planned start and end dates as
 * IInstant values and its scheduling reasons and schedule URI as strings. ScheduleProfile chooses
 * which of these are loaded, and every getter returns null when its attribute is not defined on
 * the item.
 */
package com.ibm.team.apt.web.client.internal.items.compability;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.ImplementationRequires;
import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.shared.client.internal.duration.Instant;
import com.ibm.team.rtc.foundation.web.ui.items.model.OslcItem;
import com.ibm.team.rtc.foundation.web.ui.items.model.Profile;

/**
 * Instant is named as a requirement because getDate calls Instant.fromDate.
 */
@ImplementationRequires("com.ibm.team.apt.shared.client.internal.duration.Instant")
public class Schedule extends DojoObject {
	public static final String PLANNED_START_DATE = "oslc_pl:plannedStartDate";
	public static final String PLANNED_END_DATE   = "oslc_pl:plannedEndDate";
	public static final String SCHEDULING_REASONS = "oslc_pl:schedulingReasons";
	public static final String SCHEDULE_URI       = "oslc_pl:scheduleURI";

	public static class ScheduleProfile extends Profile {
		public ScheduleProfile plannedStartDate() {
			return (ScheduleProfile) add(PLANNED_START_DATE);
		}
		
		public ScheduleProfile plannedEndDate() {
			return (ScheduleProfile) add(PLANNED_END_DATE);
		}
		
		public ScheduleProfile schedulingReasons() {
			return (ScheduleProfile) add(SCHEDULING_REASONS);
		}
		
		public ScheduleProfile scheduleUri() {
			return (ScheduleProfile) add(SCHEDULE_URI);
		}
	}
	
	private final OslcItem fOslcItem;
	
	/**
	 * Package-private; ChangeRequest.getSchedule creates it from the nested resource.
	 */
	Schedule(OslcItem oslcResource) {
		fOslcItem = oslcResource;
	}

	public IInstant getPlannedStartDate() {
		return getDate(PLANNED_START_DATE);
	}

	public IInstant getPlannedEndDate() {
		return getDate(PLANNED_END_DATE);
	}
	
	/**
	 * Both date getters route here: a defined value is converted with Instant.fromDate, and an
	 * undefined one leaves date as null.
	 */
	private IInstant getDate(final String attrId) {
		IInstant date = null;
		if(fOslcItem.isDefined(attrId)) {
			date= Instant.fromDate(fOslcItem.getDateValue(attrId));
		}
		return date;
	}

	/**
	 * Returned as the single string held by the item; no splitting into separate reasons is done.
	 */
	public String getSchedulingReasons() {
		if(fOslcItem.isDefined(SCHEDULING_REASONS )) {
			return fOslcItem.getStringValue(SCHEDULING_REASONS);
		} else {
			return null;
		}
	}
	
	public String getScheduleUri() {
		if(fOslcItem.isDefined(SCHEDULE_URI )) {
			return fOslcItem.getStringValue(SCHEDULE_URI);
		} else {
			return null;
		}
	}

}
