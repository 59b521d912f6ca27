/*
 * Reports whether a server split is active, for REST clients and for in-process callers of the
 * same methods. A lookup queries the repository for a split task in either of two stored states,
 * fetches the first match and caches it with a timestamp, so repeated calls within four seconds
 * reuse it. getServerSplitStatus copies URLs, phase and state from the cached task into a DTO, or
 * sets state 0 when no split is active. The cache is refreshed only in isServerSplitInProgress,
 * under the instance lock.
 */
package com.ibm.team.serversplit.service.internal;

import com.ibm.juno.server.annotation.Property;
import com.ibm.juno.server.annotation.RestMethod;
import com.ibm.juno.server.annotation.RestResource;
import com.ibm.juno.server.converters.Traversable;
import com.ibm.team.foundation.documentation.annotation.Comment;
import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceMotivation;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Visibility;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.JazzDefaultRestResource;
import com.ibm.team.repository.service.annotation.ProvidesService;
import com.ibm.team.repository.service.annotation.Service;
import com.ibm.team.serversplit.common.dto.ServerSplitRestResourceBeans;
import com.ibm.team.serversplit.common.model.ServerSplitState;
import com.ibm.team.serversplit.common.model.ServerSplitTask;
import com.ibm.team.serversplit.common.model.query.BaseServerSplitTaskQueryModel;
import com.ibm.team.serversplit.common.service.rest.IServerSplitProgressRestService;
import com.ibm.team.serversplit.common.service.rest.IServerSplitProgressService;

@Service(provides = {@ProvidesService(service = IServerSplitProgressService.class), @ProvidesService(service = IServerSplitProgressRestService.class)},
requiredServices = {IServerQueryService.class, IRepositoryItemService.class, IServerDescriptionService.class})
@RestResource(path = "/serverSplitProgressService",
	messages = "ServerSplitProgressService",
	properties={@Property(name="HtmlDocSerializer.links", value="{options:'?method=OPTIONS',all:'all'}"),
			@Property(name="HtmlSerializer.title", value="$L{title}"),
			@Property(name="BeanContext.beanClassVisibility", value="DEFAULT")
			},
	converters= {Traversable.class}
	)
@ServiceName("ServerSplitProgressService")
@ServiceDescription("ServerSplitProgressService provides ServerSplit status of the projects. See <link>repository:com.ibm.team.repository.common.service.rest.IServerSplitProgressRestService</link>.")
@ServiceMotivation("Provides required APIs to fetch the status of the ServerSplit projects")
@Visibility("public")
@Comment("A service to fetch ServerSplit projects status to the clients.")

public class ServerSplitProgressService extends JazzDefaultRestResource implements IServerSplitProgressRestService,IServerSplitProgressService {

	private static final long serialVersionUID = 1L;

	// Static, so the four-second window is shared by every instance while the cached task is per
	// instance; starting at 0 forces the first call to query.
	private static long lastFetchedTimeInMillis = 0L;

	// Last task read from the database, or null when none matched; a null result is cached like
	// any other.
	private ServerSplitTask serverSplitTask;

	@RestMethod(name = "GET", path = "/serverSplitStatus")
	public ServerSplitRestResourceBeans.ServerSplitStatus getServerSplitStatus() throws TeamRepositoryException {

		ServerSplitRestResourceBeans.ServerSplitStatus dto = new ServerSplitRestResourceBeans.ServerSplitStatus();

		// Runs before the reads below because it is what loads serverSplitTask; reading the field
		// first could see null or a stale task.
		if (isServerSplitInProgress()) {
			dto.setSourceServerURL(serverSplitTask.getSourceServerURL());
			dto.setTargetServerURL(serverSplitTask.getTargetServerURL());
			dto.setServerSplitPhase(serverSplitTask.getPhase().getValue());
			dto.setServerSplitState(serverSplitTask.getState().getValue());
		} else {
			// State 0 marks no active split, and the URL and phase fields stay unset.
			dto.setServerSplitState(0);
		}

		return dto;
	}

	@RestMethod(name = "GET", path = "/isServerSplitInProgress")
	public boolean getIsServerSplitInProgress() throws TeamRepositoryException {
		return isServerSplitInProgress();
	}

	public boolean isServerSplitInProgress() throws TeamRepositoryException {
		synchronized (this) {
			// With a fetch at 7000 ms, a call at 10000 ms (3000 elapsed) reuses the cache and one
			// at 11001 ms (4001 elapsed) queries again.
			if ((System.currentTimeMillis() - lastFetchedTimeInMillis) > 4000) {
				serverSplitTask = getInProgressServerSplitFromDB();
				lastFetchedTimeInMillis = System.currentTimeMillis();
			}

			return isSplitInProgress(serverSplitTask);
		}
	}

	// Treats three states as active: in progress, not started and suspended; any other state, or
	// no task, counts as not active.
	private boolean isSplitInProgress(ServerSplitTask task) {
		if (task == null) {
			return false;
		}

		ServerSplitState severSplitTaskState = task.getState();
		if (severSplitTaskState.equals(ServerSplitState.IN_PROGRESS_LITERAL) ||
				severSplitTaskState.equals(ServerSplitState.NOT_STARTED_LITERAL) ||
				severSplitTaskState.equals(ServerSplitState.SUSPENDED_LITERAL)) {
			return true;
		}

		return false;
	}

	private ServerSplitTask getInProgressServerSplitFromDB() throws TeamRepositoryException {
		BaseServerSplitTaskQueryModel.ServerSplitTaskQueryModel taskModel = BaseServerSplitTaskQueryModel.ServerSplitTaskQueryModel.ROOT;
		// The query matches state value 2 or 5 only, and isSplitInProgress then checks the fetched
		// task against its own three literals.
		IPredicate inProgressServerSplitFilter = taskModel.state()._eq(2);
		IPredicate suspendedServerSplitFilter = taskModel.state()._eq(5);

		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(taskModel);
		query.filter(inProgressServerSplitFilter._or(suspendedServerSplitFilter));
		IServerQueryService queryService = getQueryService();
		IItemQueryResult result = queryService.queryItems(query, IQueryService.EMPTY_PARAMETERS);
		try {
			// Only the first match is used, and any further matching tasks are ignored.
			if (!result.hasNext()) {
				return null;
			}

			IItemHandle itemHandle = result.nextHandle();
			ServerSplitTask task = (ServerSplitTask)getItemService().fetchItem(itemHandle, null);
			return task;
		} finally {
			// Closing in finally releases the query result both on the empty return and when the
			// fetch throws.
			result.close();
		}
	}

	private IServerQueryService getQueryService() {
		return (IServerQueryService) getService(IServerQueryService.class);
	}

	private IRepositoryItemService getItemService() {
		return (IRepositoryItemService) getService(IRepositoryItemService.class);
	}		
}
