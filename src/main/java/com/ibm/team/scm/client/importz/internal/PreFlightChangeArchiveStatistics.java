/*
 * Counts change sets and their changes as commits are announced, and formats these counts, the
 * contributor count, the largest change set size and the overall time span into a multi-line
 * description. Only startCommit changes state; the other callbacks do nothing.
 */
package com.ibm.team.scm.client.importz.internal;

import com.ibm.team.scm.client.importz.IImportChangeSet;

import org.eclipse.osgi.util.NLS;

/**
 * Statistical data about the archive file.
 */
public class PreFlightChangeArchiveStatistics  extends AbstractChangeArchiveStatistics {


    /**
     * Package-visible counters that only startCommit increments.
     */
    int numChangeSets;
    int numChanges;

    public PreFlightChangeArchiveStatistics () {
        numChangeSets = 0;
        numChanges = 0;
    }

    @Override
    public String toDescriptionString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(NLS.bind(SCMImportMessages.PreFlightChangeArchiveStatistics_0, Integer.valueOf(numChangeSets)));
        buffer.append('\n');
        buffer.append(NLS.bind(SCMImportMessages.PreFlightChangeArchiveStatistics_1, Integer.valueOf(numChanges)));
        buffer.append('\n');
        buffer.append(NLS.bind(SCMImportMessages.PreFlightChangeArchiveStatistics_2, Integer.valueOf(getContributorsCount())));
        buffer.append('\n');
        buffer.append(NLS.bind(SCMImportMessages.PreFlightChangeArchiveStatistics_3, Integer.valueOf(getLargestChangeSetSize())));
        buffer.append('\n');

        // The divisors treat the span as milliseconds. For 400 days: diffHours 9600, diffDays 400,
        // diffYears 1, remainder 35 days.
        long timeSpan = timeSpan();
        long diffHours = timeSpan / (60 * 60 * 1000);
        long diffDays = timeSpan / (24 * 60 * 60 * 1000);
        long diffYears = diffDays / 365;
        // Hundredths of a year beyond the whole years, rounded. For 35 days: 35/365*100 = 9.59,
        // which rounds to 10. A 364-day remainder gives 100.
        long diffYearsRemain =  Math.round((diffDays % 365) / 365.0 * 100);
        // The four values fill placeholders {0} to {3} in this order.
        buffer.append(NLS.bind(SCMImportMessages.PreFlightChangeArchiveStatistics_4, new Object[]{Long.valueOf(diffYears), Long.valueOf(diffYearsRemain),  Long.valueOf(diffDays), Long.valueOf(diffHours)}));
        buffer.append('\n');

        return buffer.toString();
    }

    @Override
    public int getChangeSetCount() {
        return numChangeSets;
    }

    /*
     * Get the number of changes
     */
    public int getChangesCount(){
        return numChanges;
    }

    @Override
    public void startCommit(IImportChangeSet importChangeSet, long time, boolean commitBaselineItems) {
        // The superclass bookkeeping runs before the local counters are updated.
        super.startCommit(importChangeSet, time, commitBaselineItems);
        ++numChangeSets;
        // Each call adds one change set and its size, so announcing the same change set twice
        // counts it twice.
        numChanges += importChangeSet.getChanges().size();
    }

    @Override
    public void changesCollected(long time) {
    }

    @Override
    public void changesCommited(long time) {
    }

    @Override
    public void close() {
    }

    @Override
    public void endCommit(IImportChangeSet importChangeSet) {
    }

    @Override
    public void endPhase(String name) {
    }

    @Override
    public void startPhase(String name) {
    }

}
