/*
 * Base SWT composite for metadata property pages. Subclasses fill controls from IMetadata in
 * initialize and return the edited values from getProperties.
 */
package com.ibm.team.enterprise.build.ui.property.pages;

import com.ibm.team.enterprise.build.ui.metadata.api.IMetadata;

import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public abstract class EnterpriseMetadataPropertiesComposite extends Composite {

	public EnterpriseMetadataPropertiesComposite(Composite parent) {
		super(parent, SWT.NONE);
	}

	public abstract void initialize(IMetadata metadata);

	public abstract Properties getProperties();

}
