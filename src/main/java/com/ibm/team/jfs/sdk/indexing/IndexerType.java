package com.ibm.team.jfs.sdk.indexing;

/**
 * The type of an indexer
 */
public enum IndexerType
{
  /**
   * RDF indexer
   */
  RDF,

  /**
   * TEXT indexer
   */
  TEXT
}
