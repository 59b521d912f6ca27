/*
 * Sets a viewer label for z/OS translators: the icon depends on whether the translator is
 * archived, and the text is the translator's name.
 */
package com.ibm.team.enterprise.zos.internal.systemdefinition.ui.utils;

import com.ibm.team.enterprise.systemdefinition.common.model.IZosTranslator;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.ZDefUIPlugin;
import com.ibm.team.jface.labelProviders.TypeLabelProvider;

import org.eclipse.jface.viewers.ViewerLabel;

/**
 *
 * Label provider for IZosTranslator
 *
 */
public class TranslatorDefinitionLabelProvider extends TypeLabelProvider {

    @Override
    public void updateLabel(ViewerLabel label, Object element) {
        // Elements of any other type leave the label unchanged.
        if (element instanceof IZosTranslator) {
            IZosTranslator item = (IZosTranslator) element;
            // Archived translators get their own icon so they stand apart from active ones in the
            // same list.
            if (item.isArchived()) {
                label.setImage(ZDefUIPlugin.getImage("icons/obj16/translator_arch_obj.gif")); //$NON-NLS-1$
            } else {
                label.setImage(ZDefUIPlugin.getImage("icons/obj16/translator_obj.gif")); //$NON-NLS-1$
            }

            label.setText(item.getName());
        }
    }

}
