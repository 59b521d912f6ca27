/*
 * Orders rows by one column's comparator, negated when forwardSort is false; the pending node
 * always sorts before every other element.
 */
package com.ibm.team.repository.rcp.ui.internal.viewers;

import java.util.Comparator;

class SimpleTableViewerColumnSorter<R> implements Comparator {

	ColumnData data;
	boolean forwardSort = false;

	public SimpleTableViewerColumnSorter(ColumnData newData, boolean b) {
		data = newData;
		forwardSort = b;
	}
	
	public ColumnData getData() {
		return data;
	}
	
	public boolean isForwardSort() {
		return forwardSort;
	}

	public int compare(Object o1, Object o2) {
		if (o1 == PendingNodeSet.PENDING_NODE) {
			if (o2 == PendingNodeSet.PENDING_NODE) {
				return 0;
			}
			return -1;
		}
		if (o2 == PendingNodeSet.PENDING_NODE) {
			return 1;
		}
		// With no column or no comparator, every pair compares equal.
		if (data != null) {
			Comparator c = data.getComparator();
			if (c != null) {
				int result = c.compare(o1, o2);
				if (forwardSort)
					return result;
				return -result;
			}
		}
		return 0;
	}
	
}
