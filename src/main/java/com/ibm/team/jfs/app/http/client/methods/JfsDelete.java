package com.ibm.team.jfs.app.http.client.methods;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.client.methods.HttpDelete;

/**
 * A DELETE request for a resource of the application framework. The given entity tag goes in the
 * If-Match header, so that only that version is deleted ("*": whatever version is current); a
 * null entity tag sends no If-Match header.
 */
public class JfsDelete extends HttpDelete {

	private static final String IF_MATCH = "If-Match"; //$NON-NLS-1$

	/**
	 * @param uri the resource to delete
	 * @param ifMatch the entity tag of the version to delete, or null
	 * @throws URISyntaxException when <code>uri</code> is not a valid URI
	 */
	public JfsDelete(String uri, String ifMatch) throws URISyntaxException {
		this(new URI(uri), ifMatch);
	}

	public JfsDelete(URI uri, String ifMatch) {
		super(uri);
		if (ifMatch != null) {
			setHeader(IF_MATCH, ifMatch);
		}
	}
}
