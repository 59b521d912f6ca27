package com.ibm.team.enterprise.metadata.ui.query.part;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 *	Content provider that provides the list of attribute columns.
 */
public class AttributeColumnContentProvider implements ITreeContentProvider {

	/**
	 *	@see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
	 */
	public Object[] getChildren(Object parentElement) {
		// Only a List input yields elements. Any other input, including null, gives an empty
		// array. Elements of the list have children only if they are Lists themselves.
		if(parentElement instanceof List<?>)
			return ((List<?>) parentElement).toArray();

		return new Object[0];
	}

	/**
	 *	@see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
	 */
	public Object getParent(Object element) {
		// Parents are not tracked, so a viewer cannot walk up from an element to reveal it.
		return null;
	}

	/**
	 *	@see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
	 */
	public boolean hasChildren(Object element) {
		// This builds the whole child array just to test whether it is empty.
		if (getChildren(element).length > 0) {
			return true;
		}
		return false;
	}

	/**
	 *	@see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}

	/**
	 *	@see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	public void dispose() {
		// Nothing to free
	}

	/**
	 *	@see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// Nothing to change
	}
}
