/*
 * Template-selection page for promotion definitions. The constructor sets the promotion title and
 * description and starts the page as incomplete. getValidTemplates narrows the registry's build
 * definition templates to promotion ones.
 */
package com.ibm.team.enterprise.internal.promotion.ui.wizards;

import com.ibm.team.build.common.builddefinition.BuildConfigurationRegistry;
import com.ibm.team.build.common.builddefinition.IBuildDefinitionTemplate;
import com.ibm.team.build.internal.ui.wizards.builddefinition.BuildTemplateSelectionPage;
import com.ibm.team.build.internal.ui.wizards.builddefinition.WizardContext;
import com.ibm.team.enterprise.internal.promotion.ui.nls.Messages;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("restriction")
public class PromotionTemplatePage extends BuildTemplateSelectionPage {

    /**
     * Constructor.
     *
     * @param context
     *            The Wizard Context
     */
    public PromotionTemplatePage(WizardContext context) {
        super(context);
        setTitle(Messages.PromotionDefinition_TemplateDefinitionSelectionPage_GENERAL_INFO_TITLE);
        setDescription(Messages.PromotionDefinition_TemplateDefinitionSelectionPage_GENERAL_INFO_DESC);
        // The page starts incomplete, so the wizard cannot move past it until the page is marked
        // complete.
        setPageComplete(false);
    }

    @Override
    protected List<IBuildDefinitionTemplate> getValidTemplates() {
        List<IBuildDefinitionTemplate> validTemplates = new ArrayList<IBuildDefinitionTemplate>();
        for (IBuildDefinitionTemplate template : BuildConfigurationRegistry.getInstance().getBuildDefinitionTemplates()) {
            // Both tests must pass: the id must begin with the promotion prefix, and the inherited
            // check must accept the template. Only the prefix is compared, so an id such as
            // "com.ibm.team.enterprise.promotionX" also matches.
            if (template.getId().startsWith("com.ibm.team.enterprise.promotion") && isValidTemplate(template)) { //$NON-NLS-1$
                validTemplates.add(template);
            }
        }
        return validTemplates;
    }

    @Override
    protected String getSelectTableLabel() {
        return Messages.PromotionDefinition_TemplateSelectionPage_LABEL_PACKAGE_PLATFORMS;
    }

}
