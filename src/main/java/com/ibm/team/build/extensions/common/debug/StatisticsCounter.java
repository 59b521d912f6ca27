/*
 * Keeps running totals of elapsed and CPU nanoseconds for all blocks that share one label.
 * Statistics stores one counter per block label in the shared counters map and calls mark after
 * each block's leave times are set. mark adds one sample and recomputes the integer averages and
 * the min and max values, and reset returns every total to its start value. The mutating methods
 * are synchronized so that marks from several threads on a shared counter do not interleave.
 */
package com.ibm.team.build.extensions.common.debug;

/**
 * StatisticsCounter object used for counting
 *
 *
 */
public class StatisticsCounter {
	public final static String Header_Results =  "Results:"; //$NON-NLS-1$
	public final static String Data_Count = "Count:    "; //$NON-NLS-1$
	public final static String Data_Elapsed = "Elapsed:  "; //$NON-NLS-1$
	public final static String Data_CpuTime = "CpuTime:  "; //$NON-NLS-1$
	public final static String Data_Average = "Average:  "; //$NON-NLS-1$
	public final static String Data_Maximum = "Maximum:  "; //$NON-NLS-1$
	public final static String Data_Minimum = "Minimum:  "; //$NON-NLS-1$
	public final static String Section_Overall = "Overall:"; //$NON-NLS-1$
	public final static String Section_Elapsed = "Elapsed:"; //$NON-NLS-1$
	public final static String Section_CpuTime = "CpuTime:"; //$NON-NLS-1$

	public int cnt = 0;
	public long elapsed = 0;
	public long cputime = 0;
	public long avg = 0;
	/**
	 * The extreme start values let the first mark replace both min and max.
	 */
	public long min = Long.MAX_VALUE;
	public long max = Long.MIN_VALUE;
	public long cpuAvg = 0;
	public long cpuMin = Long.MAX_VALUE;
	public long cpuMax = Long.MIN_VALUE;
	public String label = null;

	synchronized public void init(StatisticsBlock block) {
		label = block.getLabel();
	}

	synchronized public void mark(StatisticsBlock block) {
		// The leave times must already be set, as setTime and logTiming do before setCounter runs.
		long current = block.getTimingLeave() - block.getTimingEnter();
		long cpucrnt = block.getCpuTimeLeave() - block.getCpuTimeEnter();

	    cnt++;
		elapsed += current;
		cputime += cpucrnt;
		// Integer division truncates the average: an elapsed total of 5 over a cnt of 2 gives 2.
		avg = elapsed / cnt;
		min = Math.min(min,current);
		max = Math.max(max,current);
		cpuAvg = cputime / cnt;
		cpuMin = Math.min(cpuMin,cpucrnt);
		cpuMax = Math.max(cpuMax,cpucrnt);
	}

	synchronized public void reset(StatisticsBlock block) {
		cnt = 0;
		elapsed = 0;
		cputime = 0;
		avg = 0;
		min = Long.MAX_VALUE;
		max = Long.MIN_VALUE;
		cpuAvg = 0;
		cpuMin = Long.MAX_VALUE;
		cpuMax = Long.MIN_VALUE;
		label = block.getLabel();
	}

	public int getCnt() {
		return cnt;
	}

	public long getElapsed() {
		return elapsed;
	}

	public long getCputime() {
		return cputime;
	}

	public long getAvg() {
		return avg;
	}

	public long getMin() {
		return min;
	}

	public long getMax() {
		return max;
	}

	public long getCpuAvg() {
		return cpuAvg;
	}

	public long getCpuMin() {
		return cpuMin;
	}

	public long getCpuMax() {
		return cpuMax;
	}

	public String getLabel() {
		return label;
	}
}
