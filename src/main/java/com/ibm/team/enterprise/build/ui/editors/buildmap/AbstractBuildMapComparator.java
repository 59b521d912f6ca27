package com.ibm.team.enterprise.build.ui.editors.buildmap;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

/**
 * Base sorter for build map tables based on column header selection.
 *
 */
public abstract class AbstractBuildMapComparator extends ViewerComparator {
	/**
	 * Used to designate which column index is being sorted.
	 */
	protected int fColIndex;
	/**
	 * Sort descending vs. ascending.
	 */
	protected int fSortDirection;
	
	/**
	 * Constructor.
	 * 
	 * @param colIndex
	 * @param sortDirection
	 */
	public AbstractBuildMapComparator(int colIndex, int sortDirection) {
		fColIndex = colIndex;
		
		fSortDirection = sortDirection;
	}
	
	/**
	 * Compare string values.
	 * 
	 * @param str1
	 * @param str2
	 * @return comparison result. A null value sorts before a non-null value.
	 */
	protected int compareString(String str1, String str2) {
		int iResult = 0;
		
		// A null string sorts before any non-null string and two nulls compare equal, so callers
		// need no null checks of their own.
		if (str1 == null && str2 != null) {
			iResult = -1;
		} else if (str1 != null && str2 == null) {
			iResult = 1;
		} else if (str1 == null && str2 == null) {
			iResult = 0;
		} else {
			// Both values are non-null here. String.compareTo is case-sensitive and lexicographic,
			// so "Z" sorts before "a".
			iResult = str1.compareTo(str2);
		}
		
		return iResult;
	}
	
	/**
	 * Compare number values.
	 * 
	 * @param num1
	 * @param num2
	 * @return comparison result. 1, 0 or -1.
	 */
	protected int compareNumVal(long num1, long num2) {
		int iResult = 0;
		
		// Returns only -1, 0 or 1. Subtracting the longs and casting to int could overflow and
		// give the wrong sign.
		if (num2 > num1) {
			iResult = -1;
		} else if (num2 < num1) {
			iResult = 1;
		} else {
			iResult = 0;
		}
		
		return iResult;
	}
	
	/**
	 * Compare the two given elements for sorting.
	 * 
	 * @param viewer
	 * @param e1
	 * @param e2
	 * @return comparison result. 
	 */
	@Override
	public abstract int compare(Viewer viewer, Object e1, Object e2);
}
