/*
 * Labels function definitions in viewers with their name and an icon that differs when the
 * definition is archived.
 */
package com.ibm.team.enterprise.smpe.ui.utils;

import com.ibm.team.enterprise.smpe.ui.SmpeUIPlugin;
import com.ibm.team.enterprise.systemdefinition.common.model.IFunctionDefinition;
import com.ibm.team.jface.labelProviders.TypeLabelProvider;

import org.eclipse.jface.viewers.ViewerLabel;

/**
 * The type label provider for function definition (used and declaring).
 */
public class FunctionDefinitionLabelProvider extends TypeLabelProvider {

    /*
     * @see
     * com.ibm.team.jface.labelProviders.TypeLabelProvider#updateLabel(org.eclipse
     * .jface.viewers.ViewerLabel, java.lang.Object)
     */
    public void updateLabel(ViewerLabel label, Object element) {

        // Any other element type leaves the label unchanged.
        if (element instanceof IFunctionDefinition) {
            IFunctionDefinition item = (IFunctionDefinition) element;
            // Archived definitions get the archived icon, and all others get the normal function
            // icon.
            if (item.isArchived())
                label.setImage(SmpeUIPlugin.getImage("icons/obj16/function_arch_obj.gif"));
            else
                label.setImage(SmpeUIPlugin.getImage("icons/obj16/function_obj.gif"));
            // The text is the definition's name, whatever its archive state.
            label.setText(item.getName());
        }
    }
}
