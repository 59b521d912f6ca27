/*
 * Declares a registry of service provider element descriptors, read from the extension registry,
 * with lookups by service name, provided interface or alias, and methods to add aliases and
 * descriptors.
 */
package com.ibm.team.repository.common.transport.internal.registry;

import com.ibm.team.repository.common.util.IExtensionRegistryReader;

import java.util.List;

/**
 * Registry of service provider element descriptors, looked up by service name,
 * interface or alias.
 */
public interface IServiceProviderRegistry extends IExtensionRegistryReader<IServiceProviderElementDescriptor> {


	String getComponentId(Object service);
	String getServiceNameForAlias(String alias);
	IServiceProviderElementDescriptor getServiceProviderElementDescriptorForInterface(String interfaceName);
	IServiceProviderElementDescriptor getServiceProviderElementDescriptor(String serviceName);
	List<IServiceProviderElementDescriptor> getServiceProviderElementDescriptors();
	boolean isAliased(String serviceName);
	/**
	 * The alias comes first and the service name it maps to second; getServiceNameForAlias
	 * resolves in that same direction.
	 */
	void addAliasForServiceName(String aliasedService, String serviceName);
	void addToServiceProviderElementDescriptorMap(IServiceProviderElementDescriptor descriptor, boolean asServiceName);
}
