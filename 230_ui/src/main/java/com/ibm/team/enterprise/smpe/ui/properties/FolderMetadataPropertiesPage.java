/*
 * Supplies the folder variant of the packaging metadata page: unlike the file page, its composite
 * receives only the selected resource and not the metadata factory, and a typed reference is kept
 * for status reporting.
 */
package com.ibm.team.enterprise.smpe.ui.properties;

import com.ibm.team.enterprise.smpe.ui.nls.Messages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Composite;

/**
 * Property page for a folder used in a resource.
 */

public class FolderMetadataPropertiesPage extends AbstractPackagingMetadataPropertiesPage
{

	private FolderMetadataPropertiesComposite	pageComposite;

	public FolderMetadataPropertiesPage()
	{
		super();
		setDescription(Messages.FolderMetadata_PropertiesPage_Title_Description);
	}

	@Override
	protected AbstractPackagingMetadataPropertiesComposite createComposite(Composite parent)
	{
		pageComposite = new FolderMetadataPropertiesComposite(parent, getSelectedResource());
		return pageComposite;
	}

	@Override
	public boolean isValid()
	{
		IStatus status = pageComposite.getErrorStatus();
		if (status != null)
		{
			setMessage(status.getMessage(), status.getSeverity());
		}
		else
		{
			setMessage(null);
		}
		// Always true, so an error status only appears as a message at its own severity and never
		// disables the page; without one the message is cleared.
		return true;
	}
}
