package com.ibm.team.repository.rcp.ui.internal.viewers;

import java.util.Comparator;
import java.util.List;

/**
 * Compares by a list of comparators of type C, in list order.
 */
public class MultiComparator<C extends Comparator> implements Comparator<Object> {

	private List<C> nestedComparators;

	public MultiComparator(List<C> nestedComparators) {
		this.nestedComparators = nestedComparators;
	}

	/**
	 * The first nonzero result wins and later comparators only break ties; an empty list treats
	 * every pair as equal.
	 */
	public int compare(Object o1, Object o2) {
		for (C next : nestedComparators) {
			int result = next.compare(o1, o2);
			if(result != 0) {
				return result;
			}
		}
		return 0;
	}
}
