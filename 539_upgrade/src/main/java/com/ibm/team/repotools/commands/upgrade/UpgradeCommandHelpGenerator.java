/*
 * Builds the help parameter list for the upgrade command by joining the command's own parameters
 * with those of each visible repotools command that an upgrade plan step runs. The plan registry
 * and the generic command registry are both started for the lookup and stopped in a finally block.
 * The nested RenamedParameterElementDescriptor forwards every call to a wrapped descriptor except
 * the name, which it prefixes.
 */
package com.ibm.team.repotools.commands.upgrade;

import com.ibm.team.repotools.command.registry.GenericCommandsRegistryReader;
import com.ibm.team.repotools.command.registry.IChoiceElementDescriptor;
import com.ibm.team.repotools.command.registry.ICommandElementDescriptor;
import com.ibm.team.repotools.command.registry.ICommandHelpGenerator;
import com.ibm.team.repotools.command.registry.IParameterElementDescriptor;
import com.ibm.team.repotools.command.registry.IRangeElementDescriptor;
import com.ibm.team.repotools.commands.upgrade.plan.IUpgradePlanDescriptor;
import com.ibm.team.repotools.commands.upgrade.plan.IUpgradePlanStepDescriptor;
import com.ibm.team.repotools.commands.upgrade.plan.RepotoolsStepDescriptor;
import com.ibm.team.repotools.commands.upgrade.plan.UpgradePlanRegistryReader;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpgradeCommandHelpGenerator implements ICommandHelpGenerator {

	private final ICommandElementDescriptor cmdDesc;

	public UpgradeCommandHelpGenerator(ICommandElementDescriptor cmdDesc) {
		this.cmdDesc = cmdDesc;
	}

	@Override
	public Collection<IParameterElementDescriptor> getParameters() {
		// Keyed by name, so the upgrade command's own parameters, added first, win over same-named
		// ones from step commands.
		Map<String, IParameterElementDescriptor> parmMap = new HashMap<String, IParameterElementDescriptor>();

		for (IParameterElementDescriptor desc : cmdDesc
				.getParameterElementDescriptors()) {
			parmMap.put(desc.getNameAttribute(), desc);
		}

		UpgradePlanRegistryReader planRegistry = new UpgradePlanRegistryReader();
		// Command names taken from plan steps are looked up in this registry.
		GenericCommandsRegistryReader commandRegistry = new GenericCommandsRegistryReader(
				"com.ibm.team.repotools.rcp");
		try {
			planRegistry.start();
			commandRegistry.start();
			for (IUpgradePlanDescriptor desc : planRegistry.getDescriptors()) {
				// If a plan's steps cannot be loaded, the UpgradeException is caught here and the
				// remaining plans still contribute.
				try {
					for (IUpgradePlanStepDescriptor stepDesc : desc.getSteps()) {
						// Only steps running a repotools command contribute; commands that are
						// hidden or have no descriptor add nothing.
						if (stepDesc instanceof RepotoolsStepDescriptor) {
							RepotoolsStepDescriptor repoStep = (RepotoolsStepDescriptor) stepDesc;
							String commandName = repoStep.getCommandName();
							ICommandElementDescriptor commandDescriptor = commandRegistry
									.getDescriptor(commandName);

							if (commandDescriptor != null
									&& !commandDescriptor.isHidden()) {

								for (IParameterElementDescriptor parmDesc : commandDescriptor
										.getParameterElementDescriptors()) {
									String parmName = parmDesc.getNameAttribute();
									// The first descriptor seen for a name is kept, so two step
									// commands sharing a parameter name give one entry.
									if (!parmMap.containsKey(parmName)) {
										parmMap.put(parmName, parmDesc);
									}

								}
							}
						}
					}
				} catch (UpgradeException e) {

				}
			}

		} finally {
			planRegistry.stop();
			commandRegistry.stop();
		}

		// Values come back in the map's hash order, not declaration order.
		return parmMap.values();
	}

	class RenamedParameterElementDescriptor implements
			IParameterElementDescriptor {

		private final IParameterElementDescriptor realDesc;
		private final String namePrefix;

		public RenamedParameterElementDescriptor(String namePrefix,
				IParameterElementDescriptor realDesc) {
			this.realDesc = realDesc;
			this.namePrefix = namePrefix;
		}

		@Override
		public List<String> getAliases() {
			return realDesc.getAliases();
		}

		@Override
		public String getAliasesAttribute() {
			return realDesc.getAliasesAttribute();
		}

		@Override
		public IChoiceElementDescriptor getChoiceElementDescriptor() {
			return realDesc.getChoiceElementDescriptor();
		}

		@Override
		public String getDescriptionAttribute() {
			return realDesc.getDescriptionAttribute();
		}

		@Override
		public String getHiddenAttribute() {
			return realDesc.getHiddenAttribute();
		}

		@Override
		public String getNameAttribute() {
			// Only the name differs from the wrapped descriptor: prefix p and name x give p.x.
			return namePrefix + "." + realDesc.getNameAttribute();
		}

		@Override
		public IRangeElementDescriptor getRangeElementDescriptor() {
			return realDesc.getRangeElementDescriptor();
		}

		@Override
		public String getSensitiveAttribute() {
			return realDesc.getSensitiveAttribute();
		}

		@Override
		public String getTypeAttribute() {
			return realDesc.getTypeAttribute();
		}

		@Override
		public String getValueAttribute() {
			return realDesc.getValueAttribute();
		}

		@Override
		public boolean isHidden() {
			return realDesc.isHidden();
		}

		@Override
		public boolean isSensitive() {
			return realDesc.isSensitive();
		}

		@Override
		public boolean isUnary() {
			return realDesc.isUnary();
		}

		@Override
		public boolean isValid(String value) {
			return realDesc.isValid(value);
		}

	}
}
