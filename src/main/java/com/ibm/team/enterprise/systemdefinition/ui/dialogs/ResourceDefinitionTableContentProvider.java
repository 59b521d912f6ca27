/*
 * Supplies table rows from a List input. inputChanged copies the new list into an internal list,
 * and getElements returns that copy as an array. A null input resets it so the table shows no
 * rows. Any other input type leaves the previous rows in place.
 */
package com.ibm.team.enterprise.systemdefinition.ui.dialogs;

import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ResourceDefinitionTableContentProvider implements IStructuredContentProvider {

	List<IResourceDefinition> resourceDefinitionList;

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	public Object[] getElements(Object inputElement) {
		// The list is null before any List input arrives and after a null input; the table then
		// gets an empty array.
		if (resourceDefinitionList != null) {
			return resourceDefinitionList.toArray();
		}
		return new Object[0];
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	public void dispose() {
		// Empties only the internal copy, so the list passed in as input keeps its contents.
		if (resourceDefinitionList != null && !resourceDefinitionList.isEmpty()) {
			resourceDefinitionList.clear();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	@SuppressWarnings("unchecked")
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// The same internal ArrayList is reused and refilled for each new List input. The
		// unchecked cast assumes the list holds IResourceDefinition items.
		if (newInput instanceof List) {
			// Initialize the resourceDefintionList if needed
			if (resourceDefinitionList == null) {
				resourceDefinitionList = new ArrayList<IResourceDefinition>();
			}

			// clear the list if not empty
			if (!resourceDefinitionList.isEmpty()) {
				resourceDefinitionList.clear();
			}

			// add the list
			resourceDefinitionList.addAll((List<IResourceDefinition>) newInput);
		} else if (newInput == null) {
			// reset the list
			resourceDefinitionList = null;
		}
	}
}
