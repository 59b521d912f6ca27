/*
 * Gives language definitions in a viewer an icon and a text. Archived items get a separate icon,
 * and the text is the item's name.
 */
package com.ibm.team.enterprise.ibmi.internal.definitions.ui.utils;

import com.ibm.team.enterprise.ibmi.internal.definitions.ui.DefUIPlugin;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiLanguageDefinition;
import com.ibm.team.jface.labelProviders.TypeLabelProvider;

import org.eclipse.jface.viewers.ViewerLabel;

public class LanguageDefinitionLabelProvider extends TypeLabelProvider {

	@Override
	public void updateLabel(ViewerLabel label, Object element) {
		// Any other kind of element falls through, leaving the label exactly as it was.
		if (element instanceof IIBMiLanguageDefinition) {
			IIBMiLanguageDefinition item = (IIBMiLanguageDefinition)element;
			if (item.isArchived()) {
				label.setImage(DefUIPlugin.getImage("icons/obj16/langdef_arch_obj.gif"));//$NON-NLS-1$
			} else {
				label.setImage(DefUIPlugin.getImage("icons/obj16/langdef_obj.gif")); //$NON-NLS-1$
			}
			label.setText(item.getName());
		}
	}

}
