package com.ibm.team.scm.client.importz;

import com.ibm.team.scm.common.IChangeSet;

import java.util.Set;

/**
 * Excludes every change set whose UUID is not in the given set.
 */
public class ChangeSetFilter implements IChangeSetFilter {

    private Set changeSetsToKeep;
      
	public ChangeSetFilter(Set changeSetsToKeep) {
	    this.changeSetsToKeep = changeSetsToKeep;
    }

    /**
     * A change set is kept only if its UUID string is in the set. An empty set excludes every
     * change set.
     */
    public boolean excludeChangeSet(IChangeSet changeSet) {       
        return !changeSetsToKeep.contains(changeSet.getItemId().getUuidValue());
    }
   
    /**
     * Always false, even when every change set was excluded.
     */
    public boolean allDiscarded() {
        return false;
    }
}
