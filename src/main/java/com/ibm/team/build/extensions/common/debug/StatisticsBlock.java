package com.ibm.team.build.extensions.common.debug;

import java.util.ArrayList;
import java.util.List;

/**
 * StatisticsBlock object used for timing and counting
 *
 *
 */
public class StatisticsBlock {

	/**
	 * Interval object
	 *
	 *
	 */
	class Interval {
		public long timingEnter = 0;
		public long timingLeave = 0;
		public long cpuTimeEnter = 0;
		public long cpuTimeLeave = 0;
		public String label;

		/**
		 * @return the label
		 */
		public String getLabel() {
			return label;
		}
		/**
		 * @param label the label to set
		 */
		public void setLabel(String label) {
			this.label = label;
		}
		/**
		 * @return the timingEnter
		 */
		public long getTimingEnter() {
			return timingEnter;
		}
		/**
		 * @param timingEnter the timingEnter to set
		 */
		public void setTimingEnter(long timingEnter) {
			this.timingEnter = timingEnter;
		}
		/**
		 * @return the timingLeave
		 */
		public long getTimingLeave() {
			return timingLeave;
		}
		/**
		 * @param timingLeave the timingLeave to set
		 */
		public void setTimingLeave(long timingLeave) {
			this.timingLeave = timingLeave;
		}
		/**
		 * @return the cpuTimeEnter
		 */
		public long getCpuTimeEnter() {
			return cpuTimeEnter;
		}
		/**
		 * @param cpuTimeEnter the cpuTimeEnter to set
		 */
		public void setCpuTimeEnter(long cpuTimeEnter) {
			this.cpuTimeEnter = cpuTimeEnter;
		}
		/**
		 * @return the cpuTimeLeave
		 */
		public long getCpuTimeLeave() {
			return cpuTimeLeave;
		}
		/**
		 * @param cpuTimeLeave the cpuTimeLeave to set
		 */
		public void setCpuTimeLeave(long cpuTimeLeave) {
			this.cpuTimeLeave = cpuTimeLeave;
		}

	}

	/**
	 * Debugger that decides whether timing output is written and where it goes.
	 */
	public IDebugger dbg;
	/**
	 * Turns true on the first getIntervals call, even if no interval is ever added.
	 */
	public boolean intervalsSet = false;
	public long timingEnter = 0;
	public long timingLeave = 0;
	public long cpuTimeEnter = 0;
	public long cpuTimeLeave = 0;
	/**
	 * Zero means no interval recorded yet, and setInterval then falls back to the block's enter
	 * times.
	 */
	public long intervalCpuTime = 0;
	public long intervalCurrent = 0;
	public String simpleName = null;
	public String methodName = null;
	public String blockLabel = null;
	public List<StatisticsBlock.Interval> intervals;

	/**
	 *  Constructor
	 *
	 * @param dbgR IDebugger
	 */
	public StatisticsBlock(IDebugger dbgR) {
		dbg = dbgR;
	}

	/**
	 * @return the dbg
	 */
	public IDebugger getDbg() {
		return dbg;
	}

	/**
	 *
	 * @return the label of the block
	 */
	public String getLabel() {

		// Builds "simple.method[label]", for example "Foo.bar[load]". The method name is dropped
		// when simpleName is null, and all-null fields give "". This string is the counter key.
		StringBuilder sb = new StringBuilder();
		if(simpleName != null) {
			sb.append(simpleName);
			if(methodName != null) {
				sb.append("."); //$NON-NLS-1$
				sb.append(methodName);
			}
		}
		if(blockLabel != null) {
			sb.append("["); //$NON-NLS-1$
			sb.append(blockLabel);
			sb.append("]"); //$NON-NLS-1$
		}

		return sb.toString();
	}

	/**
	 * @return the timingEnter
	 */
	public long getTimingEnter() {
		return timingEnter;
	}

	/**
	 * @param timingEnter the timingEnter to set
	 */
	public void setTimingEnter(long timingEnter) {
		this.timingEnter = timingEnter;
	}

	/**
	 * @return the timingLeave
	 */
	public long getTimingLeave() {
		return timingLeave;
	}

	/**
	 * @param timingLeave the timingLeave to set
	 */
	public void setTimingLeave(long timingLeave) {
		this.timingLeave = timingLeave;
	}

	/**
	 * @return the cpuTimeEnter
	 */
	public long getCpuTimeEnter() {
		return cpuTimeEnter;
	}

	/**
	 * @param cpuTimeEnter the cpuTimeEnter to set
	 */
	public void setCpuTimeEnter(long cpuTimeEnter) {
		this.cpuTimeEnter = cpuTimeEnter;
	}

	/**
	 * @return the cpuTimeLeave
	 */
	public long getCpuTimeLeave() {
		return cpuTimeLeave;
	}

	/**
	 * @param cpuTimeLeave the cpuTimeLeave to set
	 */
	public void setCpuTimeLeave(long cpuTimeLeave) {
		this.cpuTimeLeave = cpuTimeLeave;
	}

	/**
	 * @return the intervalCpuTime
	 */
	public long getIntervalCpuTime() {
		return intervalCpuTime;
	}

	/**
	 * @param intervalCpuTime the intervalCpuTime to set
	 */
	public void setIntervalCpuTime(long intervalCpuTime) {
		this.intervalCpuTime = intervalCpuTime;
	}

	/**
	 * @return the intervalCurrent
	 */
	public long getIntervalCurrent() {
		return intervalCurrent;
	}

	/**
	 * @param intervalCurrent the intervalCurrent to set
	 */
	public void setIntervalCurrent(long intervalCurrent) {
		this.intervalCurrent = intervalCurrent;
	}

	/**
	 * @return the simpleName
	 */
	public String getSimpleName() {
		return simpleName;
	}

	/**
	 * @param simpleName the simpleName to set
	 */
	public void setSimpleName(String simpleName) {
		this.simpleName = simpleName;
	}

	/**
	 * @return the methodName
	 */
	public String getMethodName() {
		return methodName;
	}

	/**
	 * @param methodName the methodName to set
	 */
	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	/**
	 * @return the blockLabel
	 */
	public String getBlockLabel() {
		return blockLabel;
	}

	/**
	 * @param blockLabel the blockLabel to set
	 */
	public void setBlockLabel(String blockLabel) {
		this.blockLabel = blockLabel;
	}

	/**
	 * @return the intervals
	 */
	public List<StatisticsBlock.Interval> getIntervals() {
		// The list is created on first access, and that access also marks intervals as set.
		if(intervals == null) {
			intervals =  new ArrayList<StatisticsBlock.Interval>();
			intervalsSet = true;
		}
		return intervals;
	}

	/**
	 * @return a new interval
	 */
	public StatisticsBlock.Interval getInterval() {
		// Returns a fresh, unattached interval on every call; it joins the block only when added
		// to getIntervals.
		return new StatisticsBlock.Interval();
	}

	/**
	 * @return the intervalsSet
	 */
	public boolean isIntervalsSet() {
		return intervalsSet;
	}

}
