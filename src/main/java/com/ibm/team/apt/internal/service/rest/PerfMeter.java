/*
 * Collects timing per named call during one request and writes it as a single debug report.
 * Callers time work with nested begin and end calls that share a stack of open entries, with
 * signalInvoke for a duration measured elsewhere, or through a proxy from intercept; each name
 * keeps one entry that counts calls and sums nanoseconds. appendResults then logs every entry and
 * copies the report into a result's trace, while a shared no-op subclass stands in when profiling
 * is off.
 */
package com.ibm.team.apt.internal.service.rest;

import com.ibm.team.apt.api.common.internal.Flags;
import com.ibm.team.apt.internal.common.rest.items.dto.ResultDTO;
import com.ibm.team.apt.internal.service.ItemStoreProfiler;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

import org.apache.commons.logging.Log;

public class  PerfMeter {
	public static final NullPerfMeter NULL_PERF_METER = new NullPerfMeter();
	public static final String INVOCATION_COUNT = " invocationCount: ";
	private String fName;
	private long fStartTime;
	private Log fLog;
	private Map<String, PerfMeter.ProfileInfo> fMeasurements;
	private ArrayList<PerfMeter.ProfileInfo> fMeasurementlist;
	private ItemStoreProfiler fItemStoreProfiler;

	/**
	 * Builds an active meter only when the log has debug output enabled.
	 */
	public static PerfMeter create(Log log, String name) {
		if (log.isDebugEnabled())
			return new PerfMeter(log, name);
		else
			return NULL_PERF_METER;
	}

	public static PerfMeter create(int flags, Log log, String name) {
		// flag 4 enables call tracing
		boolean traceCalls = Flags.isSet(flags, 4);
		if (traceCalls)
			return new PerfMeter(log, name);
		else
			return NULL_PERF_METER;
	}

	/**
	 * startTime must come from System.nanoTime, because the elapsed value is its difference from
	 * the current nanoTime; a null meter is ignored.
	 */
	public static void takeMeasurement(PerfMeter perf, String name, long startTime) {
		if (perf != null)
			perf.signalInvoke(name, System.nanoTime() - startTime);
	}

	/**
	 * A result that is not a ResultDTO is passed on as null, so the report is still logged but
	 * stored nowhere.
	 */
	public static void appendResults(PerfMeter perf,Object result) {
		if (perf != null)
			perf.appendResults(result instanceof ResultDTO ? (ResultDTO) result : null);
	}

	public static class ProfileInfo {
		private int fNumberInvocations = 0;
		private long fStartTime = 0;
		private long fTotalTime = 0;
		private final String name;

		public ProfileInfo(String name) {
			this.name = name;
		}
		/**
		 * Compound assignment narrows the double back to long, dropping any fraction of a
		 * nanosecond.
		 */
		public void addInvoke(double timeSpent) {
			fNumberInvocations++;
			fTotalTime += timeSpent;
		}
		
		public void initStatTime () {
			fStartTime = System.nanoTime();
		}
		
		public long getStartTime() {
			return fStartTime;
		}
		
		public long getTotalTime() {
			return fTotalTime;
		}
		
		public long getNumberInvocations() {
			return fNumberInvocations;
		}
		
	}

	/**
	 * Holds the entries opened by begin and not yet closed by end; its depth also sets the
	 * indentation of new names.
	 */
	Stack<PerfMeter.ProfileInfo> fNestedCalls = new Stack<PerfMeter.ProfileInfo>();
	public final static String TABS = "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t";

	/**
	 * This constructor leaves the maps null; NullPerfMeter overrides every public method that
	 * would read them.
	 */
	protected PerfMeter() {
	}


	private PerfMeter(Log log, String name) {
		fName = name;
		fLog = log;
		fStartTime = System.nanoTime();
		if (log.isDebugEnabled())
			log.debug(name);
		fMeasurements = new HashMap<String, ProfileInfo>();
		fMeasurementlist = new ArrayList<ProfileInfo>();
	}

	public ItemStoreProfiler getItemStoreProfiler() {
		if (fItemStoreProfiler == null)
			fItemStoreProfiler = new ItemStoreProfiler();
		return fItemStoreProfiler;
	}

	public void signalInvoke(String name, long timeSpent) {
		String reportedName = prepareName(name);
		// The lookup uses the indented name, so the same method timed at two nesting depths gets
		// two separate entries.
		PerfMeter.ProfileInfo profileInfo = fMeasurements.get(reportedName);
		if (profileInfo == null) {
			profileInfo = new PerfMeter.ProfileInfo(reportedName);
			fMeasurements.put(reportedName, profileInfo);
			fMeasurementlist.add(profileInfo);
		}
		profileInfo.addInvoke(timeSpent);
	}

