/*
 * Adapts an Eclipse resource to its IShareable and hands that, with the platform class, to the
 * shareable metadata composite. The original resource is kept in fResource.
 */
package com.ibm.team.enterprise.build.ui.property.pages;

import com.ibm.team.enterprise.systemdefinition.common.model.IPlatformObject;
import com.ibm.team.filesystem.client.IShareable;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.swt.widgets.Composite;

public class EnterpriseFileMetadataPropertiesComposite extends EnterpriseShareableMetadataPropertiesComposite {
	
	protected final IResource fResource;

	/**
	 * A null resource gives null; otherwise the result is whatever the adapter lookup yields,
	 * which may also be null.
	 */
	public static IShareable getSharable(IProject resource) {
		if (resource == null) {
			return null;
		}
		return (IShareable)resource.getAdapter(IShareable.class);
	}
	
	public static IShareable getSharable(IResource resource) {
		if (resource == null) {
			return null;
		}
		return (IShareable)resource.getAdapter(IShareable.class);
	}

	public EnterpriseFileMetadataPropertiesComposite(Composite parent, IResource resource, Class<? extends IPlatformObject> platform) {
		// getSharable is static, so it can run inside the super constructor call before any field
		// is set.
		super(parent, getSharable(resource), platform);
		fResource = resource;
	}
	
}
