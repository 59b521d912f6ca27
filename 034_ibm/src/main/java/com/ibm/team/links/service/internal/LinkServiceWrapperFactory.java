/*
 * Wraps each ILinkService handed to a dependent component in a ComponentLinkService. The wrapper
 * is built from the same instance, the prerequisite services and that component's ID, and is
 * returned in place of the instance.
 */
package com.ibm.team.links.service.internal;

import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.repository.service.IServiceProviderWrapperFactory;

import java.util.Map;

public class LinkServiceWrapperFactory implements IServiceProviderWrapperFactory<ILinkService>{

    public LinkServiceWrapperFactory() {
        super();
    }

    @Override
    public ILinkService createWrappedService(ILinkService serviceInstance, Map<String, Object> prerequisiteServices, String dependentComponentId){
        ILinkService protectedService = new ComponentLinkService(serviceInstance, prerequisiteServices, dependentComponentId);
        return protectedService;
    }
}
