package com.ibm.team.links.common;

import java.net.URI;

/**
 * A reference to a resource named by a URI.
 */
public interface IURIReference extends IReference {

	/**
	 * @return the URI of the referenced resource
	 */
	URI getURI();

	/**
	 * @return the content type of the referenced resource, or null
	 */
	String getContentType();
}
