/*
 * Descriptor for propertiesFileMigrationStep elements, exposing the migration handler and the
 * source and target names the step resolves to file paths.
 */
package com.ibm.team.repotools.commands.upgrade.steps.properties;

import com.ibm.team.repotools.commands.upgrade.steps.IUpgradeStepElementDescriptor;

public interface IPropertiesFileMigrationStepDescriptor extends IUpgradeStepElementDescriptor {
	 public static final String ELEMENT = "propertiesFileMigrationStep"; //$NON-NLS-1$

	 IPropertiesFileMigrationHandler getPropertyFileHandler();

	 String getSource();
	    
	 String getTarget();
}
