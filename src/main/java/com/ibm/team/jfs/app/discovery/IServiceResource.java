package com.ibm.team.jfs.app.discovery;

/**
 * A service resource described by the discovery service: its type and its properties, each
 * named by its URI.
 */
public interface IServiceResource {

	/**
	 * @return the type URI of the service resource
	 */
	public String getType();

	/**
	 * @param property the URI of the property
	 * @return a value of the property, or null when the resource has none
	 */
	public IServiceResourceProperty getProperty(String property);

	/**
	 * @param property the URI of the property
	 * @return all values of the property, none when the resource has none
	 */
	public IServiceResourceProperty[] getProperties(String property);

	/**
	 * @param property the URI of the property
	 * @return the values of the property as text (literals and resource URIs)
	 */
	public String[] getPropertyValues(String property);

}
