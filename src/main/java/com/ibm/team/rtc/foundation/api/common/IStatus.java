package com.ibm.team.rtc.foundation.api.common;

/**
 * A generic status representation for Jazz operations. 
 */
public interface IStatus {
	/**
	 * @return The severity for this status. 
	 */
	Severity getSeverity();
	/**
	 * @return the message associated with the status.
	 */
	String getMessage();
	/**
	 * @return True if the status has severity {@link Severity#OK}.
	 */
	boolean isOK();
	/**
	 * @param other
	 * @return true if other is non null and has equal severity and message to this. 
	 */
	boolean isEqual(IStatus other);
}
