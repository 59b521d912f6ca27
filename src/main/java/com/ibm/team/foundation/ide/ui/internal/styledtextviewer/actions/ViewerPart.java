package com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Control;

/**
 * A viewer of an editor or view that takes part in a {@link ViewerPane}.
 */
public class ViewerPart {

	private final Viewer fViewer;

	/**
	 * @param id the id of what the viewer shows; no caller reads it back, so it is not kept
	 */
	public ViewerPart(Viewer viewer, String id) {
		fViewer = viewer;
	}

	public Object getInput() {
		return fViewer.getInput();
	}

	public ISelection getSelection() {
		return fViewer.getSelection();
	}

	public Control getControl() {
		return fViewer.getControl();
	}
}
