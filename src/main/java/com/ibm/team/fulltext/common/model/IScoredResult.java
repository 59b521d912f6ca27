package com.ibm.team.fulltext.common.model;

import com.ibm.team.foundation.common.URIReference;

/**
 * Represents a result from the full text search
 */
public interface IScoredResult {
	/**
	 * @return ID of the result object
	 */
	public URIReference getResult();
	
	/**
	 * Container IDs for the result, alongside its own ID from getResult.
	 */
	public URIReference[] getContainers();
	
	/**
	 * @return The score of the match
	 */
	public long getScore();
}
