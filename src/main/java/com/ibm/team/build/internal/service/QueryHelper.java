/*
 * Runs item and data queries through the server query service and turns the results into arrays of
 * fetched items, a single matching item, or a count. Every query path goes through one of two
 * private executeQuery overloads, which pick the uncommitted or ordinary query call from the flag
 * set at construction. Every path closes its query result in a finally block, even when it returns
 * early or throws.
 */
package com.ibm.team.build.internal.service;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;

import java.util.LinkedList;
import java.util.List;

/**
 * Retrieves query results as a list of items.
 */
public final class QueryHelper {
    private IServerQueryService fServerQueryService;
    private IRepositoryItemService fRepositoryItemService;
    /**
     * When true, both item and data queries use the uncommitted query calls of the server query
     * service; the two-argument constructor leaves it false and no setter changes it later.
     */
    private boolean fUncommittedQuery = false;

    public QueryHelper(IServerQueryService serverQueryService,
            IRepositoryItemService repositoryItemService) {
        this.fServerQueryService = serverQueryService;
        this.fRepositoryItemService = repositoryItemService;
    }

    public QueryHelper(IServerQueryService serverQueryService,
            IRepositoryItemService repositoryItemService,
            boolean uncommittedQuery) {
        this.fServerQueryService = serverQueryService;
        this.fRepositoryItemService = repositoryItemService;
        this.fUncommittedQuery = uncommittedQuery;
    }

    public boolean usingUncommittedQuery() {
        return fUncommittedQuery;
    }

    /**
     * Executes the query and fetches the items in it.
     */
    public IItem[] queryItems(IItemQuery query)
            throws TeamRepositoryException {
        // Integer.MAX_VALUE as the limit means the batching loop in the five-argument overload
        // always asks for full 2048-handle batches; the other three short item overloads pass the
        // same limit.
        return queryItems(query, IServerQueryService.EMPTY_PARAMETERS,
                IRepositoryItemService.COMPLETE, Integer.MAX_VALUE);
    }

    /**
     * Executes the query and fetches the items in it.
     */
    public IItem[] queryItems(IItemQuery query,
            String[] propertiesToFetch) throws TeamRepositoryException {
        return queryItems(query, IServerQueryService.EMPTY_PARAMETERS,
                propertiesToFetch, Integer.MAX_VALUE);
    }

    /**
     * Executes the parameterized query and fetches the items in it.
     */
    public IItem[] queryItems(IItemQuery query,
            Object[] queryParams) throws TeamRepositoryException {
        return queryItems(query, queryParams, IRepositoryItemService.COMPLETE,
                Integer.MAX_VALUE);
    }

    /**
     * Executes the parameterized query and fetches the items in it.
     */
    public IItem[] queryItems(IItemQuery query,
            Object[] queryParams, String[] propertiesToFetch) throws TeamRepositoryException {
        return queryItems(query, queryParams, propertiesToFetch,
                Integer.MAX_VALUE);
    }

    /**
     * Executes the parameterized query and fetches the items in it.
     */
    public IItem[] queryItems(IItemQuery query,
            Object[] queryParams, String[] propertiesToFetch, int maxItemCount)
            throws TeamRepositoryException {
        // The limit is set on the query itself as well as checked while reading handles below.
        query.setResultLimit(maxItemCount);
        IItemQueryResult queryResult = executeQuery(query, queryParams);

        try {
            // Items are counted after nulls are dropped, so a batch with unfetchable items leaves
            // room that the next batch fills.
            List items = new LinkedList();
            while (queryResult.hasNext() && (items.size() <= maxItemCount)) {
                // Handles are read in batches of at most 2048, or of the remaining count when
                // fewer are wanted; for a limit of 5000 with every item fetched, the batches are
                // 2048, 2048 and then 904.
                if (maxItemCount - items.size() < 2048) {
                    fetchSubList(queryResult
                            .nextHandles(maxItemCount - items.size()),
                            propertiesToFetch, items);
                } else {
                    fetchSubList(queryResult.nextHandles(2048),
                            propertiesToFetch, items);
                }
            }
            return (IItem[]) items.toArray(new IItem[items.size()]);
        } finally {
            queryResult.close();
        }
    }

