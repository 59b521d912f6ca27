package com.ibm.team.repository.rcp.ui.internal.viewers;

import java.util.Comparator;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * A viewer sorter that orders the elements of a viewer with a plain {@link Comparator}.
 */
public class ComparatorSorter extends ViewerSorter {

	private final Comparator comparator;

	/**
	 * @param comparator
	 *            the order of the elements, not null
	 */
	public ComparatorSorter(Comparator comparator) {
		this.comparator = comparator;
	}

	public int compare(Viewer viewer, Object e1, Object e2) {
		return comparator.compare(e1, e2);
	}
}
