/*
 * Receives a task, its execution context and any exception, then supplies result and
 * result-message strings for both the normal and the error outcome.
 */
package com.ibm.team.lpa.automation;

public interface IMonitoredTaskResultHandler {
	public void setException(Exception e);
	public void setContext(IExecutionContext c);
	public void setTask(ITask task);
	public String resultOnError();
	public String resultMessageOnError();
	public String result();
	public String resultMessage();
}
