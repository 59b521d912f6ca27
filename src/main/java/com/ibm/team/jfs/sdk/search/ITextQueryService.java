package com.ibm.team.jfs.sdk.search;

import com.ibm.team.jfs.sdk.common.JfsException;

/**
 * A service that executes queries.
 */
public interface ITextQueryService {
	
    /**
     * Create the text query.
     * @param queryString - the string to search for
     * @return the new text query
     */
    public ITextQuery newQuery(String queryString);

    /**
     * Creates new text query on history files. 
     * @param queryString
     */
	public ITextQuery newHistoryQuery(String queryString);

	/**
     * @param query - ITextQuery as returned by {@link ITextQueryService#newQuery(String) }
     * 				
     * @param collector - callback which is called with results gathered from the server. 
     * @exception JfsException
     */
	public void execute(ITextQuery query, ITextCollector collector) throws JfsException;
}
