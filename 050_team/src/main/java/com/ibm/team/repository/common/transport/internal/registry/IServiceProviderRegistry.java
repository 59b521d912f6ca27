/*
 * Looks up service provider descriptors either by interface name or by service alias. It also
 * keeps the mappings between aliases and service names that let a caller move between the two. The
 * descriptors themselves come from an extension registry reader typed on
 * IServiceProviderElementDescriptor.
 */
package com.ibm.team.repository.common.transport.internal.registry;

import com.ibm.team.repository.common.util.IExtensionRegistryReader;

import java.util.List;

public interface IServiceProviderRegistry extends IExtensionRegistryReader<IServiceProviderElementDescriptor> {
	
	public String getComponentId(Object obj);

	public String getServiceNameForAlias(String serviceAlias);

	public IServiceProviderElementDescriptor getServiceProviderElementDescriptorForInterface(
			String interfaceName);

	public IServiceProviderElementDescriptor getServiceProviderElementDescriptor(String serviceAlias);

	public List<IServiceProviderElementDescriptor> getServiceProviderElementDescriptors();

	public boolean isAliased(String serviceAlias);

	public void addAliasForServiceName(String serviceName, String serviceAlias);

	public void addToServiceProviderElementDescriptorMap(
			IServiceProviderElementDescriptor descriptor, boolean isAlias);

	public String findAliasByServiceName(String serviceName);
	
}
