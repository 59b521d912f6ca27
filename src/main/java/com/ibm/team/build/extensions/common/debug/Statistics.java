package com.ibm.team.build.extensions.common.debug;

import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.repository.common.util.NLS;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.text.DecimalFormat;
import java.util.Date;

/**
 * Statistics timing and counting operations
 */
public class Statistics {

	///////////////////////////////////////////////////////////////
	// debugging format definition
	//
	public static final String CTR_LABEL = "Count: "; //$NON-NLS-1$
	/**
	 * Counter durations are kept in nanoseconds and printed as seconds with this pattern; counts
	 * use the int overload and skip it.
	 */
	public static final String CTR_FORMAT = "#0.000000s"; //$NON-NLS-1$

	/**
	 * At least one integer digit, exactly six decimals and a literal "s", so 2500000000 ns prints
	 * as "2.500000s".
	 */
	public static final String TMR_FORMAT = "#0.000000s"; //$NON-NLS-1$
	public static final String TMR_LABEL = "Timer: "; //$NON-NLS-1$

	/**
	 * The extra spaces indent interval and subset lines under their parent timer line.
	 */
	public static final String TMR_LABEL_SUBSET = "Timer:   "; //$NON-NLS-1$

	///////////////////////////////////////////////////////////////
	// Utility methods
	//
	/**
	 * Utility method to get the cpu time in nanoseconds
	 *
	 *
	 * @return the cpu time in nanoseconds
	 */
	public final static long cpuTime()
	{
	    // Thread CPU time covers only the calling thread, so the enter and leave readings must be
	    // taken on the same thread for the difference to mean anything.
	    ThreadMXBean mxbean = ManagementFactory.getThreadMXBean();
	    long threadId = Thread.currentThread().getId();
	    long result = 0L;
	    // When the JVM does not support thread CPU time this returns 0, so every CPU delta built
	    // from it is 0.
	    if (mxbean.isThreadCpuTimeSupported())
	    	result =  mxbean.getThreadCpuTime(threadId);  // nanosecond
	    return result;
	}

	/**
	 * Utility method to get the elapsed time in nanoseconds
	 *
	 *
	 * @return the elapsed time in nanoseconds
	 */
	public final static long currentTime()
	{
		// A nanoTime value means nothing on its own; only the difference between two readings is
		// used.
		return System.nanoTime();
	}

	/**
	 * Utility method to get a generic enter/init message
	 *
	 *
	 * @return a string
	 */
	public final static String getInit() {
		return Common.COMMON_TIMING_SIMPLE_INIT;
	}

	/**
	 * Utility method to get a specific enter/init message based on token
	 *
	 * @param	String	token		token for message
	 *
	 * @return a string
	 */
	public final static String getInit(String token) {
		// A null token selects the shared message; any other token is bound into the extended
		// message.
		return (token == null) ? Common.COMMON_TIMING_SHARED_INIT :
			NLS.bind(Common.COMMON_TIMING_EXTEND_INIT, token);
	}

	/**
	 * Utility method to get a specific computing step message based on step
	 *
	 * @param	String	step		step for message
	 *
	 * @return a string
	 */
	public final static String getStep(String step)
	{
		return NLS.bind(Common.COMMON_TIMING_SIMPLE_STEP, step);
	}

	/**
	 * Utility method to get a specific computing step message based on token and step
	 *
	 * @param	String	token		token for message
	 * @param	String	step		step for message
	 *
	 * @return a string
	 */
	public final static String getStep(String token, String step)
	{
		// A null token falls back to the shared step text, which still carries the step.
		return (token == null) ? NLS.bind(Common.COMMON_TIMING_SHARED_STEP, step) :
			NLS.bind(Common.COMMON_TIMING_EXTEND_STEP, token, step );
	}

	/**
	 * Utility method to get a generic exit/term message
	 *
	 *
	 * @return a string
	 */
	public final static String getTerm() {
		return Common.COMMON_TIMING_SIMPLE_TERM;
	}

