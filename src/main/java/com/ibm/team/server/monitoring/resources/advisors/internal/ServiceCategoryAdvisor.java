/*
 * Maps an active service to a category named after its owning component. It looks the service up
 * in the repository service provider registry, then looks up the component in the component
 * registry. Any other kind of resource, a null name, or a miss at any step of the chain yields
 * null.
 */
package com.ibm.team.server.monitoring.resources.advisors.internal;

import com.ibm.team.repository.common.internal.util.ComponentRegistry;
import com.ibm.team.repository.common.internal.util.IComponentElementDescriptor;
import com.ibm.team.repository.common.transport.internal.registry.IServiceProviderElementDescriptor;
import com.ibm.team.repository.common.transport.internal.registry.ServiceProviderRegistry;
import com.ibm.team.server.monitoring.resources.IActiveResource;
import com.ibm.team.server.monitoring.resources.IActiveService;
import com.ibm.team.server.monitoring.resources.advisors.ICategoryAdvisor;

/**
 * Advisor to determine a service category.
 * Uses the repository service provides registry.
 */
public class ServiceCategoryAdvisor implements ICategoryAdvisor {

	@Override
	public String determineCategory(IActiveResource resource) {
		if(resource instanceof IActiveService) {
			// check repository service provider registry
			IActiveService service = (IActiveService)resource;
			String name = service.getName();
			// Drops the part after the last dot, so "a.b.IFoo.method" becomes "a.b.IFoo". A name
			// with no dot, or whose only dot is at index 0, is used unchanged.
			int idx = name != null ? name.lastIndexOf('.') : -1;
			if(idx > 0)
			{
				// strip last element
				name = name.substring(0, idx);
			}
			
			if(name != null) {
				IServiceProviderElementDescriptor desc = ServiceProviderRegistry.INSTANCE.getServiceProviderElementDescriptor(name);
				if(desc != null) {
					String componentId = desc.getComponentIdAttribute();
					if(componentId != null) {
						IComponentElementDescriptor compDesc = ComponentRegistry.INSTANCE.getComponentDescriptorForId(componentId);
						if(compDesc != null) {
							return compDesc.getNameAttribute();
						}
					}
				}
			}
		}
		return null;
	}

}
