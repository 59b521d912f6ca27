package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sorts a list in place by an order relation (by default the generic one). The
 * sort is stable: elements the relation puts either way keep their order.
 */
public class ListSorter {

	private final OrderRelation relation;

	public ListSorter() {
		this(new GenericOrderRelation());
	}

	public ListSorter(OrderRelation aRelation) {
		super();
		relation = aRelation;
	}

	public void sort(List aList) {
		Collections.sort(aList, new Comparator() {
			public int compare(Object a, Object b) {
				boolean aFirst = relation.precedes(a, b);
				boolean bFirst = relation.precedes(b, a);
				if (aFirst == bFirst) {
					return 0;
				}
				return aFirst ? -1 : 1;
			}
		});
	}
}
