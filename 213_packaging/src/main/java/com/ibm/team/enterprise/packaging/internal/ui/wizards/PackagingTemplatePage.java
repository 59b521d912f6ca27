/*
 * Lists only packaging build-definition templates for selection. It takes every template in the
 * global registry whose id starts with the packaging prefix, drops the two exact base ids, and
 * keeps those that pass the inherited isValidTemplate check.
 */
package com.ibm.team.enterprise.packaging.internal.ui.wizards;

import com.ibm.team.build.common.builddefinition.BuildConfigurationRegistry;
import com.ibm.team.build.common.builddefinition.IBuildDefinitionTemplate;
import com.ibm.team.build.internal.ui.wizards.builddefinition.BuildTemplateSelectionPage;
import com.ibm.team.build.internal.ui.wizards.builddefinition.WizardContext;
import com.ibm.team.enterprise.packaging.internal.ui.nls.Messages;

import java.util.ArrayList;
import java.util.List;

public class PackagingTemplatePage extends BuildTemplateSelectionPage {

	public PackagingTemplatePage(WizardContext context) {
		super(context);
		setTitle(Messages.TemplateDefinitionSelectionPage_GENERAL_INFO_TITLE);
		setDescription(Messages.TemplateDefinitionSelectionPage_GENERAL_INFO_DESC);
		// Starts incomplete, so JFace will not let the wizard advance from this page until
		// completion is set.
		setPageComplete(false);
	}

	@Override
	protected List<IBuildDefinitionTemplate> getValidTemplates() {
		List<IBuildDefinitionTemplate> validTemplates = new ArrayList<IBuildDefinitionTemplate>();
		for (IBuildDefinitionTemplate template : BuildConfigurationRegistry.getInstance().getBuildDefinitionTemplates()) {
			// The exclusions use exact equals, so "com.ibm.team.enterprise.packaging.zos" is
			// dropped while a longer id such as "com.ibm.team.enterprise.packaging.zos.x" is kept.
			if (template.getId().startsWith("com.ibm.team.enterprise.packaging") //$NON-NLS-1$
					&& !template.getId().equals("com.ibm.team.enterprise.packaging.zos") //$NON-NLS-1$
					&& !template.getId().equals("com.ibm.team.enterprise.packaging.ibmi")) { //$NON-NLS-1$
				if (isValidTemplate(template)) {
					validTemplates.add(template);
				}
			}
		}
		// A new list is built on each call in registry order, and it is empty when no template
		// matches.
		return validTemplates;
	}

	@Override
	protected String getSelectTableLabel() {
		return Messages.TemplateSelectionPage_LABEL_PACKAGE_PLATFORMS; 
	}
}