	/**
	 * Utility method to get a specific exit/term message based on token
	 *
	 * @param	String	token		token for message
	 *
	 * @return a string
	 */
	public final static String getTerm(String token) {
		return (token == null) ? Common.COMMON_TIMING_SHARED_TERM :
			NLS.bind(Common.COMMON_TIMING_EXTEND_TERM, token);
	}

	//////////////////////////////////////////////////////////////
	// StatisticsBlock object handling methods
	//

	/**
	 * StatisticsBlock for debug
	 *
	 *
	 * @param dbg	IDebugger
	 * @param simple	String
	 * @param method	String
	 * @param label	String
	 * @return StatisticsBlock
	 */
	public final static StatisticsBlock getBlock(IDebugger dbg, String simple, String method, String label) {
		// Unlike getTime, this returns a block even when the timer is off, so callers never need a
		// null check here.
		return new StatisticsBlock(dbg) {
			{
				// Start times are taken in the instance initializer, when the block is created,
				// before any naming fields are set.
				timingEnter = currentTime();
				cpuTimeEnter = cpuTime();
				simpleName = simple;
				methodName = method;
				blockLabel = label;
			}
		};
	}

	/**
	 * StatisticsBlock for Timer
	 *
	 *
	 * @param dbg	IDebugger
	 * @return StatisticsBlock, or null if the timer is off
	 */
	public final static StatisticsBlock getTime(IDebugger dbg) {
		// Returns null when the timer is off, and logTiming and setTime dereference the block, so
		// callers must check for null first.
		return !dbg.isTimerOn() ? null :
			new StatisticsBlock(dbg) {
			{
				timingEnter = currentTime();
				cpuTimeEnter = cpuTime();
			}
		};
	}

	/**
	 * StatisticsBlock for Timer
	 *
	 *
	 * @param dbg	IDebugger
	 * @param label	String
	 * @return StatisticsBlock, or null if the timer is off
	 */
	public final static StatisticsBlock getTime(IDebugger dbg, String label) {
		return !dbg.isTimerOn() ? null :
			new StatisticsBlock(dbg) {
			{
				timingEnter = currentTime();
				cpuTimeEnter = cpuTime();
				blockLabel = label;
			}
		};
	}

	/**
	 * StatisticsBlock for Timer
	 *
	 *
	 * @param dbg	IDebugger
	 * @param simple	String
	 * @param label	String
	 * @return StatisticsBlock, or null if the timer is off
	 */
	public final static StatisticsBlock getTime(IDebugger dbg, String simple, String label) {
		return !dbg.isTimerOn() ? null :
			new StatisticsBlock(dbg) {
			{
				timingEnter = currentTime();
				cpuTimeEnter = cpuTime();
				simpleName = simple;
				blockLabel = label;
			}
		};
	}

	/**
	 * StatisticsBlock for Timer
	 *
	 *
	 * @param dbg	IDebugger
	 * @param simple	String
	 * @param method	String
	 * @param label	String
	 * @return StatisticsBlock, or null if the timer is off
	 */
	public final static StatisticsBlock getTime(IDebugger dbg, String simple, String method, String label) {
		return !dbg.isTimerOn() ? null :
			new StatisticsBlock(dbg) {
			{
				timingEnter = currentTime();
				cpuTimeEnter = cpuTime();
				simpleName = simple;
				methodName = method;
				blockLabel = label;
			}
		};

	}

