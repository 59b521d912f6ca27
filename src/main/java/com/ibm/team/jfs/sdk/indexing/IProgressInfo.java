package com.ibm.team.jfs.sdk.indexing;

/**
 * Access to the coarse-grained progress information for an indexer
 */
public interface IProgressInfo
{
  /**
   * Returns the number of pending events in the indexer in order to reach 'real-time' (fully up-to-date index).
   * Caveat: this number is just a rough estimate and should be interpreted with care
   *
   * @return the number of pending events
   */
  int getBacklog();

  /**
   * Returns the remaining time in milliseconds until the real-time update is expected to have been reached
   * Caveat: this is just a rough estimate and should be interpreted with care
   *
   * @return the remaining time in milliseconds
   */
  long getRemainingTime();
}
