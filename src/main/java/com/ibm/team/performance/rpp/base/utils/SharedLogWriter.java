package com.ibm.team.performance.rpp.base.utils;

import com.ibm.team.performance.rpp.base.base.BaseTask;
import com.ibm.team.performance.rpp.base.config.BaseConfiguration;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Output to console and a shared log file.  Callers post
 * lines to a queue which a background writer thread writes
 * to the file.
 */
public class SharedLogWriter implements Runnable {
	
	/* Set when a writer thread is started by append(), reset when it stops */
	private static Thread   sharedLogWriterThread = null;
	private static boolean  keepRunning = false;
	/* Indicate if filename(s) initialized */
	private static Boolean  sharedLogInit = false;
	public  static Boolean  debugLogWriter = false;
	private static Integer  sharedLogLock = 0;
	public static Boolean   consoleOutputEnabled = true; // separate debug output to control output to console setting
	/* Config arguments */
	private static Integer  sharedLogSleepSeconds = 0;
	private static String   sharedLogFileName = "(unset)";
	/* Thread-safe queue of lines waiting to be written */
    private static ConcurrentLinkedQueue<String> msgQueue = new ConcurrentLinkedQueue<String>();  
	public static Exception outputException = null;
	private static BufferedWriter outWriter = null;
	private static StringBuffer buffer = new StringBuffer();
	private static Long lastOutput = 0L; // Execution time of last output as System.currentTimeMillis()
	
	public static long MAX_LOG_SEGMENT_LEN_MB = 50; 

	private static int fileSegment = 0;
	/* Number of seconds to wait for the file to be released before trying again */
	private final static int WAIT_FILE_ACCESS_SECS = 10;
	/* Prevent infinite loop- only retry three times */
	private final static int WAIT_FILE_MAX = 3;
	
	public static void init(Integer sleep, String filename) {		
		sharedLogSleepSeconds = sleep;
		sharedLogFileName = filename;		
	}
	
	private static void append(String msg) {
		// Rethrows a failure from the writer thread on the caller's next append. The field is
		// cleared first, so only one caller throws, and this message goes to debug output instead
		// of the queue.
		if (outputException != null) { 
			Exception tempException = outputException;
			outputException = null;
			BaseConfiguration.baseDebugPrint(msg);
			throw new RuntimeException(tempException);
		}
		// Starts a writer thread lazily when none is alive. The check is repeated under the lock
		// so concurrent callers start only one thread.
		if (sharedLogWriterThread == null || !sharedLogWriterThread.isAlive()) {
			synchronized(sharedLogLock) {
				if (sharedLogWriterThread == null || !sharedLogWriterThread.isAlive()) {
					keepRunning = true;
					sharedLogWriterThread = new Thread(new SharedLogWriter());
					sharedLogWriterThread.start();
					debugLog("append: Starting new thread " + sharedLogWriterThread);
				}
			}
		}
		msgQueue.offer(msg);
	}
	
	public static void output(String msg) {
		append(msg);
		if (consoleOutputEnabled) {
			System.out.println(msg);
		}
	}

	public static void outputStackTrace(Exception e) {
		append(stackTrace(e));
		if (consoleOutputEnabled) {
			e.printStackTrace();
		}
	}
	
