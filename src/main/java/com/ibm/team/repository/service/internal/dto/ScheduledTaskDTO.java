package com.ibm.team.repository.service.internal.dto;

/**
 * A scheduled task as the server reports it: its id, state, delay between runs, the user it runs as and the stack trace of its failure.
 *
 * @see com.ibm.team.repository.service.internal.dto.DtoPackage#getScheduledTaskDTO()
 */
public interface ScheduledTaskDTO {

	public String getTaskId();
	public void setTaskId(String value);
	public TaskStates getState();
	public void setState(TaskStates value);
	public void unsetState();
	public boolean isSetState();
	public String getStackTrace();
	public void setStackTrace(String value);
	public void unsetStackTrace();
	public long getFixedDelay();
	public void setFixedDelay(long value);
	public String getRunAsUserId();
	public void setRunAsUserId(String value);

}
