package com.ibm.team.enterprise.build.ui.property.pages;

import com.ibm.team.enterprise.systemdefinition.common.model.IVariable;

import java.util.Comparator;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

/**
 * Sorts viewer rows by Variable name or by value, using the supplied string comparator.
 */
public class EnterpriseVariableComparator extends ViewerComparator {

	private boolean isName; // true if comparing on the variable name; false if comparing on the variable value

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public EnterpriseVariableComparator(Comparator<? super String> comparator, boolean isName) {
		// The raw cast lets a String comparator be stored as ViewerComparator's comparator.
		super((Comparator) comparator);
		this.isName = isName;
	}

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		if (e1 instanceof IVariable) {
			if (isName) {
				return getComparator().compare(((IVariable) e1).getName(), ((IVariable) e2).getName());
			} else {
				return getComparator().compare(((IVariable) e1).getValue(), ((IVariable) e2).getValue());
			}
		}
		// Elements that are not variables compare as equal.
		return 0;
	}
}
