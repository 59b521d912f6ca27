package com.ibm.team.repository.common.transport.internal.registry;

/**
 * Describes a service that a service provider needs: its interface and an optional filter.
 */
public interface IPrerequisiteServiceElementDescriptor {

	/**
	 * @return the OSGi filter the service must match, or null
	 */
	String getFilterAttribute();

	/**
	 * @return the name of the interface of the service
	 */
	String getInterfaceAttribute();
}
