/*
 * Sorts development line states so that a project development line comes before the others. Every
 * other pair, including non-state objects, compares as equal.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.common.IDevelopmentLineState;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

public class DevelopmentLineStateComparator extends ViewerComparator {

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ViewerComparator#compare(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public int compare(Viewer viewer, Object obj1, Object obj2) {
		// The first argument is checked first, so when both are project lines the result is still
		// -1.
		if (obj1 instanceof IDevelopmentLineState && obj2 instanceof IDevelopmentLineState) {
			if (((IDevelopmentLineState) obj1).isProjectDevelopmentLine()) {
				return -1;
			} else if (((IDevelopmentLineState) obj2).isProjectDevelopmentLine()) {
				return 1;
			}
		}
		return 0;
	}

}
