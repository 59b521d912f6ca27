package com.ibm.team.repository.common.transport.internal.registry;

import com.ibm.team.repository.service.IServiceProviderWrapperFactory;

import org.eclipse.core.runtime.CoreException;

/**
 * Describes a service that a service provider provides: its interface, the alias of its URI, its
 * properties and the factory of the wrapper around it.
 */
public interface IProvidedServiceElementDescriptor {

	String getInterfaceAttribute();

	/**
	 * @return the interface of the service, loaded from the contributing bundle
	 */
	Class<?> getInterfaceClass() throws ClassNotFoundException;

	String getUriAliasAttribute();

	IPropertiesElementDescriptor getPropertiesElementDescriptor();

	String getWrapperFactoryClassAttribute();

	/**
	 * @return a new instance of the wrapper factory, or null if the service names none
	 */
	IServiceProviderWrapperFactory getWrapperFactory() throws CoreException;
}
