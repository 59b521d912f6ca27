/*
 * Labels version definitions in viewers with their name and an icon chosen by whether the
 * definition is archived; any other element leaves the label untouched.
 */
package com.ibm.team.enterprise.smpe.ui.utils;

import com.ibm.team.enterprise.smpe.ui.SmpeUIPlugin;
import com.ibm.team.enterprise.systemdefinition.common.model.IVersionDefinition;
import com.ibm.team.jface.labelProviders.TypeLabelProvider;

import org.eclipse.jface.viewers.ViewerLabel;

public class VersionDefinitionLabelProvider extends TypeLabelProvider {

	@Override
	public void updateLabel(ViewerLabel label, Object element) {
		if (element instanceof IVersionDefinition) {
			IVersionDefinition item = (IVersionDefinition) element;
			if (item.isArchived()) {
				// Archived definitions get their own icon so they stand apart from active ones.
				label.setImage(SmpeUIPlugin.getImage("icons/obj16/version_arch_obj.gif")); //$NON-NLS-1$
			} else {
				label.setImage(SmpeUIPlugin.getImage("icons/obj16/version_obj.gif")); //$NON-NLS-1$
			}
			label.setText(item.getName());
		}
	}
}
