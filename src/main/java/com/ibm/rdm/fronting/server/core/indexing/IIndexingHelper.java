package com.ibm.rdm.fronting.server.core.indexing;

import java.sql.Timestamp;
import java.util.List;

/**
 * An indexing helper
 */
public interface IIndexingHelper {

	/**
	 * Rebuild indexes for specific storage areas
	 * 
	 * @param storageAreas
	 */
	public void rebuildIndexForStorageArea(List<String> storageAreas);

	/**
	 * Rebuild all indexes
	 * 
	 */
	public void rebuildIndexForRepository();

	/**
	 * Wait for indexing to complete
	 */
	public void waitForIndexing();

	/**
	 * Wait for indexing to complete through the specified time
	 * 
	 * @param timeStampXSD
	 */
	public void waitForIndexing(String timeStampXSD);

	/**
	 * Wait for indexing to complete through the specified time
	 * 
	 * @param timestamp
	 * @param checkText
	 */
	public void waitForIndexing(Timestamp timestamp, boolean checkText);

	/**
	 * Check to see if the index is up to date for the specified time
	 * 
	 * @param timeStampXSD
	 * @return
	 */
	public boolean isIndexUpToDate(String timeStampXSD);

	/**
	 * Check to see if the index is up to date
	 * 
	 * @return
	 */
	public boolean isIndexUpToDate();

	/**
	 * Check to see if the text index is up to date
	 * 
	 * @param timeStampXSD
	 * @return
	 */
	public boolean isTextIndexUpToDate(String timeStampXSD);

	/**
	 * Get remaining time for sparql indexing to catch up
	 * 
	 * @return
	 */
	public long getRemainingSparqlIndexTime();

	/**
	 * Get remaining time for text indexing to catch up
	 * 
	 * @return
	 */
	public long getRemainingTextIndexTime();

}
