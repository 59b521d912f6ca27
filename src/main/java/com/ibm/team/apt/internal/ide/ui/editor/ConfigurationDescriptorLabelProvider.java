/*
 * Labels plan configuration elements by display name, falling back to the id when the name is
 * null, and gives other objects LabelProvider's default text.
 */
package com.ibm.team.apt.internal.ide.ui.editor;

import com.ibm.team.apt.internal.common.plantype.IPlanConfigurationElement;

import org.eclipse.jface.viewers.LabelProvider;

public class ConfigurationDescriptorLabelProvider extends LabelProvider {

	public String getText(Object element) {
		if (element instanceof IPlanConfigurationElement) {
			String result = ((IPlanConfigurationElement)element).getDisplayName();
			if (result == null) {
				result = ((IPlanConfigurationElement)element).getId();
			}
			return result;
		}
		return super.getText(element);
	}
	
}