	public void begin() {
		begin(null);
	}
	
	public void begin(String name) {
		String reportedName = prepareName(name);
		PerfMeter.ProfileInfo profileInfo = fMeasurements.get(reportedName);
		if (profileInfo == null) {
			profileInfo = new PerfMeter.ProfileInfo(reportedName);
			fMeasurements.put(reportedName, profileInfo);
			fMeasurementlist.add(profileInfo);
		}
		profileInfo.initStatTime();
		// The start time lives in the entry itself, and pushing the entry lets end pair with the
		// latest begin.
		fNestedCalls.add(profileInfo);
	}
	
	public void end() {
		// An end with no open begin is ignored, while a begin without an end stays on the stack
		// and indents every later name.
		if (!fNestedCalls.isEmpty()) {
			PerfMeter.ProfileInfo topElement = fNestedCalls.pop();
			topElement.addInvoke(System.nanoTime() - topElement.getStartTime());
		}
		
	}
	
	private String prepareName(String name) {
		String methodName;
		if (name == null) {
			// derive the caller's class and method name from the stack
			StackTraceElement[] stacktrace = Thread.currentThread().getStackTrace();
			// The fixed index assumes a set number of frames between the measured method and this
			// call, so adding or removing a wrapper call changes which frame is named.
			StackTraceElement e = stacktrace[5];
			methodName = formatClassName(e.getClassName()) + e.getMethodName() + "()";
		} else
			methodName = name;
		// For example, at nesting depth 2 the name "b" becomes two tabs followed by b; depths
		// beyond the length of TABS all get the full string.
		final int tabs = Math.min(TABS.length(), fNestedCalls.size());
		return TABS.substring(0,tabs) + methodName;
	}

	private String formatClassName(String fullClassName) {
		return fullClassName.substring(fullClassName.lastIndexOf('.') + 1) + '.';
	}

	protected void appendResults(ResultDTO finish) {
		long diff = System.nanoTime() - fStartTime;
		StringBuilder buf = new StringBuilder(fName);
		buf.append(": ").append(formatNanos(diff));
		if (finish != null && finish.get_trace() != null) {
			buf.append(finish.get_trace());
		}
		if (fItemStoreProfiler != null)
			buf.append(' ').append(fItemStoreProfiler.toString());
		// Entries appear in the order their names were first seen, which the list keeps and the
		// HashMap would not.
		for (Iterator<PerfMeter.ProfileInfo> iterator = fMeasurementlist.iterator(); iterator.hasNext();) {
			ProfileInfo info = iterator.next();
			buf.append("\n" + info.name).//$NON-NLS-1$
				append(" invocationCount: " + info.getNumberInvocations() + ", timeSpent: " + formatNanos(info.getTotalTime())); //$NON-NLS-1$ //$NON-NLS-2$
		}
		fLog.debug(buf.append('\n').toString());
		if (finish != null) {
			// The stored trace is the full report, which already contains the earlier trace, so
			// that text is kept inside it.
			finish.set_trace(buf.toString());
		}
	}

	public static String formatNanos(long nanos) {
		// Truncates to whole milliseconds, so 1,999,999 ns prints as "1ms ".
		return String.valueOf((int) (nanos / 1000000)) + "ms "; //$NON-NLS-1$
	}

	public <T> T  intercept(Class<T> type,final Object object) {
		InvocationHandler handler = new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) 
				throws Throwable {
				begin(formatClassName(method.getDeclaringClass().getName()) + method.getName() + "(s)" ); //$NON-NLS-1$
				try {
				    // The finally block closes the entry even when the call throws, keeping the
				    // nesting stack balanced.
				    return method.invoke(object, args);
				} finally {
					end();
				}
			}
		};
		
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, handler);
	}
	
	
	static class NullPerfMeter extends PerfMeter {

		public void signalInvoke(String name, long timeSpent) {
		}
		
		public void begin(String name) {
		}
		
		public void begin() {
		}
		
		public void end() {
		}
		
		public <T> T  intercept(Class<T> type,Object object) {
			// Returns the object itself instead of a proxy, so the no-op meter adds no extra call
			// layer.
			return (T) object;
		}
		
		@Override
		public ItemStoreProfiler getItemStoreProfiler() {
			return ItemStoreProfiler.NULL_ITEM_STORE_PROFILER;
		}
		
		@Override
		protected void appendResults(ResultDTO finish) {
		}
	}

}
