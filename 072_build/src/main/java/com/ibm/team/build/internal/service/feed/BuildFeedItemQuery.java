package com.ibm.team.build.internal.service.feed;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.internal.service.Messages;
import com.ibm.team.build.internal.service.QueryHelper;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.query.BaseChangeEventQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IItemHandleInputArg;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IStringInputArg;
import com.ibm.team.repository.common.service.IChangeEventService;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.feed.AbstractFeedItemQuery;
import com.ibm.team.repository.service.feed.FeedBadRequestException;
import com.ibm.team.repository.service.feed.FeedItemNotFoundException;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Creates a feed of build result change events.
 */
public class BuildFeedItemQuery extends AbstractFeedItemQuery {

    private static final String CONFIG_PROPERTY_MAX_DEFINITIONS = "BuildFeedItemQuery.maxDefinitions"; //$NON-NLS-1$
    private static final String CONFIG_PROPERTY_MAX_PROCESSAREAS = "BuildFeedItemQuery.maxProcessAreas"; //$NON-NLS-1$
    private final Integer MAX_QUERY_ARGUMENTS = 1000;


    public IChangeEventService getChangeEventService() {
        return (IChangeEventService) getService(IChangeEventService.class);
    }

    public IContributorService getContributorService() {
        return (IContributorService) getService(IContributorService.class);
    }

    public IQueryService getQueryService() {
        return (IQueryService) getService(IQueryService.class);
    }

    private IServerQueryService getServerQueryService() {
        return (IServerQueryService) getService(IServerQueryService.class);
    }

    public List<IChangeEvent> getChangeEvents(Map<String, String[]> queryParms, Timestamp since, int maxResults) throws FeedItemNotFoundException,
            FeedBadRequestException, TeamRepositoryException {

        String[] users = queryParms.get("user"); //$NON-NLS-1$
        if (users == null || users.length < 1 || users[0].length() == 0) {
            // Return an empty list if there is no user.
            return new ArrayList<IChangeEvent>();
        }
        String userId = users[0];

        try {
            List<IProcessArea> processAreas = new ArrayList<IProcessArea>();
            String[] definitions = getDefinitions(queryParms, userId);

            // If no definitions were found, get the user's process areas
            if (definitions.length < 1) {
                int maxProcessAreas = getMaxProcessAreas();
                processAreas = getUsersProcessAreas(userId);

                // Don't allow the user to proceed if they have too many process
                // areas
                if (processAreas.size() > maxProcessAreas) {
                    if (getLog().isInfoEnabled()) {
                        getLog().info(
                                NLS.bind(Messages.getServerString("BuildFeedItemQuery_PROCESS_AREA_LIMIT_EXCEEDED"), maxProcessAreas, new Object[] { //$NON-NLS-1$
                                        processAreas.size(), userId }));
                    }

                    return new ArrayList<IChangeEvent>();
                }
            } else {
                // Don't allow the user to query across too many definitions
                int maxDefs = getMaxDefinitions();
                if (definitions.length > maxDefs) {
                    if (getLog().isInfoEnabled()) {
                        getLog().info(
                                NLS.bind(Messages.getServerString("BuildFeedItemQuery_DEFS_LIMIT_EXCEEDED"), maxDefs, new Object[] { //$NON-NLS-1$
                                        definitions.length, userId }));
                    }

                    return new ArrayList<IChangeEvent>();
                }
            }

            String[] states = queryParms.get("buildState"); //$NON-NLS-1$
            String[] statuses = queryParms.get("buildStatus"); //$NON-NLS-1$

            // Query team build results
            List<IChangeEvent> changeEvents = queryChangeEvents(definitions, processAreas, states, statuses, userId, since, maxResults);

            return changeEvents;
        } catch (LicenseNotGrantedException gnge) {
            return new ArrayList<IChangeEvent>();
        }
    }

