/*
 * Holds three maps of conflict state selections, for additions, modifications and deletions, and
 * hands out each map's values as the finalized result. The maps are kept by reference, so each
 * getter returns a live `values()` view that reflects later changes to the map.
 */
package com.ibm.team.scm.service.internal.utils;

import com.ibm.team.scm.common.internal.StateSelection;
import com.ibm.team.scm.service.internal.IFinalizedStateSelections;

import java.util.Collection;
import java.util.Map;

 class ConflictStateSelections implements IFinalizedStateSelections {
    private final Map conflictAdditions;
    private final Map conflictModifications;
    private final Map conflictDeletions;
    /**
     * The argument order is additions, modifications, deletions, which differs from the additions,
     * deletions, updates order of `ListStateSelections`.
     */
    ConflictStateSelections(Map additions,Map modifications, Map deletions){
        conflictAdditions = additions;
        conflictModifications = modifications;
        conflictDeletions = deletions;
    }
    public Collection<StateSelection> getAdditions() {
        return conflictAdditions.values();
    }
    public Collection<StateSelection> getModifications() {
        return conflictModifications.values();
    }
    public Collection<StateSelection> getDeletions() {
        return conflictDeletions.values();
    }
}
