/*
 * Builds a text report of every live thread from the platform ThreadMXBean, giving its name,
 * state, stack frames, locked monitors, locked synchronizers and lock name, and returns it as
 * UTF-8 bytes each time it is polled. Collection is gated by the threads_subsystem capability held
 * in an EnablementManager, which modify switches on and off. threadBean is set only by
 * providerInitialisation, which the constructor, startSession and modify("on") run before marking
 * the provider active. Each thread becomes one line: fields are separated by @#, and each string
 * is written as its length, @#, then its text.
 */
package com.ibm.java.diagnostics.healthcenter.agent.dataproviders.threads;

import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.DataCollectionLevel;
import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.DataProvider;
import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.DataProviderConstants;
import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.Util;
import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.capabilities.EnablementManager;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.HealthCenterOptionHandler;

import java.io.UnsupportedEncodingException;
import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.lang.management.MonitorInfo;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.HashMap;
import java.util.Map;

/**
 * ThreadsSource: Provides a listing of the threads and method stack entries met at sample time. 
 */
public class ThreadDataProvider implements DataProvider, DataProviderConstants {
	/**
	 * The only capability modify acts on, and the one getThreadReport checks before sampling.
	 */
	public static final String CAPABILITY_THREAD_SUBSYSTEM = "threads_subsystem";
	/**
	 * Length prefixes come before this separator, so the text that follows is read by character
	 * count.
	 */
	private static final String DELIMITER = "@#";

	/**
	 * Opens each thread's record and is followed directly by REPORT_VERSION, with no separator
	 * between them.
	 */
	private static final String START_THREAD_REPORT = "startThreads";
	private static final String NEW_LINE = System.getProperty("line.separator");
	private static final String EMPTY_STRING = "";

	private static final String REPORT_VERSION = "2.2.1";

	/* Stack depth setting */
	public static final String SET_STACK_DEPTH = "setStack";

	/* Live Source Details */
	private static String VERSION = "1.0";
	public static final String TAG = "ThreadsSource";
	/**
	 * Reported as suggested_update_frequency; the constructor replaces it with the handler's
	 * thread collection interval.
	 */
	private String parsertime = "30";

	/**
	 * Static, so every instance shares it; each constructor and each setStack command overwrites
	 * it.
	 */
	private static int stackDepth = Integer.MAX_VALUE;

	protected final HealthCenterOptionHandler handler;

	private boolean dataProviderActive = false;
	private EnablementManager enablementManager;

	ThreadMXBean threadBean;

	private boolean isObjectMonitorUsageSupported = false;
	private boolean isSynchronizerUsageSupported = false;

	public ThreadDataProvider(HealthCenterOptionHandler handler) {
		this.handler = handler;
		// The enablement manager starts at the handler's collection level; startSession may later
		// raise it to FULL.
		this.enablementManager = new EnablementManager(TAG,handler.getDataCollectionLevel());
		if (this.handler.getDataCollectionLevel().ordinal() > DataCollectionLevel.OFF.ordinal()){
			providerInitialisation();
			dataProviderActive = true;
		}
		parsertime = Integer.toString(this.handler.getTheadCollectionInterval());
		stackDepth = this.handler.getThreadStackDepth();
	}

	/**
	 * Does anything only while inactive: it raises the level to FULL and initialises only if the
	 * capability then reports enabled.
	 */
	public synchronized void startSession() {
		if (!dataProviderActive){
			this.enablementManager.setLevel(DataCollectionLevel.FULL);
			if(this.enablementManager.isEnabled(CAPABILITY_THREAD_SUBSYSTEM)) {
				providerInitialisation();
				dataProviderActive = true;
			}
		}
	}

	public boolean isDataSupported() {
		return true;
	}

	/**
	 * Returns the name of the source and other details about the source
	 * @return hashmap of source details
	 */
	public Map<String, String> getLiveSourceDetails() {
		HashMap<String, String> details = new HashMap<String, String>();
		details.put("name", TAG);
		details.put("version", VERSION);
		details.put("state",this.enablementManager.getEnablementString());
		details.put("suggested_update_frequency",parsertime);
		details.put("max_bytes_to_send", Integer.toString(-1));
		return details;
	}

