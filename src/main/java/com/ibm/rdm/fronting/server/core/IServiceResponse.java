package com.ibm.rdm.fronting.server.core;

import org.eclipse.core.runtime.IAdaptable;

/**
 * The response of a service request. Its content is reached through {@link #getAdapter(Class)}
 * (for example as an RDF model or as a stream).
 */
public interface IServiceResponse extends IAdaptable {

	/**
	 * @return the URI of the resource the response is about
	 */
	String getURI();

	/**
	 * @return the URI of the resource as a path on this server
	 */
	String getServerPathURI();

	/**
	 * @return the entity tag of the resource
	 */
	String getEtag();

	/**
	 * @return the content type of the response
	 */
	String getContentType();

	/**
	 * @return the project context (owning context) of the resource
	 */
	String getProjectContext();

	/**
	 * @return the URI of the component of the resource
	 */
	String getComponentUrl();

	/**
	 * @return the user who created the resource
	 */
	String getCreatedUser();

	/**
	 * @return the time the resource was created (XSD dateTime)
	 */
	String getCreatedTime();

	/**
	 * @return the user who last modified the resource
	 */
	String getLastModifiedUser();

	/**
	 * @return the time the resource was last modified (XSD dateTime)
	 */
	String getLastModifiedTime();

	/**
	 * @param name
	 *            the name of a property of the response
	 * @return its value, or <code>null</code>
	 */
	Object getProperty(String name);
}
