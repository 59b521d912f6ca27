/*
 * Feeds the collaborations table: a TeamPlaceWorkingCopy input yields its collaborations as a
 * CollaborationEntry array, and any other input, including null, yields an empty array.
 */
package com.ibm.team.filesystem.ui.views;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class CollaborationsContentProvider implements IStructuredContentProvider {

	public Object[] getElements(Object inputElement) {
		Object[] elements = null;
		
		if (inputElement instanceof TeamPlaceWorkingCopy) {
			TeamPlaceWorkingCopy wc = (TeamPlaceWorkingCopy) inputElement;
			elements = wc.getCollaborations().toArray(new CollaborationEntry[wc.getCollaborations().size()]);
		} else {
			// An empty array rather than null gives the viewer zero rows for an unknown input.
			elements = new CollaborationEntry[0];
		}
		return elements;

	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
