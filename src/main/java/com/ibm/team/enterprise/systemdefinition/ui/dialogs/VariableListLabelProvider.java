package com.ibm.team.enterprise.systemdefinition.ui.dialogs;

import com.ibm.team.enterprise.systemdefinition.common.model.IVariable;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Labels the translator variables of the variable selection list by name, the text its filter
 * matches.
 */
public class VariableListLabelProvider extends LabelProvider {

	@Override
	public String getText(Object element) {
		if (element instanceof IVariable) {
			return ((IVariable) element).getName();
		}
		return super.getText(element);
	}
}
