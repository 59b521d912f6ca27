package com.ibm.team.performance.rpp.base.utils;

import com.ibm.team.performance.rpp.base.config.BaseConfiguration;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Static log and CSV writer. Callers only queue messages, and one background thread writes them
 * and exits after a quiet period.
 */
public class SharedLogWriter implements Runnable {

  // Shared log writer gets to the log file with a thread that is active while there are messages to
  // be written

  public static final String DATA_FILENAME = "TaskData.csv";

  private static Thread sharedLogWriterThread = null;
  private static boolean keepRunning = false;
  private static Boolean sharedLogInit = false;
  public static Boolean debugLogWriter = false;
  private static Integer sharedLogLock = 0;
  public static Boolean consoleOutputEnabled = true;
  private static Integer sharedLogSleepSeconds = 0;
  private static QueuedMsgWriter logMsgWriter;
  private static QueuedMsgWriter dataMsgWriter;
  private static Boolean dataHeaderInit = false;
  private static Integer dataHeaderLock = new Integer(0);

  public static Exception outputException = null;

  private static Long lastOutput = 0L;

  private static StringUtils stringUtils = StringUtils.factory();

  /**
   * Must run before any output. The data file goes in the same directory as the log file.
   */
  public static void init(Integer sleep, String logFilename) {
    sharedLogSleepSeconds = sleep;
    logMsgWriter = new QueuedMsgWriter(logFilename);
    File logFile = new File(logFilename);
    String dataFilename = stringUtils.fn(logFile.getParent(), DATA_FILENAME);
    dataMsgWriter = new QueuedMsgWriter(dataFilename);
  }

  private static void append(String msg, QueuedMsgWriter qMsgWriter) {
    // A failure in the writer thread is raised on the next append by any thread, and only once.
    // That message goes to the debug print instead of the queue.
    if (outputException != null) {
      // There is an exception in the Shared log writer.
      // Output the message to the debug log and rethrow the exception synchronously.
      Exception tempException = outputException;
      outputException = null;
      BaseConfiguration.baseDebugPrint(msg);
      throw new RuntimeException(tempException);
    }
    // The writer thread is started lazily and restarted after it has stopped or died. The check is
    // repeated under the lock so only one thread is started.
    if (sharedLogWriterThread == null || ! sharedLogWriterThread.isAlive()) {
      synchronized(sharedLogLock) {
        if (sharedLogWriterThread == null || ! sharedLogWriterThread.isAlive()) {
          keepRunning = true;
          sharedLogWriterThread = new Thread(new SharedLogWriter());
          sharedLogWriterThread.start();
          debugLog("append: Starting new thread " + sharedLogWriterThread);
        }
      }
    }
    qMsgWriter.append(msg);
  }

  public static void output(String msg) {
    append(msg, logMsgWriter);
    if (consoleOutputEnabled) {
      System.out.println(msg);
    }
  }

  public static void outputStackTrace(Exception e) {
    append(stackTrace(e), logMsgWriter);
    if (consoleOutputEnabled) {
      e.printStackTrace();
    }
  }

  public static void dataEntry(String header, String msg) {
    // The header is queued once per process, ahead of any row from threads that see the flag set.
    if (! dataHeaderInit) {
      synchronized(dataHeaderLock) {
        if (! dataHeaderInit) {
          append(header, dataMsgWriter);
          dataHeaderInit = true;
        }
      }
    }
    append(msg, dataMsgWriter);
  }

  public void run() {
    try {
      debugLog("run: Running " + sharedLogWriterThread);
      
      // First time, initialize the log.
      if (! sharedLogInit) {
        // Files are initialized only when the first thread starts. Later restarts append to them.
        FileSystemUtils.initializeFile(logMsgWriter.fileName);
        FileSystemUtils.initializeFile(dataMsgWriter.fileName);
        sharedLogInit = true;
      }

      lastOutput = System.currentTimeMillis();

      // The idle limit is 10 s, or ten times the sleep period; a sleep of 5 s gives 50 s.
      long maxRunDryTime = 10;
      if (sharedLogSleepSeconds > 0) {
        maxRunDryTime = 10 * sharedLogSleepSeconds;
      }
      int sleepPeriod = sharedLogSleepSeconds;
      while (keepRunning) {
        // Once the backlog exceeds 20 messages, the sleep drops to 1 s for the rest of this
        // thread's life.
        if ( (sleepPeriod > 1) &&
             ( (logMsgWriter.queueSize() > 20) || (dataMsgWriter.queueSize() > 20) ) ) {
          debugLog("run: Queue backup, shortening wait to 1 second");
          sleepPeriod = 1;
        }
        logMsgWriter.processQueue();
        dataMsgWriter.processQueue();
        long now = System.currentTimeMillis();
        lastOutput = Math.max(logMsgWriter.lastOutput, dataMsgWriter.lastOutput);
        if ((now - lastOutput) > (maxRunDryTime * 1000)) {
          // We have written no messages for more than a period of time (maxRunDryTime).
          // Lets take down this thread so that the system can reclaim the thread.
          Boolean stopping = false;
          synchronized(sharedLogLock) {
            // The stop is decided under the same lock that appenders use to start a thread, and
            // only when both queues are empty.
            if ((logMsgWriter.queueSize() == 0) && (dataMsgWriter.queueSize() == 0)) {
              // We last output a message long ago.
              // If there are no new pending messages, stop the execution of this thread.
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
      debugLog("run: Exception " + e.toString());
      // The exception is kept for the next append to rethrow. Clearing the thread lets that append
      // start a fresh writer.
      outputException = e;
      BaseConfiguration.debugPrintEnable = true;
      sharedLogWriterThread = null;

      BaseConfiguration.baseDebugPrint("SharedLogWriter.run Exception " + e.getClass() + " " + e.getMessage() + "\n" + e.getCause());
    }
  }

  private static void debugLog(String msg) {
    if (debugLogWriter && consoleOutputEnabled) {
      System.out.println(msg);
    }
  }

  public static boolean isWritingPending() {
    boolean keepRunning;
    synchronized(sharedLogLock) {
      keepRunning = SharedLogWriter.keepRunning;
    }
    return keepRunning;
  }

  public static void sleepSeconds(int seconds) {
    // Zero or negative values return at once without sleeping.
    if (seconds > 0) {
      try {
        Thread.sleep(seconds * 1000);
      } catch (InterruptedException e) {
        // Ignore, if we get a "don't bother sleeping" then we don't, big deal
      }
    }
  }

  public static String stackTrace(Throwable e) {
    // Return an exception stackTrace from a throwable
    StringWriter writer = new StringWriter();
    PrintWriter printer = new PrintWriter(writer);
    e.printStackTrace(printer);
    String result = writer.toString();
    return result;
  }

}
