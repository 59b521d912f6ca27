/*
 * Refreshes only the element given at construction, not the whole input, in the structured viewer
 * this runnable holds.
 */
package com.ibm.team.apt.internal.ide.ui.util;

import org.eclipse.jface.viewers.StructuredViewer;

public class RefreshRunnable extends ViewerRunnable {

	private Object fElement;
	
	public RefreshRunnable(StructuredViewer viewer, Object element) {
		super(viewer);
		fElement = element;
	}

	@Override
	protected void execute() {
		getViewer().refresh(fElement);
	}

}
