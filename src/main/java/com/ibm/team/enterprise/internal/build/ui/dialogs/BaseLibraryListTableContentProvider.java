package com.ibm.team.enterprise.internal.build.ui.dialogs;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content provider for the library list table. The input is the list of library entries that
 * the control edits; each entry is one row, in list order. Any other input shows no rows.
 */
public class BaseLibraryListTableContentProvider implements IStructuredContentProvider {

	private final static Object[] EMPTY_ARRAY = new Object[0];

	public Object[] getElements(Object inputElement) {
		// The list is read on each call, so a refresh shows the entries added, removed or moved
		// since the input was set.
		if (inputElement instanceof List) {
			return ((List<?>) inputElement).toArray();
		}
		return EMPTY_ARRAY;
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