	//
	// Generate a thread report
	//
	private String getThreadReport() {

		String threadReport = EMPTY_STRING;
		// An empty report becomes a zero-length byte array in getJMXData.
		if(!enablementManager.isEnabled(CAPABILITY_THREAD_SUBSYSTEM) || Util.isHardRealTimeVM()) {
			return threadReport;
		}

		// get a complete list of threads
		long[] tids = threadBean.getAllThreadIds();

		/*
		 * Get the thread info for each thread, with monitor and
		 * synchronizer usage where supported. Fall back to the
		 * plain call if the extended one is not available.
		 */
		ThreadInfo[] threadInfo = null;
		// A single timestamp, taken before the query, is shared by every thread record in this
		// report.
		long timeStamp = System.currentTimeMillis();
		try {
			threadInfo = threadBean.getThreadInfo(tids, isObjectMonitorUsageSupported, isSynchronizerUsageSupported);
		} catch (NoSuchMethodError e) {
			// The plain overload is used when the three-argument one is missing; the monitor and
			// synchronizer arrays then come back empty.
			threadInfo =  threadBean.getThreadInfo(tids);
		} catch (InternalError e) {
			// Only an InternalError naming JVM_GetThreadStateValues gives an empty report; any
			// other is rethrown.
			if (e.getMessage().contains("JVM_GetThreadStateValues")==true){
				/* ignore this error and just return an empty report */
				return EMPTY_STRING;
			} else {
				throw e;
			}
		}
		/*
		 * Process the thread information into a delimited list,
		 * using @# as the separator.
		 */
		StringBuffer threadStoreBuffer = new StringBuffer();

		int threadCount = 0;
		for(ThreadInfo ti : threadInfo) {
			if(ti != null) { // if the thread has died, its info will be null here
				/*
				 * Get the thread name
				 */
				String threadName = ti.getThreadName();
				/*
				 * Get the state
				 */
				Thread.State state = ti.getThreadState();

				/*
				 * Get the locked monitors and locked synchronizers. If either
				 * method is not available, the counts stay 0 and the info stays "".
				 */
				int monitorCount = 0;
				String monitorInfo = "";
				int synchronizerCount = 0;
				String synchronizerInfo = "";

				// If getLockedSynchronizers is missing, the monitor data already built is kept and
				// the synchronizer fields stay 0 and empty.
				try {
					MonitorInfo[] monitors = ti.getLockedMonitors();
					monitorCount = monitors.length;
					StringBuffer bufferMonitorInfo = new StringBuffer();
					for(MonitorInfo monitor : monitors) {
						if (monitor != null) {
							// Monitor layout: class name length, @#, class name, identity hash
							// code, @#, locked stack depth, @#.
							bufferMonitorInfo.append(monitor.getClassName().length());
							bufferMonitorInfo.append(DELIMITER);
							bufferMonitorInfo.append(monitor.getClassName());
							bufferMonitorInfo.append(monitor.getIdentityHashCode());
							bufferMonitorInfo.append(DELIMITER);
							bufferMonitorInfo.append(monitor.getLockedStackDepth());
							bufferMonitorInfo.append(DELIMITER);	
						} else {
							// Null entries are skipped and subtracted, so monitorCount matches the
							// monitors actually written.
							monitorCount--;
						}
					}
					monitorInfo = bufferMonitorInfo.toString();
					LockInfo [] synchronizers =  ti.getLockedSynchronizers();
					synchronizerCount = synchronizers.length;
					StringBuffer bufferSynchronizerInfo = new StringBuffer();
					for(LockInfo synchronizer : synchronizers) {
						// Synchronizer layout: class name length, @#, class name, identity hash
						// code, @#.
						bufferSynchronizerInfo.append(synchronizer.getClassName().length());
						bufferSynchronizerInfo.append(DELIMITER);
						bufferSynchronizerInfo.append(synchronizer.getClassName());
						bufferSynchronizerInfo.append(synchronizer.getIdentityHashCode());
						bufferSynchronizerInfo.append(DELIMITER);
					}
					synchronizerInfo = bufferSynchronizerInfo.toString();
				} catch (NoSuchMethodError nsme) {
				}

				/*
				 * Get the lock name
				 */
				String lockName = ti.getLockName();
				// A thread that is not blocked has no lock name and is written with length 0.
				if(lockName == null) {
					lockName = EMPTY_STRING;
				}

				/*
				 * Get the stack entries
				 */
				StackTraceElement[] stackTrace = ti.getStackTrace();
				String stackReportedEntries = EMPTY_STRING;

				int stackEntriesReported = 0;

				StringBuffer bufferStack = new StringBuffer();
				// Every frame that getStackTrace returns is written.
				for(StackTraceElement ste : stackTrace) {
					String declaringClass = ste.getClassName();

					String fileName = ste.getFileName();
					// Frames without a source file are written with a file name length of 0.
					if(fileName == null) {
						fileName = EMPTY_STRING;
					}

					String methodName = ste.getMethodName();
					int lineNo = ste.getLineNumber();

					// Frame layout: class length, @#, class, method length, @#, method, file
					// length, @#, file, line number, @#; the line number is negative when it is
					// unknown.
					bufferStack.append(declaringClass.length()).append(DELIMITER).append(declaringClass)
					.append(methodName.length()).append(DELIMITER).append(methodName)
					.append(fileName.length()).append(DELIMITER).append(fileName)
					.append(lineNo).append(DELIMITER);

					stackEntriesReported++;
				}

				String report = bufferStack.toString();

				stackReportedEntries = report;

				// record count written to the report header
				int numberOfEntries = 6
				+ 2 * monitorCount
				+ 1
				+ 2 * stackEntriesReported
				+ 1;

				// numberOfEntries is 6 + 2 per monitor + 1 + 2 per frame + 1; for example, 2
				// monitors and 3 frames give 6+4+1+6+1 = 18, and the synchronizer count does not
				// change it.
				threadStoreBuffer.append(START_THREAD_REPORT);

				threadStoreBuffer.append(REPORT_VERSION);

				// timestamp
				threadStoreBuffer.append(DELIMITER).append(timeStamp);

				// thread count
				threadStoreBuffer.append(DELIMITER).append(tids.length);

				// record count
				threadStoreBuffer.append(DELIMITER).append(numberOfEntries);

				// thread name
				threadStoreBuffer.append(DELIMITER).append(threadName.length()).append(DELIMITER).append(threadName);

				// thread state
				threadStoreBuffer.append(state.toString().length()).append(DELIMITER).append(state.toString());

				// stack entries
				threadStoreBuffer.append(stackEntriesReported).append(DELIMITER);
				// The count is always written, but entries are appended only when there is at
				// least one, and the same holds for monitors and synchronizers.
				if(stackEntriesReported > 0) {
					threadStoreBuffer.append(stackReportedEntries);
				}

				// monitor count
				threadStoreBuffer.append(monitorCount).append(DELIMITER);
				if(monitorCount > 0) {
					threadStoreBuffer.append(monitorInfo);
				}

				// synchronizer count
				threadStoreBuffer.append(synchronizerCount).append(DELIMITER);
				if(synchronizerCount > 0) {
					threadStoreBuffer.append(synchronizerInfo);
				}

				// lock name
				threadStoreBuffer.append(lockName.length()).append(DELIMITER);
				// Each record ends with the lock name and the platform line separator, so there is
				// one line per thread.
				threadStoreBuffer.append(lockName).append(NEW_LINE);
			}
		}

		String processedThreadStore = threadStoreBuffer.toString();

		if(processedThreadStore != null) {
			threadReport = processedThreadStore;
		}

		return threadReport;
	}

