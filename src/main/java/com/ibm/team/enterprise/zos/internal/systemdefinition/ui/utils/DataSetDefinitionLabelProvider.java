/*
 * Sets a viewer label for data set definitions: the icon depends on whether the definition is
 * archived, and the text is the definition's name.
 */
package com.ibm.team.enterprise.zos.internal.systemdefinition.ui.utils;

import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinition;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.ZDefUIPlugin;
import com.ibm.team.jface.labelProviders.TypeLabelProvider;

import org.eclipse.jface.viewers.ViewerLabel;

/**
 *
 * Label provider for IDataSetDefinition
 *
 */
public class DataSetDefinitionLabelProvider extends TypeLabelProvider {

    @Override
    public void updateLabel(ViewerLabel label, Object element) {
        // Elements of any other type leave the label unchanged.
        if (element instanceof IDataSetDefinition) {
            IDataSetDefinition item = (IDataSetDefinition) element;
            // Archived definitions get their own icon so they stand apart from active ones in the
            // same list.
            if (item.isArchived()) {
                label.setImage(ZDefUIPlugin.getImage("icons/obj16/dsdef_arch_obj.gif")); //$NON-NLS-1$
            } else {
                label.setImage(ZDefUIPlugin.getImage("icons/obj16/dsdef_obj.gif")); //$NON-NLS-1$
            }

            label.setText(item.getName());
        }
    }

}
