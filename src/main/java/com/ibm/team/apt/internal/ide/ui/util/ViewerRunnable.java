package com.ibm.team.apt.internal.ide.ui.util;

import org.eclipse.jface.viewers.StructuredViewer;

/**
 * <code>Runnable</code> that provides a <code>Viewer</code>
 * and safely exits if the <code>Widget</code> contained in the Viewer has been disposed
 * before this <code>Runnable</code> is executed.
 */
public abstract class ViewerRunnable extends DisplayRunnable {

	private StructuredViewer fViewer;

	/**
	 * @param viewer
	 */
	protected ViewerRunnable(StructuredViewer viewer) {
		// The control is read once, here. The disposal check applies to this widget, not to any
		// control the viewer creates later.
		super(viewer.getControl());
		fViewer = viewer;
	}

	/**
	 * @return viewer
	 */
	protected StructuredViewer getViewer() {
		return fViewer;
	}

}
