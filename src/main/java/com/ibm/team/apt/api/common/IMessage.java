package com.ibm.team.apt.api.common;

/**
 * Model for a single message.
 * 
 */
public interface IMessage {
	
	public String getMessage();
	
	/**
	 * Severity constants are ordered by ordinal, so levels compare numerically.
	 */
	public Severity getSeverity();
	
}
