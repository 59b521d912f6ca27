package com.ibm.team.repository.common.transport.internal.registry;

import java.util.List;

/**
 * Describes the services a service provider provides.
 */
public interface IProvidesElementDescriptor {

	IPropertiesElementDescriptor getPropertiesElementDescriptor();

	List<IProvidedServiceElementDescriptor> getProvidedServiceElementDescriptors();

	/**
	 * @return the provided service of the interface, or null
	 */
	IProvidedServiceElementDescriptor getProvidedServiceElementDescriptors(String interfaceClassName);
}
