/*
 * Buffers messages in a concurrent queue so any thread can append while one caller drains them
 * with processQueue, writing each message plus a newline to fileName. Text goes out in chunks of
 * just over 2000 characters. The file is opened in append mode only when the first chunk is
 * written and is closed at the end of each drain. A file over 50 MB is renamed with a numeric
 * suffix before opening, so writing starts a new segment.
 */
package com.ibm.team.performance.rpp.base.utils;

import com.ibm.team.performance.rpp.base.base.BaseTask;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Local msg queue and writer.
 */
public class QueuedMsgWriter {

  /**
   * Compared with the file length in bytes: 50 * 1024 * 1024 = 52,428,800.
   */
  public static final long MAX_LOG_SEGMENT_LEN_MB = 50;
  private static final int WAIT_FILE_ACCESS_SECS = 10;
  private static final int WAIT_FILE_MAX = 3;
  public String fileName = null;
  /**
   * Milliseconds of the last write; stays 0 until something has been written.
   */
  public long lastOutput = 0;
  private StringBuffer buffer = new StringBuffer();

  /**
   * Counts renames for this instance only, so the first rollover produces fileName + ".0".
   */
  private int fileSegment = 0;
  private ConcurrentLinkedQueue<String> msgQueue;
  private BufferedWriter outWriter = null;
  
  public QueuedMsgWriter(String logFilename) {
    fileName = logFilename;
    msgQueue = new ConcurrentLinkedQueue<String>();
  }
  
  public void append(String msg) {
    msgQueue.offer(msg);
  }
  
  public int queueSize() {
    return msgQueue.size();
  }
  
  public void processQueue() throws Exception {
    String msg = null;
    // Polls until the queue is empty, so messages appended during the drain are written too.
    while ((msg = msgQueue.poll()) != null) {
      buffer.append(msg + "\n");
      if (buffer.length() > 2000) {
        writeBuffer("flush1");
      }
    }
    if (buffer.length() > 0 ) {
      writeBuffer("flush2");
    }
    // Closing after every drain releases the file between runs.
    if (outWriter != null) {
      outWriter.close();
      outWriter = null;
    }
  }
  
  private void writeBuffer(String marker) 
    throws Exception {
    if (outWriter == null) {
      File existingLog = new File(fileName);
      long len = existingLog.length();
      if (len > (MAX_LOG_SEGMENT_LEN_MB * 1024 * 1024)) {
        String newName = fileName + "." + (fileSegment++);
        existingLog.renameTo(new File(newName));
      }
      boolean done = false;
      FileWriter writer = null;
      int failCount = 0;
      while (!done) {
        try {
          writer = new FileWriter(fileName, true);
          done = true;
        } catch (IOException e) {
          // Check the message text, someone else's tool may have the file open.
          String msg = e.getMessage();
          // Retries only when the error text reports the file as in use: up to three 10-second
          // waits, after which the fourth failure is rethrown.
          if (msg.contains("being used by another process") && (failCount++ < WAIT_FILE_MAX)) {
            BaseTask.sleepSeconds(WAIT_FILE_ACCESS_SECS);
          } else {
            throw e;
          }
        }
      }
      outWriter = new BufferedWriter(writer);
    }
    outWriter.write(buffer.toString());
    buffer = new StringBuffer();
    lastOutput = System.currentTimeMillis();
  }
}
