package com.ibm.team.build.internal.ui.wizards.builddefinition;

import com.ibm.team.build.common.builddefinition.IBuildDefinitionTemplate;
import com.ibm.team.repository.common.util.NLS;

import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;

/**
 * Page of the new build definition wizard for the additional configuration
 * elements.
 * 
 * 
 */
public class AdditionalConfigPage extends ConfigurationPage {

    /**
     * Construct an AdditionalConfigPage with the specified title and wizard
     * context.
     * 
     * @param title
     *            Title of the page
     * @param context
     *            the wizard context to use for this page
     */
    public AdditionalConfigPage(String title, WizardContext context) {
        super(title, context, false);
    }

    public String getPageDescription(IBuildDefinitionTemplate template) {
        // The description names the chosen template.
        return NLS.bind(Messages.AdditionalConfigPage_DESCRIPTION, template.getName());
    }

    /**
     * Gets the page before this one.
     */
    public IWizardPage getPreviousPage() {
        // returns Post-build configuration elements if it exists, otherwise
        // Pre-build ones if exists; Otherwise return build type selection
        // page
        IWizardPage previousPage = null;

        // The wizard moves forward pre-build, post-build, additional. Going back from here
        // therefore goes to the last non-empty earlier page, or to template selection if both are
        // empty.
        if (fWizardContext.getPostBuildElementIds().size() > 0) {

            previousPage = fWizardContext.getWizard().getPostBuildConfigPage();
        } else if (fWizardContext.getPreBuildElementIds().size() > 0) {
            previousPage = fWizardContext.getWizard().getPreBuildConfigPage();
        } else {
            previousPage = fWizardContext.getWizard().getBuildTemplateSelectionPage();
        }

        return previousPage;
    }

    @Override
    public String getHelpId() {
        return "com.ibm.team.build.ui.wizard_additionalconfig"; //$NON-NLS-1$
    }

    /**
     * Lists elements that belong to neither the pre-build nor the post-build group.
     */
    protected List<String> getAvailableElementIds() {
        return fWizardContext.getUnspecifiedBuildElementIds();
    }

    protected List<String> getSelectedElementIds() {
        return fWizardContext.getSelectedUnspecifiedElementIds();
    }
}
