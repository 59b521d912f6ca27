package com.ibm.team.performance.rpp.base.base;

import com.ibm.team.performance.rpp.base.config.BaseConfiguration;
import com.ibm.team.performance.rpp.base.utils.FileSystemUtils;
import com.ibm.team.performance.rpp.base.utils.LogLevel;
import com.ibm.team.performance.rpp.base.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This actor generates regular reports on the threads in the system.
 * The feature is turned on/off by checkThreadEnabled, sampling every sampleRateMins.
 * The full stack trace is recorded when a thread's task last completed more than
 * threadAlarmMins ago, or when the Thread.State is BLOCKED.
 * 
 * The output file is called MonitorThreads.otl
 *
 */
public class MonitorThreads implements Runnable {
	
	/**
	 * The run loop reads this flag once per cycle. Clearing it stops the monitor only after the
	 * current sleep ends.
	 */
	public static Boolean checkThreadEnabled = false;
	public static int sampleRateMins = 10;
	public static int threadAlarmMins = 15;
	
	private static Integer checkThreadLock = 0;
	/**
	 * Set once by startMonitorThreads and never cleared, so at most one monitor thread is ever
	 * started per process.
	 */
	private static Boolean checkThreadRunning = false;
	
	
	private String filename;
	protected static StringUtils su = StringUtils.factory();
	
	/*
	 * This records readable names for threads that are no longer performing a task,
	 * it allows a reference to the last thing run on the thread
	 */
	protected static ConcurrentHashMap<Long,String> threadLogNames = new ConcurrentHashMap<Long,String>();
	
	/**
	 * Create an instance of the class using the allocated filename
	 * Filename is fully qualified (pathname + filename)
	 * 
	 * @param filename
	 */
	public MonitorThreads(String filename) {
		this.filename = filename;
	}
	
	/**
	 * The run method - the loop checks the threads at the set interval
	 * while monitoring is enabled
	 */
	public void run() {	 
		try {
			BaseTask.taskInfoLog(LogLevel.ALWAYS,"MonitorThreads starting\n");
			// writeFile starts a new report file with a header line; each sampling cycle then
			// appends to it.
			FileSystemUtils.writeFile(this.filename,":" + "MonitorThreads" + "\n");
			while( checkThreadEnabled ) {
				FileSystemUtils.appendFile(this.filename,checkThreads());  
				// The sleep is in seconds; for example, 10 minutes gives 600 seconds.
				BaseTask.sleepSeconds(sampleRateMins * 60);
			}
			FileSystemUtils.appendFile(this.filename,"::Shutting down" + "\n");

		
		} catch (Exception e) {	
			BaseTask.taskInfoLog(LogLevel.ALWAYS,
					"ERROR: MonitorThreads shutting down because of Exception: " +  e.getClass().getSimpleName() + "\n Message: " + e.getMessage());
		}
	}

	/**
	 * This method produces the report on all the threads in this process
	 * @return
	 * @throws Exception
	 */
	public static String checkThreads() throws Exception {
		StringBuffer report = new StringBuffer();
		// Only the first 300 threads of this thread group and its subgroups are reported; any
		// beyond that are dropped.
		Thread[] threads = new Thread[300];
		int numThreads = Thread.currentThread().getThreadGroup().enumerate(threads);
		// For example, with a 15-minute alarm the cutoff is now minus 900000 ms. A last completion
		// earlier than the cutoff triggers a stack trace.
		long alarmTime = (System.currentTimeMillis() - (( threadAlarmMins * 60) * 1000));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd,HH:mm:ss,SSS");	
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss,SSS");
		
		String dateString = sdf.format(new Date());
		report.append("::ThreadReport " + dateString + "\n" );
	
		for( int i = 0; i < numThreads; i++) {
			Thread t = threads[i];
			long id = t.getId();
			String name = t.getName();
			int priority = t.getPriority();
			Thread.State state = t.getState();
			//Does this thread appear in the current tasks map?
			BaseTask task = BaseTask.threadTaskMap.get(id);
			String lastCompleted = "(unset)";
			String taskName = "(inactive)";
			String userName = "(inactive)";
			String reportedName = "(unset)";
			boolean showTrace = false;
			if( task != null) {
				taskName = task.getClass().getSimpleName();
				BaseUserState baseState = task.getUserState();
				if( baseState != null) {
					userName = baseState.username;
					reportedName = task.reportedName();
					// The name is remembered so the thread can still be identified after its task
					// ends. Entries are never removed.
					threadLogNames.put(id, reportedName);
					//extract the lastCompleted time from the user state
					if( baseState.taskLastCompleted > 0) {
						if( baseState.taskLastCompleted < alarmTime) showTrace = true;
						lastCompleted = sdf2.format(new Date(baseState.taskLastCompleted));
					}
				}
			} else {				//Check to see if the thread has a prior association
				String storedName = threadLogNames.get(id);
				if( storedName != null) reportedName = storedName;
			}
			
			// This check comes before the BLOCKED test, so a ServerMonitor thread is still traced
			// when it is blocked.
			if( reportedName.contains("ServerMonitor") ) showTrace = false;
			if( state.equals(Thread.State.BLOCKED) ) showTrace = true;
			report.append(":::"+ (showTrace ? "Thread(Trace)" : "Thread") + " id: " + id + " name: " + name + " logName: " + reportedName+ " Task: " + taskName + " priority: " + priority + " state: "+ state.toString() + " alive: " + t.isAlive() + " lastTask: " + lastCompleted + "\n");
			if( showTrace) {
				StackTraceElement[] trace = t.getStackTrace();
				for(int j = 0; j < trace.length; j++) {
					StackTraceElement e = trace[j];
					report.append(e.toString() +"\n");
				}
				
			} 
		}
		return report.toString();	
	}
	
	/**
	 * Starts the monitor thread, if enabled and not already running
	 */
	public static void startMonitorThreads() {
		// The check and the set happen under one lock, so concurrent callers start at most one
		// thread.
		synchronized( checkThreadLock ) {
			if( !checkThreadEnabled ) return;
			if( checkThreadRunning ) return;
			checkThreadRunning = true;
		}
		String monitorPath = BaseConfiguration.TempDirectory( null );
		String runtimePath = BaseConfiguration.RUNTIME_OUT_DIR;
		String filename = su.fn(monitorPath, su.fn(runtimePath,"MonitorThreads.otl"));
		MonitorThreads driver = new MonitorThreads(filename);
		Thread thread = new Thread(driver);
		thread.start();

	}


}
