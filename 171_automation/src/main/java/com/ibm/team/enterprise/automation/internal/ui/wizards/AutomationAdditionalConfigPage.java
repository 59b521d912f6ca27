/*
 * Build definition wizard page for additional configuration elements that hides the build
 * properties element. Both getters take their list from the wizard context and remove that id
 * before returning it.
 */
package com.ibm.team.enterprise.automation.internal.ui.wizards;

import com.ibm.team.build.internal.ui.wizards.builddefinition.AdditionalConfigPage;
import com.ibm.team.build.internal.ui.wizards.builddefinition.WizardContext;

import java.util.List;

public class AutomationAdditionalConfigPage extends AdditionalConfigPage {

	public AutomationAdditionalConfigPage(String title, WizardContext wizardContext) {
		super(title, wizardContext);
	}

	protected List<String> getAvailableElementIds() {
		List<String> availableElementIds = fWizardContext.getUnspecifiedBuildElementIds();
		// remove leaves the list unchanged when the id is absent.
		availableElementIds.remove("com.ibm.team.build.properties");	
		
		return availableElementIds;
	}

	protected List<String> getSelectedElementIds() {
		List<String> selectedElementIds = fWizardContext.getSelectedUnspecifiedElementIds();
		selectedElementIds.remove("com.ibm.team.build.properties");	

		return selectedElementIds;
	}
}
