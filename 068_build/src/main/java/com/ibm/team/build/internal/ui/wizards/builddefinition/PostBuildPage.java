/*
 * Wizard page for choosing post-build configuration elements; the available and selected id lists
 * come from the shared context. Navigation is overridden: Next leads to the additional
 * configuration page only when unspecified elements exist, otherwise there is no next page. Back
 * goes to the pre-build page when pre-build elements exist, otherwise to template selection.
 */
package com.ibm.team.build.internal.ui.wizards.builddefinition;

import com.ibm.team.build.common.builddefinition.IBuildDefinitionTemplate;
import com.ibm.team.repository.common.util.NLS;

import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;

public class PostBuildPage extends ConfigurationPage {
	
	public PostBuildPage(String title, WizardContext wizardContext) {
		super(title, wizardContext, true);
	}

	@Override
	public String getPageDescription(IBuildDefinitionTemplate buildTemplate) {
		return NLS.bind(Messages.PostBuildPage_DESCRIPTION, buildTemplate.getName());
	}

	public IWizardPage getNextPage() {
		IWizardPage nextPage = null;
		
		// Returning null here means there is no next page after this one.
		if(fWizardContext.getUnspecifiedBuildElementIds().size() > 0) {
			nextPage = fWizardContext.getWizard().getAdditionalConfigPage();
		}
		return nextPage;
	}

	public IWizardPage getPreviousPage() {
		IWizardPage previousPage = null;
		
		if(fWizardContext.getPreBuildElementIds().size() > 0) {
			previousPage = fWizardContext.getWizard().getPreBuildConfigPage();
		} else {
			previousPage = fWizardContext.getWizard().getBuildTemplateSelectionPage();
		}
		return previousPage;
	}


	@Override
	public String getHelpId() {
		return "com.ibm.team.build.ui.wizard_postbuild"; //$NON-NLS-1$
	}


	@Override
	protected List<String> getAvailableElementIds() {
		return fWizardContext.getPostBuildElementIds();
	}

	@Override
	protected List<String> getSelectedElementIds() {
		return fWizardContext.getSelectedPostBuildElementIds();
	}
}
