/*
 * Feeds a tree viewer on the packaging build options wizard page. inputChanged copies a collection
 * input into an array that becomes the top-level elements. Each level below the top is read from a
 * PackagingBuildOptionsTreeNode's own children and parent.
 */
package com.ibm.team.enterprise.systemdefinition.ui.elements;

import java.util.Collection;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content provider for the build packaging types elements wizard page.
 *
 */
public class PackagingBuildOptionsContentProvider implements ITreeContentProvider {

	/**
	 * This is a snapshot of the last collection input, taken when the input changed.
	 */
	private Object[] options;
	
	@Override
	public void dispose() {
		// Do nothing
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// Only a Collection replaces the snapshot, so any other input, null included, leaves the
		// previous elements in place.
		if (newInput instanceof Collection<?>) {
			options = ((Collection<?>) newInput).toArray();
		}
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof PackagingBuildOptionsTreeNode) {
			return ((PackagingBuildOptionsTreeNode) parentElement).getChildren().toArray();
		} else
			return null;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		// The inputElement argument is ignored. Before any collection input arrives, the tree
		// shows an empty array rather than null.
		return options == null ? new Object[0] : options;
	}

	@Override
	public Object getParent(Object element) {
		if (element instanceof PackagingBuildOptionsTreeNode) {
			return ((PackagingBuildOptionsTreeNode) element).getParent();
		} else
			return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		if (element instanceof PackagingBuildOptionsTreeNode) {
			// This reads the same child list that getChildren returns, so the expand arrow appears
			// exactly when that list is not empty.
			return !((PackagingBuildOptionsTreeNode) element).getChildren().isEmpty();
		} else
			return false;
	}

}
