/*
 * Work item subclass of the foundation status. It shares the parent's OK status constant and
 * passes the severity and message straight to the parent constructor.
 */
package com.ibm.team.workitem.api.common;

public class Status extends com.ibm.team.rtc.foundation.api.common.Status {

	/**
	 * The "no problems" status.
	 */
	public static final com.ibm.team.rtc.foundation.api.common.Status OK_STATUS = com.ibm.team.rtc.foundation.api.common.Status.OK_STATUS;

	public Status(com.ibm.team.rtc.foundation.api.common.Severity counterpart, String message) {
		super(counterpart, message);
	}
}
