package com.ibm.rdm.fronting.server;

import org.eclipse.osgi.util.NLS;

/**
 * The texts of this package. An object of this class, with its fields filled from the bundle in the
 * locale of the request being served, is given by RRSNLS.getNLS(HttpStatusMessages.class).
 */
public class HttpStatusMessages extends NLS {

	public static final String BUNDLE_NAME = "com.ibm.rdm.fronting.server.httpStatusMessages"; //$NON-NLS-1$

	private HttpStatusMessages() {
	}

	public String SC_ACCEPTED;
	public String SC_OK;
}
