/*
 * Groups one task's statistics: the StatisticsDTO and task name given to the constructor, raw text
 * that defaults to an empty string, and a list of ServiceStat entries added through addStatsList.
 */
package com.ibm.team.performance.rtc.tasks.utils;

import com.ibm.team.filesystem.common.internal.rest.debug.core.StatisticsDTO;

import java.util.ArrayList;

// Holds a task's StatisticsDTO, its raw data and a list of ServiceStat entries
public class ServiceStats {
	private ArrayList<ServiceStat> statList = new ArrayList<ServiceStat>();
	StatisticsDTO statistics;
	private String rawData = "";
	private String taskName;

	/**
	 * Leaves statistics and taskName null; only setTaskName can fill in the name afterwards.
	 */
	public ServiceStats() {}
	
	public ServiceStats(String tName, StatisticsDTO stats){
		this.statistics = stats;
		this.taskName = tName;
	}
	
	public StatisticsDTO getStatisticsDTO() {
		return this.statistics;
	}
	
	public void setTaskName(String tn) {
		this.taskName = tn;
	}
	
	public String getTaskName() {
		return this.taskName;
	}
	
	public void addStatsList(ServiceStat stats) {
		this.statList.add(stats);
	}
	
	/**
	 * Returns the internal list itself, so changes made by callers affect this object.
	 */
	public ArrayList<ServiceStat> getStats() {
		return this.statList;
	}
	
	public void setRawData(String rawD) {
		this.rawData = rawD;
	}
	
	public String getRawData() {
		return this.rawData;
	}
}
