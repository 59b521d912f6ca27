package com.ibm.team.build.internal.service.feed;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.internal.common.model.query.BaseBuildDefinitionQueryModel;
import com.ibm.team.build.internal.service.Messages;
import com.ibm.team.build.internal.service.QueryHelper;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.query.BaseChangeEventQueryModel;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IStringInputArg;
import com.ibm.team.repository.common.service.IChangeEventService;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IDataQueryResult;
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
 * Feed query returning the IChangeEvents of the build results that are of interest to the user.
 */
@SuppressWarnings("restriction")
public class BuildFeedItemQuery extends AbstractFeedItemQuery {
	
	private static final String CONFIG_PROPERTY_MAX_DEFINITIONS = "BuildFeedItemQuery.maxDefinitions"; //$NON-NLS-1$
		
	private final Integer MAX_QUERY_ARGUMENTS = 1000;
	
	public IChangeEventService getChangeEventService() {
		return (IChangeEventService)getService(IChangeEventService.class);
	}
	
	public IContributorService getContributorService() {
		return (IContributorService)getService(IContributorService.class);
	}
	
	public IQueryService getQueryService() {
		return (IQueryService)getService(IQueryService.class);
	}

	private IServerQueryService getServerQueryService() {
		return (IServerQueryService)getService(IServerQueryService.class);
	}
		
	public List<IChangeEvent> getChangeEvents(Map<String, String[]> queryParms, Timestamp since, int maxResults) 
		throws FeedItemNotFoundException, FeedBadRequestException, TeamRepositoryException {
		/*
		 * The build feed requires that a single user be specified. 
		 */
		String[] users = queryParms.get("user"); //$NON-NLS-1$
		if (users == null || users.length < 1 || users[0].length() == 0) {
			return new ArrayList<IChangeEvent>();
		}
		String userId = users[0];

		try {
			/*
			 * The user can filter by specifying a list of build definitions. This list could 
			 * be specified using either a definition UUID list, a definition list or a process area list
			 * (specified indirectly).
			 * 
			 * If no definitions are specified no events will be query'd
			 */
			String[] definitions = getDefinitions(queryParms, userId);
			if (definitions.length < 1) {
				return new ArrayList<IChangeEvent>();
			}
			
			/*
			 * When the feed query is limited based on a list of build definitions, and the number 
			 * of definitions exceeds a configurable limit, we're going to return nothing.  This will
			 * avoid asking for an obscene number of events.  It will be the responsibility of the 
			 * caller to take some corrective action (break down the list calls)
			 */
			int maxDefs = getMaxDefinitions();
			if (definitions.length > maxDefs) {
				if (getLog().isInfoEnabled()) {
					getLog().info(NLS.bind(Messages.getServerString("BuildFeedItemQuery_DEFS_LIMIT_EXCEEDED"), maxDefs, new Object[]{definitions.length, userId})); //$NON-NLS-1$
				}
				return new ArrayList<IChangeEvent>();
			}
			
			String[] states = queryParms.get("buildState"); //$NON-NLS-1$
			String[] statuses = queryParms.get("buildStatus"); //$NON-NLS-1$
					
			List<IChangeEvent> changeEvents = queryChangeEvents(definitions, states, statuses, userId, since, maxResults);
		
			return changeEvents;
			
		} catch (LicenseNotGrantedException e) {
			/*
			 * A user without the required license gets an empty feed instead of an error.
			 */
			return new ArrayList<IChangeEvent>();
		}	
	}

