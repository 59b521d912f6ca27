/*
 * Answers where a moved project area or item now lives by reading routing records from the
 * repository and returning the target server URL stored on them. Each public lookup (by project
 * UUID, by project name or by item UUID) checks its input, then calls a package-private helper
 * that builds an item query, runs it through the query service and fetches full items through the
 * item service. Query results are ordered by modification time, newest first, so when several
 * records share a key the most recently modified one decides the answer. Lookup failures are
 * logged at debug level and come back as null, meaning no redirection is known.
 */
package com.ibm.team.serversplit.service.internal;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.annotation.ProvidesService;
import com.ibm.team.repository.service.annotation.Service;
import com.ibm.team.serversplit.common.IRoutedItem;
import com.ibm.team.serversplit.common.IRoutedProjectArea;
import com.ibm.team.serversplit.common.IRoutedProjectAreaHandle;
import com.ibm.team.serversplit.common.model.query.BaseRoutedItemQueryModel;
import com.ibm.team.serversplit.common.model.query.BaseRoutedProjectAreaQueryModel;
import com.ibm.team.serversplit.common.service.IServerSplitRedirectionService;
import com.ibm.team.serversplit.common.service.IServerSplitTaskService;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers this class as the IServerSplitRedirectionService implementation and declares its
 * service dependencies; the query and item services are obtained through getService in the helpers
 * below.
 */
@Service(provides = {
		@ProvidesService(service = IServerSplitRedirectionService.class) }, requiredServices = { IQueryService.class,
				IRepositoryItemService.class, IServerSplitTaskService.class })
public class ServerSplitRedirectionService extends AbstractServerSplitRedirectionService {

	// Finds the routing record for one project area and returns it fully fetched, or null when no
	// record matches; repository errors propagate to the caller. The argument must not be null,
	// since its string value is read at once.
	@SuppressWarnings("unchecked")
	IRoutedProjectArea getRoutedProjectByProjectId(UUID projectUUID) throws TeamRepositoryException {

		_logger.traceEnter("ServerSplitRedirectionService getRoutedProject uuid=%s", projectUUID);

		final BaseRoutedProjectAreaQueryModel.RoutedProjectAreaQueryModel queryModel = BaseRoutedProjectAreaQueryModel.RoutedProjectAreaQueryModel.ROOT;
		// The record stores the project area id as a string, so the UUID is compared by its string
		// value.
		IPredicate predicate = queryModel.projectAreaId()._eq(projectUUID.getUuidValue());

		IItemQuery query = IItemQuery.FACTORY.newInstance(queryModel);
		query.filter(predicate);
		// With two records for the same project, say one modified Monday and one Tuesday, the
		// descending order plus the limit of one returns only the Tuesday record.
		query.orderByDsc(queryModel.modified());
		query.setResultLimit(1);

		IQueryService queryService = (IQueryService) getService(IQueryService.class);

		List<IItemHandle> results = queryService.queryItems(query, IQueryService.EMPTY_PARAMETERS,
				512).getItemHandles();

		_logger.trace("ServerSplitRedirectionService getRoutedProject results=%s", results);

		IRoutedProjectArea project = null;

		if (results != null && results.size() > 0) {

			IItemHandle projectHandle = results.get(0);

			_logger.trace("ServerSplitRedirectionService getRoutedProject projecthandle=%s", projectHandle);

			IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
			// A query returns handles only; the COMPLETE profile loads every property so the
			// caller can read the target URL.
			project = (IRoutedProjectArea) itemService.fetchItem(projectHandle, IRepositoryItemService.COMPLETE);

			_logger.traceLeave("ServerSplitRedirectionService getRoutedProject routedProjectArea=%s, uuid=%s", project,
					projectUUID);

		} else {

			_logger.traceLeave("ServerSplitRedirectionService getRoutedProject return null uuid=%s", projectUUID);
		}

		return project;

	}

