package com.ibm.team.repository.service.internal.dto;

/**
 * A post-transaction task as the server reports it: its id, state and the stack trace of its failure.
 *
 * @see com.ibm.team.repository.service.internal.dto.DtoPackage#getPostOutermostTransactionTaskDTO()
 */
public interface PostOutermostTransactionTaskDTO {

	public String getTaskId();
	public void setTaskId(String value);
	public TaskStates getState();
	public void setState(TaskStates value);
	public void unsetState();
	public boolean isSetState();
	public String getStackTrace();
	public void setStackTrace(String value);
	public void unsetStackTrace();

}
