package com.ibm.team.scm.client.importz.spi;

import com.ibm.team.scm.client.importz.IImportChange;
import com.ibm.team.scm.client.importz.IImportChangeSet;
import com.ibm.team.scm.client.importz.IImportChangeSetCache;

import java.util.ArrayList;
import java.util.List;

/**
 * The trivial change set cache which just returns the changes that are already in there.
 */
public class ImportChangeSetCache implements IImportChangeSetCache {
    /**
     * Kept in insertion order. getSortedChangeSets returns this live list unsorted, so callers
     * must add change sets in the order wanted.
     */
    List<IImportChangeSet> changeSets = new ArrayList<IImportChangeSet>();
    public List<IImportChange> getChangesFor(IImportChangeSet changeSet) {
        return changeSet.getChanges();
    }

    public List<IImportChangeSet> getSortedChangeSets() {
        return changeSets;
    }

    public void add(IImportChangeSet changeSet) {
        changeSets.add(changeSet);
    }

}
