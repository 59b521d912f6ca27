package com.ibm.team.rtc.foundation.api.common;

/**
 * Severity of a status.
 */
public enum Severity {
	/** Success. */
	OK, 
	/** Informational. */
	INFO, 
	/** Warning. */
	WARNING, 
	/** Signaling an error. */
	ERROR;
}
