/*
 * Sorts tree elements by letting two IEnterpriseExtensionsNode siblings be ordered by their shared
 * parent's sorter. In every other case it falls back to the inherited TreePathViewerSorter
 * comparison.
 */
package com.ibm.team.enterprise.internal.common.ui;

import com.ibm.team.enterprise.common.ui.IEnterpriseExtensionsNode;

import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreePathViewerSorter;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 *
 * The Enterprise Extensions viewer sorter. This one delegates the sort request to sorters that
 * can be provided by parent nodes.
 *
 */
public class DelegatingEnterpriseExtensionsSorter extends TreePathViewerSorter {

	@Override
	public int category(TreePath parentPath, Object element) {
		// Category is left at the inherited value, so the grouping of elements into categories is
		// unchanged.
		return super.category(parentPath, element);
	}

	@Override
	public int compare(Viewer viewer, TreePath parentPath, Object e1, Object e2) {
		// Delegation needs both elements to be nodes with non-null parents that are the same
		// instance; mixed types, roots or nodes under different parents use the default order.
		if (e1 instanceof IEnterpriseExtensionsNode && e2 instanceof IEnterpriseExtensionsNode) {
			IEnterpriseExtensionsNode node1 = (IEnterpriseExtensionsNode) e1;
			IEnterpriseExtensionsNode node2 = (IEnterpriseExtensionsNode) e2;
			IEnterpriseExtensionsNode parentNode1 = node1.getParent();
			IEnterpriseExtensionsNode parentNode2 = node2.getParent();
			if (parentNode1 != null && parentNode2 != null) {
				if (parentNode1 == parentNode2) {
					ViewerSorter sorter = parentNode1.getSorter();
					if (sorter != null) {
						// A tree-path sorter receives the parent path; a plain sorter is called
						// with only the viewer and the two elements.
						if (sorter instanceof TreePathViewerSorter)
							return ((TreePathViewerSorter) sorter).compare(viewer, parentPath, e1, e2);
						else
							return sorter.compare(viewer, e1, e2);
					} else
						return super.compare(viewer, parentPath, e1, e2);
				} else
					return super.compare(viewer, parentPath, e1, e2);
			} else
				return super.compare(viewer, parentPath, e1, e2);
		} else
			return super.compare(viewer, parentPath, e1, e2);
	}

}
