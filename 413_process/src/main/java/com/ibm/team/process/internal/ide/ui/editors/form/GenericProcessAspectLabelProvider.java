/*
 * Labels process aspects by name, falling back to the id when the name is null or empty; other
 * elements get the default label.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import org.eclipse.jface.viewers.LabelProvider;

public class GenericProcessAspectLabelProvider extends LabelProvider {

	public String getText(Object element) {
		if (element instanceof AbstractProcessAspect) {
			AbstractProcessAspect aspect = (AbstractProcessAspect) element;
			String name = aspect.getName();
			if (name == null || name.length() == 0) {
				name = aspect.getId();
			}
			return name;
		}
		// default
		return super.getText(element);
	}


}
