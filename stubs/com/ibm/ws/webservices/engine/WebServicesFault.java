// Stand-in for the web-services engine of the application server (com.ibm.ws.webservices.engine; no registry serves it).
package com.ibm.ws.webservices.engine;

import java.rmi.RemoteException;

/**
 * A fault of a web-services call. It may carry the user exception (a fault that the operation
 * declares) that the caller is to throw in its place.
 */
public class WebServicesFault extends RemoteException {

	private static final long serialVersionUID = 1L;

	private final Exception userException;

	public WebServicesFault(String message) {
		this(message, null, null);
	}

	public WebServicesFault(String message, Throwable cause, Exception userException) {
		super(message, cause);
		this.userException = userException;
	}

	/** The given exception as a fault: itself when it is one, else a fault that it causes. */
	public static WebServicesFault makeFault(Exception e) {
		if (e instanceof WebServicesFault) {
			return (WebServicesFault) e;
		}
		return new WebServicesFault(e == null ? null : e.toString(), e, null);
	}

	/** The declared fault that this fault stands for, or null. */
	public Exception getUserException() {
		return userException;
	}
}