    /**
     * Get the build definitions that should be used to query for change events
     * using the queryParms.
     * 
     * @param queryParms
     *            the map of parameters with which to query.
     * @param userId
     *            the requesting user ID.
     * @return the build definitions that should be used in the atom query.
     * @throws TeamRepositoryException
     */
    private String[] getDefinitions(Map<String, String[]> queryParms, String userId) throws TeamRepositoryException {

        IRepositoryItemService service = (IRepositoryItemService) getService(IRepositoryItemService.class);

        // Use a set to strip out any duplicate definitions
        Set<String> uniqueDefinitionIds = new HashSet<String>();

        // Get any definitions passed in using UUID, fetch them and extract the
        // IDs
        String[] definitionUuids = queryParms.get("buildDefinitionUUID"); //$NON-NLS-1$
        if (definitionUuids != null) {
            List<IBuildDefinitionHandle> handles = new ArrayList<IBuildDefinitionHandle>();

            // Check if we actually have a valid UUID string before using it to
            // create a handle
            for (String definitionUuid : definitionUuids) {
                try {
                    IBuildDefinitionHandle handle = (IBuildDefinitionHandle) IBuildDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(definitionUuid),
                            null);
                    handles.add(handle);
                } catch (IllegalArgumentException iae) {
                    // Not a valid UUID string, skip it
                }
            }

            // Proceed if there are any valid handles
            if (!handles.isEmpty()) {
                IBuildDefinitionHandle[] handleArray = handles.toArray(new IBuildDefinitionHandle[handles.size()]);
                IItem[] definitionItems = service.fetchItems(handleArray, new String[] { IBuildDefinition.PROPERTY_ID });

                for (IItem item : definitionItems) {
                    // If the handle was invalid, an item may not be returned
                    if (item != null) {
                        uniqueDefinitionIds.add(((IBuildDefinition) item).getId());
                    }
                }
            }
        }

        // Add any definitions passed in using their ID
        String[] definitionIds = queryParms.get("buildDefinition"); //$NON-NLS-1$
        if (definitionIds != null) {
            uniqueDefinitionIds.addAll(Arrays.asList(definitionIds));
        }

