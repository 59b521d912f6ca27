/*
 * Exposes additions, modifications and deletions kept in three maps, returning each map's values
 * view rather than a copy. Later changes to a map therefore show through.
 */
package com.ibm.team.scm.service.internal.utils;

import com.ibm.team.scm.common.internal.StateSelection;
import com.ibm.team.scm.service.internal.IFinalizedStateSelections;

import java.util.Collection;
import java.util.Map;

class ConflictStateSelections implements IFinalizedStateSelections {
	
	/**
	 * The maps are raw types, so each getter hands its values out as StateSelection without a
	 * check.
	 */
	private final Map additions, modifications, deletions;
	
	ConflictStateSelections(Map additions, Map modifications, Map deletions) {
		this.additions = additions;
		this.modifications = modifications;
		this.deletions = deletions;
	}
	
	public Collection<StateSelection> getAdditions() {
		return additions.values();
	}

	public Collection<StateSelection> getModifications() {
		return modifications.values();
	}

	public Collection<StateSelection> getDeletions() {
		return deletions.values();
	}
}
