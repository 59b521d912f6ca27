/*
 * Creates an UpgradeCommandHelpGenerator for each command descriptor, so the upgrade command's
 * help also lists parameters of its plan steps' commands.
 */
package com.ibm.team.repotools.commands.upgrade;

import com.ibm.team.repotools.command.registry.ICommandElementDescriptor;
import com.ibm.team.repotools.command.registry.ICommandHelpGenerator;
import com.ibm.team.repotools.command.registry.ICommandHelpGeneratorFactory;

public class UpgradeCommandHelpGeneratorFactory implements
		ICommandHelpGeneratorFactory {

	@Override
	public ICommandHelpGenerator create(ICommandElementDescriptor descriptor) {
		return new UpgradeCommandHelpGenerator(descriptor);
	}

}