	// Same lookup as getRoutedProjectByProjectId, but over routed item records keyed by the moved
	// item's identifier; returns the newest match fully fetched, or null when none exists.
	@SuppressWarnings("unchecked")
	IRoutedItem getRoutedItemByItemId(UUID itemUUID) throws TeamRepositoryException {

		_logger.traceEnter("ServerSplitRedirectionService getMovedItem uuid=%s", itemUUID);

		final BaseRoutedItemQueryModel.RoutedItemQueryModel queryModel = BaseRoutedItemQueryModel.RoutedItemQueryModel.ROOT;
		// The item identifier is also stored as a string and is matched by the UUID's string
		// value.
		IPredicate predicate = queryModel.itemIdentifier()._eq(itemUUID.getUuidValue());

		IItemQuery query = IItemQuery.FACTORY.newInstance(queryModel);
		query.filter(predicate);
		query.orderByDsc(queryModel.modified());
		query.setResultLimit(1);

		IQueryService queryService = (IQueryService) getService(IQueryService.class);

		List<IItemHandle> results = queryService.queryItems(query, IQueryService.EMPTY_PARAMETERS,
				512).getItemHandles();

		_logger.trace("ServerSplitRedirectionService getMovedItem results=%s", results);

		IRoutedItem movedItem = null;

		if (results != null && results.size() > 0) {

			IItemHandle itemHandle = results.get(0);

			_logger.debug("ServerSplitRedirectionService getMovedItem itemhandle=%s", itemHandle);

			IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
			movedItem = (IRoutedItem) itemService.fetchItem(itemHandle, IRepositoryItemService.COMPLETE);

			_logger.traceLeave("ServerSplitRedirectionService getMovedItem movedItem=%s, uuid=%s", movedItem, itemUUID);

		} else {

			_logger.traceLeave("ServerSplitRedirectionService getMovedItem return null uuid=%s", itemUUID);
		}

		return movedItem;

	}

	// Returns the target URL recorded for a project area, or null on a null argument, a missing
	// record or any error.
	String getRoutedProjectTarget(UUID projectUUID) {

		_logger.traceEnter("ServerSplitRedirectionService getMovedProjectTarget uuid=%s", projectUUID);

		String target = null;

		// Guarded here because getRoutedProjectByProjectId would fail on a null UUID.
		if (projectUUID == null) {

			_logger.traceLeave("ServerSplitRedirectionService getMovedProjectTarget not found uuid=null");
			return target;

		}

		try {

			IRoutedProjectArea routedProjectArea = getRoutedProjectByProjectId(projectUUID);

			_logger.trace("ServerSplitRedirectionService getRoutedProjectTarget  routedProjectArea=%s",
					routedProjectArea);

			// When no record exists the helper returns null and this call throws; the Throwable
			// branch below catches that too, so a missing record also ends in a null result.
			target = routedProjectArea.getTargetServerURL();

			_logger.traceLeave("ServerSplitRedirectionService getMovedProjectTarget target=%s, uuid=%s", target,
					projectUUID);

			return target;

		} catch (TeamRepositoryException tre) {

			_logger.debug("ServerSplitRedirectionService getMovedProjectTarget exception for uuid=%s with tre=%s",
					projectUUID, tre);

		} catch (Throwable t) {

			_logger.debug("ServerSplitRedirectionService getMovedProjectTarget exception for uuid=%s with throwable=%s",
					projectUUID, t);

		}

		_logger.traceLeave("ServerSplitRedirectionService getMovedProjectTarget not found uuid=%s", projectUUID);

		return null;

	}

