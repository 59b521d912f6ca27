/*
 * Gives resource definitions in a viewer their icon and name. An archived definition is shown with
 * a separate icon.
 */
package com.ibm.team.enterprise.ibmi.internal.definitions.ui.utils;

import com.ibm.team.enterprise.ibmi.internal.definitions.ui.DefUIPlugin;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiResourceDefinition;
import com.ibm.team.jface.labelProviders.TypeLabelProvider;

import org.eclipse.jface.viewers.ViewerLabel;

public class ResourceDefinitionLabelProvider extends TypeLabelProvider {

	@Override
	public void updateLabel(ViewerLabel label, Object element) {
		// Elements that are not resource definitions are ignored, so their label is left
		// unchanged.
		if (element instanceof IIBMiResourceDefinition) {
			IIBMiResourceDefinition item = (IIBMiResourceDefinition)element;
			if (item.isArchived()) {
				label.setImage(DefUIPlugin.getImage("icons/obj16/libdef_dis.gif")); //$NON-NLS-1$
			} else {
				label.setImage(DefUIPlugin.getImage("icons/obj16/libdef.gif")); //$NON-NLS-1$
			}
			label.setText(item.getName());
		}
	}

}
