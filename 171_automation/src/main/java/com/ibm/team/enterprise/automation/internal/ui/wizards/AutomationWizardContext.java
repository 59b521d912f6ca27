/*
 * After the base context applies a build template, moves the "com.ibm.team.build.properties"
 * element id out of the unspecified lists and into the matching build-element lists.
 */
package com.ibm.team.enterprise.automation.internal.ui.wizards;

import com.ibm.team.build.common.builddefinition.IBuildDefinitionTemplate;
import com.ibm.team.build.internal.ui.wizards.builddefinition.NewBuildDefinitionWizard;
import com.ibm.team.build.internal.ui.wizards.builddefinition.WizardContext;

public class AutomationWizardContext extends WizardContext {

	public AutomationWizardContext(NewBuildDefinitionWizard wizard) {
		super(wizard);
	}

	@Override
    public void setBuildTemplate(IBuildDefinitionTemplate buildTemplate) {
		super.setBuildTemplate(buildTemplate);
		// Collection.remove returns true only when the id was present, so each target list gains
		// the id only if it was actually moved out of its unspecified counterpart.
		if (getUnspecifiedBuildElementIds().remove("com.ibm.team.build.properties")) { //$NON-NLS-1$
			getBuildElementIds().add("com.ibm.team.build.properties"); //$NON-NLS-1$
		}
		if (getSelectedUnspecifiedElementIds().remove("com.ibm.team.build.properties")) { //$NON-NLS-1$
			getSelectedBuildElementIds().add("com.ibm.team.build.properties"); //$NON-NLS-1$
		}
	}

}
