package com.ibm.team.repository.service.feed;

import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IChangeEventService;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.feed.internal.FeedUtils;
import com.ibm.team.repository.service.feed.internal.ItemQueryUtils;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reference Implementation for Feed Item Queries, useful in helping build feeds. By no means should this
 * necessarily be considered as the only way to implement feed item queries, but a simple, copy-and-extend
 * class skeleton.
 * 
 * Use the method filterQueryParms(Map<String, String[]>) to filter your query request parameters and remap. For
 * example, if the value of name parm "foo" should have a leading '/' before it can be used, like itemType, then
 * you can alter the name/parm mapping here.
 *   
 */
public abstract class AbstractFeedItemQuery extends AbstractService implements IFeedItemQuery {

	/**
	 * {@inheritDoc} Uses the utility method {@link ItemQueryUtils#buildCacheKey(Map)} to create a cache key.
	 */
	public String getCacheKey(Map queryParms) {
		// Built from whatever map is passed. getItems passes the caller's unfiltered parameters.
		return ItemQueryUtils.buildCacheKey(queryParms);
	}
	
	/**
	 * {@inheritDoc} Creates a response object loaded with items queried from the changeevents table.
	 */
	public Response getItems(Map<String, String[]> queryParms, Timestamp since, int maxResults) throws FeedItemNotFoundException, FeedBadRequestException, TeamRepositoryException {	
		// copy the query's parm map into a new, local HashMap. This way we can use this to build a cache key
		// while retaining an un-altered copy of the query parm map.
		Map<String, String[]> filteredParms = new HashMap<String, String[]>(queryParms.size());
		// Copied so filterQueryParms may alter or remap entries without touching queryParms, which
		// still feeds the cache key and the title.
		for (Iterator<Map.Entry<String, String[]>> e = queryParms.entrySet().iterator(); e.hasNext(); ) {
			Map.Entry<String, String[]> entry = e.next();
			filteredParms.put(entry.getKey(), entry.getValue());
		}
		
		filteredParms = filterQueryParms(filteredParms);
		// A null from the filter is treated as no parameters at all.
		if (filteredParms == null) filteredParms = new HashMap<String, String[]>();
		
		List<IChangeEvent> changeEvents = getChangeEvents(filteredParms, since, maxResults);
		// Cache key and title use the original parameters, so a remap in filterQueryParms changes
		// neither.
		return new IFeedItemQuery.Response(changeEvents, getCacheKey(queryParms), null, getDocTitle(queryParms));
	}
	
	/**
	 * Queries the change events table and retrieves an unfiltered list of activities. 
	 * 
	 * @param queryParms  A Map mapping composite keys to String[] values of named parameters.
	 * @param since  The date since which we're retrieving items
	 * @param maxResults  The max number of results requested in this query
	 * @return  A list of IChangeEvent objects
	 * @throws FeedItemNotFoundException  in the event that a reference within a query or represenation can't be resolved
	 * @throws FeedBadRequestException  If an invalid request parameter was detected
	 * @throws TeamRepositoryException  For all other problems
	 */
	protected List<IChangeEvent> getChangeEvents(Map<String, String[]> queryParms, Timestamp since, int maxResults) throws FeedItemNotFoundException, FeedBadRequestException, TeamRepositoryException {	
		// Only the first value of each named parameter is used. category is the exception and is
		// passed whole.
		String processArea = null, typeName = null, user = null, author = null, contributor = null;
		String[] values = null;
		values = queryParms.get("processArea");
		if (values != null) processArea = values[0];
		values = queryParms.get("itemType");
		if (values != null) typeName = values[0];
		values = queryParms.get("user");
		if (values != null) user = values[0];
		values = queryParms.get("author");
		if (values != null) author = values[0];
		values = queryParms.get("contributor");
		if (values != null) contributor = values[0];
		
		// user replaces any author or contributor given in the request.
		if (user != null) {
			// we're interested in changes that the user has been involved in, 
			// whether she's an author, contributor or either
			author = user;
			contributor = user;
		}
		
		String[] categories = queryParms.get("category");
		
		IQueryService queryService = getService(IQueryService.class);
		IContributorService contributorService = getService(IContributorService.class);
		IChangeEventService changeEventService = getService(IChangeEventService.class);
		
		// true only when user was given. Author and contributor then match as alternatives instead
		// of both being required.
		boolean authorOrContrib = (user != null);   // if this is true, then we'll do an override (logical OR) between contrib and author
		List changeEvents = FeedUtils.queryChangeEvents(queryService, changeEventService, contributorService, 
				since, maxResults, typeName, author, contributor, authorOrContrib, categories, processArea);
		
		return changeEvents;
	}
	
	/**
	 * Formulates a doc title describing the set of criteria used in constructing the request.
	 * 
	 * @param queryParms  The parm map
	 * @return  An AtomDoc title string
	 */
	protected String getDocTitle(Map<String, String[]> queryParms) {
		StringBuffer buf = new StringBuffer(256);
		
		buf.append("Jazz notifications");
		
		String[] itemType = queryParms.get("itemType");
		String[] category = queryParms.get("category");
		String[] user = queryParms.get("user");
		String[] author = queryParms.get("author");
		String[] contributor = queryParms.get("contributor");
		
		boolean bufArgs = false;
		
		// Example: itemType=a, category={b,c}, user=u gives "Jazz notifications for itemType: a,
		// category: b, category: c, user: u".
		if ((itemType != null) && (itemType[0] != null)) {
			buf.append(" for itemType: " + itemType[0]);
			bufArgs = true;
		}
		
		// Only the first category is null-checked; every element is then listed.
		if ((category != null) && (category[0] != null)) {
			for (String cat : category) {
				if (bufArgs) {
					buf.append(", ");
				} else {
					buf.append(" for ");
				}
				
				buf.append("category: " + cat);
				bufArgs = true;
			}
		}
		
		// user takes precedence over author and contributor in the title, as it does in the query.
		if ((user != null) && (user[0] != null)) {
			if (bufArgs) {
				buf.append(", ");
			} else {
				buf.append(" for ");
			}
			
			buf.append("user: " + user[0]);
			bufArgs = true;
		} else {
			// do author[0] and contributor[0] if user[0] doesn't exist

			if ((author != null) && (author[0] != null)) {
				if (bufArgs) {
					buf.append(", ");
				} else {
					buf.append(" for ");
				}

				buf.append("author: " + author[0]);
				bufArgs = true;
			}

			if ((contributor != null) && (contributor[0] != null)) {
				if (bufArgs) {
					buf.append(", ");
				} else {
					buf.append(" for ");
				}

				buf.append("contributor: " + contributor[0]);
				bufArgs = true;
			}
		}
		
		return buf.toString();
	}
	
	/**
	 * A subclass may override this method to filter and/or remap query parms before
	 * any querying is done. After this method is called, server processing of the 
	 * remapped query parms will begin.
	 * 
	 * @param queryParms  Map of parms which the caller is willing to pass you.
	 * @return  Query parms that this service is willing to process
	 */
	protected Map<String, String[]> filterQueryParms(Map<String, String[]> queryParms) {
		// Returns the same map unchanged. An override may return null, which getItems treats as
		// empty.
		return queryParms;
	}
	
	protected abstract IQueryService getQueryService();
	protected abstract IContributorService getContributorService();
	protected abstract IChangeEventService getChangeEventService();

}
