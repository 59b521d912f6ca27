// Stand-in for com.cognos.org.apache.axis.AxisFault, the SOAP engine that the reporting server's SDK
// ships under its own package, which no registry serves under that name.
package com.cognos.org.apache.axis;

import java.rmi.RemoteException;

/**
 * A SOAP fault: the server refused or failed a request.
 */
public class AxisFault extends RemoteException {

	private static final long serialVersionUID = 1L;

	public AxisFault(String message) {
		super(message);
	}
}
