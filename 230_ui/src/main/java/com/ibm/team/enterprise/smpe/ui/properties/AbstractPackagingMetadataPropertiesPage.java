/*
 * Builds an Eclipse property page for the packaging metadata of the selected resource, with the
 * widgets supplied by a subclass composite. createContents creates the composite and passes it the
 * resource's build metadata from the shared factory. It then builds the widgets, or, if
 * initialization set an error status, removes the page content. performDefaults resets the
 * composite's packaging item. performOk validates the composite, writes its properties, drops the
 * removed ones and refreshes the project. createContents must run first, because every other
 * override reads the composite field.
 */
package com.ibm.team.enterprise.smpe.ui.properties;

import com.ibm.team.enterprise.build.ui.metadata.api.AbstractMetadata;
import com.ibm.team.enterprise.build.ui.metadata.api.IMetadata;
import com.ibm.team.enterprise.build.ui.metadata.api.IRTCMetadataFactory;
import com.ibm.team.enterprise.build.ui.metadata.api.RTCMetadataFactory;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.dialogs.PropertyPage;

public abstract class AbstractPackagingMetadataPropertiesPage extends PropertyPage
{


	protected AbstractPackagingMetadataPropertiesComposite	composite;

	protected IRTCMetadataFactory						metadataFactory	= RTCMetadataFactory
																				.getInstance();

	protected Control createContents(Composite parent)
	{
		composite = createComposite(parent);
		composite.initialize(getMetadata());
		if (composite.getErrorStatus() == null)
		{
			composite.createContents(composite);
		}
		else
		{
			// remove the Default and Apply buttons
			noDefaultAndApplyButton();
			// clear not needed content
			for (Control control : parent.getChildren())
			{
				control.dispose();
			}
			// Every child of parent has been disposed, so the page shows no content; the error
			// status stays on the composite for the subclass isValid to report.
			return null;
		}

		return composite;
	}

	protected abstract AbstractPackagingMetadataPropertiesComposite createComposite(Composite parent);

	protected IMetadata getMetadata()
	{
		return metadataFactory.getBuildMetadata(getSelectedResource());
	}

	protected IResource getSelectedResource()
	{
		IAdaptable element = getElement();
		// Null when the page has no element or the element does not adapt to an IResource.
		return element == null ? null : (IResource) element.getAdapter(IResource.class);
	}

	@Override
	public void performDefaults()
	{
		composite.resetPackagingItem();
		
		// set the defaults
		super.performDefaults();
	}

	@Override
	public boolean performOk()
	{
		if (composite.validate())
		{
			((AbstractMetadata) getMetadata()).setProperties(composite.getProperties(), true);
			((AbstractMetadata) getMetadata())
				.removeVersionableClientProperties(composite.getRemovedProperties());

			try
			{
				// Assumes a selected resource exists, and refreshes its whole project to infinite
				// depth; a refresh failure is only printed and the page still closes.
				getSelectedResource().getProject().refreshLocal(IResource.DEPTH_INFINITE, null);
			}
			catch (CoreException e)
			{
				e.printStackTrace();
			}
			return true;
		}

		return false;
	}


}
