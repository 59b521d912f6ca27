/*
 * Supplies a feed query with change events from the enterprise event category, and with the
 * repository services the inherited feed machinery asks for. The base class calls getChangeEvents
 * with a start time and a result cap. Each service getter looks its service up through getService
 * on every call and casts it, so the class keeps no service references of its own.
 */
package com.ibm.team.enterprise.internal.feed.service;

import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IChangeEventService;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.feed.AbstractFeedItemQuery;
import com.ibm.team.repository.service.feed.FeedBadRequestException;
import com.ibm.team.repository.service.feed.FeedItemNotFoundException;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EnterpriseFeedItemQuery extends AbstractFeedItemQuery {
    
    /**
     * One logger for the class; it records each query's start time and how many events came back.
     */
    private static final Log logger = LogFactory.getLog(EnterpriseFeedItemQuery.class);

    /**
     * Returns the change events of the enterprise event category that occurred since the given time.
     */
    @Override
    protected List<IChangeEvent> getChangeEvents(Map<String, String[]> queryParms,	Timestamp since, int maxResults) 
        throws FeedItemNotFoundException, FeedBadRequestException, TeamRepositoryException {
        logger.debug("Query change events since " + since);
        IChangeEventService service = (IChangeEventService) this.getService(IChangeEventService.class);
        // The category list, the since timestamp and maxResults are the only values given; the
        // remaining arguments are passed as null or false.
        List<IChangeEvent> changeEvents = service.findByQuery(Arrays.asList(new String[] {"com.ibm.team.enterprise.event.category"}), null, null, null, false, null, since, maxResults);
        logger.debug("Number of events found: " + changeEvents.size() + " since " + since);
        return changeEvents;
    }

    @Override
    protected IQueryService getQueryService() {
        return (IQueryService) this.getService(IQueryService.class);
    }

    @Override
    protected IContributorService getContributorService() {
        return (IContributorService) this.getService(IContributorService.class);
    }

    @Override
    protected IChangeEventService getChangeEventService() {
        return (IChangeEventService) this.getService(IChangeEventService.class);
    }

}