	/**
	 * StatisticsBlock for Counter
	 *
	 *
	 * @param dbg	IDebugger
	 * @param simple	String
	 * @param method	String
	 * @param label	String
	 * @param init boolean
	 * @return StatisticsBlock, or null if the timer is off
	 */
	public final static StatisticsBlock getTime(IDebugger dbg, String simple, String method, String label, boolean init) {
		// The counter key is the block label built from simple, method and label, so blocks with
		// the same three values share one counter.
		StatisticsBlock block = getTime(dbg, simple, method, label);

		if (block != null && init) {
			DebugInstance instance = DebugInstance.getInstance();
			String key = block.getLabel();
			// An existing counter is reused, so calling this again for the same key keeps adding
			// to its totals.
			if (!instance.getCounters().containsKey(key))
				instance.getCounters().put(key, new StatisticsCounter());
			StatisticsCounter cnt = (StatisticsCounter)instance.getCounters().get(key);
			// init only records the label and leaves the totals untouched.
			cnt.init(block);
		}

		return block;
	}

	/**
	 * Log a Counter
	 *
	 *
	 * @param block	StatisticsBlock
	 */
	public final static void logCounter(StatisticsBlock block) {

		// The block must not be null, since its debugger is read before any check.
		if(block.getDbg().isTimerOn()) {
			StatisticsCounter statisticsCounter = (StatisticsCounter)DebugInstance.getInstance().getCounters().get(block.getLabel());
			// Nothing is logged when no counter was registered for this label through the init
			// form of getTime.
			if(statisticsCounter != null) {
				StringBuilder sb = new StringBuilder();
				sb.append(formatBlank(block,block.getDbg()));
				sb.append("\n"); //$NON-NLS-1$
				sb.append(formatCounter(block,block.getDbg()));
				sb.append("\n"); //$NON-NLS-1$
				sb.append(formatCounter(block,StatisticsCounter.Section_Overall,block.getDbg()));
				sb.append("\n"); //$NON-NLS-1$
				// getCnt returns an int, so this line takes the int overload and prints a plain
				// count instead of seconds.
				sb.append(formatCounter(block,StatisticsCounter.Data_Count,statisticsCounter.getCnt(),block.getDbg()));
				sb.append("\n"); //$NON-NLS-1$
				sb.append(formatCounter(block,StatisticsCounter.Data_Elapsed,statisticsCounter.getElapsed(),block.getDbg()));
				sb.append("\n"); //$NON-NLS-1$
				sb.append(formatCounter(block,StatisticsCounter.Data_CpuTime,statisticsCounter.getCputime(),block.getDbg()));
				sb.append("\n"); //$NON-NLS-1$
				sb.append(formatBlank(block,block.getDbg()));
				sb.append("\n"); //$NON-NLS-1$
				sb.append(formatCounter(block,StatisticsCounter.Section_Elapsed,block.getDbg()));
				sb.append("\n"); //$NON-NLS-1$
				sb.append(formatCounter(block,StatisticsCounter.Data_Average,statisticsCounter.getAvg(),block.getDbg()));
				sb.append("\n"); //$NON-NLS-1$
				sb.append(formatCounter(block,StatisticsCounter.Data_Maximum,statisticsCounter.getMax(),block.getDbg()));
				sb.append("\n"); //$NON-NLS-1$
				sb.append(formatCounter(block,StatisticsCounter.Data_Minimum,statisticsCounter.getMin(),block.getDbg()));
				sb.append("\n"); //$NON-NLS-1$
				sb.append(formatBlank(block,block.getDbg()));
				sb.append("\n"); //$NON-NLS-1$
				sb.append(formatCounter(block,StatisticsCounter.Section_CpuTime,block.getDbg()));
				sb.append("\n"); //$NON-NLS-1$
				sb.append(formatCounter(block,StatisticsCounter.Data_Average,statisticsCounter.getCpuAvg(),block.getDbg()));
				sb.append("\n"); //$NON-NLS-1$
				sb.append(formatCounter(block,StatisticsCounter.Data_Maximum,statisticsCounter.getCpuMax(),block.getDbg()));
				sb.append("\n"); //$NON-NLS-1$
				sb.append(formatCounter(block,StatisticsCounter.Data_Minimum,statisticsCounter.getCpuMin(),block.getDbg()));
				sb.append("\n"); //$NON-NLS-1$
				sb.append(formatBlank(block,block.getDbg()));
				block.getDbg().log(sb.toString());
			}
		}
	}

