/*
 * Sets a viewer label for z/OS language definitions: the icon depends on whether the definition is
 * archived, and the text is the definition's name.
 */
package com.ibm.team.enterprise.zos.internal.systemdefinition.ui.utils;

import com.ibm.team.enterprise.systemdefinition.common.model.IZosLanguageDefinition;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.ZDefUIPlugin;
import com.ibm.team.jface.labelProviders.TypeLabelProvider;

import org.eclipse.jface.viewers.ViewerLabel;

/**
 *
 * Label provider for IZosLanguageDefinition
 *
 */
public class LanguageDefinitionLabelProvider extends TypeLabelProvider {

    @Override
    public void updateLabel(ViewerLabel label, Object element) {
        // Elements of any other type leave the label unchanged.
        if (element instanceof IZosLanguageDefinition) {
            IZosLanguageDefinition item = (IZosLanguageDefinition) element;
            // Archived definitions get their own icon so they stand apart from active ones in the
            // same list.
            if (item.isArchived()) {
                label.setImage(ZDefUIPlugin.getImage("icons/obj16/langdef_arch_obj.gif")); //$NON-NLS-1$
            } else {
                label.setImage(ZDefUIPlugin.getImage("icons/obj16/langdef_obj.gif")); //$NON-NLS-1$
            }

            label.setText(item.getName());
        }
    }

}