	public byte[] getJMXData() {
		try {
			// If UTF8 is unsupported, the report is built a second time, with a new timestamp, and
			// encoded in the platform default charset.
			return getThreadReport().getBytes("UTF8");
		} catch(UnsupportedEncodingException _ignore) {
			return getThreadReport().getBytes();
		}
	}

	/**
	 * Nothing is stored between polls, because each call builds a fresh report.
	 */
	public void resetData() {
	}

	public void modify(String cmd, String... methodList) {
		if(cmd.toLowerCase().equals("on") ) {

			if (methodList != null){
				for(String cap : methodList) {
					if (CAPABILITY_THREAD_SUBSYSTEM.equals(cap)) {
						// Initialises again when the provider is inactive or the capability is
						// disabled, and then enables the capability.
						if (!dataProviderActive
								|| !this.enablementManager.isEnabled(cap)) {
							providerInitialisation();
							dataProviderActive = true;
							// make sure the capability is flagged as active
							this.enablementManager.enable(cap);
						}
					}
				}
			}
		} else if (cmd.toLowerCase().equals("off")) {

			if (methodList != null){
				for(String cap : methodList) {
					if (CAPABILITY_THREAD_SUBSYSTEM.equals(cap)) {
						// Only the capability is disabled, and dataProviderActive stays true, so
						// startSession will not turn it back on; reports stay empty until an "on"
						// command.
						this.enablementManager.disable(cap);
					}
				}
			}
		} else if (cmd.equalsIgnoreCase(SET_STACK_DEPTH)) {

			if (methodList != null) {
				// Each argument is parsed in turn, so the last numeric one wins; non-numeric
				// values are ignored.
				for (String i : methodList) {
					try {

						stackDepth = (new Integer(i)).intValue();

					} catch (NumberFormatException e) {
					}
				}
			}
		}

	}

	private int getStackDepth() {
		return stackDepth;
	}

	private void providerInitialisation(){

		// A fresh bean reference is fetched on every initialisation.
		threadBean = ManagementFactory.getThreadMXBean();		
		// If either query method is missing, the flags after the failing call keep their previous
		// values, which start as false.
		try {
			// these methods may be missing from older class libraries
			isObjectMonitorUsageSupported = threadBean.isObjectMonitorUsageSupported();
			isSynchronizerUsageSupported = threadBean.isSynchronizerUsageSupported();
		} catch (NoSuchMethodError noSuchMethod) {
		}
	}

	public void restartProvider() {
	}

	/**
	 * Headless file output needs no setup for this provider.
	 */
	public void headlessFileInitialise() {
	}
}
