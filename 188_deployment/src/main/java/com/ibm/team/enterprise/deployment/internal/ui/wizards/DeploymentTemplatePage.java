/*
 * Template selection page for the deployment wizard. It offers only registered templates whose ids
 * start with the deployment prefix, leaves out the two ids ending in .zos and .ibmi, and keeps
 * those that also pass the inherited isValidTemplate check.
 */
package com.ibm.team.enterprise.deployment.internal.ui.wizards;

import com.ibm.team.build.common.builddefinition.BuildConfigurationRegistry;
import com.ibm.team.build.common.builddefinition.IBuildDefinitionTemplate;
import com.ibm.team.build.internal.ui.wizards.builddefinition.BuildTemplateSelectionPage;
import com.ibm.team.build.internal.ui.wizards.builddefinition.WizardContext;

import java.util.ArrayList;
import java.util.List;

public class DeploymentTemplatePage extends BuildTemplateSelectionPage {

    public DeploymentTemplatePage(WizardContext wizardContext) {
        super(wizardContext);
        setTitle(Messages.TemplateDefinitionSelectionPage_GENERAL_INFO_TITLE);
        setDescription(Messages.TemplateDefinitionSelectionPage_GENERAL_INFO_DESC);
        // The page begins incomplete, so the wizard cannot move past it until it is marked
        // complete.
        setPageComplete(false);
	}

    protected List<IBuildDefinitionTemplate> getValidTemplates() {
		List<IBuildDefinitionTemplate> validTemplates = new ArrayList<IBuildDefinitionTemplate>();
		IBuildDefinitionTemplate[] buildDefinitionTemplates = BuildConfigurationRegistry.getInstance().getBuildDefinitionTemplates();
		for (IBuildDefinitionTemplate template : buildDefinitionTemplates) {
			// Plain string matching: an id of com.ibm.team.enterprise.deployment.zos passes the
			// prefix test but is dropped by the exclusions, while any other id starting with those
			// characters is kept.
			if ((template.getId().startsWith("com.ibm.team.enterprise.deployment")) && //$NON-NLS-1$
					   !template.getId().equals("com.ibm.team.enterprise.deployment.zos") && //$NON-NLS-1$
					   !template.getId().equals("com.ibm.team.enterprise.deployment.ibmi")){ //$NON-NLS-1$
				if (isValidTemplate(template)){
					validTemplates.add(template);
				}
			}
		}
		return validTemplates;
	}

	@Override
    protected String getSelectTableLabel(){
		return Messages.TemplateSelectionPage_LABEL_DEPLOY_PLATFORMS;
	}
}
