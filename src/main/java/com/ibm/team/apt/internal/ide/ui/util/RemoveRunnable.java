/*
 * Removes one stored element from a tree or table viewer; the two constructors accept only those
 * viewer kinds.
 */
package com.ibm.team.apt.internal.ide.ui.util;

import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;

public class RemoveRunnable extends ViewerRunnable {

	private Object fElement;
	
	public RemoveRunnable(AbstractTreeViewer viewer, Object element) {
		super(viewer);
		
		fElement = element;
	}

	public RemoveRunnable(TableViewer viewer, Object element) {
		super(viewer);
		
		fElement = element;
	}

	@Override
	protected void execute() {
		StructuredViewer viewer = getViewer();
		// StructuredViewer declares no remove method, so the viewer is cast to its concrete kind
		// before removing.
		if (viewer instanceof AbstractTreeViewer) {
			((AbstractTreeViewer)viewer).remove(fElement);
		} else if (viewer instanceof TableViewer) {
			((TableViewer)viewer).remove(fElement);
		}
	}

}
