/*
 * Filters a viewer so language definitions with no SMP/E packaging are hidden, while every other
 * element type is shown.
 */
package com.ibm.team.enterprise.smpe.ui.elements;

import com.ibm.team.enterprise.systemdefinition.common.model.IZosLanguageDefinition;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class PackagingItemLanguageFilter extends ViewerFilter {

	public boolean select(Viewer viewer, Object parentElement, Object element) {
		// Elements that are not language definitions always pass the filter.
		if (!(element instanceof IZosLanguageDefinition)) {
			return true;
		}
		IZosLanguageDefinition language = (IZosLanguageDefinition) element;
		// Hide languages without SMP/E packaging
		if (language.getSmpePackaging() == null) {
			return false;
		}
		return true;
	}
}
