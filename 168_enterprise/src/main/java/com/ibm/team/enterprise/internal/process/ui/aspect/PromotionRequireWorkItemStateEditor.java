/*
 * Sets up the inherited required-work-item-state editor for promotion, listing build definitions
 * from the two promotion templates and labelling the selector as a promotion definition.
 */
package com.ibm.team.enterprise.internal.process.ui.aspect;

import com.ibm.team.enterprise.internal.process.ui.nls.Messages;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Editor for "Required work item state" aspect for promotion build definitions.
 *
 */
public class PromotionRequireWorkItemStateEditor extends AbstractRequiredWorkItemStateEditor {

	protected String[] getBuildDefinitionTemplateIds() {
		return new String[] { "com.ibm.team.enterprise.promotion.zos", "com.ibm.team.enterprise.promotion.ibmi" }; //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	protected void setConfigurationDefinitionLabel(Composite topComposite, FormToolkit toolkit)	{
		toolkit.createLabel(topComposite, Messages.RequiredWorkItemStateEditor_PROMOTION_DEFINITION_LABEL);
	}
}
