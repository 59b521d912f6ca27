package com.ibm.team.workitem.api.common;

import com.ibm.jdojo.lang.DojoObject;

/**
 * Work Item specific severities for statuses.
 */
public class Severity extends DojoObject {

	/**
	 * The "ok" severity.
	 */
	public static com.ibm.team.rtc.foundation.api.common.Severity OK = com.ibm.team.rtc.foundation.api.common.Severity.OK;

	/**
	 * The "info" severity.
	 */
	public static com.ibm.team.rtc.foundation.api.common.Severity INFO = com.ibm.team.rtc.foundation.api.common.Severity.INFO;

	/**
	 * The "warning" severity.
	 */
	public static com.ibm.team.rtc.foundation.api.common.Severity WARNING = com.ibm.team.rtc.foundation.api.common.Severity.WARNING;

	/**
	 * The "error" severity.
	 */
	public static com.ibm.team.rtc.foundation.api.common.Severity ERROR = com.ibm.team.rtc.foundation.api.common.Severity.ERROR;
}
