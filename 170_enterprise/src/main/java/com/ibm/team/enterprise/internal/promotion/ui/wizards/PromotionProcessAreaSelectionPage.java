/*
 * Supplies promotion wording for the inherited process-area selection page. Each override returns
 * a fixed message from the promotion bundle for the title, description, process-area label, the
 * from-scratch and copy options, and the no-definition-found text.
 */
package com.ibm.team.enterprise.internal.promotion.ui.wizards;

import com.ibm.team.build.internal.ui.wizards.builddefinition.ProcessAreaSelectionPage;
import com.ibm.team.build.internal.ui.wizards.builddefinition.WizardContext;
import com.ibm.team.enterprise.internal.promotion.ui.nls.Messages;

@SuppressWarnings("restriction")
public class PromotionProcessAreaSelectionPage extends ProcessAreaSelectionPage {

    /**
     * @param context
     */
    public PromotionProcessAreaSelectionPage(WizardContext context) {
        super(context);
    }

    @Override
    protected String getDescriptionText() {
        return Messages.PromotionInitialPage_WIZARD_DESCRIPTION;
    }

    @Override
    protected String getTitleText() {
        return Messages.PromotionInitialPage_WIZARD_TITLE;
    }

    @Override
    protected String getProcessAreaLabel() {
        return Messages.PromotionInitialPage_PROCESS_AREA_LABEL;
    }

    @Override
    protected String getCreateScratchText() {
        return Messages.PromotionInitialPage_CREATE_SCRATCH;
    }

    @Override
    protected String getCreateCopyText() {
        return Messages.PromotionInitialPage_CREATE_COPY;
    }

    @Override
    protected String getNoBuildFoundText() {
        // This key's name does not follow the PromotionInitialPage prefix used by its siblings.
        return Messages.InitialPage_NO_PROMOTION_FOUND;
    }

}
