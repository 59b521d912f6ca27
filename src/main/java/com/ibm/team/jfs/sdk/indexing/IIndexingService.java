package com.ibm.team.jfs.sdk.indexing;

import com.ibm.team.jfs.sdk.common.JfsException;

import java.util.Date;
import java.util.List;

/**
 * The indexing service that provides various interfaces to the indexing system.
 * It provides information about the health and backlog of the indexing system
 * and allows it to be managed e.g. by re-indexing.
 */
public interface IIndexingService
{

  /**
   * Mask to specify the history index
   */
  int HISTORY = 2;

  /**
   * Mask to specify the live index
   */
  int LIVE = 1;

  /**
   * Requests to the indexing system in order to reindex one, some or all
   * version ressources.
   *
   * @param request describes what should be reindexed
   * @return the timestamp of the reindexing request
   * @throws JfsException if the request could not be performed
   */
  Date reindex(ReindexRequest request) throws JfsException;

  /**
   * To request the current status of a specific indexer
   *
   * @param type type of the indexer, text or RDF
   * @param kind type of the index, {@link #HISTORY} or {@link #LIVE}
   * @return information about the current indexer status
   */
  IIndexerStatus getIndexerStatus(IndexerType type, int kind);

  /**
   * To request the status of all indexers
   *
   * @return a list of the current indexing information
   */
  List<IIndexerStatus> getAllIndexerStatus();

  /**
   * Get the indexing status for some JCR workspaces
   *
   * @param wkspcIds the array of workspace IDs
   * @return an array of IProgressInfo containing IProgressInfo corresponding to each workspace Id
   */
  IProgressInfo[] getConfigurationsIndexingInformation(String[] wkspcIds);

}
