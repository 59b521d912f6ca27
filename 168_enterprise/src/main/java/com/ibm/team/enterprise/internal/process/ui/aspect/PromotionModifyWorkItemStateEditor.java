/*
 * Promotion flavor of the modify-work-item-state editor: AbstractModifyWorkItemStateEditor
 * receives the two promotion build definition template ids and the promotion definition label, and
 * every other behavior is inherited.
 */
package com.ibm.team.enterprise.internal.process.ui.aspect;

import com.ibm.team.enterprise.internal.process.ui.nls.Messages;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class PromotionModifyWorkItemStateEditor extends AbstractModifyWorkItemStateEditor {
   
    @Override
    protected String[] getBuildDefinitionTemplateIds() {
        return new String[] {
            "com.ibm.team.enterprise.promotion.zos", //$NON-NLS-1$
            "com.ibm.team.enterprise.promotion.ibmi" //$NON-NLS-1$
        };
    }

    @Override
    protected void setConfigurationDefinitionLabel(Composite parent,
            FormToolkit toolkit) {
        toolkit.createLabel(parent, Messages.RequiredWorkItemStateEditor_PROMOTION_DEFINITION_LABEL);
    }

}
