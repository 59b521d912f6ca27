package com.ibm.team.fulltext.common;

import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.fulltext.common.model.IInformationArtifact;
import com.ibm.team.repository.common.service.IContextManagerService;

import java.util.Collection;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Handles the intricacies of updating fulltext indexing.
 * 
 */
public interface IIndexManager {
	
	/**
	 * Indexes artifacts such that search will find and return the artifacts.
	 * Ensures that re-indexing an item does not result in it being in two search result documents
	 * @param informationArtifacts
	 * @param deleteIndex if false then index and overwrite, otherwise delete index first
	 * @param contextManagerService
	 * @param currentObjectVersions a map that should be initialized with the currently indexed object versions.
	 *            If present, it is updated during operation to contain those object versions that were actually indexed.
	 * @param monitor
	 * @throws FulltextException
	 */
	public void index(Collection<IInformationArtifact> informationArtifacts, boolean deleteIndex, IContextManagerService contextManagerService, Map<String, Long> currentObjectVersions, IProgressMonitor monitor) throws FulltextException;

	/**
	 * Deletes a single item from the index.
	 * @param itemUri
	 * @param reuseUri
	 * @param contextManagerService
	 * @param monitor
	 * @throws FulltextException
	 */
	public void delete(URIReference itemUri, URIReference reuseUri, IContextManagerService contextManagerService, IProgressMonitor monitor) throws FulltextException;
	
	
	/**
	 * Update the indices for the given artifacts. 
	 * The artifact ids are used for switching tombstones (using artifactId:..) and reviving them (there will be no revRef available).
	 * Can handle null values in artifacts!
	 * Removes the artifacts and their associated stubs from the index.
	 * @param artifacts
	 * @param service
	 * @param progress monitor supporting cancellation. If canceled, throws {@link OperationCanceledException}
	 * @return the map of the delted artifacts' ids and their versions as they were in the index
	 * @throws FulltextException 
	 */
	public Map<String, Long> delete(Collection<IInformationArtifact> artifacts, IContextManagerService service, IProgressMonitor progress) throws FulltextException;
	
	/**
	 * @deprecated not used
	 */
	@Deprecated
	public void optimizeIndex() throws FulltextException;
	
	/**
	 * Allow for optimization after document deletions.
	 *
	 * @deprecated not used 
	 */
	@Deprecated
	public void enableIndexOptimization();
	
	/**
	 * Do not allow for optimization after document deletions.
	 *
	 * @deprecated not used 
	 */
	@Deprecated
	public void disableIndexOptimization();

	/**
	 * Closes all index writers that are currently active.
	 */
	public void closeAllWriters();

	/**
	 * Stores the given time as the last indexed time.
	 * If there is already a time stored, it is replaced.
	 * @param uri 
	 * @param timestamp the timestamp (see {@link URIReference#getTimestamp(String)} that is identidal
	 * to the indexing time
	 */
	public void storeLastIndexedTime(String uri, long timestamp);

	/**
	 * The timestamp time that identifies the indexing time 
	 * associated with the given information artifact. If the artifact
	 * has not been indexad to far, {@link ILastIndexedTime#NEVER}
	 * is returned.
	 * @param uri uri string of an information artifact
	 * @return the timestamp (see {@link URIReference#getTimestamp(String)} that is identidal
	 * to the indexing time, of {@link ILastIndexedTime#NEVER}.
	 */
	public long getLastIndexedTimestamp(String uri);
	
	/**
	 * Lifecycle entry point. Failure is reported as a checked FulltextException, so callers must
	 * handle or propagate it.
	 */
	public void startup() throws FulltextException;
	/**
	 * Counterpart of startup(), with the same checked failure. closeAllWriters() is a separate
	 * call for releasing the active index writers.
	 */
	public void shutdown() throws FulltextException;

	/**
	 * Stores the given times as the last indexed times.
	 * If there are already times stored,
	 * they are replaced.
	 * @param artifactsStrings 
	 */
	public void storeLastIndexedTime(Map<String, Long> artifactsStrings);

	
}
