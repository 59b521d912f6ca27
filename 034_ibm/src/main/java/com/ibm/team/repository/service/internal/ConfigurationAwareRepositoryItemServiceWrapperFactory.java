/*
 * Wraps an IConfigurationAwareRepositoryItemService for a dependent component in a
 * ComponentRepositoryItemService. The read-only context manager and its internal counterpart are
 * looked up in the prerequisite-service map by their interface class names and passed on together
 * with the component id. A service missing from the map is passed as null.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.internal.IReadOnlyContextManagerService;
import com.ibm.team.repository.service.IConfigurationAwareRepositoryItemService;
import com.ibm.team.repository.service.IServiceProviderWrapperFactory;
import com.ibm.team.repository.service.internal.permission.read.IInternalReadOnlyContextManagerService;

import java.util.Map;

public class ConfigurationAwareRepositoryItemServiceWrapperFactory implements IServiceProviderWrapperFactory<IConfigurationAwareRepositoryItemService> {

	@Override
	public IConfigurationAwareRepositoryItemService createWrappedService(
			IConfigurationAwareRepositoryItemService service,
			Map<String, Object> prerequisiteServices,
			String dependentComponentId) {
		IReadOnlyContextManagerService contentManager = (IReadOnlyContextManagerService) prerequisiteServices.get(IReadOnlyContextManagerService.class.getName());
		IInternalReadOnlyContextManagerService internalContentManager = (IInternalReadOnlyContextManagerService) prerequisiteServices.get(IInternalReadOnlyContextManagerService.class.getName());
		IConfigurationAwareRepositoryItemService protectedService = new ComponentRepositoryItemService(service, contentManager, internalContentManager, dependentComponentId);
		return protectedService;
	}
	
}
