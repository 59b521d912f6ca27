/*
 * Specializes the shared automation additional-configuration wizard page for deployment
 * definitions, only replacing the page description with a deployment message.
 */
package com.ibm.team.enterprise.deployment.internal.ui.wizards;

import com.ibm.team.build.common.builddefinition.IBuildDefinitionTemplate;
import com.ibm.team.build.internal.ui.wizards.builddefinition.WizardContext;
import com.ibm.team.enterprise.automation.internal.ui.wizards.AutomationAdditionalConfigPage;
import com.ibm.team.repository.common.util.NLS;

public class DeploymentAdditionalConfigPage extends AutomationAdditionalConfigPage {

	public DeploymentAdditionalConfigPage(String pageName, WizardContext wizardContext) {
		super(pageName, wizardContext);
	}
	
	public String getPageDescription(IBuildDefinitionTemplate buildDefinitionTemplate) {
		// The chosen template's display name fills the single placeholder of the deployment
		// description message.
		return NLS.bind(Messages.DeploymentAdditionalConfigPage_DESCRIPTION, buildDefinitionTemplate.getName());
	}

}
