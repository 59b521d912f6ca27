/*
 * Hides deprecated configuration elements in a CheckboxListViewer unless they are currently
 * selected there, so an element already chosen stays visible. Elements of other types, and any
 * other kind of viewer, always pass.
 */
package com.ibm.team.apt.internal.ide.ui.editor;

import com.ibm.team.apt.internal.common.plantype.IConfigurationElement;
import com.ibm.team.apt.internal.ide.ui.jface.CheckboxListViewer;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class DeprecatedConfigurationElementCheckboxViewerFilter extends ViewerFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (element instanceof IConfigurationElement && viewer instanceof CheckboxListViewer) {
			List selectedElements  = ((IStructuredSelection)(viewer.getSelection())).toList();
						
			if(isDeprecated((IConfigurationElement)element) && 	!selectedElements.contains(element)){
				return false;
			}
			return true;	
		}
		return true;
	}

	private boolean isDeprecated(IConfigurationElement element) {
		// An element counts as deprecated only when isDeprecated() returns a non-null, non-empty
		// value.
		if (element.isDeprecated() == null || element.isDeprecated().isEmpty()) {
			return false;
		}
		return true;
	}

}
