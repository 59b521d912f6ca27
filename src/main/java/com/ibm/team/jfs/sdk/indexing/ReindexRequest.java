package com.ibm.team.jfs.sdk.indexing;

import com.ibm.team.jfs.sdk.indexing.internal.nls.Messages;

import java.util.ArrayList;
import java.util.List;

/**
 * A ReindexRequest constructs a request to the indexing system in order to
 * request one, some or all resources to be re-indexed. The request can
 * be sent to the indexer using {@link IIndexingService#reindex(ReindexRequest)}.
 * <nl>
 * <li>setRestoredConfigurations: request re-indexing a number of restored configurations. This is usually not to be
 * used by users directly</li>
 * <li>setBaselines: request re-indexing for one, some or all baselines</li>
 * <li>setStorageAreas: request re-indexing for one, some or all storage areas (composition of one configuration)</li>
 * <li>setIndexScope: selects whether the RDF index, the text index or both should be flushed</li>
 * </nl>
 * Notes:
 * <li>Null is not a valid value for baselines and storage areas names, use constants ALL or NONE instead</li>
 * <li>Empty lists can be used for indicating that no re-indexing is requested for some versionable components</li>
 * <li>By default, if nothing else is indicated, all storage areas and no baselines are requested, with scope S_RDF|S_TEXT</li>
 * <li>{@link #setRestoredConfigurations(long, List)} cancels the previous effects of {@link #setBaselines(List)} and {@link #setStorageAreas(List)}</li>
 */
public class ReindexRequest
{

  /**
   * selects that the RDF index should be flushed
   */
  public static final int S_RDF = 1;

  /**
   * selects that the text index should be flushed
   */
  public static final int S_TEXT = S_RDF << 1;

  /**
   * selects all baselines or all storage areas
   */
  public static final List<String> ALL;
  /**
   * ALL and NONE are both empty lists, so they can only be told apart by identity. Compare against
   * them by reference, since equals or isEmpty cannot distinguish them.
   */
  static
  {
    ALL = new ArrayList<String>();
  }
  /**
   * selects no baselines, no storage areas
   */
  public static final List<String> NONE;
  static
  {
    NONE = new ArrayList<String>();
  }
  /**
   * A null field means "never set". In that case getBaselines reports NONE and getStorageAreas
   * reports ALL, which gives the default of all storage areas and no baselines.
   */
  private List<String> baselines = null;
  private List<String> storageAreas = null;
  /**
   * Both bits are set (1 | 2 = 3), so a fresh request flushes both the RDF and the text index.
   */
  private int indexScope = S_RDF | S_TEXT;

  private List<String> restoredConfigIds = null;
  /**
   * Stays 0 until setRestoredConfigurations is called.
   */
  private long restoreStartTime;

  /**
   * gets the names of baselines requested for re-indexing. An empty list, or
   * {@link #NONE} means no baseline is to be re-indexed
   *
   * @return returns a List of baseline names
   */
  public List<String> getBaselines()
  {
    return baselines == null ? NONE : baselines;
  }

  /**
   * gets the scope of the indexer to be flushed
   *
   * @return the scope of index, {@link #S_TEXT} for the text index,
   *         and {@link #S_RDF} for the RDF index, or both.
   */
  public int getIndexScope()
  {
    return indexScope;
  }

  /**
   * gets the list of restored configurations @see
   * {@link #setRestoredConfigurations(long, List)}
   *
   * @return list of configurations, an empty list if no request has been
   *         defined, or if other operations were defined for reindexing
   */
  public List<String> getRestoredConfigurations()
  {
    return restoredConfigIds == null ? NONE : restoredConfigIds;
  }

  /**
   * time of restore @see
   * {@link #setRestoredConfigurations(long, List)} is used
   *
   * @return  integer time in milliseconds set by {@link #setRestoredConfigurations(long, List)},
   *         is undefined value '0' if no restore request
   */
  public long getRestoreStartTime()
  {
    return restoreStartTime;
  }

  /**
   * gets the names of storage areas requested for re-indexing. An empty list, or
   * {@link #NONE} means no storage area is to be re-indexed, while {@link #ALL} means
   * all storage areas are to be taken into account.
   *
   * @return returns a List of storage areas names
   */
  public List<String> getStorageAreas()
  {
    return storageAreas == null ? ALL : storageAreas;
  }

  /**
   * sets the names of baselines that the request should re-index
   *
   * @param baselineNames baseline names to be re-indexed, or {@link #ALL}, or {@link #NONE}
   */
  public void setBaselines(List<String> baselineNames)
  {
    if (baselineNames == null)
      throw new IllegalArgumentException(Messages.getClientString("ReindexRequest.BaselineNamesMustNotBeNull")); //$NON-NLS-1$
    this.baselines = baselineNames;
    // Once specific baselines are asked for, storage areas not yet chosen switch from the implicit
    // ALL to NONE. That way the request does not also re-index every storage area. An empty list,
    // including ALL and NONE, leaves them unset.
    if (storageAreas == null && !baselineNames.isEmpty())
    {
      storageAreas = NONE;
    }
    // Any baseline selection drops an earlier restored-configuration request.
    this.restoredConfigIds = NONE;
  }

  /**
   * sets the scope of the indexer to be flushed
   *
   * @param indexScopeMask the scope mask, a combination of {@link #S_TEXT} for the text index
   *           and {@link #S_RDF} for the RDF index
   */
  public void setIndexScope(int indexScopeMask)
  {
    // Only zero is rejected; any other bits are stored unchecked.
    if (indexScopeMask == 0)
      throw new IllegalArgumentException(Messages.getClientString("ReindexRequest.IndexScopeMustNotBeZero")); //$NON-NLS-1$
    this.indexScope = indexScopeMask;
  }

  /**
   * a list of restored configurations, typically the result of several restores. This is not
   * meant for direct use.
   *
   * @param timeOfRestore start time of restore
   * @param restoredConfigIds list of config ids for which the restore applied to.
   */
  public void setRestoredConfigurations(long timeOfRestore, List<String> restoredConfigIds)
  {
    // There is no null check here; a null list reads back as NONE.
    this.restoredConfigIds = restoredConfigIds;
    this.restoreStartTime = timeOfRestore;

    // These are set to explicit NONE rather than null, so neither getter falls back to its
    // default.
    this.storageAreas = NONE;
    this.baselines = NONE;
  }

  /**
   * sets the names of storage areas that the request should re-index
   *
   * @param storageAreaNames storage area names to be re-indexed, or {@link #ALL}, or {@link #NONE}
   */
  public void setStorageAreas(List<String> storageAreaNames)
  {
    if (storageAreaNames == null)
      throw new IllegalArgumentException(Messages.getClientString("ReindexRequest.StorageAreaNamesMustNotBeNull")); //$NON-NLS-1$
    this.storageAreas = storageAreaNames;
    // Baselines not yet chosen are fixed at NONE, the same value the getter already reports.
    if (baselines == null)
    {
      baselines = NONE;
    }
    // Any storage area selection drops an earlier restored-configuration request.
    this.restoredConfigIds = NONE;
  }

}
