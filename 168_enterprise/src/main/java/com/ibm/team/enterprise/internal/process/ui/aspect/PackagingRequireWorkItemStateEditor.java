/*
 * Specializes the required-work-item-state editor for packaging by supplying three packaging build
 * definition template ids and the label for the definition field; everything else comes from
 * AbstractRequiredWorkItemStateEditor.
 */
package com.ibm.team.enterprise.internal.process.ui.aspect;

import com.ibm.team.enterprise.internal.process.ui.nls.Messages;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class PackagingRequireWorkItemStateEditor extends AbstractRequiredWorkItemStateEditor {
   
    @Override
    protected String[] getBuildDefinitionTemplateIds() {
        // A new array is built on each call, so a caller that changes the returned array does not
        // affect later calls.
        return new String[] {
            "com.ibm.team.enterprise.packaging.zos", //$NON-NLS-1$
            "com.ibm.team.enterprise.packaging.nonseq.ibmi", //$NON-NLS-1$
            "com.ibm.team.enterprise.packaging.nonseq.zos", //$NON-NLS-1$
        };
    }

    @Override
    protected void setConfigurationDefinitionLabel(Composite parent,
        FormToolkit toolkit) {
        toolkit.createLabel(parent, Messages.RequiredWorkItemStateEditor_PACKAGE_DEFINITION_LABEL);
    }

}
