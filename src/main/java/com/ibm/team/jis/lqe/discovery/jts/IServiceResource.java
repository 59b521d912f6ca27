package com.ibm.team.jis.lqe.discovery.jts;

/**
 * Interface used to abstract access to properties of a service resource described in the discovery framework.
 */
public interface IServiceResource extends com.ibm.team.jfs.app.discovery.IServiceResource {

	/**
	 * Gets the type URI of the service resource
	 */
	public String getType();
	
	/**
	 * Gets the value of a specified property.
	 * @param property name
	 */
	public IServiceResourceProperty getProperty(String property);
	
	/**
	 * Gets all values of a specified property
	 * @param property name
	 */
	public IServiceResourceProperty[] getProperties(String property);
	
	/**
	 * Gets the values of a specified property.
	 * @param property name
	 */
	public String[] getPropertyValues(String property);
	
}
