/*
 * Feeds an INode tree to a JFace tree viewer by delegating children, parent and hasChildren to the
 * node itself. Elements that are not INode have no children, no parent and report none.
 */
package com.ibm.team.enterprise.automation.internal.ui.wizards;

import com.ibm.team.enterprise.automation.common.summary.INode;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class SummaryTreeContentProvider implements ITreeContentProvider {

	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	@Override
	public Object[] getChildren(Object parent) {
		if (parent instanceof INode) {
			return ((INode) parent).getChildren().toArray();
		}
		return new Object[0];
	}

	@Override
	public Object getParent(Object element) {
		if (element instanceof INode) {
			return ((INode) element).getParent();
		}
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		if (element instanceof INode) {
			return ((INode) element).hasChildren();
		}
		return false;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		// Top-level rows are the input node's children, so the root node itself is never shown.
		return getChildren(inputElement);
	}

}
