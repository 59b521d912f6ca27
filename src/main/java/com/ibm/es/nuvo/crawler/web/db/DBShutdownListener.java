package com.ibm.es.nuvo.crawler.web.db;

/**
 * Listeners are dropped after one notification, so they must register again for a later shutdown.
 */
public interface DBShutdownListener {

  /**
   * notify user thread the master db is shut down and it is safe to obtain JDBC lock of that instance.
   *
   */
  public void shutdownCompleted();
}
