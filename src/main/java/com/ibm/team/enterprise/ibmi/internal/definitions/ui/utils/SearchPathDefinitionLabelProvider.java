/*
 * Labels search path definitions in a viewer with an icon and the item's name. Archived items get
 * a separate icon.
 */
package com.ibm.team.enterprise.ibmi.internal.definitions.ui.utils;

import com.ibm.team.enterprise.ibmi.internal.definitions.ui.DefUIPlugin;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiSearchPath;
import com.ibm.team.jface.labelProviders.TypeLabelProvider;

import org.eclipse.jface.viewers.ViewerLabel;

public class SearchPathDefinitionLabelProvider extends TypeLabelProvider {

	@Override
	public void updateLabel(ViewerLabel label, Object element) {
		// Only search path elements are handled. For anything else the label is not modified.
		if (element instanceof IIBMiSearchPath) {
			IIBMiSearchPath item = (IIBMiSearchPath)element;
			if (item.isArchived()) {
				label.setImage(DefUIPlugin.getImage("icons/obj16/searchpth_dis.gif")); //$NON-NLS-1$
			} else {
				label.setImage(DefUIPlugin.getImage("icons/obj16/searchpth.gif")); //$NON-NLS-1$
			}
			label.setText(item.getName());
		}
	}

}
