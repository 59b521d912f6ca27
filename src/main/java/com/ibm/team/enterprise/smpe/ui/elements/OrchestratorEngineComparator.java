/*
 * Orders build engines in a viewer by id using String.compareTo, a case-sensitive comparison by
 * character code, so "B" sorts before "a".
 */
package com.ibm.team.enterprise.smpe.ui.elements;

import com.ibm.team.build.common.model.IBuildEngine;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

public class OrchestratorEngineComparator extends ViewerComparator {

	/**
	 * Compare the specified engines
	 * @see org.eclipse.jface.viewers.ViewerComparator#compare(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public int compare(Viewer viewer, Object e1, Object e2) {
		if (e1 instanceof IBuildEngine && e2 instanceof IBuildEngine) {
			IBuildEngine be1 = (IBuildEngine) e1;
			IBuildEngine be2 = (IBuildEngine) e2;
			// engines are sorted by id
			return be1.getId().compareTo(be2.getId());
		}
		// Any pair that includes a non-engine returns -1 whichever side it is on.
		return -1;
	}
}
