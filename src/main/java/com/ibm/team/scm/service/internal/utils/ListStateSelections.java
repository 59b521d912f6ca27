/*
 * Exposes three lists of state selections directly as additions, deletions and modifications. The
 * constructor takes them in the order additions, deletions, updates, and getModifications returns
 * the updates list.
 */
package com.ibm.team.scm.service.internal.utils;

import com.ibm.team.scm.common.internal.StateSelection;
import com.ibm.team.scm.service.internal.IFinalizedStateSelections;

import java.util.Collection;
import java.util.List;

class ListStateSelections implements IFinalizedStateSelections {

	private final List additions, deletions, updates;
	
	ListStateSelections(List additions, List deletions, List updates) {
		this.additions = additions;
		this.deletions = deletions;
		this.updates = updates;
	}
	
	public Collection<StateSelection> getAdditions() {
		return additions;
	}

	public Collection<StateSelection> getDeletions() {
		return deletions;
	}

	public Collection<StateSelection> getModifications() {
		return updates;
	}

}
