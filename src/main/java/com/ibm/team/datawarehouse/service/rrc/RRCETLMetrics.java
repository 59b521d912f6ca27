package com.ibm.team.datawarehouse.service.rrc;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * RM ETL Metrics class<br><br>
 * 
 * NOTE: Method calls are tolerant on matching names (e.g. start('operation'); stop('operation'))
 * but not on hierarchy. For instance, suppose operation 'outer' has inner operations:
 * <blockquote>
 * start('outer');<br>
 * start('inner');<br>
 * stop('inner');<br>
 * start('inner'); this won't work properly<br>
 * stop('outer'); the problem is here<br>
 * stop('inner'); doesn't contribute properly to the total time<br>
 * </blockquote>
 * The second run of 'inner' actually adds zero time to the mix, for they started and stopped inside the duration of 'outer', already counted.
 */
public class RRCETLMetrics {
    /**
     * Once true, every public call returns at once with 0, an empty string or nothing.
     */
    private boolean disabled = false;
    private static final String EMPTY_STRING = "";
    
    private static final Log g_logger = LogFactory.getLog(RRCETLMetrics.class);
    private List<String> importantInfo = new ArrayList<String>();
    /**
     * Holds each operation once, in the order of its first start, and sets the report order.
     */
    private List<String> opsHistory = new ArrayList<String>();
    /**
     * Start timestamps of operations that are running and not yet stopped or cancelled.
     */
    private Map<String, Long> runningOps = new HashMap<String, Long>();
    private Map<String, Integer> opsLevel = new HashMap<String, Integer>();
    /**
     * Gets one entry per completed stop, so a list here is never empty.
     */
    private Map<String, List<Long>> durations = new HashMap<String, List<Long>>();

    public RRCETLMetrics(boolean enabled) {
	disabled = !enabled;
    }

    /**
     * Resets metrics collection by clearing the hashmaps and starting from scratch
     */
    public void reset(boolean enabled) {
	disabled = !enabled;
	if (opsHistory != null) opsHistory.clear();
	opsHistory = new ArrayList<String>();
	if (runningOps != null) runningOps.clear();
	runningOps = new HashMap<String, Long>();
	if (opsLevel != null) opsLevel.clear();
	opsLevel = new HashMap<String, Integer>();
	if (durations != null) durations.clear();
	durations = new HashMap<String, List<Long>>();
	// importantInfo is only cleared, not replaced, unlike the other collections.
	importantInfo.clear();
    }
    
    public void addImportantInfo(String msg) {
	importantInfo.add(msg);
    }
    
    /**
     * Starts the metric
     * @param opId Operation ID
     * @param level Hierarchical level of the operation. Values over 1 make the reports show inner operations as offsetted from their parents by one tab.
     */
    public void start(String opId, int level) {
	if (disabled) return;
	// A second start before stop only logs, then overwrites the earlier start time, which is lost.
	if (runningOps.containsKey(opId)) {
	    g_logger.error(String.format("Cannot start operation '%s'; already started. Metrics values might be unreliable.", opId));
	}
	runningOps.put(opId, Calendar.getInstance().getTimeInMillis());
	opsLevel.put(opId, Integer.valueOf(level));
	if (!opsHistory.contains(opId)) {
	    opsHistory.add(opId);
	}
    }
    
    /**
     * Cancels a running metric generation
     * @param opId Operation ID
     */
    public void cancel(String opId) {
	if (disabled) return;
	// Drops the start time without recording a duration, so a cancelled run does not count as a
	// run.
	Long op = runningOps.remove(opId);
	if (op == null) {
	    g_logger.error(String.format("Can't cancel. Operation '%s' was not started", opId));
	}
    }

    /**
     * Stops the metric
     * @param opId Operation ID
     * @return The ETL execution time (in milliseconds) of the ETL-id param
     */
    public long stop(String opId) {
	// A result of 0 can mean disabled, never started, or a run shorter than one millisecond.
	if (disabled) return 0;
	long stop = Calendar.getInstance().getTimeInMillis();
	Long start = runningOps.remove(opId);
	if (start == null) {
	    g_logger.error(String.format("Can't stop. Operation '%s' was not started", opId));
	    return 0;
	}
	Long duration = stop - start;
	
	List<Long> opDurations = durations.get(opId);
	if (opDurations == null) {
	    opDurations = new ArrayList<Long>();
	}
	opDurations.add(duration);
	durations.put(opId, opDurations);
	
	return duration;
    }
    
    /**
     * @param opId Operation ID
     * @return Average duration in milliseconds
     */
    public double getAverageDuration(String opId) {
	if (disabled) return 0;
	long total = getTotalDuration(opId);
	// Returning here also avoids durations.get on an unknown operation, whose total is 0.
	if (total == 0) return total;
	return (double)total / (double)durations.get(opId).size();
    }
    
    public double getTotalDurationSec(String opId) {
	double total = getTotalDuration(opId);
	// Converts ms to seconds, e.g. 2500 ms gives 2.5.
	if (total == 0) return total;
	return total / 1000;
    }
    
    public double getMaxDurationSec(String opId) {
	double max = getMaxDuration(opId);
	if (max == 0) return max;
	return max / 1000;
    }
    
    public double getAverageDurationSec(String opId) {
	double avg = getAverageDuration(opId);
	if (avg == 0) return avg;
	return avg / 1000;
    }
    
