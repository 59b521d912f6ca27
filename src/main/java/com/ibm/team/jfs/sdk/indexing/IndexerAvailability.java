package com.ibm.team.jfs.sdk.indexing;

/**
 * The connectivity status of an indexer
 */
public enum IndexerAvailability
{
  /**
   * Indexer is accepting new events and processing their indexing
   */
  AVAILABLE,

  /**
   * Indexer is suspended and is not processing events
   */
  SUSPENDED,

  /**
   * Indexer is currently being suspended
   */
  SUSPENDING,

  /**
   * Indexer is in the process of resuming
   */
  RESUMING,

  /**
   * Indexer has been aborted
   */
  ABORTED,

  /**
   * Indexer cannot be connected to
   */
  UNCONNECTABLE,

  /**
   * Indexer is in the process of recovering
   */
  RECOVERING,

  /**
   * Indexer is currently migrating its data
   */
  MIGRATION_IN_PROGRESS
}
