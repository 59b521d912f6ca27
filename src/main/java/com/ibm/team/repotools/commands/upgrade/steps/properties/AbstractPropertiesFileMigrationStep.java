/*
 * Base for upgrade steps that keep the properties-file migration descriptor they were built from,
 * in a package-visible final field.
 */
package com.ibm.team.repotools.commands.upgrade.steps.properties;

import com.ibm.team.repotools.commands.upgrade.AbstractUpgradeStep;

public abstract class AbstractPropertiesFileMigrationStep extends AbstractUpgradeStep {

	final IPropertiesFileMigrationStepDescriptor descriptor;
	
	public AbstractPropertiesFileMigrationStep(IPropertiesFileMigrationStepDescriptor descriptor) {
		this.descriptor = descriptor;
	}
}
