/*
 * Suggests a name for a new packaging build definition and limits which existing definitions are
 * offered for copying. The base name is a copy label built from the existing definition's id when
 * one is being copied; otherwise it is a packaging pattern filled with the process area's name. A
 * counter suffix is then applied from 2 upward until buildNameAlreadyExists reports no clash.
 */
package com.ibm.team.enterprise.packaging.internal.ui.wizards;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.internal.ui.wizards.builddefinition.NewBuildDefinitionWizard;
import com.ibm.team.enterprise.automation.internal.ui.wizards.AutomationWizardContext;
import com.ibm.team.enterprise.automation.ui.AutomationUtil;

import org.eclipse.osgi.util.NLS;

public class PackagingWizardContext extends AutomationWizardContext {
    
    public PackagingWizardContext(NewBuildDefinitionWizard wizard) {
        super(wizard);
    }

    
    public String getSuggestedBuildName() {
        String buildName= null;
        if (isExistingBuildDefinition()) {
            buildName= NLS.bind(com.ibm.team.build.internal.ui.wizards.builddefinition.Messages.WizardContext_BUILD_NAME_COPY, getExistingBuildDefinition().getId());
        }
        else {
            String pattern = com.ibm.team.enterprise.packaging.internal.ui.nls.Messages.PackagingWizardContext_PACKAGE_NAME_TEAM_AREA;
            buildName= NLS.bind(pattern, getProcessArea().getName());
        }
        // Numbering starts at 2, so the unnumbered base counts as the first; if the base and its
        // form with 2 both exist, the loop tries 3 next.
        int counter= 2;
        String suggestedBuildName= buildName;
        while (buildNameAlreadyExists(suggestedBuildName)) {
            // Each candidate is built from the original buildName rather than the previous
            // candidate, so suffixes never pile up.
            suggestedBuildName= NLS.bind(com.ibm.team.build.internal.ui.wizards.builddefinition.Messages.WizardContext_BUILD_NAME_COUNTER, buildName, counter);
            counter++;
        }
        
        return suggestedBuildName;
    }


	@Override
	protected boolean includeExistingDefinition(IBuildDefinition build) {
		// Delegates to AutomationUtil with the packaging identifier string, so the filtering rule
		// lives in one shared place.
		return AutomationUtil.getInstance().includeExistingDefinition(build, "com.ibm.team.enterprise.packaging"); //$NON-NLS-1$    	
	}
    
 }