    /**
     * Returns the first item found in the query that matched the predicate or
     * null.
     * 
     * @throws TeamRepositoryException
     */
    public IItem queryFirstItemMatching(IItemQuery query,
            Object[] queryParams, String[] propertiesToFetch, int maxItemCount, IItemPredicate predicate)
            throws TeamRepositoryException {
        query.setResultLimit(maxItemCount);
        IItemQueryResult queryResult = executeQuery(query, queryParams);
        try {
            while (queryResult.hasNext()) {
                // Handles are fetched one at a time so the scan can stop at the first item the
                // predicate accepts, without fetching the rest.
                IItemHandle handle = queryResult.nextHandle();
                try {
                    IItem item = fRepositoryItemService.fetchItem(handle,
                            propertiesToFetch);
                    // Items that come back null, or whose fetch throws ItemNotFoundException, are
                    // passed over rather than ending the scan; an exception from the predicate
                    // itself propagates to the caller.
                    if (item != null && predicate.value(item))
                        return item;
                    } catch (ItemNotFoundException e) {
                        // ignore missing items
                    }
                }
            }
            finally {
                queryResult.close();
            }
            // Reached when the results run out, which includes an empty result or a limit hit
            // before any match.
            return null;
        }

    /**
     * Condition that an item fetched by
     * {@link QueryHelper#queryFirstItemMatching} must satisfy.
     */
    public static interface IItemPredicate {
        public boolean value(IItem value) throws TeamRepositoryException;
    }

    private void fetchSubList(IItemHandle[] handles,
            String[] propertiesToFetch, List itemList)
            throws TeamRepositoryException {
        // An empty batch skips the fetch call; null entries in the fetched array are dropped, so
        // the list can grow by fewer items than there were handles.
        if (handles.length > 0) {
            IItem[] fetchedItems = fRepositoryItemService.fetchItems(handles,
                    propertiesToFetch);
            for (int i = 0; i < fetchedItems.length; i++) {
                // skip items that could not be fetched
                if (fetchedItems[i] != null) {
                    itemList.add(fetchedItems[i]);
                }
            }
        }
    }

    private IItemQueryResult executeQuery(IItemQuery query, Object[] queryParams)
            throws TeamRepositoryException {
        // Item queries yield handles only; the callers above fetch the items themselves through
        // the repository item service.
        if (fUncommittedQuery)
            return fServerQueryService.uncommittedQueryItems(query, queryParams);
        else
            return fServerQueryService.queryItems(query, queryParams);

    }

    /**
     * Executes the query and fetches the count result of it.
     */
    public int queryCount(IDataQuery query)
	    throws TeamRepositoryException {
	return queryCount(query, IServerQueryService.EMPTY_PARAMETERS);
    }
	
    /**
     * Executes the parameterized query and fetches the count result of it.
     */
    public int queryCount(IDataQuery query,
	    Object[] queryParams) throws TeamRepositoryException {
	// The query's selection is set to its count before it runs, so the query passed in is changed
	// and the result holds the count in its first row.
	query.select(query.count());
	IDataQueryResult dataQueryResult = executeQuery(query, queryParams);

	try {
	    // The count is read from column 0 of the first row, and the data result is closed in the
	    // finally block after the value is read.
	    IDataRow row = dataQueryResult.nextDataRow();
	    return row.getInt(0);
	} finally {
	    dataQueryResult.close();
	}

    }

    private IDataQueryResult executeQuery(IDataQuery query, Object[] queryParams)
	    throws TeamRepositoryException {
	if (fUncommittedQuery)
	    return fServerQueryService.uncommittedQueryData(query, queryParams);
	else
	    return fServerQueryService.queryData(query, queryParams);

    }
		
}
