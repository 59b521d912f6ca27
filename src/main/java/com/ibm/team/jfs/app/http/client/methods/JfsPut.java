package com.ibm.team.jfs.app.http.client.methods;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.client.methods.HttpPut;

/**
 * A PUT request that updates a resource of the application framework's storage service. The
 * context (project area) that owns the resource goes in the X-Jazz-Owning-Context header, as the
 * storage service reads it; a null or empty context sends no context header.
 */
public class JfsPut extends HttpPut {

	private static final String OWNING_CONTEXT = "X-Jazz-Owning-Context"; //$NON-NLS-1$

	/**
	 * @param uri the resource to update
	 * @param securityContext the URI of the context that owns the resource, or null
	 * @throws URISyntaxException when <code>uri</code> is not a valid URI
	 */
	public JfsPut(String uri, String securityContext) throws URISyntaxException {
		this(new URI(uri), securityContext);
	}

	public JfsPut(URI uri, String securityContext) {
		super(uri);
		if (securityContext != null && securityContext.length() > 0) {
			setHeader(OWNING_CONTEXT, securityContext);
		}
	}
}