	/*
	 * Build up a list of build definitions to filter on.  The list comes from the build definition
	 * UUIDs and build definition ids given in the query.  If neither is given, the build definitions
	 * of the process areas that the user is a member of are used.
	 */
	private String[] getDefinitions(Map<String, String[]> queryParms, String userId) throws TeamRepositoryException {
		IRepositoryItemService service = (IRepositoryItemService)getService(IRepositoryItemService.class);
		Set<String> uniqueDefinitionIds = new HashSet<String>();
		/*
		 * If the caller is specifying a list of IBuildDefinitionHandle UUID values that
		 * they want feeds for.
		 */
		String[] definitionUuids = queryParms.get("buildDefinitionUUID"); //$NON-NLS-1$
		if (definitionUuids != null) {
			List<IBuildDefinitionHandle> handles = new ArrayList<IBuildDefinitionHandle>();
			for (String definitionUuid : definitionUuids) {
				IBuildDefinitionHandle handle = null;
				try {
					handle = (IBuildDefinitionHandle)IBuildDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(definitionUuid), null);
					handles.add(handle);
				} catch (IllegalArgumentException ex) {
					/*
					 * This exception is thrown when the UUID value is badly formed.  
					 * Simply ignore bad values;
					 */
				}
			}
			if (!handles.isEmpty()) {
				IBuildDefinitionHandle[] handleArray = handles.toArray(new IBuildDefinitionHandle[handles.size()]);
				/*
				 * We want to convert those definition handles back to the build definition id.
				 * this is the bridge between the handle world and change event world.
				 */
				IItem[] definitionItems = service.fetchItems(handleArray, new String[]{IBuildDefinition.PROPERTY_ID});
				for (IItem item : definitionItems) {
					if (item != null) {
						uniqueDefinitionIds.add(((IBuildDefinition)item).getId());
					}
				}
			}
		}
		/*
		 * If the caller is specifying a list of build definition identifiers (id's read only attribute
		 * of the IBuildDefinition interface)
		 */
		String[] definitionIds = queryParms.get("buildDefinition"); //$NON-NLS-1$
		if (definitionIds != null) {
			uniqueDefinitionIds.addAll(Arrays.asList(definitionIds));
		}
		/*
		 * If the caller didn't specify an explicit list of build definitions, 
		 * we'll base the list on the process areas that the user is a member of.
		 */
		if (uniqueDefinitionIds.isEmpty()) {
			uniqueDefinitionIds.addAll(getUsersBuildDefinitions(userId));
		}
		/*
		 * Return whatever list we've built up.
		 */
		return uniqueDefinitionIds.toArray(new String[uniqueDefinitionIds.size()]);
	}
	
	/*
	 * Issue the query for the build result change events
	 */
	private List<IChangeEvent> queryChangeEvents(String[] definitions, String[] states, String[] statuses, 
				String userId, Timestamp since, int maxResults) throws TeamRepositoryException {

		List<Object> queryArgs = new ArrayList<Object>();
		List<IChangeEvent> changeEvents = new ArrayList<IChangeEvent>();
		/*
		 * Do nothing if the definitions list is zero length
		 */
		if (definitions.length > 0) {
			states = toUpper(states);
			statuses = toUpper(statuses);
	
			BaseChangeEventQueryModel.ChangeEventQueryModel model = BaseChangeEventQueryModel.ChangeEventQueryModel.ROOT;
			IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
			
			/*
			 * The following describes the qualification check we're going to make for each change event
			 */
			
			/*
			 * the change event must be BuildResultChanged
			 */	
			IPredicate predicate = model.eventCategory()._eq("com.ibm.team.build.category.BuildResultChanged"); //$NON-NLS-1$
			/*
			 * Filter the query on the build definitions
			 */
			queryArgs.addAll(Arrays.asList(definitions));
			IStringInputArg[] definitionArgs = new IStringInputArg[definitions.length];
			for (int i= 0; i < definitionArgs.length; i++) {
				definitionArgs[i] = query.newStringArg();
			}
			IPredicate definitionPredicate = model.stringExtensions()._inValues("build.IBuildResult.buildDefinitionId", definitionArgs); //$NON-NLS-1$
			predicate = predicate._and(definitionPredicate);
			
			/*
			 * filter the query on the state of the build result
			 */
			if (states != null && states.length > 0) {
				queryArgs.addAll(Arrays.asList(states));
				IStringInputArg[] stateArgs= new IStringInputArg[states.length];
				for (int i= 0; i < stateArgs.length; i++) {
					stateArgs[i]  = query.newStringArg();
				}
				IPredicate statePredicate = model.stringExtensions()._inValues("build.IBuildResult.state", stateArgs); //$NON-NLS-1$
				predicate = predicate._and(statePredicate);
			}
			/*
			 * filter the query on the status of the build result
			 */
			
			if (statuses != null && statuses.length > 0) {
				queryArgs.addAll(Arrays.asList(statuses));
				IStringInputArg[] statusArgs= new IStringInputArg[statuses.length];
				for (int i= 0; i < statusArgs.length; i++) {
					statusArgs[i]  = query.newStringArg();
				}
				IPredicate statusPredicate = model.stringExtensions()._inValues("build.IBuildResult.status", statusArgs); //$NON-NLS-1$
				predicate = predicate._and(statusPredicate);
			}
			
			/*
			 * Filter the query so that we eliminate personal builds from other users builds.  If the
			 * build was marked as a personal build, the personal build must have originated from
			 * this specific user
			 */
			IPredicate personalPredicate = model.stringExtensions()._eqKeyValue("build.IBuildResult.personalBuild", "true");  //$NON-NLS-1$ //$NON-NLS-2$
			IPredicate personalKeyNull =  model.stringExtensions()._isNullValue("build.IBuildResult.personalBuild"); //$NON-NLS-1$
			IPredicate notPersonalPredicate = model.stringExtensions()._notEqKeyValue("build.IBuildResult.personalBuild", "true") //$NON-NLS-1$ //$NON-NLS-2$
											._or(personalKeyNull);
			queryArgs.add(userId);
			IPredicate requestorMatchesPredicate = model.stringExtensions()._eqKeyValue("build.IBuildResult.requestorId", query.newStringArg()); //$NON-NLS-1$
			IPredicate personalAndRequestorMatches = personalPredicate._and(requestorMatchesPredicate);			
		
			IPredicate notPersonalOrIsPersonalWithMatchingRequestor = notPersonalPredicate._or(personalAndRequestorMatches);
			predicate = predicate._and(notPersonalOrIsPersonalWithMatchingRequestor);
						
			if (since != null) {
				queryArgs.add(since);
				IPredicate sincePredicate = model.eventTime()._gtOrEq(query.newDateTimeArg());
				predicate = predicate._and(sincePredicate);
			}
			/*
			 * Apply the filter predicate.
			 */
			query.filter(predicate);
			
			/*
			 * Execute the query
			 */
			QueryHelper helper = new QueryHelper(getServerQueryService(), (IRepositoryItemService)getService(IRepositoryItemService.class), true);
			IItem[] items = helper.queryItems(query, queryArgs.toArray(), IRepositoryItemService.COMPLETE, maxResults);
			for (IItem item : items) {
				changeEvents.add((IChangeEvent)item);
			}
		}
		return changeEvents;
	}
	
	/*
	 * toUpper on entries in the array of strings
	 */
	private String[] toUpper(String[] strings) {
		if (strings != null) {
			for (int i=0; i < strings.length; i++) {
				strings[i] = strings[i].toUpperCase(Locale.ENGLISH);
			}
			return strings;
		}
		return strings;
	}
	
	/*
	 * Work through the list of process areas that the user is a member of and extract the build definitions.
	 */
	private List<String> getUsersBuildDefinitions(String userId) throws TeamRepositoryException {

		List<String> definitions = new ArrayList<String>();
		IContributorService contributorService = (IContributorService)getService(IContributorService.class);
		IContributorHandle contributorHandle = contributorService.fetchContributorByUserId(userId);
		if (contributorHandle == null) {
			return definitions;
		}
		BaseBuildDefinitionQueryModel.BuildDefinitionQueryModel queryModel = BaseBuildDefinitionQueryModel.BuildDefinitionQueryModel.ROOT;
		IDataQuery dataQuery = (IDataQuery) IDataQuery.FACTORY.newInstance(queryModel);
		dataQuery.select(queryModel.id());
		dataQuery.filter(queryModel.processArea().contributors().itemId()._eq(dataQuery.newUUIDArg()));
		
		IDataQueryResult result = getServerQueryService().queryData(dataQuery, new Object[] {contributorHandle.getItemId()});
		try {
			while (result.hasNext()) {
				IDataRow row = result.nextDataRow();
				String id = row.getString(0);
				definitions.add(id);
			}
		} finally {
			result.close();
		}
		return definitions;
	}
	
	/*
	 * The configured maximum number of definitions, or Integer.MAX_VALUE if none
	 * is configured or the configured value is not positive.
	 */
	private int getMaxDefinitions() {
		int maxDefinitions = Integer.MAX_VALUE;
		Integer configMax = getIntegerConfigProperty(CONFIG_PROPERTY_MAX_DEFINITIONS);
		if (configMax != null && configMax.intValue() > 0) {
			maxDefinitions = configMax.intValue();
		}
		return maxDefinitions;
	}

	@Override
	protected int getMaxQueryArguments() {
		return MAX_QUERY_ARGUMENTS;
	}
}
