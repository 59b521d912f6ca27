/*
 * Wizard context for deployment definitions: it filters existing definitions to the deployment
 * kind through AutomationUtil and suggests a default name that is not yet in use.
 */
package com.ibm.team.enterprise.deployment.internal.ui.wizards;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.internal.ui.wizards.builddefinition.NewBuildDefinitionWizard;
import com.ibm.team.enterprise.automation.internal.ui.wizards.AutomationWizardContext;
import com.ibm.team.enterprise.automation.ui.AutomationUtil;

import org.eclipse.osgi.util.NLS;

public class DeploymentWizardContext extends AutomationWizardContext {
	public DeploymentWizardContext(NewBuildDefinitionWizard newBuildDefinitionWizard) {
		super(newBuildDefinitionWizard);
	}

	protected boolean includeExistingDefinition(IBuildDefinition buildDef) {
		return AutomationUtil.getInstance().includeExistingDefinition(buildDef,"com.ibm.team.enterprise.deployment");
	}


	@Override
	public String getSuggestedBuildName() {
		String buildName = null;

		// A copy is named after the source definition's id; a new definition is named after the
		// selected process area.
		if (isExistingBuildDefinition()) {
			buildName = NLS.bind(
					com.ibm.team.build.internal.ui.wizards.builddefinition.Messages.WizardContext_BUILD_NAME_COPY,
					getExistingBuildDefinition().getId());
		} else {
			buildName = NLS.bind(Messages.DeploymentWizardContext_DEPLOY_NAME_TEAM_AREA, getProcessArea().getName());
		}

		int i = 2; // new name suffix
		// Verify that the default build definition name does not already exist
		// If it does, update name appropriately
		String suggestedBuildName = buildName;
		// Each retry rebinds the counter message from the original base name, so suffixes never
		// pile up: if the base is taken, the base with 2 is tried, then 3, and so on until
		// buildNameAlreadyExists returns false.
		while (buildNameAlreadyExists(suggestedBuildName)) {
			suggestedBuildName = NLS.bind(com.ibm.team.build.internal.ui.wizards.builddefinition.Messages.WizardContext_BUILD_NAME_COUNTER, buildName, i);
			i++;
		}

		return suggestedBuildName;
	}
}
