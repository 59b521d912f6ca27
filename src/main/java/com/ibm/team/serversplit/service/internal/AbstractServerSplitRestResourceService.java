/*
 * Serves as the shared base for a REST resource that reports on and controls server-split tasks,
 * which copy or purge project areas between servers. Concrete subclasses supply the REST
 * operations declared abstract here. The package-level helpers run repository queries, ordered
 * newest-modified first, that find tasks and routed project areas by project name, UUID or state.
 * generateTaskStatusForTask is the main assembly path: it fetches a task's project area and
 * activities, counts completed and running work, and fills a TaskStatusBean whose source comes
 * from the cached getSelfServerBean and whose target name comes from the friends configuration.
 * The nested static classes are JSON beans for that output, and TaskActionBean maps a task's
 * state, phase and operation to allowed actions and builds POST URLs for them.
 */
package com.ibm.team.serversplit.service.internal;

import com.ibm.juno.core.ClassMeta;
import com.ibm.juno.core.FormattedException;
import com.ibm.juno.core.ObjectList;
import com.ibm.juno.core.annotation.BeanProperty;
import com.ibm.juno.core.filters.CalendarFilter;
import com.ibm.juno.core.json.JsonSchemaSerializer;
import com.ibm.juno.core.json.JsonSerializer;
import com.ibm.juno.core.json.annotation.Json;
import com.ibm.juno.core.parser.ParseException;
import com.ibm.juno.core.serializer.SerializeException;
import com.ibm.juno.server.RestResponse;
import com.ibm.juno.server.annotation.Attr;
import com.ibm.team.jfs.app.friendsconfig.FriendsConfig;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IItemServiceIterator;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ItemServiceIteratorFactory;
import com.ibm.team.repository.service.JazzDefaultRestResource;
import com.ibm.team.repository.service.internal.IInternalPrimitiveTransactionService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.productregistry.IProductElementDescriptor;
import com.ibm.team.repository.service.productregistry.ProductRegistry;
import com.ibm.team.serversplit.common.IRoutedProjectArea;
import com.ibm.team.serversplit.common.IRoutedProjectAreaHandle;
import com.ibm.team.serversplit.common.IServerSplitActivity;
import com.ibm.team.serversplit.common.IServerSplitActivityHandle;
import com.ibm.team.serversplit.common.IServerSplitTask;
import com.ibm.team.serversplit.common.model.RoutedProjectArea;
import com.ibm.team.serversplit.common.model.ServerSplitOperation;
import com.ibm.team.serversplit.common.model.ServerSplitPhase;
import com.ibm.team.serversplit.common.model.ServerSplitState;
import com.ibm.team.serversplit.common.model.query.BaseRoutedProjectAreaQueryModel;
import com.ibm.team.serversplit.common.model.query.BaseServerSplitTaskQueryModel;
import com.ibm.team.serversplit.service.IServerSplitRestService;
import com.ibm.team.serversplit.util.ServerSplitUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Extends the Jazz default REST resource so that getService can reach the query, item and
 * transaction services used below. The only instance state is selfServerBean, which
 * getSelfServerBean fills on first use and reuses afterwards.
 */
