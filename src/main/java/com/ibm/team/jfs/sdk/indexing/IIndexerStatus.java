package com.ibm.team.jfs.sdk.indexing;

import java.util.Date;

/**
 * Access to the indexer status information for each indexer
 */
public interface IIndexerStatus extends IProgressInfo
{

  /**
   * Returns the indexer availability
   *
   * @return the indexer availability
   */
  IndexerAvailability getAvailability();

  /**
   * Returns the type of this indexer
   *
   * @return the indexer type
   */
  IndexerType getIndexerType();

  /**
   * Returns the name of the index this indexer represents
   *
   * @return the index name
   */
  String getIndexName();

  /**
   * Returns the size (on disk) of the index this indexer represents
   *
   * @return the index size in bytes
   */
  long getIndexSize();

  /**
   * Returns the timestamp of the last completed event.
   * The precondition for an event to be considered completed is that
   * it has been successfully either indexed or deregistered.
   *
   * @return the timestamp of the last completed event
   */
  Date getLastProcessed();

  /**
   * Returns the timestamp of the last received (ie. dispatched) event
   *
   * @return the timestamp of the last received event, possibly null
   */
  Date getLastReceived();

  /**
   * @return true for an indexer responsible for the history index, false for the live index
   */
  boolean isHistoryIndex();

  /**
   * @return true for an indexer responsible for the live index, false for a history index
   */
  boolean isLiveIndex();

}
