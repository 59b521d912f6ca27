/*
 * Sorts ChangeSetData in ascending order of the fOrdering field, read directly because the class
 * shares its package, so 2 sorts before 7.
 */
package com.ibm.team.enterprise.service.sample.money.legacy.internal.core;

import java.util.Comparator;

class ChangeSetDataComparator implements Comparator<ChangeSetData> {

	/* (non-Javadoc)
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	@Override
	public int compare(ChangeSetData sd1, ChangeSetData sd2) {
		int res =  sd1.fOrdering.compareTo(sd2.fOrdering);
		return res == 0 ? -1 : res;
	}

}
