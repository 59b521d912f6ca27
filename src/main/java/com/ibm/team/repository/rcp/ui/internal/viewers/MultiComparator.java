/*
 * Orders values by a chain of comparators, asking each in list order until one reports a
 * difference.
 */
package com.ibm.team.repository.rcp.ui.internal.viewers;

import java.util.Comparator;
import java.util.List;

public class MultiComparator<T> implements Comparator<T> {

	private List<? extends Comparator<T>>  nestedComparators;

	public MultiComparator(List<? extends Comparator<T>> nestedComparators) {
		this.nestedComparators = nestedComparators;
	}

	/**
	 * For example, name then date: differing names decide the result, equal names fall through to
	 * date, and an empty list makes everything equal.
	 */
	public int compare(T o1, T o2) {
		for (Comparator<T> next : nestedComparators) {
			int result = next.compare(o1, o2);
			if(result != 0) {
				return result;
			}
		}
		return 0;
	}
}
