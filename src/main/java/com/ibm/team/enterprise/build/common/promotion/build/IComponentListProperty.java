package com.ibm.team.enterprise.build.common.promotion.build;

/**
 * 
 *  Interface for working with the individual components of the value of the PROPERTY_COMPONENT_LIST property
 *  "team.enterprise.promotion.componentList" for backwards compatible parsing of the value.
 *
 */
public interface IComponentListProperty {
	/**
	 * Accessor method that returns the UUID of the component from the SCM repository.
	 * @return String
	 */
	public abstract String getComponentUUID();

	/**
	 * Accessor method that returns the string representation of the parsed properties.
	 * @return String
	 */
	public abstract String getTokenizedString();

}
