/*
 * Defines the steps a packaging metadata page drives. The page calls initialize with the resource
 * metadata and reads getErrorStatus to decide whether to call createContents. On OK it calls
 * validate before reading getProperties and getRemovedProperties. On Defaults it calls
 * resetPackagingItem.
 */
package com.ibm.team.enterprise.smpe.ui.properties;

import com.ibm.team.enterprise.build.ui.metadata.api.IMetadata;

import java.util.Properties;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public abstract class AbstractPackagingMetadataPropertiesComposite extends Composite
{
	public AbstractPackagingMetadataPropertiesComposite(Composite parent)
	{
		super(parent, SWT.NONE);
	}


	protected abstract void createContents(Composite parent);

	protected abstract IStatus getErrorStatus();

	protected abstract void setErrorStatus(IStatus errorStatus);

	protected abstract boolean validate();

	protected abstract Properties getProperties();

	protected abstract Properties getRemovedProperties();

	protected abstract void initialize(IMetadata metadata);

	protected abstract void resetPackagingItem();

}
