/*
 * Accumulates import statistics in memory: each startCommit records a change set's author, date
 * and change count. From these come the distinct-contributor count, the largest change set size
 * and the span between the first and last recorded dates; subclasses extend startCommit and may
 * read both dates directly.
 */
package com.ibm.team.scm.client.importz.internal;

import com.ibm.team.scm.client.importz.IImportChangeSet;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Tracks statistics from contributors, change sets, changes and dates for a given
 * import operation.
 * 
 * 
 */
public abstract class AbstractChangeArchiveStatistics implements IChangeArchiveStatistics {

    /**
     * A set, so an author who appears repeatedly is counted once.
     */
    private Set<String> contributors = new HashSet<String>();
    private int largestChangeSet = 0;
	protected Date firstDate = null;
    protected Date lastDate = null;
    
    private void addContributor(String contributor) {
        contributors.add(contributor);
    }
    
    public int getContributorsCount() {
        return contributors.size();
    }
    
    protected void recordChangeSetSize(int size) {
        if (size > largestChangeSet)
            largestChangeSet = size;
    }
    
    public int getLargestChangeSetSize() {
        return largestChangeSet;
    }
    
    /**
     * firstDate keeps the first date ever recorded and lastDate the date from the most recent
     * call, not the minimum and maximum, so the span equals the true range only when change sets
     * arrive in date order.
     */
    protected void recordDate(Date date) {
        if (firstDate == null)
            firstDate = date;
        lastDate = date;
    }
    
    /**
     * Returns 0 until a date has been recorded, and a negative span if the last date passed was
     * earlier than the first.
     */
    protected long timeSpan() {
        if (lastDate == null || firstDate == null)
            return 0;
        return lastDate.getTime() - firstDate.getTime();
    }

    public void startCommit(IImportChangeSet importChangeSet, long time, boolean isPreflight) {
        addContributor(importChangeSet.getAuthor());
        recordDate(importChangeSet.getDate());
        recordChangeSetSize(importChangeSet.getChanges().size());
    }
}
