/*
 * Shared progress state for an upgrade: work units, error, completion, and the current title and
 * message text.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade;

public interface IUpgradeMonitor {

	int getTotal();
	
	int getWorked();
	
	Throwable getError();
	
	boolean isDone();
	
	void worked();
	
	void error(final Throwable t);
	
	String getTitle();
	
	void setTitle(final String title);
	
	String getMessage();
	
	void setMessage(final String msg);
}
