package com.ibm.team.repository.common.transport.internal.registry;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.service.IConfigurationPropertyValidator;

import java.util.List;

/**
 * Describes the configuration properties of a service provider, and the validator of their values.
 */
public interface IConfigurationPropertiesElementDescriptor {

	List<IConfigurationPropertyElementDescriptor> getConfigurationPropertyElementDescriptors();

	/**
	 * @return the name of the class of the validator, or null
	 */
	String getValidatorClassAttribute();

	/**
	 * @return a new instance of the validator
	 */
	IConfigurationPropertyValidator createValidatorInstance() throws TeamServiceRegistryException;
}