public abstract class AbstractServerSplitRestResourceService extends
		JazzDefaultRestResource implements IServerSplitRestService {

	private static final long serialVersionUID = 1L;

	/**
	 * Each converter in this group maps null to null and otherwise carries over only the
	 * millisecond instant. Calendar.getInstance supplies the default time zone and locale, so the
	 * zone of the result is the server's, not one taken from the input. Only getTime is read, so
	 * sub-millisecond nanoseconds of a Timestamp are dropped: a Timestamp at 1000 ms plus 500 ns
	 * becomes a Calendar whose getTimeInMillis is 1000.
	 */
	final static Calendar convertTimestampToCalendar(Timestamp timestamp) {
		if (timestamp == null) return null;
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timestamp.getTime());
		return calendar;
	}
	
	/**
	 * Builds the Timestamp from the Calendar's epoch milliseconds, so its nanosecond field holds
	 * no more than millisecond precision.
	 */
	final static Timestamp convertCalendarToTimestamp(Calendar calendar) {
		if (calendar == null) return null;
		Timestamp timestamp = new Timestamp(calendar.getTimeInMillis());
		return timestamp;
	}
			
	final static Date convertCalendarToDate(Calendar calendar) {
		if (calendar == null) return null;
		Date date = new Date(calendar.getTimeInMillis());
		return date;
	}
			
	final static Calendar convertDateToCalendar(Date date) {
		if (date == null) return null;
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(date.getTime());
		return calendar;
	}
			
	/**
	 * getAllTaskStatusAsList uses this to turn its modifiedAfter bound into a query argument; the
	 * java.sql.Date is built from the full millisecond value, time of day included.
	 */
	final static java.sql.Date convertCalendarToSqlDate(Calendar calendar) {
		if (calendar == null) return null;
		java.sql.Date date = new java.sql.Date(calendar.getTimeInMillis());
		return date;
	}
			
	final static Calendar convertSqlDateToCalendar(java.sql.Date date) {
		if (date == null) return null;
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(date.getTime());
		return calendar;
	}

	
	/**
	 * The abstract members below are the operations a concrete subclass must implement; the
	 * package-level helpers further down give those implementations shared queries and bean
	 * builders.
	 */
	@Override
	public abstract List<ServerBean> getSources() throws TeamRepositoryException;
	@Override
	public abstract List<ServerBean> getTargets() throws TeamRepositoryException;
	@Override
	public abstract String analyzeProjects(RestResponse resp, List<UUID> projectIds,
			List<String> projectNames, UUID beanId, String serializedBean) throws TeamRepositoryException;
	
	public abstract List<ProjectBean> getAnalyzeProjectsList() throws TeamRepositoryException;
	@Override
	public abstract List<ProjectBean> getProjects() throws TeamRepositoryException;
	
	@Override
	public abstract String copyProjectsToTarget(RestResponse resp, URL target, List<UUID> projectIds,
			List<String> projectNames, UUID beanId, String serializedBean) throws TeamRepositoryException;
	
	public abstract List<ProjectBean> getPurgeableProjectsList() throws TeamRepositoryException;
	@Override
	public abstract String purgeProjects(RestResponse resp, List<UUID> projectIds,
			List<String> projectNames, UUID beanId, String serializedBean) throws TeamRepositoryException;
	
	@Override
	public abstract String suspendActiveTask(RestResponse resp) throws TeamRepositoryException;
	@Override
	public abstract String resumeActiveTask(RestResponse resp) throws TeamRepositoryException;
	
	@Override
	public abstract String cancelTasks(RestResponse resp, List<UUID> taskIds,
			UUID beanId) throws TeamRepositoryException;
	@Override
	public abstract String purgeTasks(RestResponse resp, List<UUID> taskIds,
			UUID beanId) throws TeamRepositoryException;
	@Override
	public abstract String revertTasks(RestResponse resp, List<UUID> taskIds,
			UUID beanId) throws TeamRepositoryException;
	@Override
	public abstract String restartTasks(RestResponse resp, List<UUID> taskIds,
			UUID beanId) throws TeamRepositoryException;
	@Override
	public abstract String removeTasks(RestResponse resp, List<UUID> taskIds,
			UUID beanId) throws TeamRepositoryException;
			
	@Override
	public abstract Object getSnapshot() throws TeamRepositoryException;
	public abstract Object getProjectSnapshot(String resourceIdentifier) throws TeamRepositoryException;

	public abstract ProjectBean getProjectByName(@Attr String projectAreaName) throws TeamRepositoryException;
	public abstract ProjectBean getProjectById(@Attr UUID projectAreaId) throws TeamRepositoryException;
	
	@Override
	public abstract ObjectList getOperations();
	@Override
	public abstract String getTaskActionsLogic() throws TeamRepositoryException;

	@Override
	public abstract String getOslcLocation(@Attr UUID activityId);

	
	/**
	 * Returns the tasks whose routed project area carries exactly this name, newest modified
	 * first; a null name gives an empty list, and the result is never null.
	 */
	List<IServerSplitTask> getTasksForProject(String projectName) throws TeamRepositoryException {
		if (projectName == null) {
			return new ArrayList<IServerSplitTask>(0);
		}
		// get all the tasks, sorted
		BaseServerSplitTaskQueryModel.ServerSplitTaskQueryModel queryModel = BaseServerSplitTaskQueryModel.ServerSplitTaskQueryModel.ROOT;
		// No filter is set, so the query matches every task and all narrowing by project happens
		// in memory in the loop below.
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
		// order by in descending order, ie most recent first...
		query.orderByDsc(queryModel.modified());
		IQueryService queryService = getService(IQueryService.class);
		// handlesAsArray keeps the query order, so the list built below stays newest-first.
		IItemHandle[] result = queryService.queryItems(query, IQueryService.EMPTY_PARAMETERS, 512 ).handlesAsArray();			
		// check for tasks
		if (result != null && result.length > 0 ) {
			IRepositoryItemService itemService = getService(IRepositoryItemService.class);
			IItemHandle taskHandle;
			IServerSplitTask task;
			IRoutedProjectAreaHandle routedProjectAreaHandle;
			RoutedProjectArea routedProjectArea;
			String routedProjectAreaName;
			
			List<IServerSplitTask> tasks = new ArrayList<IServerSplitTask>(result.length);
			// now collect all returned tasks with the correct project area
			for ( int i = 0 ; i < result.length ; i++) {
				taskHandle = result[i];
				// Each task and then its routed project area are fetched in full, two fetches per
				// task, so the cost grows with the number of tasks in the repository rather than
				// with the number that match.
				task = (IServerSplitTask) itemService.fetchItem(taskHandle, IRepositoryItemService.COMPLETE);
				routedProjectAreaHandle = task.getProjectArea();
				routedProjectArea = (RoutedProjectArea) itemService.fetchItem(routedProjectAreaHandle, IRepositoryItemService.COMPLETE);
				// The comparison uses the name stored on the routed project area record, compared
				// case-sensitively with equals.
				routedProjectAreaName = routedProjectArea.getProjectAreaName();
				// if the names match, then this is probably a match
				if (projectName.equals(routedProjectAreaName)) {
					tasks.add(task);
				}
			}
			// Empty when tasks exist but none match the name.
			return tasks;
		}
		return new ArrayList<IServerSplitTask>(0);
	}
	
	
	/**
	 * Same scan as the name-based overload, but matches on the routed project area's id; a null
	 * UUID or a query with no results gives an empty list.
	 */
	List<IServerSplitTask> getTasksForProject(UUID projectUUID) throws TeamRepositoryException {
		if (projectUUID != null) {
			// get all the tasks, sorted
			BaseServerSplitTaskQueryModel.ServerSplitTaskQueryModel queryModel = BaseServerSplitTaskQueryModel.ServerSplitTaskQueryModel.ROOT;
			IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
			// order by in descending order, ie most recent first...
			query.orderByDsc(queryModel.modified());
			IQueryService queryService = getService(IQueryService.class);
			IItemHandle[] result = queryService.queryItems(query, IQueryService.EMPTY_PARAMETERS, 512 ).handlesAsArray();			
			// check for tasks
			if (result != null && result.length > 0 ) {
				IRepositoryItemService itemService = getService(IRepositoryItemService.class);
				IItemHandle taskHandle;
				IServerSplitTask task;
				IRoutedProjectAreaHandle routedProjectAreaHandle;
				RoutedProjectArea routedProjectArea;
				UUID routedProjectAreaUUID;
				
				List<IServerSplitTask> tasks = new ArrayList<IServerSplitTask>();
				// now collect all returned tasks with the correct project area
				for ( int i = 0 ; i < result.length ; i++) {
					taskHandle = result[i];
					task = (IServerSplitTask) itemService.fetchItem(taskHandle, IRepositoryItemService.COMPLETE);
					routedProjectAreaHandle = task.getProjectArea();
					routedProjectArea = (RoutedProjectArea) itemService.fetchItem(routedProjectAreaHandle, IRepositoryItemService.COMPLETE);
					// A task whose routed project area fetch returns null is skipped instead of
					// being dereferenced.
					if (routedProjectArea != null) {
						try {
							// Stored ids may carry a prefix, so it is removed before parsing. A
							// string that still does not parse makes UUID.valueOf throw
							// IllegalArgumentException, which the catch below swallows so that the
							// scan moves on to the next task.
							routedProjectAreaUUID = UUID.valueOf(ServerSplitUtils.removePrefixFromUUIDString(routedProjectArea.getProjectAreaId()));
							// if the uuids match, then this is probably a match
							if (projectUUID.equals(routedProjectAreaUUID)) {
								tasks.add(task);
							}
						} catch(IllegalArgumentException iae) {
							// skip it if there is not a valid identifier
						}
					}
				}
				return tasks;
			}
		}
		return new ArrayList<IServerSplitTask>(0);
	}
	
	
	/**
	 * Finds the routed project area stored under the plain UUID value, with no prefix added.
	 * Because of setResultLimit(1), the returned list holds at most one area, the most recently
	 * modified. A null UUID or no match gives an empty list.
	 */
	List<IRoutedProjectArea> getRoutedProjectAreas(UUID projectUUID) throws TeamRepositoryException {
		if (projectUUID != null) {
			BaseRoutedProjectAreaQueryModel.RoutedProjectAreaQueryModel queryModel = BaseRoutedProjectAreaQueryModel.RoutedProjectAreaQueryModel.ROOT;
			IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
			// newStringArg adds a positional parameter; the value is supplied later by
			// queryParams, so the number and order of args and params must agree.
			IPredicate predicate = queryModel.projectAreaId()._eq(query.newStringArg());
			query.filter(predicate);
			// order by in descending order, ie most recent first in case there are multiples (shouldn't)...
			query.orderByDsc(queryModel.modified());
			query.setResultLimit(1);
			
			// The single string parameter bound to the projectAreaId equality predicate above.
			Object[] queryParams = {projectUUID.getUuidValue()};
			IQueryService queryService = getService(IQueryService.class);
			IItemHandle[] result = queryService.queryItems(query, queryParams, 512 ).handlesAsArray();			
			// check for routed project areas
			if (result != null && result.length > 0 ) {
				IRepositoryItemService itemService = getService(IRepositoryItemService.class);
				IItemHandle routedProjectAreaHandle;
				RoutedProjectArea routedProjectArea;
				List<IRoutedProjectArea> projects = new ArrayList<IRoutedProjectArea>();
				// now fetch all returned routed project areas
				for ( int i = 0 ; i < result.length ; i++) {
					routedProjectAreaHandle = result[i];
					routedProjectArea = (RoutedProjectArea) itemService.fetchItem(routedProjectAreaHandle, IRepositoryItemService.COMPLETE);
					projects.add(routedProjectArea);
				}
				return projects;
			}
		}
		return new ArrayList<IRoutedProjectArea>(0);
	}
	
	
	List<IRoutedProjectArea> getAnalyzedRoutedProjectAreas(String projectAreaId) throws TeamRepositoryException {
		if (projectAreaId != null) {
			// The lookup key is projectAreaId with the PURGE operation's literal added by
			// ServerSplitUtils.addPrefixToUUIDString, so only routed records stored under that
			// prefixed form are found.
			String searchForRoutedProject = ServerSplitUtils.addPrefixToUUIDString(ServerSplitOperation.PURGE_LITERAL.getLiteral(), projectAreaId);
			
			BaseRoutedProjectAreaQueryModel.RoutedProjectAreaQueryModel queryModel = BaseRoutedProjectAreaQueryModel.RoutedProjectAreaQueryModel.ROOT;
			IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
			IPredicate predicate = queryModel.projectAreaId()._eq(query.newStringArg());
			query.filter(predicate);
			// order by in descending order, ie most recent first in case there are multiples (shouldn't)...
			query.orderByDsc(queryModel.modified());
			// Caps the result at one routed project area, the newest by modified time.
			query.setResultLimit(1);
			
			Object[] queryParams = {searchForRoutedProject};
			IQueryService queryService = getService(IQueryService.class);
			IItemHandle[] result = queryService.queryItems(query, queryParams, 512 ).handlesAsArray();			
			// check for routed project areas
			if (result != null && result.length > 0 ) {
				IRepositoryItemService itemService = getService(IRepositoryItemService.class);
				IItemHandle routedProjectAreaHandle;
				IRoutedProjectArea routedProjectArea;
				List<IRoutedProjectArea> projects = new ArrayList<IRoutedProjectArea>();
				// now fetch all returned routed project areas
				for ( int i = 0 ; i < result.length ; i++) {
					routedProjectAreaHandle = result[i];
					routedProjectArea = (RoutedProjectArea) itemService.fetchItem(routedProjectAreaHandle, IRepositoryItemService.COMPLETE);
					projects.add(routedProjectArea);
				}
				// At most one element because of the result limit; an empty list when the id is
				// null or nothing matches.
				return projects;
			}
		}
		return new ArrayList<IRoutedProjectArea>(0);
	}
	
	
	List<IRoutedProjectArea> getPurgedRoutedProjectAreas(String projectAreaId) throws TeamRepositoryException {
		if (projectAreaId != null) {
			// Builds the same prefixed key form as the other routed-area lookups: the PURGE
			// literal plus projectAreaId.
			String searchForRoutedProject = ServerSplitUtils.addPrefixToUUIDString(ServerSplitOperation.PURGE_LITERAL.getLiteral(), projectAreaId);
			
			BaseRoutedProjectAreaQueryModel.RoutedProjectAreaQueryModel queryModel = BaseRoutedProjectAreaQueryModel.RoutedProjectAreaQueryModel.ROOT;
			IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
			IPredicate predicate = queryModel.projectAreaId()._eq(query.newStringArg());
			query.filter(predicate);
			// order by in descending order, ie most recent first in case there are multiples (shouldn't)...
			query.orderByDsc(queryModel.modified());
			// With the limit of one, the list returned below has zero or one entry.
			query.setResultLimit(1);
			
			Object[] queryParams = {searchForRoutedProject};
			IQueryService queryService = getService(IQueryService.class);
			IItemHandle[] result = queryService.queryItems(query, queryParams, 512 ).handlesAsArray();			
			// check for routed project areas
			if (result != null && result.length > 0 ) {
				IRepositoryItemService itemService = getService(IRepositoryItemService.class);
				IItemHandle routedProjectAreaHandle;
				IRoutedProjectArea routedProjectArea;
				List<IRoutedProjectArea> projects = new ArrayList<IRoutedProjectArea>();
				// now fetch all returned routed project areas
				for ( int i = 0 ; i < result.length ; i++) {
					routedProjectAreaHandle = result[i];
					routedProjectArea = (RoutedProjectArea) itemService.fetchItem(routedProjectAreaHandle, IRepositoryItemService.COMPLETE);
					projects.add(routedProjectArea);
				}
				return projects;
			}
		}
		return new ArrayList<IRoutedProjectArea>(0);
	}
	
	
	/**
	 * Returns at most one task. The query picks the newest task matching the state, operation and
	 * phase codes, and that task is kept only if its routed project area name differs from
	 * projectName. If the newest match belongs to projectName itself, the list is empty; a null
	 * name also gives an empty list.
	 */
	List<IServerSplitTask> getInProgressCopyTasksProcessingActivitiesForProject(String projectName) throws TeamRepositoryException {
		if (projectName != null) {
			BaseServerSplitTaskQueryModel.ServerSplitTaskQueryModel queryModel = BaseServerSplitTaskQueryModel.ServerSplitTaskQueryModel.ROOT;
			IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
			// order by in descending order, ie most recent first in case there are multiples (shouldn't)...
			query.orderByDsc(queryModel.modified());
			
			// These predicates compare raw integer codes rather than enum constants, so the
			// numbers must match how the model stores state, operation and phase; the trailing
			// comments name the intended values.
			IPredicate statePredicate = queryModel.state()._eq(2);  // IN_PROGRESS
			IPredicate operationPredicate = queryModel.operation()._eq(0); // COPY
			IPredicate phasePredicate = queryModel.phase()._eq(3); // PROCESS_ACTIVITIES
			// All three conditions must hold together, since _and joins them.
			IPredicate predicate = operationPredicate._and(phasePredicate)._and(statePredicate);
			query.filter(predicate);
			// order by in descending order, ie most recent first in case there are multiples (shouldn't)...
			query.orderByDsc(queryModel.modified());
			// Only the single newest match is returned, so the loop below runs at most once.
			query.setResultLimit(1);
			
			IQueryService queryService = getService(IQueryService.class);
			IItemHandle[] result = queryService.queryItems(query, IQueryService.EMPTY_PARAMETERS, 512 ).handlesAsArray();			
			// check for tasks
			if (result != null && result.length > 0 ) {
				IRepositoryItemService itemService = getService(IRepositoryItemService.class);
				IItemHandle taskHandle;
				IServerSplitTask task;
				IRoutedProjectAreaHandle routedProjectAreaHandle;
				RoutedProjectArea routedProjectArea;
				String routedProjectAreaName;

				List<IServerSplitTask> tasks = new ArrayList<IServerSplitTask>(result.length);
				// now collect the returned tasks that belong to other project areas
				for ( int i = 0 ; i < result.length ; i++) {
					taskHandle = result[i];
					task = (IServerSplitTask) itemService.fetchItem(taskHandle, IRepositoryItemService.COMPLETE);
					routedProjectAreaHandle = task.getProjectArea();
					routedProjectArea = (RoutedProjectArea) itemService.fetchItem(routedProjectAreaHandle, IRepositoryItemService.COMPLETE);
					routedProjectAreaName = routedProjectArea.getProjectAreaName();

					// The test is inverted relative to getTasksForProject: a task is kept only
					// when its project name differs.
					if (!projectName.equals(routedProjectAreaName)) {
						// if the names do NOT match, then add in the list!
						tasks.add(task);
					}
				}
				return tasks;
			}
		}
		return new ArrayList<IServerSplitTask>(0);
	}

	
	
	/**
	 * Returns the single most recently modified task whose state code is 2, labelled IN_PROGRESS,
	 * or null when there is none, so callers must handle null.
	 */
	IServerSplitTask fetchCurrentActiveTask() throws TeamRepositoryException {
		// query using the IN_PROGRESS state
		// This will find the most recently changed in progress task.
		BaseServerSplitTaskQueryModel.ServerSplitTaskQueryModel queryModel = BaseServerSplitTaskQueryModel.ServerSplitTaskQueryModel.ROOT;		
		IPredicate statePredicate = queryModel.state()._eq(2);  // IN_PROGRESS
		
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
		query.filter(statePredicate);
		// order by in descending order
		query.orderByDsc(queryModel.modified());
		// Only the newest match is needed, so result[0] below is the only handle read.
		query.setResultLimit(1);
		
		IQueryService queryService = getService(IQueryService.class);
		IItemHandle[] result = queryService.queryItems(query, IQueryService.EMPTY_PARAMETERS, 512 ).handlesAsArray();			
		// check for tasks
		if (result == null || result.length <= 0 ) {
			return null;
		}
		IRepositoryItemService itemService = getService(IRepositoryItemService.class);
		IItemHandle taskHandle = result[0];
		IServerSplitTask task = (IServerSplitTask) itemService.fetchItem(taskHandle, IRepositoryItemService.COMPLETE);
		return task;
	}
	
	
	/**
	 * Same shape as fetchCurrentActiveTask but filters on state code 5, labelled SUSPENDED, and
	 * returns null when no task is in that state.
	 */
	IServerSplitTask fetchLastSuspendedTask() throws TeamRepositoryException {
		// query using the SUSPENDED state
		// This will find the most recently changed suspended task.
		BaseServerSplitTaskQueryModel.ServerSplitTaskQueryModel queryModel = BaseServerSplitTaskQueryModel.ServerSplitTaskQueryModel.ROOT;		
		IPredicate statePredicate = queryModel.state()._eq(5);  // SUSPENDED
		
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
		query.filter(statePredicate);
		// order by in descending order
		query.orderByDsc(queryModel.modified());
		query.setResultLimit(1);
		
		IQueryService queryService = getService(IQueryService.class);
		IItemHandle[] result = queryService.queryItems(query, IQueryService.EMPTY_PARAMETERS, 512 ).handlesAsArray();			
		// check for tasks
		if (result == null || result.length <= 0 ) {
			return null;
		}
		IRepositoryItemService itemService = getService(IRepositoryItemService.class);
		IItemHandle taskHandle = result[0];
		IServerSplitTask task = (IServerSplitTask) itemService.fetchItem(taskHandle, IRepositoryItemService.COMPLETE);
		return task;
	}
	

	//
	// json schema tools, etc..
	//
	
	/**
	 * Returns a JSON-schema representation of what the JSON for the task snapshot is.
	 */
	public String getSnapshotSchema() throws FormattedException {
		// A lax, readable JSON serializer supplies the schema serializer. The schema comes from
		// serializing a default StatusSnapshotBean, so it reflects that bean's public properties
		// and its snapshot wrapper.
		JsonSchemaSerializer s = JsonSerializer.DEFAULT_LAX_READABLE.getSchemaSerializer();
		// serialize an empty snapshot bean to obtain its schema
		StatusSnapshotBean snap = new StatusSnapshotBean();
		String jsonSchema = s.serialize(snap);
		return jsonSchema;
	}
	
	
	/**
	 * Returns a JSON-schema representation of what the JSON for a specified bean is.
	 */
	public static final String getBeanSchema(Class beanClass) {
		// beanClass.newInstance needs an accessible no-argument constructor. Any failure,
		// including a Throwable raised by the constructor, is printed to standard error, and the
		// method then returns an empty string instead of throwing.
		try {
			JsonSchemaSerializer s = JsonSerializer.DEFAULT_LAX_READABLE.getSchemaSerializer();
			// instantiate and serialize the bean in the parameter
			Object beanObject = beanClass.newInstance();
			String jsonSchema = s.serialize(beanObject);
			return jsonSchema;
		} catch(SerializeException se) {
			se.printStackTrace();
		} catch(InstantiationException ie) {
			ie.printStackTrace();
		} catch(IllegalAccessException iae) {
			iae.printStackTrace();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return "";
	}
	
	
	/**
	 * Returns a JSON representation of the string representation of provided bean object.
	 */
	public static final String getBeanString(Object o) {
		// A null bean gives an empty string. makeTaskActionUrl relies on this method to embed bean
		// content in a URL.
		if (o == null) { return ""; }
		try {
			return JsonSerializer.DEFAULT_LAX_READABLE.serialize(o);
		} catch(SerializeException se) {
			se.printStackTrace();
			// When serialization fails, the plain toString text is returned, so callers always get
			// a string rather than an exception.
			return o.toString();
		}
	}
	
	
	//
	// helper classes
	//

	// bean to indicate a status snapshot, there is a single source that contains a list of all tasks
	@Json(wrapperAttr="snapshot")
	public static class StatusSnapshotBean {
		public ServerBean source;
		public List<TaskStatusBean> status;
		@BeanProperty(filter=CalendarFilter.ISO8601DTZ.class) public Calendar timestamp;
		
		/**
		 * The no-argument constructor leaves every field null; getSnapshotSchema serializes
		 * exactly this empty form.
		 */
		public StatusSnapshotBean() {
			this.source = null;
			this.status = null;
			this.timestamp = null;
		}

		public StatusSnapshotBean(ServerBean source,
				List<TaskStatusBean> status, Calendar timestamp) {
			super();
			this.source = source;
			this.status = status;
			this.timestamp = timestamp;
		}
		
		public ServerBean getSource() {
			return source;
		}
		public void setSource(ServerBean source) {
			this.source = source;
		}

		public List<TaskStatusBean> getStatus() {
			return status;
		}
		public void setStatus(List<TaskStatusBean> status) {
			this.status = status;
		}

		public Calendar getTimestamp() {
			return timestamp;
		}
		public void setTimestamp(Calendar timestamp) {
			this.timestamp = timestamp;
		}
	}
	
	
	/**
	 * Wraps the ISO8601 date-time filter so that null values survive a round trip: a null Calendar
	 * serializes to an empty string, and a null string parses back to null.
	 */
	public static class ISO8601DTZSupportNullCalendarFilter extends CalendarFilter.ISO8601DTZ {
		/**
		* Converts the specified <js>Calendar</js> object to a formatted ISO8601 string,
		* or to an empty string if it is null.
		*
		* @param o The object to be converted to a simple object.
		* @return The object converted to a simple object.
		*/
		@Override /* ObjectFilter */
		public String filter(Calendar o) {
			// Only non-null calendars reach the base filter.
			if (o != null) return super.filter(o);
			return "";
		}
	
			
		/**
		* Converts the specified ISO8601 date-time string to a <js>Calendar</js> object,
		* or to null if the string is null.
		*
		* @param o The serialized form of the object.
		* @param hint The expected parameter type.
		* @return The parsed <js>Calendar</js> object.
		* @throws ParseException
		*/
		@Override /* ObjectFilter */
		public Calendar unfilter(String o, ClassMeta<?> hint) throws ParseException {
			// A null input is returned as null without calling the base parser, which is never
			// given a null string.
			if (o != null) return super.unfilter(o, hint);
			return null;
		}
		
	}
	
	
	/**
	 * JSON status record for one task, filled by generateTaskStatusForTask. Its four Calendar
	 * fields use the null-tolerant filter because completion and modified time can be null.
	 */
	@Json
	public static class TaskStatusBean {

		/**
		 * Defaults used only by the no-argument constructor.
		 */
		private static final String DEFAULT_IDENTIFIER = "TASK";
		private static final String DEFAULT_IDENTIFIER_BREAK = "--";
		private static final String DEFAULT_OPERATION = "NONE";
		private static final String DEFAULT_STATE = "NOT_STARTED";
		private static final String DEFAULT_PHASE = "PREREQUISITE_CHECK";

		// the identifier of the task, a helper for json in the ui
		public String identifier;
		// the current operation for the task
		public String operation;
		// the current state of the task
		public String state;
		// the current phase of the task
		public String phase;
		// source server
		public ServerBean source;
		// target server
		public ServerBean target;
		// project of the task
		public ProjectBean project;
		// activity summary
		public ActivitiesSummaryBean activities;
		// items summary
		public ItemsSummaryBean items;
		// time last modified
		@BeanProperty(filter=ISO8601DTZSupportNullCalendarFilter.class) public Calendar modified;
		// time collected
		@BeanProperty(filter=ISO8601DTZSupportNullCalendarFilter.class) public Calendar timestamp;
		// creation
		@BeanProperty(filter=ISO8601DTZSupportNullCalendarFilter.class) public Calendar creation;
		// completion
		@BeanProperty(filter=ISO8601DTZSupportNullCalendarFilter.class) public Calendar completion;
		// time in ms
		public long totalTime_ms;
		// total number of MB of data
		public double totalSize_MB;
		// "completion percentage"
		public double percentage;

		public TaskStatusBean() {
			// The default identifier is "TASK--" followed by System.nanoTime, so two beans built
			// in sequence normally get different identifiers; no check enforces this.
			this.identifier = DEFAULT_IDENTIFIER + DEFAULT_IDENTIFIER_BREAK + System.nanoTime();
			this.operation = DEFAULT_OPERATION;
			this.state = DEFAULT_STATE;
			this.phase = DEFAULT_PHASE;
			this.source = new ServerBean();
			this.target = new ServerBean();
			this.project = new ProjectBean();
			this.activities = new ActivitiesSummaryBean();
			this.items = new ItemsSummaryBean();
			// All four times default to the moment of construction, not null.
			this.creation = Calendar.getInstance();
			this.completion = Calendar.getInstance();
			this.modified = Calendar.getInstance();
			this.timestamp = Calendar.getInstance();
			this.totalTime_ms = 0;
			this.percentage = 0;
			this.totalSize_MB = 0;
		}
		
		/**
		 * This overload takes no size argument and sets totalSize_MB to 0. Note that percentage
		 * comes before timestamp in the parameter order.
		 */
		public TaskStatusBean(String identifier, String operation, String state,
				String phase, ServerBean source, ServerBean target,
				ProjectBean project, ActivitiesSummaryBean activities, ItemsSummaryBean items,
				Calendar creation, Calendar completion, Calendar modified, 
				long totalTime_ms, double percentage, Calendar timestamp) {
			super();
			this.identifier = identifier;
			this.operation = operation;
			this.state = state;
			this.phase = phase;
			this.source = source;
			this.target = target;
			this.project = project;
			this.activities = activities;
			this.items = items;
			this.creation = creation;
			this.completion = completion;
			this.modified = modified;
			this.totalTime_ms = totalTime_ms;
			this.percentage = percentage;
			this.timestamp = timestamp;
			this.totalSize_MB = 0;
		}

		/**
		 * Full constructor, identical to the one above except that totalSize_MB is taken from the
		 * last argument; generateTaskStatusForTask uses this one.
		 */
		public TaskStatusBean(String identifier, String operation, String state,
				String phase, ServerBean source, ServerBean target,
				ProjectBean project, ActivitiesSummaryBean activities, ItemsSummaryBean items,
				Calendar creation, Calendar completion, Calendar modified, 
				long totalTime_ms, double percentage, Calendar timestamp,
				double totalSize_MB) {
			super();
			this.identifier = identifier;
			this.operation = operation;
			this.state = state;
			this.phase = phase;
			this.source = source;
			this.target = target;
			this.project = project;
			this.activities = activities;
			this.items = items;
			this.creation = creation;
			this.completion = completion;
			this.modified = modified;
			this.totalTime_ms = totalTime_ms;
			this.percentage = percentage;
			this.timestamp = timestamp;
			this.totalSize_MB = totalSize_MB;
		}
		
		public String getIdentifier() {
			return identifier;
		}

		public void setIdentifier(String identifier) {
			this.identifier = identifier;
		}

		public String getOperation() {
			return operation;
		}

		public void setOperation(String operation) {
			this.operation = operation;
		}

		public String getState() {
			return state;
		}

		public void setState(String state) {
			this.state = state;
		}

		public String getPhase() {
			return phase;
		}

		public void setPhase(String phase) {
			this.phase = phase;
		}

		public ServerBean getSource() {
			return source;
		}

		public void setSource(ServerBean source) {
			this.source = source;
		}

		public ServerBean getTarget() {
			return target;
		}

		public void setTarget(ServerBean target) {
			this.target = target;
		}

		public ProjectBean getProject() {
			return project;
		}

		/**
		 * The setter is named setProjects while the getter is getProject, so bean tools that pair
		 * them by name may not treat project as a writable property.
		 */
		public void setProjects(ProjectBean project) {
			this.project = project;
		}

		public ActivitiesSummaryBean getActivities() {
			return activities;
		}

		public void setActivities(ActivitiesSummaryBean activities) {
			this.activities = activities;
		}
		
		public ItemsSummaryBean getItems() {
			return items;
		}

		public void setItems(ItemsSummaryBean items) {
			this.items = items;
		}

		public Calendar getModified() {
			return modified;
		}

		public void setModified(Calendar modified) {
			this.modified = modified;
		}

		public Calendar getTimestamp() {
			return timestamp;
		}

		public void setTimestamp(Calendar timestamp) {
			this.timestamp = timestamp;
		}

		/**
		 * The no-argument overload stamps the current time.
		 */
		public void setTimestamp() {
			this.timestamp = Calendar.getInstance();
		}

		public Calendar getCreation() {
			return creation;
		}

		public void setCreation(Calendar creation) {
			this.creation = creation;
		}

		public Calendar getCompletion() {
			return completion;
		}

		public void setCompletion(Calendar completion) {
			this.completion = completion;
		}

		public long getTotalTime_ms() {
			return totalTime_ms;
		}

		public void setTotalTime_ms(long totalTime_ms) {
			this.totalTime_ms = totalTime_ms;
		}

		public double getPercentage() {
			return percentage;
		}

		public void setPercentage(double percentage) {
			this.percentage = percentage;
		}

		public double getTotalSize_MB() {
			return totalSize_MB;
		}

		public void setTotalSize_MB(double totalSize_MB) {
			this.totalSize_MB = totalSize_MB;
		}

	}
	

	/**
	 * TaskActionBean represents the a descriptor for actions that can be applied to a Task, consisting of
	 * the action (a String, one of the [Actions]) and the URL for the action for the clients to use.
	 *
	 */
	@Json
	public static class TaskActionBean {
		
		/**
		 * Action names returned by retrieveAvailableActionsForTask; makeTaskActionUrl lower-cases
		 * them to form the path segment.
		 */
		public static final String COPY = "Copy";
		public static final String CANCEL = "Cancel";
		public static final String SUSPEND = "Suspend";
		public static final String RESUME = "Resume";
		public static final String RESTART = "Restart";
		public static final String REMOVE = "Remove";
		public static final String REVERT = "Revert";
		public static final String PURGE = "Purge";
		public static final String ANALYZE = "Analyze";
		
		/**
		 * Pieces of the action URL. BASE is appended to the server URL, then the lower-cased
		 * action, then ADDITIONS and SENDCOMMANDASPOST, then optionally ADDCONTENTS and the JSON
		 * content.
		 */
		public static final String BASE = "/serverSplitRest/operations/";
		public static final String SENDCOMMANDASPOST = "&method=POST";
		public static final String ADDCONTENTS = "&contents=";
		public static final String ADDITIONS = "?";
		public static final String SEPARATOR = "/";
		
		public String action;
		public URL url;
		
		
		public String getAction() {
			return action;
		}
		
		public void setAction(String action) {
			this.action = action;
		}
		
		
		public URL getUrl() {
			return url;
		}
		
		public void setUrl(URL url) {
			this.url = url;
		}
		
		public TaskActionBean(String action, URL url) {
			super();
			this.action = action;
			this.url = url;
		}
		
		public TaskActionBean() {
			super();
			this.action = null;
			this.url = null;
		}
		
		/**
		 * Builds a URL by plain string concatenation. For action "Cancel" and no content, the
		 * result is the server URL followed by /serverSplitRest/operations/cancel?&method=POST.
		 * current must be non-null. Content, when present, is appended as JSON from getBeanString
		 * with no encoding applied here, and any MalformedURLException yields null.
		 */
		public static final URL makeTaskActionUrl( String action, URL current, Object beanContent ) {
			URL ret = null;
			String val = current.toExternalForm() + BASE + action.toLowerCase() + ADDITIONS + SENDCOMMANDASPOST ;
			if (beanContent != null) {
				val += ADDCONTENTS + getBeanString(beanContent);
			}
		    try {
		        ret = new URL(val);
		    } catch( MalformedURLException e ) {
		        ret = null;
		    }
		    return ret;
		}
		
		/**
		 * For each allowed action, builds a TaskActionBean whose URL is based on the source
		 * server's URI. project and source must be non-null; target is read only when an action
		 * equals COPY. The result has one entry per action, in the order returned by
		 * retrieveAvailableActionsForTask.
		 */
		public static final List<TaskActionBean> generateTaskActions( ServerSplitState state, ServerSplitPhase phase,
				ServerSplitOperation operation, ServerBean source, ProjectBean project, ServerBean target ) {
			String[] actionStringArray = retrieveAvailableActionsForTask(state, phase, operation);
			List<TaskActionBean> actionList = new ArrayList<TaskActionBean>(actionStringArray.length);
			TaskActionBean act;
			Object beanContent;
			List<String> projectNames;
			for( String actionString : actionStringArray ) {
				act = new TaskActionBean();
				act.setAction(actionString);
				beanContent = null;
				// A fresh one-element list of the project's name is built for each action, so no
				// two beans share the same list.
				projectNames = new ArrayList<String>(1);
				projectNames.add(project.getName());
				// Copy carries a CopyCommandBean with the target URI; Resume and Suspend carry
				// nothing; every other action carries just the project-name list.
				if (COPY.equals(actionString)) {
					beanContent = new CopyCommandBean(target.getUri(), projectNames);
				} else if (RESUME.equals(actionString) || SUSPEND.equals(actionString)) {
					// no content required
				} else {
					beanContent = projectNames;
				}
				act.setUrl(makeTaskActionUrl(act.getAction(), source.getUri(), beanContent));
				actionList.add(act);
			}
			
			return actionList;
		}
		
		/**
		 * Lists every action except Copy.
		 */
		static final String[] ALLACTIONS = {CANCEL,SUSPEND,RESUME,RESTART,REMOVE,REVERT,PURGE,ANALYZE};
		
        /**
         * Pure lookup from state, operation and phase to action names, using identity comparison
         * of the enum literals. Every combination not matched below, including a null state, falls
         * through to an empty array. Phase matters only for an in-progress purge; COMPLETED and
         * SUSPENDED also depend on the operation.
         */
        public static final String[] retrieveAvailableActionsForTask(ServerSplitState state, ServerSplitPhase phase,
            ServerSplitOperation operation) {
            // should suspend be added as a suspend state if an operation is in a phase
            // such as processActivities and in_progress?  or
            // conversely, resume as an available action when in such a state?  i'd say these are
            // valid asks
            if (state == ServerSplitState.IN_PROGRESS_LITERAL) {
                if (operation == ServerSplitOperation.COPY_LITERAL) {
                    return new String[]{CANCEL,SUSPEND};
                } else if (operation == ServerSplitOperation.PURGE_LITERAL) {
                    // FINALIZE_ON_TARGET also appears in the next group, but this group is tested
                    // first, so an in-progress purge in that phase gets Suspend only. Example:
                    // IN_PROGRESS, PURGE, VALIDATE_ON_SOURCE gives [Suspend].
                    if (phase == ServerSplitPhase.PROCESS_ACTIVITIES_LITERAL
                        || phase == ServerSplitPhase.FINALIZE_ON_SOURCE_LITERAL
                        || phase == ServerSplitPhase.FINALIZE_ON_TARGET_LITERAL
                        || phase == ServerSplitPhase.VALIDATE_ON_SOURCE_LITERAL
                        || phase == ServerSplitPhase.VALIDATE_ON_TARGET_LITERAL) {
                        return new String[]{SUSPEND};
                    } else if (phase == ServerSplitPhase.INITIALIZE_ON_SOURCE_LITERAL
                        || phase == ServerSplitPhase.INITIALIZE_ON_TARGET_LITERAL
                        || phase == ServerSplitPhase.FINALIZE_ON_TARGET_LITERAL
                        || phase == ServerSplitPhase.PREREQUISITE_CHECK_LITERAL) {
                            // For example, an in-progress purge in PREREQUISITE_CHECK gives
                            // [Cancel, Suspend, Resume]; in-progress purge phases in neither group
                            // reach the empty-array return.
                            return new String[]{CANCEL,SUSPEND,RESUME};
                    } 
                }
            } else if (state == ServerSplitState.SUSPENDED_LITERAL) {
                if (operation == ServerSplitOperation.COPY_LITERAL) {
                    return new String[]{CANCEL,RESUME};
                } else if (operation == ServerSplitOperation.PURGE_LITERAL) {
                    return new String[]{RESUME, RESTART, REMOVE, REVERT, PURGE};
                }
            } else if (state == ServerSplitState.CANCELLED_LITERAL || state == ServerSplitState.FAILED_LITERAL) {
                // Cancelled and failed tasks get the same actions whatever their operation or
                // phase.
                return new String[]{RESTART, REMOVE};
            } else if (state == ServerSplitState.COMPLETED_LITERAL) {
                if (operation == ServerSplitOperation.COPY_LITERAL) {
                    return new String[]{REMOVE, REVERT, PURGE};
                } else if (operation == ServerSplitOperation.PURGE_LITERAL) {
                    return new String[]{REMOVE};
                }
            } else if (state == ServerSplitState.INITIALIZING_LITERAL || state == ServerSplitState.NOT_STARTED_LITERAL) {
                // Not-started and initializing tasks get the same pair as an in-progress copy.
                return new String[] {CANCEL,SUSPEND};
            }
            return new String[]{};
        }
	}

	// client-side script that computes the available actions for a task object
	public String getTaskActionsGenerator_JS() {
		// Returns the body of a client-side function that reads a free variable named task and
		// returns its action list.
		String script = "";
		// The script looks only at state, and at operation for COMPLETED; it never reads phase.
		// Command names are lower-case, and each URL passes the task's identifier as taskIds
		// rather than a contents payload.
		script += "var commands=[];" +
				  "if(task.state=='IN_PROGRESS')commands=['cancel','suspend'];" +
				  "else if(task.state=='SUSPENDED')commands=['cancel','resume'];" +
				  "else if(task.state=='CANCELLED'||task.state=='FAILED')commands=['restart','remove'];" +
				  "else if(task.state=='COMPLETED'&&task.operation=='COPY')commands=['remove','revert','purge'];" +
				  "else if(task.state=='INITIALIZING'||task.state=='NOT_STARTED')commands=['cancel','suspend'];" +
				  "var taskActions=[];" +
				  "for(var i=0;i<commands.length;i++){" +
				  "taskActions[i]=new Object();" +
				  "taskActions[i].action=commands[i];" +
				  "taskActions[i].url=task.source.url +'/serverSplitRest/operations/'+taskActions[i].action+'?&method=POST&taskIds='+task.identifier;" +
				  "}" +
				  "return taskActions;" ;

		return script;
	}

	
	/**
	 * Adds running count and error details to the shared counts. The no-argument constructor
	 * leaves the inherited size_MB at 0, not -1, because it goes through the superclass's
	 * no-argument constructor.
	 */
	@Json
	public static class ActivitiesSummaryBean extends SummaryCountBean {
		
		public int running;
		public boolean errors;
		/**
		 * Collects the non-empty error strings of the activities, one per activity that reported
		 * an error.
		 */
		public List<String> errorMessages;

		public boolean isErrors() {
			return errors;
		}

		public void setErrors(boolean errors) {
			this.errors = errors;
		}

		public List<String> getErrorMessages() {
			return errorMessages;
		}

		public void setErrorMessages(List<String> errorMessages) {
			this.errorMessages = errorMessages;
		}

		/**
		 * This overload sets the inherited size_MB to -1 through the three-argument super
		 * constructor.
		 */
		public ActivitiesSummaryBean(int total, int completed, double percentage, int running, boolean errors, List<String> errorMessages) {
			super(total, completed, percentage);
			this.running = running;
			this.errors = errors;
			this.errorMessages = errorMessages;
		}

		public ActivitiesSummaryBean(int total, int completed, double percentage, int running, boolean errors, List<String> errorMessages, double sizeMB) {
			super(total, completed, percentage, sizeMB);
			this.running = running;
			this.errors = errors;
			this.errorMessages = errorMessages;
		}

		public ActivitiesSummaryBean() {
			this.running = 0;
			this.errors = false;
			this.errorMessages = new ArrayList<String>();
		}

		public int getRunning() {
			return running;
		}

		public void setRunning(int running) {
			this.running = running;
		}

		/**
		 * Fetches every activity in full and counts completed and in-progress ones by comparing
		 * state literals. It collects non-empty errors and sums positive data sizes. An empty list
		 * gives 0 totals, 0 percent and size 0.
		 */
		public static final ActivitiesSummaryBean generateActivitiesSummaryBean( List<IServerSplitActivityHandle> activities, IRepositoryItemService itemService ) throws TeamRepositoryException {
			
			int totalActivities = activities.size();
			int completeActivities = 0;
			int runningActivities = 0;
			IServerSplitActivityHandle activityHandle;
			IServerSplitActivity activity;
			ServerSplitState state;
			String activityError;
			boolean errs = false;
			long totalSize = 0;
			long activitySize;
			double totalSize_MB;
			List<String> errMsgs = new ArrayList<String>();

			for ( Iterator<IServerSplitActivityHandle> iter = activities.iterator(); iter.hasNext(); ) {
				activityHandle = iter.next();
				activity = (IServerSplitActivity) itemService.fetchItem(activityHandle,
						IRepositoryItemService.COMPLETE);
				// check for errors in activity, and add to error list
				activityError = activity.getError();
				if (activityError != null && activityError.length() > 0) {
					errs = true;
					errMsgs.add(activityError);
				}
				state = activity.getState();
				// Only COMPLETED and IN_PROGRESS are counted; activities in any other state add to
				// the total only.
				if (state.getLiteral().equals(ServerSplitState.COMPLETED_LITERAL.getLiteral())) {
					// increment complete activities
					completeActivities++;
				} else if (state.getLiteral().equals(ServerSplitState.IN_PROGRESS_LITERAL.getLiteral())) {
					// increment running activities
					runningActivities++;
				}

				activitySize = activity.getDataSize();
				// Zero or negative sizes are skipped, so they never reduce the sum.
				if (activitySize > 0) {
					totalSize += activitySize;
				}
			}
			// Example: a total of 3145728 bytes times 1/1048576 gives 3.0 MB.
			totalSize_MB = 0;
			if (totalSize > 0) {
				// bytes to MB (1/1048576)
				totalSize_MB = totalSize * 9.5367431640625e-07;
			}
			double percentActivities = 0;
			if (totalActivities != 0) {
				// Multiplying by 100.0 first forces floating-point division: 1 completed of 3
				// gives 33.33 rather than 0.
				percentActivities = completeActivities*100.0/totalActivities;
			}
			ActivitiesSummaryBean activitiesSummary = new ActivitiesSummaryBean(totalActivities, completeActivities, percentActivities, runningActivities, errs, errMsgs, totalSize_MB);
			return activitiesSummary;
		}

	}
	
	
	/**
	 * Item-level counts with no extra fields. The constructors pass straight through to
	 * SummaryCountBean, so the three-argument form records size_MB as -1.
	 */
	@Json
	public static class ItemsSummaryBean extends SummaryCountBean {
		
		public ItemsSummaryBean(int total, int completed, double percentage) {
			super(total, completed, percentage);
		}

		public ItemsSummaryBean(int total, int completed, double percentage, double sizeMB) {
			super(total, completed, percentage, sizeMB);
		}

		public ItemsSummaryBean() {
			super();
		}
		
		/**
		 * Sums the item counts of all activities and credits an activity's items as complete only
		 * when that activity's state literal is COMPLETED. Example: activities of 10 completed
		 * items and 30 items still running give total 40, completed 10, 25.0 percent.
		 */
		public static final ItemsSummaryBean generateItemsSummaryBean( List<IServerSplitActivityHandle> activities, IRepositoryItemService itemService ) throws TeamRepositoryException {
			
			int totalItems = 0;
			int completeItems = 0;
			IServerSplitActivityHandle activityHandle;
			IServerSplitActivity activity;
			ServerSplitState state;
			int itemCount;
			long activitySize;
			long totalSize = 0;
			double totalSize_MB;
			for ( Iterator<IServerSplitActivityHandle> iter = activities.iterator(); iter.hasNext(); ) {
				activityHandle = iter.next();
				activity = (IServerSplitActivity) itemService.fetchItem(activityHandle,
						IRepositoryItemService.COMPLETE);
				// activity.getItems() must be non-null here, since size() is called on it
				// directly.
				itemCount = activity.getItems().size();
				totalItems += itemCount;
				state = activity.getState();
				if (state.getLiteral().equals(ServerSplitState.COMPLETED_LITERAL.getLiteral())) {
					// increment complete items
					completeItems += itemCount;
				}
				// Same positive-only byte sum and MB conversion as the activities summary, so both
				// summaries report the same size for the same activities.
				activitySize = activity.getDataSize();
				if (activitySize > 0) {
					totalSize += activitySize;
				}

			}
			totalSize_MB = 0;
			if (totalSize > 0) {
				// bytes to MB (1/1048576)
				totalSize_MB = totalSize * 9.5367431640625e-07;
			}
			double percentItems = 0;
			if (totalItems != 0) {
				percentItems = completeItems*100.0/totalItems;
			}
			ItemsSummaryBean itemsSummary = new ItemsSummaryBean(totalItems, completeItems, percentItems, totalSize_MB);
			return itemsSummary;
		}

	}
	
	
	@Json
	public static class SummaryCountBean {
		/**
		 * Shared counts for the activity and item summaries; percentage is on a 0 to 100 scale as
		 * computed by the generators and by generateTaskStatusForTask.
		 */
		public int total;
		public int completed;
		public double percentage;
		/**
		 * Set to -1.0 by the three-argument constructor to mark that no size was given, and left
		 * at 0.0 by the no-argument constructor.
		 */
		public double size_MB;

		public SummaryCountBean() {
			this.total = 0;
			this.completed = 0;
			this.percentage = 0;
		}

		public SummaryCountBean(int total, int completed, double percentage) {
			this.total = total;
			this.completed = completed;
			this.percentage = percentage;
			// negative number indicates that we are using an older constructor, size ain't relevant
			this.size_MB = -1.0;
		}

		public SummaryCountBean(int total, int completed, double percentage, double sizeMB) {
			this.total = total;
			this.completed = completed;
			this.percentage = percentage;
			this.size_MB = sizeMB;
		}

		public int getTotal() {
			return total;
		}

		public void setTotal(int total) {
			this.total = total;
		}

		public int getCompleted() {
			return completed;
		}

		public void setCompleted(int completed) {
			this.completed = completed;
		}

		public double getPercentage() {
			return percentage;
		}

		public void setPercentage(double percentage) {
			this.percentage = percentage;
		}

		public double getSize_MB() {
			return size_MB;
		}

		public void setSize_MB(double sizeMB) {
			this.size_MB = sizeMB;
		}

	}
	
	
	@Json(wrapperAttr="serverList")
	public static class ServerListBean {

		// the list of servers we are currently supporting
		public List<ServerBean> servers;

		public List<ServerBean> getServers() {
			return servers;
		}

		public void setServers(List<ServerBean> servers) {
			this.servers = servers;
		}

		/**
		 * Adds to whatever list the bean holds; a bean built with, or later set to, a null list
		 * throws NullPointerException here.
		 */
		public void addServer(ServerBean server) {
			this.servers.add(server);
		}

		/**
		 * Starts with an empty mutable list so addServer works right away.
		 */
		public ServerListBean() {
			this.servers = new ArrayList<ServerBean>();
		}

		public ServerListBean(List<ServerBean> servers) {
			this.servers = servers;
		}

	}
	
	
	@Json
	public static class ServerBean {

		/**
		 * Name used when no application name is known, including by generateServerBean when the
		 * name is null.
		 */
		public static final String DEFAULT_APPNAME = "UNKNOWN";
		// url used for targeting server
		public URL uri;
		// application id or name
		public String appName;

		public ServerBean() {
			this.uri = null;
			this.appName = DEFAULT_APPNAME;
		}

		public ServerBean(URL uri, String appName) {
			this.uri = uri;
			this.appName = appName;
		}

		public URL getUri() {
			return uri;
		}

		public void setUri(URL uri) {
			this.uri = uri;
		}

		public String getAppName() {
			return appName;
		}

		public void setAppName(String appName) {
			this.appName = appName;
		}
		
		/**
		 * Never throws for a bad URL: a malformed string, and also a null string, which URL
		 * rejects as malformed, leaves uri null. A null name becomes DEFAULT_APPNAME.
		 * generateTaskStatusForTask passes the friend title lookup result, which is null when no
		 * friend matches.
		 */
		public static final ServerBean generateServerBean(String urlString, String name) throws TeamRepositoryException {
			URL url;
			try {
				url = new URL(urlString);
			} catch (MalformedURLException e) {
				url = null;
			}
			String serverName = name;
			if (serverName == null) {
				serverName = DEFAULT_APPNAME;
			}
			ServerBean server = new ServerBean(url, serverName);
			return server;
		}
	}
		
	
	@Json
	public static class ProjectDetailsBean extends ProjectBean {
		
		/**
		 * Defaults to false in the no-argument constructor.
		 */
		public boolean archived;

		public boolean isArchived() {
			return archived;
		}

		public void setArchived(boolean archived) {
			this.archived = archived;
		}

		public ProjectDetailsBean() {
			super();
			this.archived = false;
		}

		public ProjectDetailsBean(UUID id, String name, boolean archived) {
			super(id, name);
			this.archived = archived;
		}
		
	}
	
	
	// bean object for project area and id
	@Json
	public static class ProjectBean {
		
		public UUID id;
		/**
		 * The field has package access only, but the public getter and setter let bean
		 * serialization see it.
		 */
		String name;
		
		public UUID getId() {
			return id;
		}
		
		public void setId(UUID id) {
			this.id = id;
		}
		
		
		public String getName() {
			return name;
		}
		
		public void setName(String name) {
			this.name = name;
		}
		
		
		public ProjectBean() {
			super();
			this.id = null;
			this.name = null;
		}
		
		public ProjectBean(UUID id, String name) {
			super();
			this.id = id;
			this.name = name;
		}
		
		
		/**
		 * Fetches the routed project area in full and builds the bean from its stored name and its
		 * id with the prefix stripped, so the id matches the plain project area UUID.
		 */
		public static final ProjectBean generateProjectBean( IRoutedProjectAreaHandle routedProjectAreaHandle, IRepositoryItemService itemService ) throws TeamRepositoryException {
			RoutedProjectArea routedProjectArea = (RoutedProjectArea) itemService.fetchItem(routedProjectAreaHandle, IRepositoryItemService.COMPLETE);
			String projectName = routedProjectArea.getProjectAreaName();
			UUID projectUUID = ServerSplitUtils.removePrefixFromUUID(routedProjectArea.getProjectAreaId());
			ProjectBean project = new ProjectBean(projectUUID, projectName);
			return project;
		}

	}
	
	
	@Json
	public static class ProjectCommandBean extends ProjectDetailsBean {

		/**
		 * Left null until addCommandLink runs, and set back to null if the link cannot be formed.
		 */
		public URL commandLink;
		
		public URL getCommandLink() {
			return commandLink;
		}

		public void setCommandLink(URL commandLink) {
			this.commandLink = commandLink;
		}

		
		/**
		 * Query suffix appended after the command path, followed by the project's UUID value.
		 */
		private static final String POSTTOPROJECT = "?method=POST&projectIds=";
		
		/**
		 * Concatenates target, command, POSTTOPROJECT and this bean's UUID. getId() must be
		 * non-null, or this throws NullPointerException rather than reaching the catch. A
		 * malformed result clears the link.
		 */
		public void addCommandLink(String command, URL target) {
			try {
				commandLink = new URL(target.toExternalForm() + command + POSTTOPROJECT + this.getId().getUuidValue());
			} catch( MalformedURLException mue ) {
			    this.commandLink = null;
			}
		}

		public ProjectCommandBean() {
			super();
		}
		
		
		public ProjectCommandBean(UUID id, String name, boolean archived) {
			super(id, name, archived);
		}
		
	}
	
	
	/**
	 * Payload for the Copy action: the target server URL and the project names to copy.
	 * generateTaskActions fills it with one project name.
	 */
	@Json
	public static class CopyCommandBean {

		public URL targetUrl;
		public List<String> projectNames;
		
		/**
		 * Starts with an empty mutable name list rather than null.
		 */
		public CopyCommandBean() {
			this.targetUrl = null;
			this.projectNames = new ArrayList<String>();
		}
		public CopyCommandBean(URL targetUrl, List<String> projectNames) {
			this.targetUrl = targetUrl;
			this.projectNames = projectNames;
		}
		public URL getTargetUrl() {
			return targetUrl;
		}
		public void setTargetUrl(URL target) {
			this.targetUrl = target;
		}

		public List<String> getProjectNames() {
			return projectNames;
		}
		public void setProjectNames(List<String> projectNames) {
			this.projectNames = projectNames;
		}
	}
		

	/**
	 * Like getTasksForProject(String), but converts each matching task into a TaskStatusBean,
	 * newest first. A null name gives an empty list, but a query with no results returns null, so
	 * callers must check for both.
	 */
	List<TaskStatusBean> getTaskStatusAsList(String projectName) throws TeamRepositoryException {
		if (projectName == null) {
			return new ArrayList<TaskStatusBean>(0);
		}
		// get all the tasks, sorted
		BaseServerSplitTaskQueryModel.ServerSplitTaskQueryModel queryModel = BaseServerSplitTaskQueryModel.ServerSplitTaskQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
		// order by in descending order, ie most recent first...
		query.orderByDsc(queryModel.modified());
		IQueryService queryService = getService(IQueryService.class);
		IItemHandle[] result = queryService.queryItems(query, IQueryService.EMPTY_PARAMETERS, 512 ).handlesAsArray();			
		// check for tasks
		if (result != null && result.length > 0 ) {
			IRepositoryItemService itemService = getService(IRepositoryItemService.class);
			IItemHandle taskHandle;
			// Holds every fetched task, matching or not; only the matching ones are converted into
			// status beans.
			IServerSplitTask[] tasks = new IServerSplitTask[result.length];
			IRoutedProjectAreaHandle routedProjectAreaHandle;
			RoutedProjectArea routedProjectArea;
			String routedProjectAreaName;
			TaskStatusBean taskStatus;
			
			List<TaskStatusBean> taskStatuses = new ArrayList<TaskStatusBean>(result.length);
			// now collect the status of all returned tasks with the correct project area
			for ( int i = 0 ; i < result.length ; i++) {
				taskHandle = result[i];
				tasks[i] = (IServerSplitTask) itemService.fetchItem(taskHandle, IRepositoryItemService.COMPLETE);
				routedProjectAreaHandle = tasks[i].getProjectArea();
				routedProjectArea = (RoutedProjectArea) itemService.fetchItem(routedProjectAreaHandle, IRepositoryItemService.COMPLETE);
				routedProjectAreaName = routedProjectArea.getProjectAreaName();
				// if the names match, then this is a match.
				if (projectName.equals(routedProjectAreaName)) {
					// Each conversion fetches the project area and all activities again, so a
					// match costs several more fetches.
					taskStatus = generateTaskStatusForTask(tasks[i]);
					taskStatuses.add(taskStatus);
				}
			}
			return taskStatuses;
		}
		return null;
	}
	
	/**
	 * Builds a status bean for every task, newest modified first, optionally only those modified
	 * strictly after modifiedAfter. A null bound means no filter.
	 */
	List<TaskStatusBean> getAllTaskStatusAsList(Calendar modifiedAfter) throws TeamRepositoryException {
		// get all the tasks, sorted
		BaseServerSplitTaskQueryModel.ServerSplitTaskQueryModel queryModel = BaseServerSplitTaskQueryModel.ServerSplitTaskQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
		if (modifiedAfter != null) {
			// The bound is passed as a java.sql.Date built from the Calendar's full millisecond
			// value, and _gt excludes a task modified at exactly that instant.
			IPredicate predicate = queryModel.modified()._gt(convertCalendarToSqlDate(modifiedAfter));
			query.filter(predicate);
		}
		// order by in descending order, ie most recent first...
		query.orderByDsc(queryModel.modified());
		IQueryService queryService = getService(IQueryService.class);
		// getItemHandles gives a List; the loop below iterates it directly.
		List<IItemHandle> result = queryService.queryItems(query, IQueryService.EMPTY_PARAMETERS, 512 ).getItemHandles();			
		IRepositoryItemService itemService = getService(IRepositoryItemService.class);
		IServerSplitTask task;
		TaskStatusBean taskStatus;

		List<TaskStatusBean> taskStatuses = new ArrayList<TaskStatusBean>(result.size());
		// now find all the taskStatus objects for all found tasks
		for ( IItemHandle taskHandle : result ) {
			// A failure for one task is printed and that task is left out, so the rest of the list
			// is still returned.
			try {
				task = (IServerSplitTask) itemService.fetchItem(taskHandle, IRepositoryItemService.COMPLETE);
				taskStatus = generateTaskStatusForTask(task);
				taskStatuses.add(taskStatus);
			} catch (ItemNotFoundException infe) {
				infe.printStackTrace();
			} catch (TeamRepositoryException tre) {
				tre.printStackTrace();
			}
		}
		return taskStatuses;
	}
		
		
	/**
	 * Cached result of getSelfServerBean, built on first call and reused after that.
	 */
	ServerBean selfServerBean = null;
		
	/**
	 * Returns the cached bean once set. Otherwise it reads the product name from the product
	 * registry, defaulting to "QM", and takes the local server URL from the current team service
	 * context, then caches and returns the bean.
	 */
	ServerBean getSelfServerBean() throws TeamRepositoryException {
		if (this.selfServerBean == null) {
			String name = "QM";
			// first, attempt to get the contextual base url (not the active URL)
			// from the current server...
			TeamServiceContext tc = TeamServiceContext.getCurrent();
			// now, find the server name of the current server
			{
				ProductRegistry reg = new ProductRegistry();
				// The registry is started for this lookup only; the finally block stops it even if
				// getDescriptor throws.
				reg.start();
				try {
					IProductElementDescriptor d = reg.getDescriptor("com.ibm.team.jazz.foundation.server");
					// The default name stays in place when no descriptor is registered under that
					// id.
					if (d != null) {
						name = d.getProductTypeAttribute().toString();
					}
				} finally {
					reg.stop();
				}
			}

			// now, synchronize to sanely update the server info in the context
			// this will be lazy loaded/configured
			synchronized(this) {
				// Only the URL parsing and the field assignment run under the object's lock; the
				// registry lookup above runs outside it.
				String urlString = tc.getLocalServerURL();
				URL url = null;
				try {
					url = new URL(urlString);
				} catch (MalformedURLException e) {
					// When the context URL is malformed, a fixed fallback URL is used instead; if
					// that fallback also fails, the bean is built with a null uri.
					url = null;
					try {
						url = new URL("https://localhost:9443/qm");
					} catch (MalformedURLException mue) {
						url = null;
					}
				}
				this.selfServerBean = new ServerBean(url, name);
			}
		}
		
		return this.selfServerBean;
	}
	
	
	/**
	 * Returns the title of the configured friend server whose application root equals the given
	 * URL, comparing external forms, or null for a null, blank or unmatched URL.
	 */
	String getFriendServerName(String friendServerUrlString) {
		if (friendServerUrlString == null || friendServerUrlString.trim().isEmpty()) {
			return null;
		}

		List<IFriend> friends = FriendsConfig.getFriendsConfig().getFriends();
		// Friends are checked in configuration order, and the first match wins.
		for (IFriend friend : friends) {
			try {
				URL rootServices = friend.getRootServicesLocation().toURL();
				// Keeps only the first path segment of the friend's root services location: a path
				// of /app/rootservices becomes /app. Protocol, host and port are kept, so a URL
				// given with or without an explicit default port compares differently.
				String newPath = "/" + rootServices.getPath().split("/")[1];
				URL friendUrl = new URL(rootServices.getProtocol(), rootServices.getHost(), rootServices.getPort(), newPath);

				// The given URL is parsed inside the loop. A malformed value throws into the catch
				// for each friend, so the method then returns null.
				URL friendServerUrl = new URL(friendServerUrlString);
				// if they match, then we have a friend
				if(friendUrl.toExternalForm().equals(friendServerUrl.toExternalForm()) ) {
					// Any exception for one friend, such as a path with no segment after the first
					// slash, is swallowed and the loop moves on to the next friend.
					return friend.getTitle();
				}
		
			} catch( Exception e ) {
			}
		}

		return null;
	}
	
	
	/**
	 * Turns one task into a TaskStatusBean. It fetches the task's project area and every activity,
	 * counts activities and items under rules that depend on the task state, sums data size, and
	 * computes percentages and elapsed time. The source server is getSelfServerBean, and the
	 * target is named from the friends configuration.
	 */
	TaskStatusBean generateTaskStatusForTask(IServerSplitTask task) throws TeamRepositoryException {
		String taskIdentifier = task.getItemId().getUuidValue();
		ServerSplitPhase taskPhase = task.getPhase();
		ServerSplitState taskState = task.getState();
		ServerSplitOperation taskOperation = task.getOperation();
			
		IRepositoryItemService itemService = getService(IRepositoryItemService.class);
		// use utility method, above, to generate the ProjectBean object
		ProjectBean project = ProjectBean.generateProjectBean( task.getProjectArea(), itemService );
		String targetUrl = task.getTargetServerURL();
		// targetUrl is parsed twice, once for the friend match and once for the bean, and each
		// parse tolerates a malformed value.
		ServerBean target = ServerBean.generateServerBean(targetUrl, getFriendServerName(targetUrl));

		// compute from activities?  or from constituent items?  or both?
		// activity
		IServerSplitActivityHandle activityHandle;
		IServerSplitActivity activity;
		List<IServerSplitActivityHandle> activities = task.getActivities();
		ServerSplitState activityState;
		boolean errors = false;
		List<String> errorMsgs = new ArrayList<String>();
		// item
		int totalActivities = activities.size();
		int completeActivities = 0;
		int runningActivities = 0;
		int totalItems = 0;
		int completeItems = 0;
		String activityError;
		long activitySize;
		long totalSize = 0;
		double totalSize_MB;
		for ( Iterator<IServerSplitActivityHandle> iter = activities.iterator(); iter.hasNext(); ) {
			activityHandle = iter.next();
			activity = (IServerSplitActivity) itemService.fetchItem(activityHandle, IRepositoryItemService.COMPLETE);
			// record any errors
			activityError = activity.getError();
			if (activityError != null && activityError.length() > 0) {
				errors = true;
				errorMsgs.add(activityError);
			}
			// Counting depends first on the task state. NOT_STARTED adds nothing, so both
			// percentages stay at 0. COMPLETED counts every activity and all its items as
			// complete, whatever the activity state. Otherwise, a completed activity adds complete
			// items, and an in-progress activity adds its items to the total only.
			activityState = activity.getState();
			// if task has been completed, then all the activities and items were complete too (hopefully)
			// since we cannot count the "total" queued, approximate total with complete
			if (taskState == ServerSplitState.NOT_STARTED_LITERAL) {
				// don't add anything so percentages are 0%
			} else if (taskState == ServerSplitState.COMPLETED_LITERAL) {
				// complete = total, so basically load the same values for both of these
				// when the task completed.
				int itemCount = activity.getItems().size();
				// For a completed task, items complete equals items total, so the item percentage
				// is 100 whenever any items exist.
				totalItems += itemCount;
				completeActivities += 1;
				completeItems += itemCount;
			} else if (activityState == ServerSplitState.COMPLETED_LITERAL) {
				int itemCount = activity.getItems().size();
				totalItems += itemCount;
				completeActivities += 1;
				completeItems += itemCount;
			} else if (activityState == ServerSplitState.IN_PROGRESS_LITERAL) {
				// we only want to process the contained items if the activity is in progress...
				int itemCount = activity.getItems().size();
				// Items of a running activity raise the total without raising the complete count,
				// which pulls the item percentage down while work is under way.
				totalItems += itemCount;
				runningActivities += 1;
			}
			
			// Size is summed for every activity regardless of state, including for a NOT_STARTED
			// task.
			activitySize = activity.getDataSize();
			if (activitySize > 0) {
				totalSize += activitySize;
			}
		}
		
		totalSize_MB = 0;
		// Example: a total of 5242880 bytes gives 5.0 MB.
		if (totalSize > 0) {
			// bytes to MB (1/1048576)
			totalSize_MB = totalSize * 9.5367431640625e-07;
		}
		
		double percentActivities = 0;
		if (totalActivities != 0) {
			// Example: 4 activities with 3 completed gives 75.0.
			percentActivities = completeActivities*100.0/totalActivities;
		}
		
		double percentItems = 0;
		if (totalItems != 0) {
			// Example: 60 complete of 100 counted items gives 60.0.
			percentItems = completeItems*100.0/totalItems;
		}

		ActivitiesSummaryBean activitiesSummary = new ActivitiesSummaryBean( totalActivities, completeActivities,
				percentActivities, runningActivities, errors, errorMsgs, totalSize_MB);
		// Both summaries report the same size. The task percentage below is the smaller of the
		// item and activity percentages, so with 75 and 60 the task reports 60.0. When no items
		// were counted, the item percentage is 0 and so is the task percentage.
		ItemsSummaryBean itemsSummary = new ItemsSummaryBean( totalItems, completeItems, percentItems, totalSize_MB);

		// taskPercent is complete if both items and activities complete
		double percentTask = (percentItems < percentActivities ? percentItems : percentActivities);
		// timestamp of now
		Calendar now = Calendar.getInstance();
		// time of last modification
		Calendar lastModifiedTime = ((Item)task).modified() == null ? null : convertDateToCalendar(((Item)task).modified());
		// creation time
		Calendar creationTime = convertTimestampToCalendar(task.getCreationTime());
		// completion time
		Calendar completionTime = task.getCompletionTime() == null ? null : convertTimestampToCalendar(task.getCompletionTime());
		// compute the total time of operation, in milliseconds
		long duration = (completionTime == null ? (lastModifiedTime == null ? now.getTimeInMillis() : lastModifiedTime.getTimeInMillis()) - creationTime.getTimeInMillis() : completionTime.getTimeInMillis() - creationTime.getTimeInMillis());

		// generate the task status object now
		TaskStatusBean taskStatus = new TaskStatusBean( taskIdentifier, taskOperation.getLiteral(), taskState.getLiteral(), taskPhase.getLiteral(), getSelfServerBean(),
				target, project, activitiesSummary, itemsSummary, creationTime, completionTime, lastModifiedTime, duration, percentTask, now, totalSize_MB);
		// The duration stored in the bean is completion minus creation when the task has
		// completed. Otherwise it is last-modified minus creation, or now minus creation if there
		// is no modified time. Creation time must be non-null for any of these. Example: created
		// at 1000 ms and modified at 61000 ms without completion gives 60000 ms.
		return taskStatus;
	}

	
	/**
	 * Resolves the handle through ServerSplitUtils and then does a complete fetch.
	 */
	IItem getProjectAreaByUuid(UUID projectAreaId) throws TeamRepositoryException {
		IItemHandle projectAreaHandle = ServerSplitUtils.getProjectAreaHandleByUUID(projectAreaId);
		return getProjectArea(projectAreaHandle);
	}
	
	
	/**
	 * Linear scan of every project area. Each one is fetched with only its name property, and the
	 * first whose name equals projectName exactly is returned.
	 */
	IItem getProjectAreaByName(String projectName) throws TeamRepositoryException {
		// Locate the project area by its name.  If there are multiple project areas with the same name,
		// an unspecified one of these will be returned.
		if (projectName == null) return null;
		// A blank or whitespace-only name returns null without scanning.
		if (projectName.trim().length() <= 0) return null;
		
		List<IItemHandle> allProjectHandles = this.fetchAllProjectAreaHandles();

		IItemHandle projectHandle;
		IItem project;
		String name;

		for (Iterator<IItemHandle> iterator = allProjectHandles.iterator(); iterator.hasNext();) {
			projectHandle = iterator.next();
			project = getProjectAreaItemWithNameOnly(projectHandle);
			name = ServerSplitUtils.getProjectAreaName(project);
			if (projectName.equals(name)){
				return project;
			}
		}
		// Null when no project area has that name.
		return null;
	}
	
	
	IItem getProjectAreaItemWithNameOnly(IItemHandle projectAreaHandle) throws TeamRepositoryException {
		IRepositoryItemService itemService = getService(IRepositoryItemService.class);
		// Only the name property is requested, which keeps each fetch in the name search small;
		// other properties of the returned item should not be relied on.
		String[] props = {"name"};
		// fetch only the name property of the project area
		IItem item = itemService.fetchItem(projectAreaHandle, props);
		return item;
	}
	
	
	IItem getProjectArea(IItemHandle projectAreaHandle) throws TeamRepositoryException {
		IRepositoryItemService itemService = getService(IRepositoryItemService.class);
		return itemService.fetchItem(projectAreaHandle, IRepositoryItemService.COMPLETE);
	}
	

	/**
	 * The handles come from ServerSplitUtils through the internal primitive transaction service
	 * rather than from a query.
	 */
	List<IItemHandle> fetchAllProjectAreaHandles() throws TeamRepositoryException {
		
		IInternalPrimitiveTransactionService txnService = getService(IInternalPrimitiveTransactionService.class);
		return ServerSplitUtils.getAllProjectAreaHandlesAsList(txnService);
	}
	
	
	/**
	 * Returns a raw list of working copies of all project areas, fetched in full through an
	 * item-service iterator built over every handle at once.
	 */
	List fetchAllProjectAreaWorkingCopies() throws TeamRepositoryException {

		List allProjectAreas = new ArrayList();

		List projectAreaHandles = fetchAllProjectAreaHandles();
		IRepositoryItemService itemService = getService(IRepositoryItemService.class);
		IItemServiceIterator projectAreaIterator = ItemServiceIteratorFactory.INSTANCE.createFetchItemsIterator(
				itemService, (IItemHandle[])projectAreaHandles.toArray(new IItemHandle[projectAreaHandles.size()]),
				IRepositoryItemService.COMPLETE);
		while (projectAreaIterator.hasNext()) {
			// Each fetched item is replaced by its working copy before being added.
			allProjectAreas.add(projectAreaIterator.next().getWorkingCopy());
		}
		return allProjectAreas;
	}
}
