package com.ibm.team.server.monitoring.resources.advisors.internal;

import com.ibm.team.server.monitoring.resources.IActiveResource;
import com.ibm.team.server.monitoring.resources.advisors.IResourceSerializerAdvisor;

import org.eclipse.core.runtime.IAdapterFactory;

/**
 * Adapter factory for resource serializer advisors
 * For now adapts Active Resource objects only to resource advisors
 */
public class ResourceAdvisorFactory implements IAdapterFactory {

	@Override
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		// Only requests for IResourceSerializerAdvisor on an IActiveResource are adapted, and each
		// call builds a new advisor. Every other combination yields null.
		if(adapterType.equals(IResourceSerializerAdvisor.class)) {
			if(adaptableObject instanceof IActiveResource) {
				return new ActiveResourceSerializerAdvisor((IActiveResource)adaptableObject);
			}
		}
		return null;
	}

	@Override
	public Class[] getAdapterList() {
		// Must list every adapter type that getAdapter can return.
		return new Class[]{IResourceSerializerAdvisor.class};
	}

}
