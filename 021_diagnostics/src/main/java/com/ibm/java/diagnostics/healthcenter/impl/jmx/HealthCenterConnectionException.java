package com.ibm.java.diagnostics.healthcenter.impl.jmx;

import com.ibm.java.diagnostics.common.datamodel.exceptions.JavaDiagnosticsException;

/**
 * An exception raised when the JMX HC agent cannot be found running on the requested host and port.
 */
public class HealthCenterConnectionException extends JavaDiagnosticsException {

	/**
	 * Creates a HealthCenterConnectionException with the specified detail.
	 * @param message The detail message for the exception
	 */
	public HealthCenterConnectionException(String message) {
		// In AgentConnectionManager the message is the underlying exception's toString(), and no
		// cause is attached.
		super(message);
	}
}
