// Stand-in for the web-services engine of the application server (com.ibm.ws.webservices.engine; no registry serves it).
package com.ibm.ws.webservices.engine;

/** Thrown when a call is made on a stub that has no endpoint address. */
public class NoEndPointException extends WebServicesFault {

	private static final long serialVersionUID = 1L;

	public NoEndPointException() {
		super("No endpoint address is set for this call."); //$NON-NLS-1$
	}
}
