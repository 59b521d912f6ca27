/*
 * Records timing and count statistics for an import into the repository's IStatistics store, keyed
 * by a fixed type string and the resolved workspace's item id, on top of the in-memory figures
 * kept by the base class. startCommit and endCommit bracket each change set's commit.
 * changesCollected, changesCommited and the startPhase/endPhase pair add durations for single
 * steps, and close prints summaries. When DebugUtils.DEBUG_TIMINGS is set, progress lines go to a
 * log file or to standard output, and averages are printed whenever the change set count reaches a
 * multiple of 100.
 */
package com.ibm.team.scm.client.importz.internal;

import com.ibm.team.repository.client.IStatistics;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.importz.IImportChangeSet;
import com.ibm.team.scm.client.importz.internal.utils.DebugUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;

public class ChangeArchiveStatistics extends AbstractChangeArchiveStatistics implements IChangeArchiveStatistics {

	/**
	 * Set at construction; close measures the total import time from it.
	 */
	private long importStartTime;
	/**
	 * Set only by a non-preflight startCommit, and endCommit subtracts it, so an endCommit reports
	 * a meaningful time only after such a call.
	 */
	private long commitStartTime;
    /**
     * Standard output unless timing debug is on, a log file name is configured and that file
     * opens.
     */
    private PrintStream debugStream = System.out;
    private final IStatistics statistics;
    private final IWorkspaceConnection connection;
    /**
     * -1 means no phase is open; endPhase records only when the value is not -1 and then sets it
     * back, so a second endPhase adds nothing.
     */
    private long phaseStart;
    
    /**
     * Names passed to startPhase, which printAverages uses to list per-phase averages.
     */
    private Set<String> phases = new HashSet<String>();

    public ChangeArchiveStatistics(IWorkspaceConnection connection) {
        this.connection = connection;
        // The statistics store is fetched once from the connection's repository; every counter in
        // this class is read from and incremented in it.
        statistics = connection.teamRepository().statistics();
		importStartTime = System.currentTimeMillis();
		if (DebugUtils.DEBUG_TIMINGS) {
	        String filename = DebugUtils.DEBUG_TIMINGS_LOG_FILE;
	        if (filename != null && filename.length() > 0) {
	        	try {
		        	File file = new File(filename);
		        	// If the file cannot be opened, the exception is ignored and output stays on
		        	// standard output.
		        	debugStream = new PrintStream(new FileOutputStream(file));
	        	} catch (Exception ex) {
	        		// ignore
	        	}
	        }
		}
    }
    
    /**
     * The read time, the change set count and the change count are incremented whether or not
     * isPreflight is set; only the commit timer and the debug line are skipped for preflight
     * calls.
     */
    public void startCommit(IImportChangeSet importChangeSet, long time, boolean isPreflight) {
        statistics.incStatisticValue("com.ibm.team.scm.client.importz.importType", getContext(), "Change Set Read Time", time);
        statistics.incStatisticValue("com.ibm.team.scm.client.importz.importType", getContext(), "Change Set Count", 1L);
        statistics.incStatisticValue("com.ibm.team.scm.client.importz.importType", getContext(), "Change Count", importChangeSet.getChanges().size());
        
        super.startCommit(importChangeSet, time, isPreflight);
		if (!isPreflight) {
			commitStartTime = System.currentTimeMillis();
			if (DebugUtils.DEBUG_TIMINGS)
			    debugStream.println(commitStartTime + ": Starting to import " + importChangeSet.getChanges().size()
					    + " changes of '" + importChangeSet.asCommentMessage(true, true) + "'");
		}
	}

	/**
	 * Builds a multi-line summary of counts and of the recorded time span.
	 */
	public String toDescriptionString() {
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("Total change sets: " + getChangeSetCount());
		buffer.append('\n');
		buffer.append("Total changes: " + getChangesCount());
		buffer.append('\n');
		buffer.append("Total contributors: " + getContributorsCount());
		buffer.append('\n');
		buffer.append("Largest change set contains " + getLargestChangeSetSize() + " changes");
		buffer.append('\n');
		long timeSpan = timeSpan();
		// Integer division truncates each unit. Example: a 400-day span gives 9600 hours, 400
		// days, 1 year and round(35 / 365 * 100) = 10, printed as "1.10 years". The part after the
		// dot is a rounded percentage of a year, so 3 leftover days print as ".1".
		long diffHours =  timeSpan / (60 * 60 * 1000);
		long diffDays =  diffHours / 24;
		long diffYears = diffDays / 365;
		long diffYearsRemain = Math.round(diffDays % 365 / 365D * 100);
		buffer.append("Changes happened over " + diffYears + "." + diffYearsRemain + " years or " + diffDays + " days or " + diffHours +" hours");
		buffer.append('\n');
		
		return buffer.toString();
	}
	
    public int getChangeSetCount() {
        // The stored value is a long and is narrowed to int.
        return (int) statistics.getStatisticValue("com.ibm.team.scm.client.importz.importType", getContext(), "Change Set Count");
    }

    /**
     * Statistics are scoped by the item id of the connection's resolved workspace.
     */
    Object getContext() {
        return connection.getResolvedWorkspace().getItemId();
    }

    public int getChangesCount() {
        return (int) statistics.getStatisticValue("com.ibm.team.scm.client.importz.importType", getContext(), "Change Count");
    }