	/**
	 * Log a Timer
	 *
	 *
	 * @param block	StatisticsBlock
	 */
	public final static void logTiming(StatisticsBlock block) {

		// Leave times are filled in only while still 0, so a value stored earlier by setTime is
		// kept and the reported span ends there.
		if(block.cpuTimeLeave == 0)
			block.setCpuTimeLeave(cpuTime());
		if(block.timingLeave == 0)
			block.setTimingLeave(currentTime());
		if(block.getDbg().isTimerOn()) {
			block.getDbg().log(formatTiming(block,block.getDbg()));
			// intervalsSet turns true on the first getIntervals call, which setInterval makes, so
			// blocks with no intervals skip this loop.
			if(block.isIntervalsSet()) {
				for(StatisticsBlock.Interval interval : block.getIntervals()) {
					block.getDbg().log(formatTimingInterval(block,interval,block.getDbg()));
				}
			}
		}
	}

	/**
	 * Log a Timer
	 *
	 *
	 * @param block	StatisticsBlock
	 * @param inc	boolean
	 */
	public final static void logTiming(StatisticsBlock block, boolean inc) {
		// Logging runs first because it fills in any missing leave times that mark then uses.
		logTiming(block);
		if(inc)
			setCounter(block);
	}

	/**
	 * Log a Timer
	 *
	 *
	 * @param block	StatisticsBlock
	 * @param label	String
	 */
	public final static void logTiming(StatisticsBlock block, String label) {
		// Changing the label also changes getLabel, which is the counter key, so a later counter
		// update looks under the new key.
		block.setBlockLabel(label);
		logTiming(block);
	}

	/**
	 * Log a Timer
	 *
	 *
	 * @param label	String
	 * @param on	boolean
	 * @param dbg IDebugger
	 */
	public final static void logTiming(String label, boolean on, IDebugger dbg) {
		if(on)
			dbg.log(formatTiming(label,dbg));
	}

	/**
	 * Log a Timer
	 *
	 *
	 * @param label	String
	 * @param on	boolean
	 * @param sta	long
	 * @param end	long
	 * @param dbg IDebugger
	 */
	public final static void logTiming(String label, boolean on, long sta, long end, IDebugger dbg) {
		if(on)
			dbg.log(formatTiming(label,sta,end,dbg));
	}

	/**
	 * Log a Timer
	 *
	 *
	 * @param label	String
	 * @param on	boolean
	 * @param sta	long
	 * @param end	long
	 * @param staCpu	long
	 * @param endCpu	long
	 * @param dbg	IDebugger
	 */
	public final static void logTiming(String label, boolean on, long sta, long end, long staCpu, long endCpu, IDebugger dbg) {
		if(on)
			dbg.log(formatTiming(label,sta,end,staCpu,endCpu,dbg));
	}

	/**
	 * Log a Timer
	 *
	 *
	 * @param label	String
	 * @param dbg	IDebugger
	 */
	public final static void logTiming(String label, IDebugger dbg) {
		if(dbg.isTimerOn())
			dbg.log(formatTiming(label,dbg));
	}

	/**
	 * Log a Timer
	 *
	 *
	 * @param label	String
	 * @param sta	long
	 * @param end	long
	 * @param dbg	IDebugger
	 */
	public final static void logTiming(String label, long sta, long end, IDebugger dbg) {
		if(dbg.isTimerOn())
			dbg.log(formatTiming(label,sta,end,dbg));
	}

	/**
	 * Log a Timer
	 *
	 *
	 * @param label	String
	 * @param sta	long
	 * @param end	long
	 * @param staCpu	long
	 * @param endCpu	long
	 * @param dbg	IDebugger
	 */
	public final static void logTiming(String label, long sta, long end, long staCpu, long endCpu, IDebugger dbg) {
		if(dbg.isTimerOn())
			dbg.log(formatTiming(label,sta,end,staCpu,endCpu,dbg));
	}

