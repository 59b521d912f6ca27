package com.ibm.team.jfs.app.http.client.methods;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.client.methods.HttpPost;

/**
 * A POST request that creates a resource in a collection (a storage area) of the application
 * framework's storage service. The name of the new resource goes in the Name header, the context
 * (project area) that owns it in the X-Jazz-Owning-Context header, as the storage service reads
 * them. A null or empty name lets the service choose the name; a null or empty context sends no
 * context header.
 */
public class JfsPost extends HttpPost {

	private static final String NAME = "Name"; //$NON-NLS-1$
	private static final String OWNING_CONTEXT = "X-Jazz-Owning-Context"; //$NON-NLS-1$

	/**
	 * @param uri the collection to create the resource in
	 * @param name the new resource's name, or null
	 * @param securityContext the URI of the context that owns the resource, or null
	 * @throws URISyntaxException when <code>uri</code> is not a valid URI
	 */
	public JfsPost(String uri, String name, String securityContext) throws URISyntaxException {
		this(new URI(uri), name, securityContext);
	}

	public JfsPost(URI uri, String name, String securityContext) {
		super(uri);
		if (name != null && name.length() > 0) {
			setHeader(NAME, name);
		}
		if (securityContext != null && securityContext.length() > 0) {
			setHeader(OWNING_CONTEXT, securityContext);
		}
	}
}
