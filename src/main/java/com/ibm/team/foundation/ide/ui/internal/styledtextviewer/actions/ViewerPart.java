package com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Control;

/**
 * A viewer of an editor or view that takes part in a {@link ViewerPane}, with the id of
 * what it shows (such as the attribute it edits).
 */
public class ViewerPart {

	private final Viewer fViewer;
	private final String fId;

	public ViewerPart(Viewer viewer, String id) {
		fViewer = viewer;
		fId = id;
	}

	public Viewer getViewer() {
		return fViewer;
	}

	public String getId() {
		return fId;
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
