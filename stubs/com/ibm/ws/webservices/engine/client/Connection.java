// Stand-in for the web-services engine of the application server (com.ibm.ws.webservices.engine; no registry serves it).
package com.ibm.ws.webservices.engine.client;

import java.net.URL;

/** The endpoint that a stub's calls go to. */
public class Connection {

	private final URL endpoint;

	public Connection(URL endpoint) {
		this.endpoint = endpoint;
	}

	public URL getEndpoint() {
		return endpoint;
	}
}
