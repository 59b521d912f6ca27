package com.ibm.team.jfs.app.http.client.methods;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.client.methods.HttpHead;

/**
 * A HEAD request for a resource of the application framework, asking for the given media type
 * (its Accept header), as {@link JfsGet} does. A null media type sends no Accept header.
 */
public class JfsHead extends HttpHead {

	private static final String ACCEPT = "Accept"; //$NON-NLS-1$

	/**
	 * @throws URISyntaxException when <code>uri</code> is not a valid URI
	 */
	public JfsHead(String uri, String accept) throws URISyntaxException {
		this(new URI(uri), accept);
	}

	public JfsHead(URI uri, String accept) {
		super(uri);
		if (accept != null) {
			setHeader(ACCEPT, accept);
		}
	}
}
