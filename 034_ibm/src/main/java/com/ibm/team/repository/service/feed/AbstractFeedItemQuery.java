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
import java.util.List;
import java.util.Map;

/**
 * Base for feed queries. Results come from change events chosen by the query parameters.
 * Subclasses can rewrite the parameters in filterQueryParms or replace the query in
 * getChangeEvents.
 */
public abstract class AbstractFeedItemQuery
    extends AbstractService
    implements IFeedItemQuery
{
    
    
    /**
     * Build an etag-compatible cache key from the provided URL encoded query
     * parameters.
     * @param queryParms - the URL encoded query parameters
     * @return - string representing one unique query
     */
    public String getCacheKey(Map queryParms)
    {
        // The key is built from the parameters alone. The since time and maxResults are not part
        // of it.
        return ItemQueryUtils.buildCacheKey(queryParms);
    }
    
    /**
     * Only the query sees the filtered parameters. The cache key and the title always come from
     * the caller's map, so a filter cannot change the etag.
     */
    public Response getItems(Map<String, String[]> queryParms, Timestamp since, int maxResults) 
        throws FeedItemNotFoundException, 
               FeedBadRequestException, 
               TeamRepositoryException
    {
        // Make a copy of the given query parms and get the list of changeEvents optionally filtered through the hook.
        Map<String, String[]> filteredParms = new HashMap<String, String[]>(queryParms.size());

        // Copy it. Filtering could end up modifying our query map that we use for etags - we don't want that to happen.
        for (Map.Entry<String, String[]> entry : queryParms.entrySet())
        {
            // Shallow copy: the String[] values are shared with the caller's map. A filter must
            // replace an entry rather than write into its array, or the cache key and title change
            // as well.
            filteredParms.put(entry.getKey(), entry.getValue());
        }
        
        filteredParms = filterQueryParms(filteredParms);
        // A filter that returns null gives a query with no parameters instead of a
        // NullPointerException.
        if (filteredParms == null)
        {
            filteredParms = new HashMap<String, String[]>();
        }
        
        List<IChangeEvent> changeEvents = getChangeEvents(filteredParms, since, maxResults);
        
        // We still use the entire set of query parms provided by the user for the cache key and docTitle values
        return new Response(changeEvents,getCacheKey(queryParms), null, getDocTitle(queryParms));
    }

    /**
     * Perform the query - using the given filtered parms.
     * 
     * Used by this class to get the change events from which the entries will be created.
     * 
     * Generally subclasses should override this method and not the top-level getItems as the query mechanism
     * depends on the filtered query parm set.
     * 
     * @param queryParms - Filtered query parms
     * @param since - only change events after this time are queried
     * @param maxResults - the maximum number of change events to return
     * @return - the list of change events matching the parameters
     * @throws TeamRepositoryException
     * @throws FeedItemNotFoundException
     * @throws FeedBadRequestException
     *  
     */
    protected List<IChangeEvent> getChangeEvents(Map<String, String[]> queryParms, Timestamp since, int maxResults) 
            throws FeedItemNotFoundException, FeedBadRequestException, TeamRepositoryException
    {
        // Only the first value of each parameter is read. Parameters that are absent stay null.
        String processArea = null, typeName = null, user = null, author = null, contributor = null ;
        String[] values = null;
        
        values = queryParms.get("processArea");
        if(values != null)
        {
            processArea = values[0];
        }
        values = queryParms.get("itemType");
        if(values != null)
        {
            typeName = values[0];
        }
        values = queryParms.get("user");
        if(values != null)
        {
            user = values[0];
        }
        values = queryParms.get("author");
        if(values != null)
        {
            author = values[0];
        }
        values = queryParms.get("contributor");
        if(values != null)
        {
            contributor = values[0];
        }

        List changeEvents;
        
        // user replaces any author or contributor given. For example, user=a&author=b queries
        // author a or contributor a.
        if (user != null)
        {
            author = user;
            contributor = user;
        }
        
        String[] categories = queryParms.get("category");
        
        IQueryService queryService = getService(IQueryService.class);
        IContributorService contributorService = getService(IContributorService.class);
        IChangeEventService changeEventService = getService(IChangeEventService.class);

        // If we have a user parameter, this should use OR not AND in the query
        boolean authorOrContrib = (user != null) ? true : false;
        // Categories go through as the whole array, unlike the single values above.
        changeEvents = FeedUtils.queryChangeEvents(queryService, changeEventService, contributorService, since, maxResults, typeName, author, contributor, authorOrContrib, categories, processArea);
        
        return changeEvents;        
    }
    
    /**
     * Example: itemType=x&category=a&category=b gives "Jazz notifications for itemType: x,
     * category: a, category: b". bufArgs selects " for " before the first term and ", " after it.
     * When user is present, author and contributor are left out, as in the query.
     */
    protected String getDocTitle(Map<String, String[]> queryParms)
    {
        StringBuffer buf = new StringBuffer(256);
        buf.append("Jazz notifications");
        String[] itemType = queryParms.get("itemType");
        String[] category = queryParms.get("category");
        String[] user = queryParms.get("user");
        String[] author = queryParms.get("author");
        String[] contributor = queryParms.get("contributor");
        boolean bufArgs = false;
        if (itemType != null && itemType[0] != null)
        {
            buf.append(" for itemType: " + itemType[0]);
            bufArgs = true;
        }
        // Every category value is listed, but only when the first one is non-null.
        if (category != null && category[0] != null)
        {
            for (String cat : category)
            {
                if (bufArgs)
                {
                    buf.append(", ");
                }
                else
                {
                    buf.append(" for ");
                }
                buf.append("category: " + cat);
                bufArgs = true;
            }
        }
        if (user != null && user[0] != null)
        {
            // Can't ask for user AND author/contributor
            if (bufArgs)
                buf.append(", ");
            else
            {
                buf.append(" for ");
            }

            buf.append("user: " + user[0]);
            bufArgs = true;
        }
        else
        {
            
            if (author != null && author[0] != null)
            {
                if (bufArgs)
                    buf.append(", ");
                else
                {
                    buf.append(" for ");
                }

                buf.append("author: " + author[0]);
                bufArgs = true;
            }
            if (contributor != null && contributor[0] != null)
            {
                if (bufArgs)
                    buf.append(", ");
                else
                {
                    buf.append(" for ");
                }
                            
                 buf.append("contributor: " + contributor[0]);
                 bufArgs = true;
            }        
        }
        return buf.toString();
    }
    
    /**
     * Filter the queryParms, allowing subclasses to look at and modify the parameters, before doing the actual query.
     *
     * This is likely of interest only to subclasses that are doing some pre-processing to the query parameters in order to generate
     * a different complete set of parameters that is optimized for obtaining the 'real' query items.  Specifically, this is called early enough that the etag
     * handling uses changeevent parameters supplied directly from the user rather than any modified ones.
     *
     * @param queryParms - a copy of the URL encoded query parameters. Modifying this map does not affect the etag or cache-key
     * @return a filtered set of queryParms to use. The default implementation returns the queryParms passed in.
     */
    protected  Map<String, String[]> filterQueryParms(Map<String, String[]> queryParms)
    {
        // An override may return a new map. A null return is treated as an empty map.
        return queryParms;
    }
    
    protected abstract IQueryService getQueryService();
    protected abstract IContributorService getContributorService();
    protected abstract IChangeEventService getChangeEventService();
}
