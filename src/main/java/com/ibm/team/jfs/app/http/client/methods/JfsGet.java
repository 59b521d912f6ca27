package com.ibm.team.jfs.app.http.client.methods;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.client.methods.HttpGet;

/**
 * A GET request for a resource of the application framework, asking for the given media type
 * (its Accept header). A null media type sends no Accept header.
 */
public class JfsGet extends HttpGet {

	private static final String ACCEPT = "Accept"; //$NON-NLS-1$

	/**
	 * @throws URISyntaxException when <code>uri</code> is not a valid URI
	 */
	public JfsGet(String uri, String accept) throws URISyntaxException {
		this(new URI(uri), accept);
	}

	public JfsGet(URI uri, String accept) {
		super(uri);
		setAccept(accept);
	}

	private void setAccept(String accept) {
		if (accept != null) {
			setHeader(ACCEPT, accept);
		}
	}
}
