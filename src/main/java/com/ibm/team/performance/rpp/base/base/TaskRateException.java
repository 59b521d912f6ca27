/*
 * Checked exception that carries only a message, passed straight to Exception.
 */
package com.ibm.team.performance.rpp.base.base;

public class TaskRateException extends Exception {

	public TaskRateException(String msg) {
		super(msg);
	}
	
}