	// Resolves an item's target in two hops: the routed item record names its project area, and
	// that project area's record holds the target URL. A missing item record or a missing project
	// area reference falls through to the null result without an exception.
	String getRoutedItemTarget(UUID itemUUID) {

		_logger.traceEnter("ServerSplitRedirectionService getMovedItemTarget uuid=%s", itemUUID);

		String target = null;

		if (itemUUID == null) {

			_logger.traceLeave("ServerSplitRedirectionService getMovedItemTarget not found uuid=null");
			return target;

		}

		try {

			IRoutedItem item = getRoutedItemByItemId(itemUUID);

			if (item != null) {

				IRoutedProjectAreaHandle routedProjectHandle = item.getProjectArea();

				if (routedProjectHandle != null) {

					IRepositoryItemService itemService = (IRepositoryItemService) getService(
							IRepositoryItemService.class);
					// The handle on the item record is loaded completely, since only the fetched
					// project area carries the target URL.
					IRoutedProjectArea routedProject = (IRoutedProjectArea) itemService.fetchItem(routedProjectHandle,
							IRepositoryItemService.COMPLETE);

					target = routedProject.getTargetServerURL();

					_logger.traceLeave("ServerSplitRedirectionService getMovedItemTarget target=%s, uuid=%s", target,
							itemUUID);

					return target;

				}

			}

		} catch (TeamRepositoryException tre) {

			_logger.debug("ServerSplitRedirectionService getMovedItemTarget exception for uuid=%s with tre=%s",
					itemUUID, tre);

		} catch (Throwable t) {

			_logger.debug("ServerSplitRedirectionService getMovedItemTarget exception for uuid=%s with throwable=%s",
					itemUUID, t);

		}

		_logger.traceLeave("ServerSplitRedirectionService getMovedItemTarget not found uuid=%s", itemUUID);

		return null;

	}

	// Loads every routing record for project areas, newest first, keeping only those whose stored
	// project area id parses as a UUID. Returns null when the query finds nothing, and an empty
	// array when records exist but none pass the check.
	@SuppressWarnings("unchecked")
	IRoutedProjectArea[] getAllRoutedProjectAreas() throws TeamRepositoryException {

		_logger.traceEnter("ServerSplitRedirectionService getAllRoutedProjectAreas()");

		final BaseRoutedProjectAreaQueryModel.RoutedProjectAreaQueryModel queryModel = BaseRoutedProjectAreaQueryModel.RoutedProjectAreaQueryModel.ROOT;

		IItemQuery query = IItemQuery.FACTORY.newInstance(queryModel);
		// No filter and no result limit, so every record is read and each one is fetched
		// separately in the loop.
		query.orderByDsc(queryModel.modified());

		IQueryService queryService = (IQueryService) getService(IQueryService.class);

		IItemHandle[] result = queryService.queryItems(query, IQueryService.EMPTY_PARAMETERS,
				512).handlesAsArray();

		if (result != null && result.length > 0) {

			IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);

			List<IRoutedProjectArea> routedProjectAreas = new ArrayList<IRoutedProjectArea>();

			for (int i = 0; i < result.length; i++) {

				IItemHandle routedProjectAreaHandle = result[i];

				_logger.debug("ServerSplitRedirectionService getAllRoutedProjectAreas() routedProjectAreaHandle=%s",
						routedProjectAreaHandle);

				IRoutedProjectArea routedProjectArea = (IRoutedProjectArea) itemService
						.fetchItem(routedProjectAreaHandle, IRepositoryItemService.COMPLETE);

				_logger.trace("ServerSplitRedirectionService getAllRoutedProjectAreas() routedProjectArea[%s]=%s", i,
						routedProjectArea);

				try {

					// Used only as a validity check; the parsed value is thrown away and a record
					// that fails to parse is left out.
					UUID.valueOf(routedProjectArea.getProjectAreaId());

					routedProjectAreas.add(routedProjectArea);

				} catch (Throwable t) {

					// skip entries whose project area id is not a valid UUID

				}

			}

			// The logged count is the number of handles from the query, taken before invalid
			// records were removed.
			_logger.traceLeave(
					"ServerSplitRedirectionService getAllRoutedProjectAreas() routedProjectAreasCount=%s",
					new Object[] { result.length });

			// The list keeps query order, so callers scanning the array meet newer records first.
			return routedProjectAreas.toArray( new IRoutedProjectArea[0] );

		} else {

			_logger.traceLeave(
					"ServerSplitRedirectionService getAllRoutedProjectAreas() no viable routedProjectAreas found");
		}

