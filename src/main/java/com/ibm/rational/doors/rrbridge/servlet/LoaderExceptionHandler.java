/*
 * Logs any throwable that escapes a dataset loader thread, tagging the error with the dataset's
 * TDB directory so a failed load can be traced to its user.
 */
package com.ibm.rational.doors.rrbridge.servlet;

import com.ibm.rational.doors.rrbridge.logging.Logger;
import com.ibm.rational.doors.rrbridge.logging.Message;

/**
 * An <code>UncaughtExceptionHandler</code> of Data Loader.
 */
public class LoaderExceptionHandler implements Thread.UncaughtExceptionHandler {
  private final String tdbLocation;
  private final Logger logger;
  
  public LoaderExceptionHandler(String tdbLocation, Logger logger) {
    this.tdbLocation = tdbLocation;
    this.logger = logger;
  }
  
  /* (non-Javadoc)
   * @see java.lang.Thread.UncaughtExceptionHandler#uncaughtException(java.lang.Thread, java.lang.Throwable)
   */
  @Override
  public void uncaughtException(Thread t, Throwable e) {
    // Only logs: the thread is not restarted and nothing is rethrown.
    logger.error(e, Message.DATA_LOADER_FAILED, tdbLocation);
  }

}