	/**
	 * Log a Timer
	 *
	 *
	 * @param label	String
	 * @param dbg	IDebugger
	 */
	public final static void logTimingSubset(String label, IDebugger dbg) {
		if(dbg.isTimerOn())
			dbg.log(formatTimingSubset(label,dbg));
	}

	/**
	 * Log a Timer
	 *
	 *
	 * @param on	boolean
	 * @param label	String
	 * @param dbg	IDebugger
	 */
	public final static void logTimingSubset(String label, boolean on, IDebugger dbg) {
		if(on)
			dbg.log(formatTimingSubset(label,dbg));
	}

	/**
	 * Set the interval for StatisticsBlock
	 *
	 *
	 * @param block	StatisticsBlock
	 * @param label	String
	 */
	public final static void setInterval(StatisticsBlock block, String label) {
		// CPU time is read before wall time, matching the order used when a block is created.
		long cpuTime = cpuTime();
		long currentTime = currentTime();
		StatisticsBlock.Interval interval = block.getInterval();
		interval.setLabel(label);
		// A zero interval time means no interval yet, so the first interval starts at the block's
		// enter time. Example: enter at 100, calls at 250 and 400 give intervals 100 to 250 and
		// 250 to 400.
		interval.setCpuTimeEnter((block.getIntervalCpuTime() == 0) ? block.getCpuTimeEnter() : block.getIntervalCpuTime());
		interval.setCpuTimeLeave(cpuTime);
		interval.setTimingEnter((block.getIntervalCurrent() == 0) ? block.getTimingEnter() : block.getIntervalCurrent());
		interval.setTimingLeave(currentTime);
		// The leave readings become the start of the next interval, so the intervals run back to
		// back.
		block.setIntervalCpuTime(cpuTime);
		block.setIntervalCurrent(currentTime);
		block.getIntervals().add(interval);
	}

	/**
	 * Set the timers for StatisticsBlock
	 *
	 *
	 * @param block	StatisticsBlock
	 */
	public final static void setTime(StatisticsBlock block) {
		// Overwrites both leave times every time, unlike logTiming, which only fills them in when
		// they are zero.
		block.cpuTimeLeave = cpuTime();
		block.timingLeave = currentTime();
	}

	/**
	 * Set the timer for StatisticsBlock
	 *
	 *
	 * @param block	StatisticsBlock
	 * @param inc	boolean
	 */
	public final static void setTime(StatisticsBlock block, boolean inc) {
		setTime(block);
		if(inc)
		setCounter(block);
	}

	/**
	 * Set the counter mechanism
	 *
	 *
	 * @param block	StatisticsBlock
	 */
	private final static void setCounter(StatisticsBlock block) {
		// A block with no registered counter is ignored, and nothing is counted.
		StatisticsCounter	cnt = (StatisticsCounter)DebugInstance.getInstance().getCounters().get(block.getLabel());
		if(cnt!= null)
			cnt.mark(block);
	}

	////////////////////////////////////////////////////////////////////
	// format methods
	//

