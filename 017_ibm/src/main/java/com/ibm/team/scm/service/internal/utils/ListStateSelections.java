/*
 * Wraps three lists of state selections, for additions, deletions and updates, as a finalized
 * result. The lists themselves are kept and returned, so callers share them with whoever built
 * this object.
 */
package com.ibm.team.scm.service.internal.utils;

import com.ibm.team.scm.common.internal.StateSelection;
import com.ibm.team.scm.service.internal.IFinalizedStateSelections;

import java.util.Collection;
import java.util.List;

class ListStateSelections implements IFinalizedStateSelections {
    private final List additions;
    private final List deletions;
    private final List updates;
    /**
     * The argument order is additions, deletions, updates, unlike the additions, modifications,
     * deletions order of `ConflictStateSelections`.
     */
    ListStateSelections(List additionList, List deletionList, List updateList){
        additions = additionList;
        deletions = deletionList;
        updates = updateList;
    }
    @SuppressWarnings("unchecked")
    public Collection<StateSelection> getAdditions() {
        return additions;
    }
    @SuppressWarnings("unchecked")
    public Collection<StateSelection> getDeletions() {
        return deletions;
    }
    @SuppressWarnings("unchecked")
    public Collection<StateSelection> getModifications() {
        // Updates are reported as modifications.
        return updates;
    }
}
