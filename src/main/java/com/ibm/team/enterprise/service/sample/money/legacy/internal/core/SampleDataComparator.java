/*
 * Sorts SampleData in ascending order of the Integer returned by getOrdering, so an item with 1
 * comes before one with 5.
 */
package com.ibm.team.enterprise.service.sample.money.legacy.internal.core;

import java.util.Comparator;

public class SampleDataComparator implements Comparator<SampleData> {

	/* (non-Javadoc)
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	@Override
	public int compare (SampleData sd1, SampleData sd2) {
		int res =   sd1.getOrdering().compareTo(sd2.getOrdering());
		return res == 0 ? -1 : res;
	}

}
