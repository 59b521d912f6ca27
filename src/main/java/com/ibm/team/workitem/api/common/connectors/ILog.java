/*
 * Logging callback that takes a message type, the message text and an error text.
 */
package com.ibm.team.workitem.api.common.connectors;

public interface ILog {

	public void log(String type, String message, String errorText);
	
}
