/*
 * Builds the file metadata property composite for a resource and ties it to the
 * IIBMiPlatformObject platform type.
 */
package com.ibm.teami.build.ui.property.pages;

import com.ibm.team.enterprise.build.ui.property.pages.EnterpriseFileMetadataPropertiesComposite;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiPlatformObject;

import org.eclipse.core.resources.IResource;
import org.eclipse.swt.widgets.Composite;

public class EnterpriseMemberMetadataPropertiesComposite extends EnterpriseFileMetadataPropertiesComposite {

	public EnterpriseMemberMetadataPropertiesComposite(Composite parent, IResource resource) {
		// The platform class is the only thing this subclass adds; the parent widget and resource
		// pass through unchanged.
		super(parent, resource, IIBMiPlatformObject.class);
	}
}
