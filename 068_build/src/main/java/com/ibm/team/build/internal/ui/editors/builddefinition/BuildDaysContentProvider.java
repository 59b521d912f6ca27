/*
 * Returns BuildScheduleTextHelper.ALL_DAYS as the viewer's elements no matter what input it
 * receives. Because of this, input changes need no handling and there is nothing to release on
 * dispose.
 */
package com.ibm.team.build.internal.ui.editors.builddefinition;

import com.ibm.team.build.internal.ui.helper.BuildScheduleTextHelper;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class BuildDaysContentProvider implements IStructuredContentProvider {

	public Object[] getElements(Object inputElement) {
		return BuildScheduleTextHelper.ALL_DAYS;
	}

	public void dispose() {
		// nothing to dispose
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// nothing to do on input change
	}

}
