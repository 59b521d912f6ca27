/*
 * Declares one SCM daemon's contract: lifecycle, task gating, user counting, file-area recording
 * and reporting.
 */
package com.ibm.team.performance.rtc.tasks.scm.utils;

import com.ibm.team.performance.rtc.tasks.base.RTCBaseTask;

public interface IScmDaemon {
	void start() throws Exception;

	void stop(Boolean delete) throws Exception;
	
	/**
	 * Pair each call with completeTask for the same task, which releases what this call acquired.
	 */
	void startTask(RTCBaseTask task) throws Exception;
	
	void completeTask(RTCBaseTask task, Boolean exception);
	
	int getUserCount();
	
	void addUser();
	
	void deleteUser();
	
	String getManagedFileArea();
	
	String getDaemonName();
	
	void restartDaemon() throws Exception;
	
	String getUserName();
	
	String getUserPassword();
	
	String daemonReport();

	void addFileArea(String filPath);

}
