/*
 * Property page for a project's enterprise metadata: createComposite builds the library composite
 * for the selected resource and attaches a help context, and isValid shows the composite's status
 * as the page message.
 */
package com.ibm.teami.build.ui.property.pages;

import com.ibm.team.enterprise.build.ui.property.pages.EnterpriseMetadataPropertiesComposite;
import com.ibm.team.enterprise.build.ui.property.pages.EnterpriseMetadataPropertiesPage;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public class EnterpriseProjectPropertiesPage extends EnterpriseMetadataPropertiesPage {

	private EnterpriseProjectMetadataPropertiesComposite pageComposite;
	
	@Override
	public boolean isValid() {		
		// The page is invalid only for an ERROR status; the composite's INFO status shows as a
		// message without blocking.
		IStatus status = pageComposite.getErrorStatus();
		if (status!=null) {
			setMessage(status.getMessage(), status.getSeverity());
			return status.getSeverity()!=IStatus.ERROR;
		} else {
			setMessage(null);
			return true;
		}
	}

	@Override
	protected EnterpriseMetadataPropertiesComposite createComposite(Composite parent) {
		pageComposite = new EnterpriseProjectMetadataPropertiesComposite(parent, getSelectedResource());
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, getContextHelpId());
		return pageComposite;
	}

	private String getContextHelpId() {
		return "com.ibm.team.build.ui.properties_ibmiproject"; //$NON-NLS-1$
	}
}
