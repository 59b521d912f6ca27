package com.ibm.team.repository.service.jts.internal.userregistry.ldap;

import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.query.BaseChangeEventQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IChangeEventService;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.Messages;
import com.ibm.team.repository.service.feed.AbstractFeedItemQuery;
import com.ibm.team.repository.service.feed.FeedBadRequestException;
import com.ibm.team.repository.service.feed.FeedItemNotFoundException;
import com.ibm.team.repository.service.feed.IFeedItemQuery;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public class LDAPFeedItemQuery extends AbstractFeedItemQuery {
    // NL-enabled strings
    private static final String NLS_allUserRecordChanges = "LDAPFeedItemQuery.allUserRecordChanges"; //$NON-NLS-1$
    private static final String NLS_allUserRecordChangesSince = "LDAPFeedItemQuery.allUserRecordChangesSince"; //$NON-NLS-1$
    private static final String NLS_ambiguousUsersSinceTitle = "LDAPFeedItemQuery.ambiguousUsersSinceTitle"; //$NON-NLS-1$
    private static final String NLS_ambiguousUsersTitle = "LDAPFeedItemQuery.ambiguousUsersTitle"; //$NON-NLS-1$
    private static final String NLS_danglingUserRecordInUserRegistrySinceTitle = "LDAPFeedItemQuery.danglingUserRecordInUserRegistrySinceTitle"; //$NON-NLS-1$
    private static final String NLS_danglingUserRecordInUserRegistryTitle = "LDAPFeedItemQuery.danglingUserRecordInUserRegistryTitle"; //$NON-NLS-1$
    private static final String NLS_errorsDuringLDAPNightlySyncSinceTitle = "LDAPFeedItemQuery.errorsDuringLDAPNightlySyncSinceTitle"; //$NON-NLS-1$
    private static final String NLS_errorsDuringLDAPNightlySyncTitle = "LDAPFeedItemQuery.errorsDuringLDAPNightlySyncTitle"; //$NON-NLS-1$
    private static final String NLS_invalidChangeTypeTitle = "LDAPFeedItemQuery.invalidChangeTypeTitle"; //$NON-NLS-1$
    private static final String NLS_invalidUsersInUserRegistrySinceTitle = "LDAPFeedItemQuery.invalidUsersInUserRegistrySinceTitle"; //$NON-NLS-1$
    private static final String NLS_invalidUsersInUserRegistryTitle = "LDAPFeedItemQuery.invalidUsersInUserRegistryTitle"; //$NON-NLS-1$
    private static final String NLS_usersImportedSinceTitle = "LDAPFeedItemQuery.usersImportedSinceTitle"; //$NON-NLS-1$
    private static final String NLS_usersImportedTitle = "LDAPFeedItemQuery.usersImportedTitle"; //$NON-NLS-1$
    private static final String NLS_usersUpdatedSinceTitle = "LDAPFeedItemQuery.usersUpdatedSinceTitle"; //$NON-NLS-1$
    private static final String NLS_usersUpdatedTitle = "LDAPFeedItemQuery.usersUpdatedTitle"; //$NON-NLS-1$

    // localized messages
    private Messages messages = Messages.getMessages(LDAPNightlySyncService.class);

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.repository.service.feed.IFeedItemQuery#getItems(java.util.Map, java.sql.Timestamp, int)
     */
    public IFeedItemQuery.Response getItems(Map<String, String[]> queryParms, Timestamp since, int maxResults)
            throws FeedItemNotFoundException, FeedBadRequestException, TeamRepositoryException {
        // get changeType, if any
        String changeType = null;
        if (queryParms.containsKey("changeType")) { //$NON-NLS-1$
            String[] changeTypes = queryParms.get("changeType"); //$NON-NLS-1$
            changeType = changeTypes[0];
        }

        // create query
        IItemQuery changeEventQuery = this.createQuery(changeType, since);

        // set maximum number of change events to retrieve
        changeEventQuery.setResultLimit(maxResults);

        // run query
        Collection<IChangeEvent> changeEvents = query(changeEventQuery);

        // get title
        String title = this.getTitle(changeType, since);

        // return result
        return new IFeedItemQuery.Response(changeEvents, null, null, title);
    }

    /**
     * Creates a query that will retrieve Current Change Events relating to the LDAP Nightly Sync service.
     * 
     * @param changeType the action part of the stringExtension
     * @param since the date of the oldest change to be reported
     * @return a query for IChangeEvent objects
     */
    private IItemQuery createQuery(String changeType, Timestamp since) {
        // Change Event Query model
        final BaseChangeEventQueryModel.ChangeEventQueryModel MODEL = BaseChangeEventQueryModel.ChangeEventQueryModel.ROOT;

        // create Q
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(MODEL);

        // get predicate
        IPredicate predicate = this.createPredicate(changeType, since);

        // see if predicate was created
        if (predicate != null) {
            // filter Q by predicate
            query.filter(predicate);
        }

        // return Q
        return query;
    }

    /**
     * Creates a predicate that filters the list of Current Change Events returned by the query so that it only
     * includes change events from the LDAP Nightly Sync service. The predicate further filters records by their
     * 'Action' stringExtension and by their modification date, if this data is available.
     * 
     * @param changeType the action part of the stringExtension
     * @param since the date of the oldest change to be reported
     * @return an IPredicate that may be passed in to query items
     */
    private IPredicate createPredicate(String changeType, Timestamp since) {
        // Change Event Query model
        final BaseChangeEventQueryModel.ChangeEventQueryModel MODEL = BaseChangeEventQueryModel.ChangeEventQueryModel.ROOT;

        // create predicate builder and set it to filter by change event category
        IPredicate categoryPredicate = MODEL.eventCategory()._eq("LDAPNightlySync"); //$NON-NLS-1$

        // set predicate to filter by stringExtension 'Action' if changeType is not null
        IPredicate changeTypePredicate = null;
        if (changeType != null) {
            changeTypePredicate = MODEL.stringExtensions()._eqKeyValue("Action", //$NON-NLS-1$
                    changeType);
        }

        // if date was provided, set predicate to filter by modification date greater than or equal to provided date
        IPredicate datePredicate = null;
        if (since != null) {
            datePredicate = MODEL.modified()._gtOrEq(since);
        }

        // return predicate (dependent on which values were provided)
        if (changeTypePredicate != null && datePredicate != null) {
            return categoryPredicate._and(changeTypePredicate)._and(datePredicate);
        } else if (changeTypePredicate != null) {
            return categoryPredicate._and(changeTypePredicate);
        } else if (datePredicate != null) {
            return categoryPredicate._and(datePredicate);
        } else {
            return categoryPredicate;
        }
    }

    /**
     * Returns a localized string describing who the user records are being retrieved across all of time (if 'since' date
     * is not given) or since the given date (if the since date is given).
     * 
     * @param changeType the type of change events to retrieve
     * @param since the date of the oldest change to be reported
     * @return a localized string describing who the user records are being retrieved
     */
    private String getTitle(String changeType, Timestamp since) {
        if (since == null) {
            if (changeType != null) {
                if (changeType.equals("Imported")) { //$NON-NLS-1$
                    return this.messages.getClientString(NLS_usersImportedTitle);
                } else if (changeType.equals("Updated")) { //$NON-NLS-1$
                    return this.messages.getClientString(NLS_usersUpdatedTitle);
                } else if (changeType.equals("Ambiguous")) { //$NON-NLS-1$
                    return this.messages.getClientString(NLS_ambiguousUsersTitle);
                } else if (changeType.equals("Error")) { //$NON-NLS-1$
                    return this.messages.getClientString(NLS_errorsDuringLDAPNightlySyncTitle);
                } else if (changeType.equals("Invalid")) { //$NON-NLS-1$
                    return this.messages.getClientString(NLS_invalidUsersInUserRegistryTitle);
                } else if (changeType.equals("Dangling")) { //$NON-NLS-1$
                    return this.messages.getClientString(NLS_danglingUserRecordInUserRegistryTitle);
                } else {
                    return this.messages.getClientString(NLS_invalidChangeTypeTitle,
                            new Object[] { "Imported", "Updated", //$NON-NLS-1$ //$NON-NLS-2$
                            "Ambiguous", //$NON-NLS-1$
                            "Error", //$NON-NLS-1$
                            "Dangling", //$NON-NLS-1$
                            "Invalid" }); //$NON-NLS-1$
                }
            } else {
                return this.messages.getClientString(NLS_allUserRecordChanges);
            }
        } else {
            String sinceValue = DateFormat.getInstance().format(since);
            if (changeType != null) {
                if (changeType.equals("Imported")) { //$NON-NLS-1$
                    return this.messages.getClientString(NLS_usersImportedSinceTitle, new Object[] { sinceValue });
                } else if (changeType.equals("Updated")) { //$NON-NLS-1$
                    return this.messages.getClientString(NLS_usersUpdatedSinceTitle, new Object[] { sinceValue });
                } else if (changeType.equals("Ambiguous")) { //$NON-NLS-1$
                    return this.messages.getClientString(NLS_ambiguousUsersSinceTitle, new Object[] { sinceValue });
                } else if (changeType.equals("Error")) { //$NON-NLS-1$
                    return this.messages.getClientString(NLS_errorsDuringLDAPNightlySyncSinceTitle, new Object[] { sinceValue });
                } else if (changeType.equals("Invalid")) { //$NON-NLS-1$
                    return this.messages.getClientString(NLS_invalidUsersInUserRegistrySinceTitle, new Object[] { sinceValue });
                } else if (changeType.equals("Dangling")) { //$NON-NLS-1$
                    return this.messages.getClientString(NLS_danglingUserRecordInUserRegistrySinceTitle, new Object[] { sinceValue });
                } else {
                    return this.messages.getClientString(NLS_invalidChangeTypeTitle,
                            new Object[] { "Imported", "Updated", //$NON-NLS-1$ //$NON-NLS-2$
                            "Ambiguous", //$NON-NLS-1$
                            "Error", //$NON-NLS-1$
                            "Dangling", //$NON-NLS-1$
                            "Invalid" }); //$NON-NLS-1$
                }
            } else {
                return this.messages.getClientString(NLS_allUserRecordChangesSince, new Object[] { sinceValue });
            }
        }
    }

    /**
     * Runs the query passed in.
     * 
     * @param query a query for Current Change Event objects
     * @return a list of Current Change Event objects that pass the filter criteria in the query
     * @throws TeamRepositoryException if the change event items cannot be retrieved from the query
     */
    private Collection<IChangeEvent> query(IItemQuery query) throws TeamRepositoryException {
        // create result
        IItemQueryResult aResult = this.getServerQueryService().queryItems(query, IQueryService.EMPTY_PARAMETERS);
        try {
            // create collection to store all change event records
            Collection<IChangeEvent> allChangeEvents = new ArrayList<IChangeEvent>(25);

            // get the retrieved items
            while (aResult.hasNext()) {
                IFetchResult changeEventRecords = this.getRepositoryItemService().fetchItemsPermissionAware(
                        aResult.nextHandles(100), IRepositoryItemService.COMPLETE);
                allChangeEvents.addAll(changeEventRecords.getRetrievedItems());
            }

            // return result
            return allChangeEvents;
        } finally {
            // close result
            aResult.close();
        }
    }

    /**
     * Returns the Server Query Service for persistence layer access to RTC items
     * 
     * @return the Server Query Service for persistence layer access
     */
    private IServerQueryService getServerQueryService() {
        return (IServerQueryService) this.getService(IServerQueryService.class);
    }

    /**
     * Returns the Repository Item Service for repository item management.
     * 
     * @return the Repository Item Service for repository item management.
     */
    private IRepositoryItemService getRepositoryItemService() {
        return (IRepositoryItemService) this.getService(IRepositoryItemService.class);
    }

    /*
     * No Change Event Service is provided.
     */
    protected IChangeEventService getChangeEventService() {
        return null;
    }

    /*
     * No Contributor Service is provided.
     */
    protected IContributorService getContributorService() {
        return null;
    }

    /*
     * Returns the Query Service.
     */
    protected IQueryService getQueryService() {
        return (IQueryService) this.getService(IQueryService.class);
    }
}
