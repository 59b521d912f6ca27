package com.ibm.team.enterprise.build.ui.subset.editors;

import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * A combo box cell editor that keeps a reference to its owning edit support.
 * 
 */
class ComboEditSupportCellEditor extends ComboBoxCellEditor {
    
    /**
     * Lets code that holds this editor get back to its ComboEditSupport.
     */
    final BuildableSubsetCriteriaPage.ComboEditSupport editSupport;

    ComboEditSupportCellEditor(final BuildableSubsetCriteriaPage.ComboEditSupport editSupport, final Composite parent, 
            final String[] items, final int style) {
        super(parent, items, style);
        this.editSupport = editSupport;
    }


}
