/*
 * Serves a feed of change events recorded by the LDAP nightly sync. getItems reads an optional
 * changeType parameter and builds an item query on the change-event model, filtered by category,
 * action and modification time. It caps that query at maxResults, pages through all matches and
 * fetches each full record. A title is chosen from the same change type and since time and
 * returned with the events. The query and item services come from getService, while the
 * change-event and contributor service hooks return null here.
 */
package com.ibm.team.repository.service.internal.userregistry.ldap;

import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.query.BaseChangeEventQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IChangeEventService;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.feed.AbstractFeedItemQuery;
import com.ibm.team.repository.service.feed.FeedBadRequestException;
import com.ibm.team.repository.service.feed.FeedItemNotFoundException;
import com.ibm.team.repository.service.feed.IFeedItemQuery;
import com.ibm.team.repository.service.internal.userregistry.nls.Messages;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

@SuppressWarnings("nls")
public class LDAPFeedItemQuery extends AbstractFeedItemQuery {

    /**
     * Query parameter name; its first value selects both the Action filter and the feed title.
     */
    private static final String CHANGE_TYPE = "changeType";
    
    
    @Override
    protected IChangeEventService getChangeEventService() {
        return null;
    }

    @Override
    protected IContributorService getContributorService() {
        return null;
    }

    @Override
    protected IQueryService getQueryService() {
        return getService(IQueryService.class);
    }
    
    private IRepositoryItemService getRepositoryItemService() {
        return getService(IRepositoryItemService.class);   
    }

    /**
     * Only changeTypes[0] is read. If the key is present with an empty array, that access throws
     * ArrayIndexOutOfBoundsException.
     */
    @Override
    public IFeedItemQuery.Response getItems(Map<String, String[]> queryParms, Timestamp since,
            int maxResults) throws FeedItemNotFoundException, FeedBadRequestException, TeamRepositoryException {
        String changeType = null;
        if (queryParms.containsKey(CHANGE_TYPE)) {
            String[] changeTypes = queryParms.get(CHANGE_TYPE);
            changeType = changeTypes[0];
        }
        IItemQuery changeEventQuery = createQuery(changeType, since);
        // The cap is set on the query itself; query() then collects every page the service yields
        // for it.
        changeEventQuery.setResultLimit(maxResults);
        Collection<IChangeEvent> changeEvents = query(changeEventQuery);
        String title = getTitle(changeType, since);
        // Both the event collection and the title derive from the same changeType and since, so
        // the title always describes the filter that was applied.
        return new IFeedItemQuery.Response(changeEvents, null, null, title);
    }

    /**
     * Starts from the root of the change-event query model and attaches the combined predicate as
     * its filter.
     */
    private IItemQuery createQuery(String changeType, Timestamp since) {
        BaseChangeEventQueryModel.ChangeEventQueryModel model = BaseChangeEventQueryModel.ChangeEventQueryModel.ROOT;
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
        IPredicate predicate = createPredicate(changeType, since);
        if(predicate != null) {
            query.filter(predicate);
        }
        return query;
    }
    /**
     * Always restricts results to the LDAPNightlySync category, then ANDs an Action
     * string-extension match and a modified >= since bound when each is given. For example,
     * "Updated" with no since gives category AND Action=Updated, and with neither given the
     * category alone remains.
     */
    private IPredicate createPredicate(String changeType, Timestamp since) {
        BaseChangeEventQueryModel.ChangeEventQueryModel model = BaseChangeEventQueryModel.ChangeEventQueryModel.ROOT;
        IPredicate categoryPredicate = model.eventCategory()._eq("LDAPNightlySync");
        IPredicate changeTypePredicate = null;
        if (changeType != null) {
            changeTypePredicate = model.stringExtensions()._eqKeyValue("Action", changeType);
        }
        IPredicate datePredicate = null;
        if (since != null) {
            datePredicate = model.modified()._gtOrEq(since);
        }
        if (changeTypePredicate != null && datePredicate != null) {
            return categoryPredicate._and(changeTypePredicate)._and(datePredicate);
        }
        if (changeTypePredicate != null) {
            return categoryPredicate._and(changeTypePredicate);
            
        }
        if (datePredicate != null) {
            return categoryPredicate._and(datePredicate);
        }
        return categoryPredicate;
    }
    /**
     * A null since selects the plain titles; otherwise the since variants embed the formatted
     * time.
     */
    private String getTitle(String changeType, Timestamp since) {
        if(since == null) {
            return getTitleBasedOnChangeType(changeType);
        }
        return getTitleBasedOnChangeTypeAndTimestamp(changeType, since);
    }

    /**
     * The known types Imported, Updated, Ambiguous, Error, Invalid and Dangling are compared
     * case-sensitively. Any other value, such as "imported", becomes the invalid-change-type
     * message used as the title rather than failing the request. Note that the query still runs
     * with that unknown Action value. A null type gives the all-changes title.
     */
    private String getTitleBasedOnChangeType(String changeType) {
        if (changeType != null) {
            /* If change type is Imported, return the UsersImportedTitle */
            if (changeType.equals("Imported")) {
                return Messages.getClientString("_NoId.LDAPFeedItemQuery.UsersImportedTitle");
            }
            /* If change type is Updated, return the UsersUpdatedTitle */
            else if (changeType.equals("Updated")) {
               return Messages.getClientString("_NoId.LDAPFeedItemQuery.UsersUpdatedTitle");
            }
            else if (changeType.equals("Ambiguous")) {
                return Messages.getClientString("_NoId.LDAPFeedItemQuery.AmbiguousUsersTitle");
            }
            else if (changeType.equals("Error")) {
                return Messages.getClientString("_NoId.LDAPFeedItemQuery.ErrorsDuringLDAPNightlySyncTitle");
            }
            else if (changeType.equals("Invalid")) {
                return Messages.getClientString("_NoId.LDAPFeedItemQuery.InvalidUsersInUserRegistryTitle");
            }
            else if (changeType.equals("Dangling")) {
                return Messages.getClientString("_NoId.LDAPFeedItemQuery.DanglingUserRecordInUserRegistryTitle");
            } else {
                return constructInvalidChangeTypeError();
            }
        } else {
            return Messages.getClientString("_NoId.LDAPFeedItemQuery.AllUserRecordChanges");
        }
    }

