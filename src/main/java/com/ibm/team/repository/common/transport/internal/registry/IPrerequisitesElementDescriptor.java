package com.ibm.team.repository.common.transport.internal.registry;

import java.util.List;

/**
 * Describes the prerequisites of a service provider: the services it requires, those it uses when
 * they are there, and its configuration properties.
 */
public interface IPrerequisitesElementDescriptor {

	/**
	 * @return whether the service was not already there
	 */
	boolean addRequiredService(IRequiredServiceElementDescriptor descriptor);

	/**
	 * @return whether the service was not already there
	 */
	boolean addOptionalService(IOptionalServiceElementDescriptor descriptor);

	List<IRequiredServiceElementDescriptor> getRequiredServiceElementDescriptors();

	/**
	 * @return the required service of the interface, or null
	 */
	IRequiredServiceElementDescriptor getRequiredServiceElementDescriptors(String serviceInterfaceClassName);

	List<IOptionalServiceElementDescriptor> getOptionalServiceElementDescriptors();

	/**
	 * @return the optional service of the interface, or null
	 */
	IOptionalServiceElementDescriptor getOptionalServiceElementDescriptors(String serviceInterfaceClassName);

	void removeRequiredServiceElementDescriptor(IRequiredServiceElementDescriptor descriptor);

	void removeOptionalServiceElementDescriptor(IOptionalServiceElementDescriptor descriptor);

	IConfigurationPropertiesElementDescriptor getConfigurationPropertiesElementDescriptor();

	void setConfigurationPropertiesElementDescriptor(IConfigurationPropertiesElementDescriptor descriptor);
}
