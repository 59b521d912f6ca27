/*
 * Supplies service wrappers: each IInternalContextManagerService passed in is returned wrapped in
 * a SecureInternalContextManagerService that is given the id of the dependent component.
 */
package com.ibm.team.repository.service.internal.permission.read;

import com.ibm.team.repository.service.IServiceProviderWrapperFactory;
import com.ibm.team.repository.service.internal.permission.read.impl.SecureInternalContextManagerService;

import java.util.Map;

public class InternalContextManagerServiceWrapperFactory implements IServiceProviderWrapperFactory<IInternalContextManagerService> 
{
	public InternalContextManagerServiceWrapperFactory() 
	{
	}

	@Override
	public IInternalContextManagerService createWrappedService(IInternalContextManagerService service, Map prerequisiteServices, String dependentComponentId) 
	{
		// A new wrapper is built on every call, so each dependent component id gets its own
		// instance around the same underlying service.
		IInternalContextManagerService protectedService = new SecureInternalContextManagerService(service, dependentComponentId); 
		return protectedService;
	}
}