    /**
     * Adds the given duration to the running "Collect Changes" total.
     */
    public void changesCollected(long time) {
        statistics.incStatisticValue("com.ibm.team.scm.client.importz.importType", getContext(), "Collect Changes", time);
        if (DebugUtils.DEBUG_TIMINGS)
            debugStream.println(">Preparing changes took " + time);
    }

    /**
     * Adds the given duration to the running "Commit Changes" total.
     */
    public void changesCommited(long time) {
        statistics.incStatisticValue("com.ibm.team.scm.client.importz.importType", getContext(), "Commit Changes", time);
        if (DebugUtils.DEBUG_TIMINGS)
            debugStream.println(">Commiting changes took " + time);
    }
    
	/**
	 * Measures from the last non-preflight startCommit and adds the result to "Change set Commit
	 * Time".
	 */
	public void endCommit(IImportChangeSet importChangeSet) {
        long end = System.currentTimeMillis();
		long commitTime = end - commitStartTime;
		statistics.incStatisticValue("com.ibm.team.scm.client.importz.importType", getContext(), "Change set Commit Time", commitTime);
		if (DebugUtils.DEBUG_TIMINGS) {
		    debugStream.println(end + ": Import of change took " + commitTime);
    		debugStream.println();
    		// Uses the cumulative change set count, which includes preflight calls, so the
    		// averages appear whenever that total is a multiple of 100.
    		if (getChangeSetCount() % 100 == 0) //at every 100
    			printAverages(System.out);
		}
	}

    /**
     * Each average is a total in milliseconds divided by the change set count and by the change
     * count, printed as a per-set/per-change pair, and only when both counts are positive.
     * "Baseline Count" and "Baseline Time" are read here but never incremented by this class.
     */
    private void printAverages(PrintStream out) {
        long totalTime = statistics.getStatisticValue("com.ibm.team.scm.client.importz.importType", getContext(), "Change set Commit Time");
        long baselineCount = statistics.getStatisticValue("com.ibm.team.scm.client.importz.importType", getContext(), "Baseline Count");
        out.println("Change sets " + getChangeSetCount() + " changes " + getChangesCount() + " baselines " + baselineCount);
        if (getChangeSetCount() > 0 && getChangesCount() > 0) {
            out.println("Average time for each change set: " + (totalTime / getChangeSetCount()));
            out.println("Average time for each change: " + (totalTime / getChangesCount()));
            out.println("Average time reading change set: " + (statistics.getStatisticValue("com.ibm.team.scm.client.importz.importType", getContext(), "Change Set Read Time")/getChangeSetCount()) + "/" + (statistics.getStatisticValue("com.ibm.team.scm.client.importz.importType", getContext(), "Change Set Read Time")/getChangesCount()));
            out.println("Average time collecting changes: " + (statistics.getStatisticValue("com.ibm.team.scm.client.importz.importType", getContext(), "Collect Changes")/getChangeSetCount()) + "/" + (statistics.getStatisticValue("com.ibm.team.scm.client.importz.importType", getContext(), "Collect Changes")/getChangesCount()));
            out.println("Average time comitting changes: " + (statistics.getStatisticValue("com.ibm.team.scm.client.importz.importType", getContext(), "Commit Changes")/getChangeSetCount()) + "/" + (statistics.getStatisticValue("com.ibm.team.scm.client.importz.importType", getContext(), "Commit Changes")/getChangesCount()));
            for (String phase : phases) {
                out.println("Average time '" + phase + "': " + (statistics.getStatisticValue("com.ibm.team.scm.client.importz.importType", getContext(), phase)/getChangeSetCount()) + "/" + (statistics.getStatisticValue("com.ibm.team.scm.client.importz.importType", getContext(), phase)/getChangesCount()));
            }
        }
        if (baselineCount > 0) {
            out.println("Average time per baseline: " + (statistics.getStatisticValue("com.ibm.team.scm.client.importz.importType", getContext(), "Baseline Time")/baselineCount));
        }
    }
	
	/**
	 * Reports only when timing debug is on. Example: 125000 ms is 125 seconds and prints as "2min
	 * 5sec". When debugStream is a file, the description and total time are also printed to
	 * standard output and the file is closed.
	 */
	public void close() {
	    if (DebugUtils.DEBUG_TIMINGS) {
    		long duration = System.currentTimeMillis() - importStartTime;
    		long seconds = duration / 1000;
            String totalTime = (seconds / 60) + "min " + (seconds % 60) + "sec";
    
    		printAverages(System.out);
    		
            debugStream.println(toDescriptionString());
    		debugStream.println("Total import time: " + totalTime);
    		printAverages(debugStream);
    
    		if (debugStream != System.out) {
    		    System.out.println(toDescriptionString());
    		    System.out.println("Total import time: " + totalTime);
    		    debugStream.close();
    		}
	    }
	}

    /**
     * Only one phase timer exists, so starting a phase before ending the previous one overwrites
     * its start time.
     */
    public void startPhase(String statisticsName) {
        phases.add(statisticsName);
        phaseStart = System.currentTimeMillis();
    }
    
    /**
     * The elapsed time is added under the name given here, whichever name was passed to
     * startPhase.
     */
    public void endPhase(String statisticsName) {
        if (phaseStart != -1) {
            statistics.incStatisticValue("com.ibm.team.scm.client.importz.importType", getContext(), statisticsName, System.currentTimeMillis() - phaseStart);
            phaseStart = -1;
        }
        
    }
}