    public double getStdDevSec(String opId) {
	double dev = getStdDev(opId);
	if (dev == 0) return dev;
	return dev / 1000;
    }
    
    /**
     * Sample standard deviation (divides by n-1). For runs of 100 and 300 ms: mean 200, squares
     * sum 20000, sqrt(20000/1) ≈ 141.4 ms. A single run gives 0.
     */
    public double getStdDev(String opId) {
	double dev = 0;
	List<Long> elapsed = durations.get(opId);
	if (elapsed.size() > 1) {
	    double average = getAverageDuration(opId);
	    double sum = 0;
	    
	    for (int i = 0; i < elapsed.size(); i++) {
		long duration = elapsed.get(i);
		sum += Math.pow(duration - average, 2);
	    }
	    
	    dev = Math.sqrt(sum/ (double)(elapsed.size() - 1));
	}
	return dev;
    }
    
    /**
     * Precondition: opId must have at least one completed stop, otherwise durations has no list
     * for it.
     */
    public int getRuns(String opId) {
	return durations.get(opId).size();
    }
    
    /**
     * @param opId Operation ID
     * @return Total time spent (in ms) with multiple runs on the same operation
     */
    public long getTotalDuration(String opId) {
	if (disabled) return 0;
	List<Long> opDurations = durations.get(opId);
	if (opDurations == null) {
	    g_logger.error(String.format("Can't find operation '%s'", opId));
	    return 0;
	}
	// A single run is its own total, so the loop is skipped.
	if (opDurations.size() == 1) return opDurations.get(0);
	
	long total = 0;
	Iterator<Long> it = opDurations.iterator();
	while (it.hasNext()) {
	    total += it.next();
	}
	return total;
    }
    
    public long getMaxDuration(String opId) {
    if (disabled) return 0;
	List<Long> opDurations = durations.get(opId);
	if (opDurations == null) {
	    g_logger.error(String.format("Can't find operation '%s'", opId));
	    return 0;
	}
	if (opDurations.size() == 1) return opDurations.get(0);

	// Since lists come only from stop, the empty branch yields 0 only for a list that has no
	// entries.
	long max = opDurations.size() > 0 ? opDurations.get(0) : 0;
	Iterator<Long> it = opDurations.iterator();
	while (it.hasNext()) {
	    long value = it.next();
	    if (max < value) max = value;
	}
	return max;
    }
    
    public long getMinDuration(String opId) {
    if (disabled) return 0;
	List<Long> opDurations = durations.get(opId);
	if (opDurations == null) {
	    g_logger.error(String.format("Can't find operation '%s'", opId));
	    return 0;
	}
	if (opDurations.size() == 1) return opDurations.get(0);

	long min = opDurations.size() > 0 ? opDurations.get(0) : 0;
	Iterator<Long> it = opDurations.iterator();
	while (it.hasNext()) {
	    long value = it.next();
	    if (min > value) min = value;
	}
	return min;
    }
    
    public void printReport() {
	if (disabled) return;
	if (importantInfo.size() > 0) {
	    g_logger.info(EMPTY_STRING);
	    g_logger.info("IMPORTANT INFORMATION!");
	    g_logger.info(EMPTY_STRING);
	    Iterator<String> it = importantInfo.iterator();
	    while (it.hasNext()) {
		g_logger.info(it.next());
	    }
	}
	
	g_logger.info(EMPTY_STRING);
	g_logger.info(EMPTY_STRING);
	g_logger.info("-= RRC ETL Metrics =-");
	g_logger.info(EMPTY_STRING);
	g_logger.info("Duration values are represented in seconds. The suboperations are indented according to their level.");
	g_logger.info(EMPTY_STRING);
	for (int i = 0; i < opsHistory.size(); i++) {
	    String opId = opsHistory.get(i);
	    // start always sets the level together with the history entry, so this lookup always finds
	    // a value.
	    int level = opsLevel.get(opId);
	    // Just in case of unexpected irregularity
	    List<Long> times = durations.get(opId);
	    // Operations started but never stopped have no durations and are left out of the report.
	    if (times != null) {
		// Average, max and deviation are printed only when there is more than one run.
		if (times.size() > 1)
		    g_logger.info(String.format("%s'%s'\t\tRuns: %d\tTotal (s): %.2f\tAVG (s): %.2f\tMAX (s): %.2f\tDEV (s): %.2f", getIndentation(level), opId, getRuns(opId), getTotalDurationSec(opId), getAverageDurationSec(opId), getMaxDurationSec(opId), getStdDevSec(opId)));
		else
		    g_logger.info(String.format("%s'%s'\t\tRuns: %d\tTotal (s): %.2f", getIndentation(level), opId, getRuns(opId), getTotalDurationSec(opId)));
	    }
	}
	g_logger.info(EMPTY_STRING);
    }


    private String getIndentation(int level) {
	if (disabled) return EMPTY_STRING;
	// Level n gives n tabs, e.g. level 2 gives two tabs. Level 1 already gets one tab, and levels
	// below 1 get none.
	if (level < 1) return EMPTY_STRING;
	StringBuffer sb = new StringBuffer();
	for (int i = 0; i < level; i++) {
	    sb.append("\t");
	}
	return sb.toString();
    }

    /**
     * Keeps what was collected, but all later calls return early until reset.
     */
    public void disable() {
	disabled = true;
    }
    
}
