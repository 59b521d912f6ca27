package com.ibm.team.reports.service.rest;

import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.internal.IInternalRepositoryItemService;

/**
 * Server-side support for resources, including query results kept per session and category so they
 * can be read back in pages.
 */
public interface IResourceService {

	/**
	 * Stores the results under the session and category. getQueryResults reads them back with the
	 * same pair.
	 */
	public void saveQueryResults(String sessionId, String category, IResultIterator<IItemHandle> theResult) throws TeamRepositoryException;
	
	public IResultIterator<IItemHandle> getQueryResults(String sessionId, String category, int max, int spos) throws TeamRepositoryException;
	
	public int getQueryResultSize(String sessionId) throws TeamRepositoryException;
	
	public void clearQueryResults() throws TeamRepositoryException;
	
	/**
	 * Returns the configured Public URI of the repository as a String.
	 * @return the repository's public URI.
	 */	
	public String getPublicRepositoryURL();

	/**
	 * Tells whether the report fetching should ignore bad or missing item handles.
	 *  
	 * @return whether the report fetching should ignore bad or missing item handles.
	 */
	public boolean ignoreItemFetchErrors() throws TeamRepositoryException;

	/**
	 * Repository and link services exposed to resources.
	 */
	public IRepositoryItemService getItemService();

	public IServerQueryService getQueryService();

	public ILinkService getLinkService();

	public IServerDescriptionService getDescriptionService();

	public IInternalRepositoryItemService getInternalItemService();

	public ITransactionService getTransactionService();

}
