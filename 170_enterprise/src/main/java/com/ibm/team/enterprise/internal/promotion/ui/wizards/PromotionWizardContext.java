/*
 * Wizard context for promotion definitions. It proposes a name for the new definition that is not
 * already taken, and it lets the automation utility decide which existing definitions are
 * included, using the promotion prefix.
 */
package com.ibm.team.enterprise.internal.promotion.ui.wizards;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.internal.ui.wizards.builddefinition.Messages;
import com.ibm.team.build.internal.ui.wizards.builddefinition.NewBuildDefinitionWizard;
import com.ibm.team.enterprise.automation.internal.ui.wizards.AutomationWizardContext;
import com.ibm.team.enterprise.automation.ui.AutomationUtil;

import org.eclipse.osgi.util.NLS;

@SuppressWarnings("restriction")
public class PromotionWizardContext extends AutomationWizardContext {

    /**
     * Constructor.
     *
     * @param wizard
     *            The wizard owning this context.
     */
    public PromotionWizardContext(NewBuildDefinitionWizard wizard) {
        super(wizard);
    }


    /*
     * (non-Javadoc)
     *
     * @see
     * com.ibm.team.build.internal.ui.wizards.builddefinition.WizardContext#
     * getSuggestedBuildName()
     */
    @Override
    public String getSuggestedBuildName() {
        String buildName = null;
        // A copy is named from the source definition's id, and a new definition is named from its
        // selected process area.
        if (isExistingBuildDefinition()) {
            buildName = NLS.bind(Messages.WizardContext_BUILD_NAME_COPY,
                getExistingBuildDefinition().getId());
        } else {
            buildName = NLS.bind(com.ibm.team.enterprise.internal.promotion.ui.nls.Messages.PromotionDefinition_NewPromotionWizard_PROMOTION_CONTEXT_TEAM_AREA,
                getProcessArea().getName());
        }

        // The base name is returned if it is free. Otherwise the counter variants are tried from 2
        // upward: if the base name and its variant with 2 both exist, the variant with 3 is
        // returned.
        int counter = 2;
        String suggestedBuildName = buildName;
        while (buildNameAlreadyExists(suggestedBuildName)) {
            suggestedBuildName = NLS.bind(Messages.WizardContext_BUILD_NAME_COUNTER,
                buildName, Integer.valueOf(counter++));
        }
        return suggestedBuildName;
    }

    @Override
    protected boolean includeExistingDefinition(IBuildDefinition buildDefinition) {
        // This is the same prefix that PromotionTemplatePage uses to select template ids.
        return AutomationUtil.getInstance().includeExistingDefinition(buildDefinition,
            "com.ibm.team.enterprise.promotion"); //$NON-NLS-1$
    }
}
