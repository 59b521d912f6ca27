package com.ibm.team.enterprise.systemdefinition.ui.util;

import com.ibm.team.enterprise.systemdefinition.common.mapping.ISystemDefinitionMapping;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Gives the pairs of an {@link ISystemDefinitionMapping} input, in their order; any other input
 * (or none) gives no elements.
 */
public class SystemDefinitionMappingContentProvider implements IStructuredContentProvider {

	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof ISystemDefinitionMapping) {
			return ((ISystemDefinitionMapping) inputElement).getPairs().toArray();
		}
		return new Object[0];
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
