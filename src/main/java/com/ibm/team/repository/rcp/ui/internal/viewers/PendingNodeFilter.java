/*
 * Filter that rejects only the PendingNodeSet.PENDING_NODE marker, compared by identity, and
 * accepts every other element, including null.
 */
package com.ibm.team.repository.rcp.ui.internal.viewers;

import org.eclipse.jface.viewers.IFilter;

public class PendingNodeFilter implements IFilter {
	private static PendingNodeFilter instance = new PendingNodeFilter();

	public boolean select(Object toTest) {
		if (toTest != PendingNodeSet.PENDING_NODE) {
			return true;
		}
		return false;
	}

	public static PendingNodeFilter getDefault() {
		return instance;
	}
}