        return uniqueDefinitionIds.toArray(new String[uniqueDefinitionIds.size()]);
    }

    /**
     * Query for build result change events associated with the given
     * parameters.
     * 
     * @param definitions
     *            the build definitions
     * @param processAreas
     *            the process areas
     * @param states
     *            the build states (result.state)
     * @param statuses
     *            the build statuses (result.status)
     * @param userId
     *            the requesting user ID
     * @param since
     *            the earliest event time, or null
     * @param maxResults
     *            the maximum number of results to return
     * @throws TeamRepositoryException
     */
    private List<IChangeEvent> queryChangeEvents(String[] definitions, List<IProcessArea> processAreas, String[] states, String[] statuses, String userId,
            Timestamp since, int maxResults) throws TeamRepositoryException {
        List<Object> queryArgs = new ArrayList<Object>();
        List<IChangeEvent> changeEvents = new ArrayList<IChangeEvent>();

        // Get the max number of variable query args supported
        int maxQueryArguments = getMaxQueryArguments();

        if (definitions.length > 0 || processAreas.size() > 0) {
            states = toUpper(states);
            statuses = toUpper(statuses);

            // build result change event query root
            BaseChangeEventQueryModel.ChangeEventQueryModel model = BaseChangeEventQueryModel.ChangeEventQueryModel.ROOT;
            IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
            IPredicate predicate = model.eventCategory()._eq("com.ibm.team.build.category.BuildResultChanged"); //$NON-NLS-1$

            // match the build definitions
            if (definitions.length > 0) {
                queryArgs.addAll(Arrays.asList(definitions));
                IStringInputArg[] definitionArgs = new IStringInputArg[definitions.length];
                for (int i = 0; i < definitionArgs.length; i++) {
                    definitionArgs[i] = query.newStringArg();
                }
                IPredicate definitionPredicate = null;

                // If we've reached the limit of supported query arguments,
                // we'll need to create query sub sets.
                if (definitions.length > maxQueryArguments) {
                    // We'll need to iterate through the available args and
                    // create sub lists.
                    List<IPredicate> definitionList = new ArrayList<IPredicate>();

                    for (int i = 0; i < definitions.length; i += maxQueryArguments) {
                        if (definitions.length - i < maxQueryArguments) {
                            IStringInputArg[] partDefinitionArgs = Arrays.copyOfRange(definitionArgs, i, definitions.length);
                            definitionList.add(model.stringExtensions()._inValues("build.IBuildResult.buildDefinitionId", partDefinitionArgs)); //$NON-NLS-1$
                        } else {
                            IStringInputArg[] partDefinitionArgs = Arrays.copyOfRange(definitionArgs, i, i + maxQueryArguments);
                            definitionList.add(model.stringExtensions()._inValues("build.IBuildResult.buildDefinitionId", partDefinitionArgs)); //$NON-NLS-1$
                        }
                    }

                    // loop through the list and OR them together
                    for (IPredicate defPred : definitionList) {
                        if (definitionPredicate == null) {
                            definitionPredicate = defPred;
                        } else {
                            definitionPredicate = definitionPredicate._or(defPred);
                        }
                    }
                } else {
                    // we can stay as we are with 1 query
                    definitionPredicate = model.stringExtensions()._inValues("build.IBuildResult.buildDefinitionId", definitionArgs); //$NON-NLS-1$
                }

                predicate = predicate._and(definitionPredicate);
            }

            // match the process areas
            if (processAreas.size() > 0) {
                List<IItemHandle> pHs = new ArrayList<IItemHandle>();
                for (IProcessArea processArea : processAreas) {
                    pHs.add(processArea.getItemHandle());
                }

                queryArgs.addAll(pHs);
                IItemHandleInputArg[] processAreaArgs = new IItemHandleInputArg[pHs.size()];
                for (int i = 0; i < processAreaArgs.length; i++) {
                    processAreaArgs[i] = query.newItemHandleArg();
                }

                IPredicate processAreaPredicate = null;

                // If we've reached the limit of supported query arguments,
                // we'll need to create query sub sets.
                if (processAreas.size() > maxQueryArguments) {
                    // We'll need to iterate through the available args and
                    // create sub lists.
                    List<IPredicate> partProcessAreaPredicates = new ArrayList<IPredicate>();

                    for (int i = 0; i < processAreas.size(); i += maxQueryArguments) {
                        if (processAreas.size() - i < maxQueryArguments) {
                            IItemHandleInputArg[] partProcessAreaArgs = Arrays.copyOfRange(processAreaArgs, i, processAreas.size());
                            partProcessAreaPredicates.add(model.eventProcessArea()._in(partProcessAreaArgs));
                        } else {
                            IItemHandleInputArg[] partProcessAreaArgs = Arrays.copyOfRange(processAreaArgs, i, i + maxQueryArguments);
                            partProcessAreaPredicates.add(model.eventProcessArea()._in(partProcessAreaArgs));
                        }
                    }

                    // loop through the list and OR them together
                    for (IPredicate partProcessAreaPredicate : partProcessAreaPredicates) {
                        if (processAreaPredicate == null) {
                            processAreaPredicate = partProcessAreaPredicate;
                        } else {
                            processAreaPredicate = processAreaPredicate._or(partProcessAreaPredicate);
                        }
                    }
                } else {
                    // we can stay as we are with 1 query
                    processAreaPredicate = model.eventProcessArea()._in(processAreaArgs);
                }

                predicate = predicate._and(processAreaPredicate);
            }

            // match the build states
            if (states != null && states.length > 0) {
                queryArgs.addAll(Arrays.asList(states));
                IStringInputArg[] stateArgs = new IStringInputArg[states.length];
                for (int i = 0; i < stateArgs.length; i++) {
                    stateArgs[i] = query.newStringArg();
                }
                IPredicate statePredicate = null;

                // If we've reached the limit of supported query arguments,
                // we'll need to create query sub sets.
                if (states.length > maxQueryArguments) {
                    // We'll need to iterate through the available args and
                    // create sub lists.
                    List<IPredicate> stateList = new ArrayList<IPredicate>();

                    for (int i = 0; i < states.length; i += maxQueryArguments) {
                        if (states.length - i < maxQueryArguments) {
                            IStringInputArg[] partStateArgs = Arrays.copyOfRange(stateArgs, i, states.length);
                            stateList.add(model.stringExtensions()._inValues("build.IBuildResult.state", partStateArgs)); //$NON-NLS-1$
                        } else {
                            IStringInputArg[] partStateArgs = Arrays.copyOfRange(stateArgs, i, i + maxQueryArguments);
                            stateList.add(model.stringExtensions()._inValues("build.IBuildResult.state", partStateArgs)); //$NON-NLS-1$
                        }
                    }

                    // loop through the list and OR them together
                    for (IPredicate statePred : stateList) {
                        if (statePredicate == null) {
                            statePredicate = statePred;
                        } else {
                            statePredicate = statePredicate._or(statePred);
                        }
                    }
                } else {
                    // we can stay as we are with 1 query
                    statePredicate = model.stringExtensions()._inValues("build.IBuildResult.state", stateArgs); //$NON-NLS-1$
                }

                predicate = predicate._and(statePredicate);
            }

            // match the build statuses
            if (statuses != null && statuses.length > 0) {
                queryArgs.addAll(Arrays.asList(statuses));
                IStringInputArg[] statusArgs = new IStringInputArg[statuses.length];
                for (int i = 0; i < statusArgs.length; i++) {
                    statusArgs[i] = query.newStringArg();
                }
                IPredicate statusPredicate = null;

                // If we've reached the limit of supported query arguments,
                // we'll need to create query sub sets.
                if (statuses.length > maxQueryArguments) {
                    // We'll need to iterate through the available args and
                    // create sub lists.
                    List<IPredicate> statusList = new ArrayList<IPredicate>();

                    for (int i = 0; i < statuses.length; i += maxQueryArguments) {
                        if (statuses.length - i < maxQueryArguments) {
                            IStringInputArg[] partStatusArgs = Arrays.copyOfRange(statusArgs, i, statuses.length);
                            statusList.add(model.stringExtensions()._inValues("build.IBuildResult.status", partStatusArgs)); //$NON-NLS-1$
                        } else {
                            IStringInputArg[] partStatusArgs = Arrays.copyOfRange(statusArgs, i, i + maxQueryArguments);
                            statusList.add(model.stringExtensions()._inValues("build.IBuildResult.status", partStatusArgs)); //$NON-NLS-1$
                        }
                    }

                    // loop through the list and OR them together
                    for (IPredicate statusPred : statusList) {
                        if (statusPredicate == null) {
                            statusPredicate = statusPred;
                        } else {
                            statusPredicate = statusPredicate._or(statusPred);
                        }
                    }
                } else {
                    // we can stay as we are with 1 query
                    statusPredicate = model.stringExtensions()._inValues("build.IBuildResult.status", statusArgs); //$NON-NLS-1$
                }
                predicate = predicate._and(statusPredicate);
            }

            // match on userid if build is marked as personal
            IPredicate personalPredicate = model.stringExtensions()._eqKeyValue("build.IBuildResult.personalBuild", "true"); //$NON-NLS-1$ //$NON-NLS-2$
            IPredicate personalKeyNull = model.stringExtensions()._isNullValue("build.IBuildResult.personalBuild"); //$NON-NLS-1$
            IPredicate notPersonalPredicate = model.stringExtensions()._notEqKeyValue("build.IBuildResult.personalBuild", "true")._or(personalKeyNull); //$NON-NLS-1$ //$NON-NLS-2$
            queryArgs.add(userId);
            IPredicate requestorMatchesPredicate = model.stringExtensions()._eqKeyValue("build.IBuildResult.requestorId", query.newStringArg()); //$NON-NLS-1$

            IPredicate personalAndRequestorMatches = personalPredicate._and(requestorMatchesPredicate);
            IPredicate notPersonalOrIsPersonalWithMatchingRequestor = notPersonalPredicate._or(personalAndRequestorMatches);

            predicate = predicate._and(notPersonalOrIsPersonalWithMatchingRequestor);

            // match the since date
            if (since != null) {
                queryArgs.add(since);
                IPredicate sincePredicate = model.eventTime()._gtOrEq(query.newDateTimeArg());
                predicate = predicate._and(sincePredicate);
            }

            query.filter(predicate);
            QueryHelper helper = new QueryHelper(getServerQueryService(), (IRepositoryItemService) getService(IRepositoryItemService.class), true);
            IItem[] items = helper.queryItems(query, queryArgs.toArray(), IRepositoryItemService.COMPLETE, maxResults);

            for (IItem item : items) {
                changeEvents.add((IChangeEvent) item);
            }
        }
        return changeEvents;
    }

    /**
     * A helper method used to convert each string in the array to uppercase.
     * 
     * @param strings
     *            array of strings to be converted
     * @return the given array
     */
    private String[] toUpper(String[] strings) {
        if (strings != null) {
            for (int i = 0; i < strings.length; i++) {
                strings[i] = strings[i].toUpperCase(Locale.ENGLISH);
            }
        }
        return strings;
    }

    /**
     * Gets the given user's process areas.
     * 
     * @param userId
     *            the user ID
     * @return the process areas
     * @throws TeamRepositoryException
     */
    private List<IProcessArea> getUsersProcessAreas(String userId) throws TeamRepositoryException {

        List<IProcessArea> processAreas = new ArrayList<IProcessArea>();

        IContributorService contributorService = (IContributorService) getService(IContributorService.class);
        IContributorHandle contributorHandle = contributorService.fetchContributorByUserId(userId);

        // If no such user exists, return empty
        if (contributorHandle == null) {
            return new ArrayList<IProcessArea>();
        }

        IItem contributorItem = ((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchItem(contributorHandle, IRepositoryItemService.COMPLETE);
        IProcessServerService processServerService = (IProcessServerService) getService(IProcessServerService.class);

        for (IProcessArea processArea : processServerService.findProcessAreas((IContributor) contributorItem, null, null)) {
            processAreas.add(processArea);
        }
        return processAreas;
    }

    /**
     * Gets the maximum number of process areas that will be allowed in the
     * query. A missing or non-positive configuration value results in the
     * default (unlimited).
     */
    private int getMaxProcessAreas() {

        int maxProcessAreas = Integer.MAX_VALUE;
        Integer configValue = getIntegerConfigProperty(CONFIG_PROPERTY_MAX_PROCESSAREAS);
        if (configValue != null && configValue.intValue() > 0) {
            maxProcessAreas = configValue;
        }
        return maxProcessAreas;
    }

    /**
     * Gets the maximum number of build definitions that will be allowed in the
     * query. A missing or non-positive configuration value results in the
     * default (unlimited).
     */
    private int getMaxDefinitions() {

        int maxDefinitions = Integer.MAX_VALUE;
        Integer configMax = getIntegerConfigProperty(CONFIG_PROPERTY_MAX_DEFINITIONS);
        if (configMax != null && configMax.intValue() > 0) {
            maxDefinitions = configMax;
        }
        return maxDefinitions;
    }
    
    /**
     * Gets the maximum number of query arguments supported.
     */
    protected int getMaxQueryArguments() {
        return MAX_QUERY_ARGUMENTS;
    }
}
