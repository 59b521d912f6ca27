package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServiceProviderWrapperFactory;

import java.util.Map;

/**
 * Wrapper factory for wrapping the Repository Item Service
 */
public class RepositoryItemServiceWrapperFactory implements
		IServiceProviderWrapperFactory<IRepositoryItemService> {

	/**
	 * Create the component specific wrapped instance of the
	 * IRepositoryItemService
	 */
	public IRepositoryItemService createWrappedService(
			IRepositoryItemService serviceInstance,
			Map<String, Object> prerequisiteServices, String dependentComponentId) {
		// Each dependent component gets its own ComponentRepositoryItemService around the shared
		// instance. It is built from the instance and the component id alone.
		IRepositoryItemService protectedService = new ComponentRepositoryItemService(serviceInstance, dependentComponentId);
		return protectedService;
	}
}
