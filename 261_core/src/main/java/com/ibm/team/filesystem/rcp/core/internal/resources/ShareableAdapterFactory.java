/*
 * Adapts workbench resources to IShareable: each non-root IResource gets a new ShareableResource,
 * and anything else gets null.
 */
package com.ibm.team.filesystem.rcp.core.internal.resources;

import com.ibm.team.filesystem.client.IShareable;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdapterFactory;

public class ShareableAdapterFactory implements IAdapterFactory {
	private Class[] ADAPTER_LIST = new Class[]{IShareable.class};
	
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		if (adaptableObject instanceof IResource) {
			IResource resource = (IResource)adaptableObject;
			// The workspace root has no shareable form, so it adapts to null.
			return resource.getType() == IResource.ROOT ? null : new ShareableResource((IResource)adaptableObject);
		}
		return null;
	}

	public Class[] getAdapterList() {
		return ADAPTER_LIST;
	}
}
