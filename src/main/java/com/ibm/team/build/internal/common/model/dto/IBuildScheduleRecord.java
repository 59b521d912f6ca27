package com.ibm.team.build.internal.common.model.dto;

import java.util.List;

import com.ibm.team.build.common.model.IBuildScheduleEntry;

/**
 * The schedule of a build definition in one time zone: whether it is enabled and its entries.
 */
public interface IBuildScheduleRecord {

	boolean isScheduleEnabled();

	String getTimeZoneID();

	List<IBuildScheduleEntry> getEntries();
}
