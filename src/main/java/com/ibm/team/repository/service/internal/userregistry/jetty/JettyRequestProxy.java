package com.ibm.team.repository.service.internal.userregistry.jetty;

/**
 * The proxy object for a request in Jetty.  The request is needed when validating the user credentials.
 */
public interface JettyRequestProxy {
	// currently we don't use anything in the proxy...
}
