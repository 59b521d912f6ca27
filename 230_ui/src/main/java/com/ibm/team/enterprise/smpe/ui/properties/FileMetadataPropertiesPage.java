/*
 * Supplies the file variant of the packaging metadata page: it builds a
 * FileMetadataPropertiesComposite from the selected resource and the inherited metadata factory,
 * and keeps a typed reference to it for reporting its error status.
 */
package com.ibm.team.enterprise.smpe.ui.properties;

import com.ibm.team.enterprise.smpe.ui.nls.Messages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Composite;

/**
 * Property page for a file or member used in a resource.
 */
public class FileMetadataPropertiesPage extends AbstractPackagingMetadataPropertiesPage
{
	private FileMetadataPropertiesComposite	pageComposite;

	public FileMetadataPropertiesPage()
	{
		super();
		setDescription(Messages.FileMetadata_PropertiesPage_Title_Description);
	}


	protected AbstractPackagingMetadataPropertiesComposite createComposite(Composite parent)
	{
		pageComposite = new FileMetadataPropertiesComposite(parent, getSelectedResource(),
			metadataFactory);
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
		// blocks the page; with no status the message is cleared.
		return true;
	}

}