		return null;
	}

	// Public lookup by project area UUID: a null argument, or a helper result of null, both return
	// null; a non-null target is returned unchanged.
	@Override
	public String retrieveNewTargetURLByProjectUUID(UUID projectUUID) {

		_logger.traceEnter("ServerSplitRedirectionService retrieveNewTargetURLByProjectUUID uuid=%s", projectUUID);

		String target = null;

		if (projectUUID != null) {

			try {

				target = getRoutedProjectTarget(projectUUID);

				if (target != null) {

					_logger.traceLeave(
							"ServerSplitRedirectionService retrieveNewTargetURLByProjectUUID return target=%s for uuid=%s",
							target, projectUUID);

					return target;

				}

			} catch (IllegalArgumentException iae) {

				_logger.traceLeave(
						"ServerSplitRedirectionService retrieveNewTargetURLByProjectUUID return null for uuid=%s iae=%s",
						projectUUID, iae);

				return null;

			}

		}

		_logger.traceLeave("ServerSplitRedirectionService retrieveNewTargetURLByProjectUUID return null for uuid=%s",
				projectUUID);

		return null;

	}

	// Public lookup by project area name, which scans all valid routing records because the query
	// has no name filter.
	@Override
	public String retrieveNewTargetURLByProjectName(String projectName) {

		_logger.traceEnter("ServerSplitRedirectionService retrieveNewTargetURLByProjectName uuid=%s.", projectName);
		try {

			// A null or empty name skips the scan and returns null.
			if (projectName != null && projectName.isEmpty() != true) {

				IRoutedProjectArea[] routedProjectAreas = getAllRoutedProjectAreas();

				// If getAllRoutedProjectAreas returned null, iterating throws here and the
				// Throwable catch below turns that into a null result.
				for (IRoutedProjectArea routedProject : routedProjectAreas) {

					String routedId = routedProject.getItemId().getUuidValue();
					String routedProjectId = routedProject.getProjectAreaId();
					String routedProjectName = routedProject.getProjectAreaName();

					_logger.trace(
							"ServerSplitRedirectionService retrieveNewTargetURLByProjectName try for projectName=%s match against routedId=%s routedProjectId=%s routedProjectName=%s.",
							projectName, routedId, routedProjectId, routedProjectName);

					// Records without a name can never match and are skipped.
					if (routedProjectName != null && routedProjectName.isEmpty() != true) {

						// Exact, case-sensitive comparison: a record named "Alpha" matches "Alpha"
						// but not "alpha". The first match wins, which is the most recently
						// modified one, and its target URL is returned even if it is null.
						if (routedProjectName.equals(projectName)) {
							String target = routedProject.getTargetServerURL();

							_logger.traceLeave(
									"ServerSplitRedirectionService retrieveNewTargetURLByProjectName return target=%s for projectName=%s.",
									target, projectName);
							return target;

						}

					}

				}

			}

		} catch (TeamRepositoryException tre) {

			_logger.debug(
					"ServerSplitRedirectionService retrieveNewTargetURLByProjectName exception for projectName=%s with tre=%s.",
					projectName, tre);

		} catch (Throwable t) {

			_logger.debug(
					"ServerSplitRedirectionService retrieveNewTargetURLByProjectName exception for projectName=%s with throwable=%s.",
					projectName, t);

		}

		_logger.traceLeave(
				"ServerSplitRedirectionService retrieveNewTargetURLByProjectName return null for projectName=%s.",
				projectName);

		return null;

	}

	// Public lookup by moved item UUID; returns the target from getRoutedItemTarget, or null for a
	// null argument or when no target was found.
	@Override
	public String retrieveNewTargetURLByItemUUID(UUID itemUUID) {

		_logger.traceEnter("ServerSplitRedirectionService retrieveNewTargetURLByItemtUUID uuid=%s", itemUUID);

		String target = null;

		if (itemUUID != null) {

			try {

				target = getRoutedItemTarget(itemUUID);

				if (target != null) {

					_logger.traceLeave(
							"ServerSplitRedirectionService retrieveNewTargetURLByItemtUUID return target=%s for uuid=%s",
							target, itemUUID);

					return target;

				}

			} catch (IllegalArgumentException iae) {

				_logger.traceLeave(
						"ServerSplitRedirectionService retrieveNewTargetURLByItemtUUID return null for uuid=%s with iae=%s",
						itemUUID, iae);

				return null;
			}

		}

		_logger.traceLeave("ServerSplitRedirectionService retrieveNewTargetURLByItemtUUID return null for uuid=%s",
				itemUUID);

		return null;

	}

}
