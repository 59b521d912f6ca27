package com.ibm.team.scm.client.importz.internal;

import com.ibm.team.filesystem.ide.ui.internal.logical.IChangeSetFilter;
import com.ibm.team.scm.common.IChangeSet;

import java.util.Set;

/**
 * This is a filter to prevent some change sets defined by their UUID from being processed.
 */
public class ChangeSetFilter implements IChangeSetFilter {
    private Set changeSetsToKeep;

    public ChangeSetFilter(Set changeSetsToKeep) {
        this.changeSetsToKeep = changeSetsToKeep;
    }

    /**
     * Excludes every change set whose UUID value is not in the set, so the set lists the ids to
     * keep.
     */
    public boolean excludeChangeSet(IChangeSet changeSet) {
        return !changeSetsToKeep.contains(changeSet.getItemId().getUuidValue());
    }

    public boolean allDiscarded() {
        return false;
    }
}
