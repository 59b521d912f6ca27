/*
 * Checked exception thrown by connectors; it is built only from a message together with an
 * underlying cause.
 */
package com.ibm.team.workitem.api.common.connectors;

public class ConnectorException extends Exception {

	private static final long serialVersionUID = 8140601159850670261L;

	public ConnectorException(String message, Throwable cause) {
		super(message, cause);
	}
}
