/*
 * Test app log interface: errors are passed to handleError and text messages to log.
 */
package com.ibm.team.calm.foundation.web.calmdialogs.testapp;

public interface ITestLog {
	public void handleError(Object errorObj);
	
	public void log(String statement);
}
