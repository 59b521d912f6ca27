package com.ibm.team.workitem.rcp.ui.internal.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

/**
 * This comparator is a combination of one or more comparators 
 * The comparison will return unequality as soon as the first comparator returns unequality
 * If all comparators return equality, the combined comparison will return equality as well 
 */
public class CascadingComparator implements Comparator {

	private final ArrayList<Comparator> comparators;

	public CascadingComparator() {
		this.comparators = new ArrayList<Comparator>();
	}
	
	/**
	 * Comparators are asked in the order they were added, and the first non-zero result wins. With
	 * no comparators every pair compares equal.
	 */
	public int compare(Object o1, Object o2) {
		int result = 0;
		Iterator<Comparator> iterator = this.comparators.iterator();
		while (iterator.hasNext() && result == 0) {
			Comparator currentComparator = iterator.next();
			result = currentComparator.compare(o1, o2);
		}
		return result;
	}

	public void addComparator(Comparator comparator) {
		// A comparator that is already present is not added again, so it keeps its first position.
		if (!this.comparators.contains(comparator)) {
			this.comparators.add(comparator);
		}
	}
	
	public void removeComparator(Comparator comparator) {
		this.comparators.remove(comparator);
	}
}
