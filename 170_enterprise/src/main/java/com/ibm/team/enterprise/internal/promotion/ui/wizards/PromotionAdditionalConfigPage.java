/*
 * Promotion variant of the automation additional-configuration page; it keeps the inherited
 * behaviour and replaces only the page description.
 */
package com.ibm.team.enterprise.internal.promotion.ui.wizards;

import com.ibm.team.build.common.builddefinition.IBuildDefinitionTemplate;
import com.ibm.team.build.internal.ui.wizards.builddefinition.WizardContext;
import com.ibm.team.enterprise.automation.internal.ui.wizards.AutomationAdditionalConfigPage;
import com.ibm.team.enterprise.internal.promotion.ui.nls.Messages;
import com.ibm.team.repository.common.util.NLS;

@SuppressWarnings("restriction")
public class PromotionAdditionalConfigPage extends AutomationAdditionalConfigPage {

    /**
     * @param pageName
     * @param context
     */
    public PromotionAdditionalConfigPage(String pageName, WizardContext context) {
        super(pageName, context);
    }

    @Override
    public String getPageDescription(IBuildDefinitionTemplate template) {
        // Binds the template's name into the message placeholder, so the description names the
        // chosen template.
        return NLS.bind(Messages.PromotionDefinition_PromotionAdditionalConfigPage_DESCRIPTION, template.getName());
    }

}