    private String getTitleBasedOnChangeTypeAndTimestamp(String changeType, Timestamp since) {
        // DateFormat.getInstance uses the default locale's short date and time style, and the
        // result is bound as the single argument of every since title below.
        String sinceValue = DateFormat.getInstance().format(since);
        if (changeType != null) {
            /* If change type is Imported, return the UsersImportedSinceTitle */
            if (changeType.equals("Imported")) {
                return NLS.bind(Messages.getClientString("_NoId.LDAPFeedItemQuery.UsersImportedSinceTitle"), 
                        new Object[] { sinceValue });
            }
            /* If change type is Updated, return the UsersUpdatedSinceTitle */
            else if (changeType.equals("Updated")) {
               return NLS.bind(Messages.getClientString("_NoId.LDAPFeedItemQuery.UsersUpdatedSinceTitle"), 
                        new Object[] { sinceValue });
            }
            else if (changeType.equals("Ambiguous")) {
                return NLS.bind(Messages.getClientString("_NoId.LDAPFeedItemQuery.AmbiguousUsersSinceTitle"), 
                        new Object[] { sinceValue });
            }
            else if (changeType.equals("Error")) {
                return NLS.bind(Messages.getClientString("_NoId.LDAPFeedItemQuery.ErrorsDuringLDAPNightlySyncSinceTitle"), 
                        new Object[] { sinceValue });
            }
            else if (changeType.equals("Invalid")) {
                return NLS.bind(Messages.getClientString("_NoId.LDAPFeedItemQuery.InvalidUsersInUserRegistrySinceTitle"), 
                        new Object[] { sinceValue });
            }
            else if (changeType.equals("Dangling")) {
                return NLS.bind(Messages.getClientString("_NoId.LDAPFeedItemQuery.DanglingUserRecordInUserRegistrySinceTitle"), 
                        new Object[] { sinceValue });
            } else {
                return constructInvalidChangeTypeError();
            }
        } else {
            return NLS.bind(Messages.getClientString("_NoId.LDAPFeedItemQuery.AllUserRecordChangesSince"), 
                    new Object[] { sinceValue });
        }
    }

    /**
     * Binds the six accepted change-type names as message arguments so that the title can list
     * them.
     */
    private String constructInvalidChangeTypeError() {
        return NLS.bind(Messages.getClientString("_NoId.LDAPFeedItemQuery.InvalidChangeTypeTitle"), 
                new Object[] { "Imported", "Updated", "Ambiguous", "Error", "Dangling", "Invalid" });
    }

    
    /**
     * Fetches handles 25 at a time: the first page comes from queryItems and later ones from
     * fetchPage, using the page's token and next start position, until hasNext is false. Each
     * page's handles are resolved to complete items with fetchItems and appended, so the whole
     * result is held in memory. If the service fills each page, 60 matches arrive as 25, 25 and
     * 10.
     */
    private Collection<IChangeEvent> query(IItemQuery query) throws TeamRepositoryException {
        IItemQueryPage itemQueryPage = getQueryService().queryItems(query, IQueryService.EMPTY_PARAMETERS, 25);
        Collection<IChangeEvent> allChangeEvents = new ArrayList<IChangeEvent>(25);
        boolean hasMoreItems = true;
        while (hasMoreItems) {
            List changeEventHandles = itemQueryPage.getItemHandles();
            // A null or empty handle list skips fetchItems, but paging still continues.
            if (changeEventHandles != null && changeEventHandles.size() > 0) {
                IItemHandle[] itemHandles = 
                    (IItemHandle[]) changeEventHandles.toArray(new IItemHandle[changeEventHandles.size()]);
                IItem[] changeEventRecords = getRepositoryItemService().fetchItems(itemHandles, IRepositoryItemService.COMPLETE);
                addChangeEventRecords(allChangeEvents, changeEventRecords);
            }

            /* Check if there are any more items to process */
            hasMoreItems = itemQueryPage.hasNext();
            // Requests a new page only when one exists; the while condition tests the same flag on
            // the next pass.
            if (hasMoreItems) {
                itemQueryPage = (IItemQueryPage) getQueryService().fetchPage(
                        itemQueryPage.getToken(), itemQueryPage.getNextStartPosition(), 25);
            }
        }
        return allChangeEvents;
    }

    /**
     * Casts each fetched item to IChangeEvent. Because the query is built on the change-event
     * model, its items are expected to be change events; any other type would raise
     * ClassCastException.
     */
    private void addChangeEventRecords(Collection<IChangeEvent> allChangeEvents, IItem[] changeEventRecords) {
        for (IItem changeEventRecord : changeEventRecords) {
            allChangeEvents.add((IChangeEvent) changeEventRecord);    
        }
    }

}
