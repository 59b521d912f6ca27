package com.ibm.team.scm.client.importz;

import com.ibm.team.scm.common.IChangeSet;

/**
 * Filter to exclude change sets during an SCM Import operation.
 * 
 */
public interface IChangeSetFilter {

	 /**
     * Returns whether the given change set should be excluded. If the
     * answer is yes, then the change set will be discarded; otherwise
     * the change set will be included in the import process.
     * 
     * @param changeSet
     *            change set to discard or not
     * @return <code>true</code> if the given change set should be excluded,
     *         otherwise <code>false</code>
     */
    boolean excludeChangeSet(IChangeSet changeSet);

    /**
     * Return whether this filter has discarded all change sets
     * 
     * @return <code>true</code> if this filter has discarded all
     *         change sets, otherwise <code>false</code>
     */
    boolean allDiscarded();
}
