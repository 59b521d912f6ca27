package com.ibm.team.repository.service.servermsg;

/**
 * Enumerator for defining the severity levels for custom server messages.
 */
public enum ServerMessageLevel {
	/**
	 * Severity level used for informational messages.
	 */
	INFO,
	
	/**
	 * Severity level used for warning messages.
	 */
	WARNING,
	
	/**
	 * Severity level used for severe error messages.
	 */
	SEVERE
}
