/*
 * Specializes the inherited automation-definition wizard for promotion definitions. Each
 * constructor forwards its argument to the matching superclass constructor and then sets the
 * promotion window title. The factory overrides supply a promotion context and promotion versions
 * of the template, additional-configuration and process-area pages. All three pages and
 * initializeBuildDefinition reach the wizard state through getWizardContext().
 */
package com.ibm.team.enterprise.internal.promotion.ui.wizards;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.internal.ui.wizards.builddefinition.AdditionalConfigPage;
import com.ibm.team.build.internal.ui.wizards.builddefinition.BuildTemplateSelectionPage;
import com.ibm.team.build.internal.ui.wizards.builddefinition.ProcessAreaSelectionPage;
import com.ibm.team.build.internal.ui.wizards.builddefinition.WizardContext;
import com.ibm.team.enterprise.automation.internal.ui.wizards.NewAutomationDefinitionWizard;
import com.ibm.team.enterprise.internal.promotion.ui.nls.Messages;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;

@SuppressWarnings("restriction")
public class NewPromotionDefinitionWizard extends NewAutomationDefinitionWizard {

    public NewPromotionDefinitionWizard() {
        super();
        // The title is set after the super call, so it replaces any title set earlier during
        // construction.
        setWindowTitle(Messages.PromotionDefinition_NewPromotionWizard_WIZARD_TITLE);
    }

    public NewPromotionDefinitionWizard(IProjectAreaHandle teamAreaHandle) {
        super(teamAreaHandle);
        setWindowTitle(Messages.PromotionDefinition_NewPromotionWizard_WIZARD_TITLE);
    }

    public NewPromotionDefinitionWizard(ITeamRepository teamRepository) {
        super(teamRepository);
        setWindowTitle(Messages.PromotionDefinition_NewPromotionWizard_WIZARD_TITLE);
    }

    /**
     * The returned context builds the suggested definition name and decides which existing
     * definitions are included.
     */
    protected WizardContext createWizardContext() {
        return new PromotionWizardContext(this);
    }

    @Override
    protected BuildTemplateSelectionPage createBuildTemplateSelectionPage() {
        return new PromotionTemplatePage(getWizardContext());
    }

    @Override
    protected AdditionalConfigPage createAdditionalConfigPage() {
        // The title comes from the build plug-in's message bundle and is fully qualified because
        // the promotion Messages class is imported under the same simple name.
        return new PromotionAdditionalConfigPage(com.ibm.team.build.internal.ui.wizards.builddefinition.Messages.NewBuildDefinitionWizard_ADDITIONAL_TITLE,
                getWizardContext());
    }

    @Override
    protected ProcessAreaSelectionPage createProcessAreaSelectionPage() {
        return new PromotionProcessAreaSelectionPage(getWizardContext());
    }

    // Initialize the BuildDefinition with the promotion specific aspects.
    @Override
    protected void initializeBuildDefinition() throws IllegalArgumentException {
        // The inherited initializer runs first with these two fixed strings, and the property
        // below is then set on the definition it prepared.
        initializeAutomationDefinition("promotion.xml", "team.promotion.filesystem"); //$NON-NLS-1$ //$NON-NLS-2$
        
        // Suppress build map link contribution.
        IBuildDefinition buildDef = getWizardContext().getBuildDefinition();
        // The flag is stored as the text value "true".
        buildDef.setProperty("team.enterprise.promotion.suppressBuildMapLinks", Boolean.toString(true)); //$NON-NLS-1$
    }

}
