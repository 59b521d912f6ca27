package com.ibm.team.jfs.app.rdf.names;

import java.net.URI;

/**
 * RDF syntax vocabulary (http://www.w3.org/1999/02/22-rdf-syntax-ns#): each URI is NAMESPACE_NAME
 * plus its local name.
 */
public final class RDF {
	public static final String NAMESPACE_NAME = "http://www.w3.org/1999/02/22-rdf-syntax-ns#"; //$NON-NLS-1$

	public static final URI ABOUT = URI.create(NAMESPACE_NAME + "about"); //$NON-NLS-1$
	public static final URI ID = URI.create(NAMESPACE_NAME + "ID"); //$NON-NLS-1$
	public static final URI RESOURCE = URI.create(NAMESPACE_NAME + "resource"); //$NON-NLS-1$

	private RDF() {
	}
}
