/*
 * Holds one indexer's status as a plain mutable object: a caller fills it through the setters and
 * then reads it back through the IIndexerStatus and IProgressInfo getters. No field is validated
 * or derived except the live flag, which is computed from the history flag. The node id and the
 * string index type are not part of the interface, so only code holding this concrete class can
 * read them.
 */
package com.ibm.team.jfs.sdk.indexing.internal;

import com.ibm.team.jfs.sdk.indexing.IIndexerStatus;
import com.ibm.team.jfs.sdk.indexing.IndexerAvailability;
import com.ibm.team.jfs.sdk.indexing.IndexerType;

import java.util.Date;

public class IndexerStatus implements IIndexerStatus
{

  private String nodeId;
  private String indexName;
  private String indexType;
  private int backlog;
  private long remainingTime;
  private Date lastProcessed;
  /**
   * Stays null until set, which matches the interface note that the last received time may be
   * null.
   */
  private Date lastReceived;
  private long indexSize;
  private IndexerAvailability availability;
  private IndexerType indexerType;
  /**
   * Defaults to false, so a new object reports a live index until setHistoryIndex(true) is called.
   */
  private boolean isHistoryIndex;

  public String getNodeId()
  {
    return nodeId;
  }

  public String getIndexName()
  {
    return indexName;
  }

  public String getIndexType()
  {
    return indexType;
  }

  public int getBacklog()
  {
    return backlog;
  }

  public long getRemainingTime()
  {
    return remainingTime;
  }

  public Date getLastProcessed()
  {
    return lastProcessed;
  }

  public Date getLastReceived()
  {
    return lastReceived;
  }

  public long getIndexSize()
  {
    return indexSize;
  }

  public IndexerAvailability getAvailability()
  {
    return availability;
  }

  public IndexerType getIndexerType()
  {
    return indexerType;
  }

  public boolean isLiveIndex()
  {
    // Computed by negating the history flag, so exactly one of isLiveIndex and isHistoryIndex is
    // true and there is no second field to keep in sync.
    return !isHistoryIndex();
  }

  public boolean isHistoryIndex()
  {
    return isHistoryIndex;
  }

  public void setAvailability(IndexerAvailability availability)
  {
    this.availability = availability;
  }

  public void setBacklog(int backlog)
  {
    this.backlog = backlog;
  }

  public void setHistoryIndex(boolean isHistoryIndex)
  {
    this.isHistoryIndex = isHistoryIndex;
  }

  public void setIndexerType(IndexerType indexerType)
  {
    this.indexerType = indexerType;
  }

  public void setIndexName(String indexName)
  {
    this.indexName = indexName;
  }

  public void setIndexSize(long indexSize)
  {
    this.indexSize = indexSize;
  }

  public void setIndexType(String indexType)
  {
    this.indexType = indexType;
  }

  public void setLastProcessed(Date lastProcessed)
  {
    this.lastProcessed = lastProcessed;
  }

  public void setLastReceived(Date lastReceived)
  {
    this.lastReceived = lastReceived;
  }

  public void setNodeId(String nodeId)
  {
    this.nodeId = nodeId;
  }

  public void setRemainingTime(long remainingTime)
  {
    this.remainingTime = remainingTime;
  }

}
