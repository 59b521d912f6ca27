/*
 * Supplies packaging wording for the additional configuration page and otherwise reuses the
 * automation page unchanged.
 */
package com.ibm.team.enterprise.packaging.internal.ui.wizards;

import com.ibm.team.build.common.builddefinition.IBuildDefinitionTemplate;
import com.ibm.team.build.internal.ui.wizards.builddefinition.WizardContext;
import com.ibm.team.enterprise.automation.internal.ui.wizards.AutomationAdditionalConfigPage;
import com.ibm.team.repository.common.util.NLS;

public class PackagingAdditionalConfigPage extends AutomationAdditionalConfigPage {

	public PackagingAdditionalConfigPage(String title, WizardContext context) {
		super(title, context);
	}
	
	/**
	 * The selected template's name fills the placeholder in the localized description, so
	 * selectedTemplate must not be null.
	 */
	public String getPageDescription(IBuildDefinitionTemplate selectedTemplate){
		return NLS.bind(com.ibm.team.enterprise.packaging.internal.ui.nls.Messages.PackagingAdditionalConfigPage_DESCRIPTION, selectedTemplate.getName());
	} 

}
