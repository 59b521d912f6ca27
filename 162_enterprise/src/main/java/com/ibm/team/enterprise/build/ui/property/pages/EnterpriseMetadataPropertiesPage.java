/*
 * Property page that loads build metadata for the selected resource into a subclass-built
 * composite. The composite's properties are written back when OK is pressed.
 */
package com.ibm.team.enterprise.build.ui.property.pages;

import com.ibm.team.enterprise.build.ui.metadata.api.IMetadata;
import com.ibm.team.enterprise.build.ui.metadata.api.IRTCMetadataFactory;
import com.ibm.team.enterprise.build.ui.metadata.api.RTCMetadataFactory;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.dialogs.PropertyPage;

public abstract class EnterpriseMetadataPropertiesPage extends PropertyPage {

	protected EnterpriseMetadataPropertiesComposite fComposite;
	protected IRTCMetadataFactory fMetadataFactory;

	public EnterpriseMetadataPropertiesPage() {
		super();
		// The factory singleton is fetched once per page instance.
		fMetadataFactory = RTCMetadataFactory.getInstance();
	}

	protected IResource getSelectedResource() {
		IResource res = null;
		IAdaptable ad = getElement();
		if (ad == null) {
			return null;
		}
		// A null adapter result is returned as is and then passed to the factory by getMetadata.
		res = (IResource)ad.getAdapter(IResource.class);
		return res;
	}

	protected IMetadata getMetadata() {
		return fMetadataFactory.getBuildMetadata(getSelectedResource());
	}

	protected abstract EnterpriseMetadataPropertiesComposite createComposite(Composite parent);

	/**
	 * @see PreferencePage#createContents(Composite)
	 */
	protected Control createContents(Composite parent) {
		// This removes the Restore Defaults and Apply buttons, so OK is the only way values are
		// saved.
		noDefaultAndApplyButton();
		fComposite = createComposite(parent);
		// initialize must follow creation so the controls show the resource's current metadata.
		fComposite.initialize(getMetadata());
		return fComposite;
	}

	/**
	 * Method declared on IPreferencePage Save the note book page values
	 */
	public boolean performOk() {
		// getMetadata is called again here, so the factory is asked anew rather than reusing the
		// object given to initialize.
		getMetadata().setProperties(fComposite.getProperties());
		try {
			// The whole project is refreshed to infinite depth after saving. A refresh failure is
			// printed, and the page still closes with true.
			getSelectedResource().getProject().refreshLocal(org.eclipse.core.resources.IResource.DEPTH_INFINITE, null);
		} catch (CoreException e) {
			e.printStackTrace();
		}
		return true;
	}
}
