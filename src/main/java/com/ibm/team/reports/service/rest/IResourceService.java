/*
 * Service behind the resources: it stores item-handle query results under a query id and name,
 * returns them page by page, and exposes the repository services. DeletedItemResourceSet saves
 * results with saveQueryResults and reads a page with getQueryResults, treating a null return as
 * an unknown id.
 */
package com.ibm.team.reports.service.rest;

import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.internal.IInternalRepositoryItemService;

public interface IResourceService {
	public void saveQueryResults(String queryId, String queryName, IResultIterator<IItemHandle> results) throws TeamRepositoryException;
	public IResultIterator<IItemHandle> getQueryResults(String queryId, String queryName, int pagePos, int pageSize) throws TeamRepositoryException;
	public int getQueryResultSize(String queryId) throws TeamRepositoryException;
	public void clearQueryResults() throws TeamRepositoryException;
	public String getPublicRepositoryURL();
	public IRepositoryItemService getItemService();
	public IServerQueryService getQueryService();
	public ILinkService getLinkService();
	public IServerDescriptionService getDescriptionService();
	public IInternalRepositoryItemService getInternalItemService();
	public ITransactionService getTransactionService();
}
