package com.ibm.team.fulltext.common.internal.index;

import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.fulltext.common.FulltextException;
import com.ibm.team.fulltext.common.model.IInformationArtifact;
import com.ibm.team.repository.common.service.IContextManagerService;

import java.util.Collection;

import org.apache.lucene.analysis.Analyzer;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Contract for keeping the fulltext index current. Indexing and deletion progress are tracked
 * separately for each work context, as millisecond timestamps, through the store and get pairs.
 * Both index and delete take an IContextManagerService and a progress monitor, so each call can
 * resolve contexts and report progress on its own. Writers, the analyzer and time-based
 * optimization are all reached through this interface, and startup and shutdown bracket the
 * indexer's lifetime.
 */
public interface IIndexManager {

	/**
	 * Updates information artifacts in the index and adds new artifacts. If a
	 * full index request is part of the parameter, then only index writers that
	 * were created after the last full index is started are taken into account.
	 * All updated artifacts must be in the fulltext database at the point either
	 * full or partial index update is requested.
	 * 
	 * @param artifacts
	 * @param fullIndex
	 * @throws FulltextException
	 */
	public void index(Collection<IInformationArtifact> artifacts, boolean fullIndex, IContextManagerService contextManagerService, IProgressMonitor monitor) throws FulltextException;

	/**
	 * Deletes information artifacts from the index.
	 * 
	 * @param artifactURI
	 * @param monitor
	 * @throws FulltextException
	 */
	public void delete(URIReference artifactURI, URIReference contextUri, IContextManagerService contextManagerService, IProgressMonitor monitor)
			throws FulltextException;

	/**
	 * Returns the internal index access.
	 * 
	 * @return index access
	 */
	public ISynchronizedIndexAccess getIndexAccess();

	/**
	 * Returns the lucene analyzer used for indexing.
	 * 
	 * @return analyzer
	 */
	public Analyzer getAnalyzer();

	/**
	 * Optimizes the index.
	 * 
	 * @throws FulltextException
	 */
	public void optimizeIndex() throws FulltextException;

	/**
	 * Enables the time based optimization of the index.
	 * 
	 * @throws FulltextException
	 */
	public void enableIndexOptimization() throws FulltextException;

	/**
	 * Disables the time based optimization of the index.
	 * 
	 * @throws FulltextException
	 */
	public void disableIndexOptimization() throws FulltextException;

	/**
	 * Closes all index writers.
	 */
	public void closeAllWriters();

	/**
	 * Stores the last indexed timestamp in a work context.
	 * 
	 * @param workContext
	 *            context id.
	 * @param lastIndexedTime
	 *            time in ms.
	 */
	public void storeLastIndexedTime(String workContext, long lastIndexedTime);

	/**
	 * Returns the last indexed timestamp for a work context.
	 * 
	 * @param workContext
	 *            id.
	 * @return timestamp.
	 */
	public long getLastIndexedTimestamp(String workContext);

	/**
	 * Stores the last deleted timestamp in a work context.
	 * 
	 * @param workContext
	 * @param lastDeletedTime
	 */
	public void storeLastDeletedTime(String workContext, long lastDeletedTime);

	/**
	 * Returns the last deleted timestamp for a work context.
	 * 
	 * @param workContext
	 * @return timestamp
	 */
	public long getLastDeletedTimestamp(String workContext);

	/**
	 * Start up method for the indexer.
	 * 
	 * @throws FulltextException
	 */
	public void startup() throws FulltextException;

	/**
	 * Shutdown method for the indexer.
	 * 
	 * @throws FulltextException
	 */
	public void shutdown() throws FulltextException;
}