	/**
	 * Display thread ID
	 *
	 *
	 * @param on	boolean
	 * @return	a string with format [ID]
	 */
	private static String addThreadId(boolean on) {
		// The thread id prefix appears only when the debugger reports multi mode, for example
		// "[12] ".
		return on ? String.format("[%d] ",Thread.currentThread().getId()) : ""; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Display the time
	 *
	 *
	 * @param on	boolean
	 * @return	the current time
	 */
	private static String addTimeStamp(boolean on) {
		return on ? Debug.SDF.format(new Date())   : ""; //$NON-NLS-1$
	}

	/**
	 * Display the label of the StatisticsBlock
	 *
	 *
	 * @param block StatisticsBlock
	 * @return	the block's label
	 */
	private static String addBlockLabel(StatisticsBlock block) {
		return block.getLabel();
	}


	/**
	 * Display a separator line of the counter section
	 *
	 *
	 * @param block StatisticsBlock
	 * @param dbg IDebugger
	 * @return the formatted line
	 */
	private static String formatBlank(StatisticsBlock block, IDebugger dbg) {
		// The separator line holds only the prefix and the label, which splits the counter report
		// into sections.
		return addThreadId(dbg.isMulti()) +
				addTimeStamp(dbg.isTimer()) +
				CTR_LABEL + addBlockLabel(block);
	}

	/**
	 * Display the header of the counter section
	 *
	 *
	 * @param block StatisticsBlock
	 * @param dbg IDebugger
	 * @return the formatted line
	 */
	private static String formatCounter(StatisticsBlock block, IDebugger dbg) {
		return addThreadId(dbg.isMulti()) +
				addTimeStamp(dbg.isTimer()) +
				CTR_LABEL + addBlockLabel(block) +
				" " + //$NON-NLS-1$
				StatisticsCounter.Header_Results;
	}

	/**
	 * Display a section title of the counter section
	 *
	 *
	 * @param block StatisticsBlock
	 * @param dbg IDebugger
	 * @param key String
	 * @return the formatted line
	 */
	private static String formatCounter(StatisticsBlock block, String key,  IDebugger dbg) {
		return addThreadId(dbg.isMulti()) +
				addTimeStamp(dbg.isTimer()) +
				CTR_LABEL + addBlockLabel(block) +
				"    " + //$NON-NLS-1$
				key;
	}

	/**
	 * Display a counter for long type
	 *
	 *
	 * @param block StatisticsBlock
	 * @param dbg IDebugger
	 * @param key String
	 * @param data long
	 * @return the formatted line
	 */
	private static String formatCounter(StatisticsBlock block, String key, long data,  IDebugger dbg) {
		// Nanoseconds to seconds, so 1500000000 becomes 1.5 and prints as "1.500000s".
		double seconds = Double.valueOf(data).doubleValue() / 1000000000;
		return addThreadId(dbg.isMulti()) +
				addTimeStamp(dbg.isTimer()) +
				CTR_LABEL + addBlockLabel(block) +
				"    " + //$NON-NLS-1$
				" " + //$NON-NLS-1$
				" " + //$NON-NLS-1$
				key +
				"    " + //$NON-NLS-1$
				(new DecimalFormat(CTR_FORMAT)).format(seconds);
	}

	/**
	 * Display a counter for int type
	 *
	 *
	 * @param block StatisticsBlock
	 * @param dbg IDebugger
	 * @param key String
	 * @param data int
	 * @return the formatted line
	 */
	private static String formatCounter(StatisticsBlock block, String key, int data,  IDebugger dbg) {
		return addThreadId(dbg.isMulti()) +
				addTimeStamp(dbg.isTimer()) +
				CTR_LABEL + addBlockLabel(block) +
				"    " + //$NON-NLS-1$
				" " + //$NON-NLS-1$
				" " + //$NON-NLS-1$
				key +
				"    " + //$NON-NLS-1$
				Integer.toString(data);
	}

	/**
	 * Display the data
	 *
	 *
	 * @param block StatisticsBlock
	 * @param dbg IDebugger
	 * @return the formatted line
	 */
	private static String formatTiming(StatisticsBlock block, IDebugger dbg) {
		// The cast makes the subtraction run in double. Example: enter 1000000000 and leave
		// 3500000000 give 2.5 seconds.
		double elapsed = ((double) block.timingLeave - block.timingEnter) / 1000000000;
		double cputime = ((double) block.cpuTimeLeave - block.cpuTimeEnter) / 1000000000;
		return addThreadId(dbg.isMulti()) +
				addTimeStamp(dbg.isTimer()) +
				TMR_LABEL + addBlockLabel(block) +
				" " + //$NON-NLS-1$
				"[" + //$NON-NLS-1$
				(new DecimalFormat(TMR_FORMAT)).format(elapsed) +
				"]" + //$NON-NLS-1$
				"[" + //$NON-NLS-1$
				(new DecimalFormat(TMR_FORMAT)).format(cputime) +
				"]"; //$NON-NLS-1$
	}

	/**
	 * Display the data
	 *
	 *
	 * @param lbl String
	 * @param dbg IDebugger
	 * @return the formatted line
	 */
	private static String formatTiming(String lbl, IDebugger dbg) {
		return addThreadId(dbg.isMulti()) +
				addTimeStamp(dbg.isTimer()) +
				TMR_LABEL + lbl;
	}

	/**
	 * Display the data
	 *
	 *
	 * @param lbl String
	 * @param sta long
	 * @param end long
	 * @param dbg IDebugger
	 * @return the formatted line
	 */
	private static String formatTiming(String lbl, long sta, long end, IDebugger dbg) {
		double elapsed = ((double) end - sta) / 1000000000;
		return addThreadId(dbg.isMulti()) +
				addTimeStamp(dbg.isTimer()) +
				TMR_LABEL + lbl +
				" " + //$NON-NLS-1$
				"[" + //$NON-NLS-1$
				(new DecimalFormat(TMR_FORMAT)).format(elapsed) +
				"]"; //$NON-NLS-1$
	}

	/**
	 * Display the data
	 *
	 *
	 * @param lbl String
	 * @param sta long
	 * @param end long
	 * @param staCpu long
	 * @param endCpu long
	 * @param dbg IDebugger
	 * @return the formatted line
	 */
	private static String formatTiming(String lbl, long sta, long end, long staCpu, long endCpu, IDebugger dbg) {
		double elapsed = ((double) end - sta) / 1000000000;
		double cputime = ((double) endCpu - staCpu) / 1000000000;
		return addThreadId(dbg.isMulti()) +
				addTimeStamp(dbg.isTimer()) +
				TMR_LABEL + lbl +
				" " + //$NON-NLS-1$
				"[" + //$NON-NLS-1$
				(new DecimalFormat(TMR_FORMAT)).format(elapsed) +
				"]" + //$NON-NLS-1$
				"[" + //$NON-NLS-1$
				(new DecimalFormat(TMR_FORMAT)).format(cputime) +
				"]"; //$NON-NLS-1$
	}

	/**
	 * Display the data
	 *
	 *
	 * @param lbl String
	 * @param dbg IDebugger
	 * @return the formatted line
	 */
	private static String formatTimingSubset(String lbl, IDebugger dbg) {
		return addThreadId(dbg.isMulti()) +
				addTimeStamp(dbg.isTimer()) +
				TMR_LABEL_SUBSET  + lbl;
	}

	/**
	 * Display the data
	 *
	 *
	 * @param block StatisticsBlock
	 * @param interval StatisticsBlock.Interval
	 * @param dbg IDebugger
	 * @return the formatted line
	 */
	private static String formatTimingInterval(StatisticsBlock block, StatisticsBlock.Interval interval, IDebugger dbg) {
		// Each interval is reported as its own wall and CPU span, not as a running total from the
		// block's start.
		double elapsed = ((double) interval.getTimingLeave() - interval.getTimingEnter()) / 1000000000;
		double cputime = ((double) interval.getCpuTimeLeave() - interval.getCpuTimeEnter()) / 1000000000;
		return addThreadId(dbg.isMulti()) +
				addTimeStamp(dbg.isTimer()) +
				TMR_LABEL_SUBSET + interval.getLabel() +
				" " + //$NON-NLS-1$
				"[" + //$NON-NLS-1$
				(new DecimalFormat(TMR_FORMAT)).format(elapsed) +
				"]" + //$NON-NLS-1$
				"[" + //$NON-NLS-1$
				(new DecimalFormat(TMR_FORMAT)).format(cputime) +
				"]"; //$NON-NLS-1$
	}

}
