/*
 * Labels translators in a viewer with their name and an icon. Archived translators get a different
 * icon.
 */
package com.ibm.team.enterprise.ibmi.internal.definitions.ui.utils;

import com.ibm.team.enterprise.ibmi.internal.definitions.ui.DefUIPlugin;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiTranslator;
import com.ibm.team.jface.labelProviders.TypeLabelProvider;

import org.eclipse.jface.viewers.ViewerLabel;

public class TranslatorDefinitionLabelProvider extends TypeLabelProvider {

	@Override
	public void updateLabel(ViewerLabel label, Object element) {
		// Non-translator elements are skipped and keep whatever label they already had.
		if (element instanceof IIBMiTranslator) {
			IIBMiTranslator item = (IIBMiTranslator)element;
			if (item.isArchived()) {
				label.setImage(DefUIPlugin.getImage("icons/obj16/translator_arch_obj.gif"));//$NON-NLS-1$
			} else {
				label.setImage(DefUIPlugin.getImage("icons/obj16/translator_obj.gif")); //$NON-NLS-1$
			}
			label.setText(item.getName());
		}
	}

}
