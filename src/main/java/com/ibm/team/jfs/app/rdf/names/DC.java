package com.ibm.team.jfs.app.rdf.names;

import java.net.URI;

/**
 * Dublin Core terms vocabulary (http://purl.org/dc/terms/): each URI is NAMESPACE_NAME plus its
 * local name.
 */
public final class DC {
	public static final String NAMESPACE_NAME = "http://purl.org/dc/terms/"; //$NON-NLS-1$

	public static final URI DESCRIPTION = URI.create(NAMESPACE_NAME + "description"); //$NON-NLS-1$
	public static final URI RELATION = URI.create(NAMESPACE_NAME + "relation"); //$NON-NLS-1$
	public static final URI SOURCE = URI.create(NAMESPACE_NAME + "source"); //$NON-NLS-1$
	public static final URI TITLE = URI.create(NAMESPACE_NAME + "title"); //$NON-NLS-1$
	public static final URI TYPE = URI.create(NAMESPACE_NAME + "type"); //$NON-NLS-1$

	private DC() {
	}
}