	public void run() {
		try {
			debugLog("run: Running " + sharedLogWriterThread);
			if (!sharedLogInit) {
				FileSystemUtils.initializeFile(sharedLogFileName);
				sharedLogInit = true;
			} 
			lastOutput = System.currentTimeMillis();
			// Idle timeout is 10 s, or ten times the sleep setting. For example, a 5 s sleep lets
			// the thread exit after 50 s without a write.
			long maxRunDryTime = 10L;
			if (sharedLogSleepSeconds > 0) {
				maxRunDryTime = 10 * sharedLogSleepSeconds;
			}
			int sleepPeriod = sharedLogSleepSeconds;
			while (keepRunning) {
				String msg = null;
				// Once more than 20 lines are waiting, the wait drops to 1 second for the rest of
				// this thread's life.
				if (sleepPeriod > 1 && msgQueue.size() > 20) {
					debugLog("run: Queue backup, shortening wait to 1 second");
					sleepPeriod = 1;
				}
				while ((msg = msgQueue.poll()) != null ) {
					buffer.append(msg + "\n");
					// Writes in chunks of just over 2000 characters so the buffer stays bounded
					// while draining a long queue.
					if (buffer.length() > 2000) {
						writeBuffer("flush1");
					}
				}
				if (buffer.length() > 0) { 
					writeBuffer("flush2");
				}
				// Closing after each pass pushes the data to disk and releases the file. The next
				// writeBuffer reopens it in append mode and rechecks its size.
				if (outWriter != null) { // Write to disk immediately after flush
					outWriter.close();
					outWriter = null;
				}
				long now = System.currentTimeMillis();
				if (now - lastOutput > maxRunDryTime*1000L) {
					Boolean stopping = false;
					// The thread stops only if the queue is empty under the same lock append uses
					// to start a thread. A later append starts a new thread.
					synchronized(sharedLogLock) {
						if (msgQueue.size() == 0) {
							sharedLogWriterThread = null;
							keepRunning = false;
							stopping = true;
						}
					}
					if (stopping) {
						debugLog("run: Stopping " + sharedLogWriterThread);
						return;
					}
				}
				sleepSeconds(sleepPeriod);
			}
		} catch (Exception e) {	
			/* Any exceptions should be returned - set the global variable debugPrintEnable so the user can see the exception
			 * from the calling thread
			 * Also, initialization exception should be displayed ASAP.
			 */
			debugLog("run: Exception "+e.toString());
			// Kept for append() to rethrow, because this thread cannot report to callers directly.
			outputException = e; // a fatal exception--this flag will cause caller to throw the exception
			BaseConfiguration.debugPrintEnable=true; // but also try to log, immediately
			sharedLogWriterThread = null;
			BaseConfiguration.baseDebugPrint("SharedLogWriter.run Exception "+ e.getClass() + " " + e.getMessage() + "\n" + e.getCause());
		}
	}
	
	private static void writeBuffer(String marker) throws Exception {
		if (outWriter == null) {
	        File existingLog = new File(sharedLogFileName);
	        long len = existingLog.length();
	        // Above 50 MB (52,428,800 bytes) the current log is renamed to name.0, name.1 and so
	        // on, counted within this process, and a fresh file is started.
	        if (len > MAX_LOG_SEGMENT_LEN_MB * 1048576L) {
	        	String newName = sharedLogFileName + "." + (fileSegment++);
	        	existingLog.renameTo(new File(newName));
	        	}
			/* Try a few times to open and write the the file, then give up */
			boolean done = false;
			FileWriter writer = null;
			int failCount = 0;
			while (!done) {
				try {
					writer = new FileWriter(sharedLogFileName, true);
					done = true;
				}
				catch (IOException e) {					
					String msg = e.getMessage();
					// Only the "being used by another process" error is retried: three retries 10
					// s apart, then the fourth failure is rethrown.
					if (msg.contains("being used by another process") && failCount++ < WAIT_FILE_MAX) {
						BaseTask.sleepSeconds(WAIT_FILE_ACCESS_SECS); // wait for file to be released by other program
						continue;
					} 
					else {
						throw e;
					}		
				}
			}
			outWriter = new BufferedWriter(writer);
		}
		outWriter.write(buffer.toString());
		debugLog("writeBuffer: " + marker);
		buffer = new StringBuffer();
		lastOutput = System.currentTimeMillis();
	}
	
	private static void debugLog(String msg) {
		if (debugLogWriter && consoleOutputEnabled) {
			System.out.println(msg);
		}
	}

	/**
	 * True while a writer thread is meant to be running, so queued lines may still be unwritten.
	 */
	public static boolean isWritingPending() {
		synchronized(sharedLogLock) {
			return keepRunning;
		}
	}
	
	/** Sleep for the given number of seconds; does nothing if not positive.
	 * 
	 * @param seconds
	 */
	public static void sleepSeconds(int seconds) {
		if (seconds > 0) {
			try {
				// An interrupt is swallowed and just ends the sleep early.
				Thread.sleep(seconds * 1000);
			} catch (InterruptedException e) {
			}
		}
	}

	public static String stackTrace(Throwable e) {
		StringWriter sWriter = new StringWriter();
		PrintWriter pWriter = new PrintWriter(sWriter);
		e.printStackTrace(pWriter);
		String result = sWriter.toString();
		return result;
	}
}
