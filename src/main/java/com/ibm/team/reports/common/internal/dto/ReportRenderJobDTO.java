/*
 * Describes one report rendering job. It holds the job UUID, the requesting user id, a cancelled
 * flag, the project area name, the report descriptor, a task string and a running time as a long.
 */
package com.ibm.team.reports.common.internal.dto;

public interface ReportRenderJobDTO {
	public com.ibm.team.repository.common.UUID getJobUUID();
	public void setJobUUID(com.ibm.team.repository.common.UUID value);
	public void unsetJobUUID();
	public boolean isSetJobUUID();
	public java.lang.String getRequestingUserId();
	public void setRequestingUserId(java.lang.String value);
	public void unsetRequestingUserId();
	public boolean isSetRequestingUserId();
	public boolean isCancelled();
	public void setCancelled(boolean value);
	public void unsetCancelled();
	public boolean isSetCancelled();
	public java.lang.String getProjectAreaName();
	public void setProjectAreaName(java.lang.String value);
	public void unsetProjectAreaName();
	public boolean isSetProjectAreaName();
	/**
	 * Embeds the full report descriptor DTO rather than only its UUID string.
	 */
	public ReportDescriptorDTO getReport();
	public void setReport(ReportDescriptorDTO value);
	public void unsetReport();
	public boolean isSetReport();
	public java.lang.String getTask();
	public void setTask(java.lang.String value);
	public void unsetTask();
	public boolean isSetTask();
	/**
	 * The unit of the running time is not fixed here, and isSetRunningTime separates a stored 0
	 * from no value.
	 */
	public long getRunningTime();
	public void setRunningTime(long value);
	public void unsetRunningTime();
	public boolean isSetRunningTime();
}
