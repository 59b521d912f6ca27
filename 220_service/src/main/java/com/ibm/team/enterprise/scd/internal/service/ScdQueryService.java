/*
 * Runs repository item queries over the source code data scanning model: scan configurations, scan
 * requests and scan results, plus a search for leftover internal scan workspaces. Each public
 * method builds an IItemQuery from a query model root and adds predicates. It runs the query
 * through the server query service. It then either returns the matching handles directly, or
 * fetches the complete items through the repository item service and copies them into a typed
 * array. The three service fields are assigned only in activate, so every query method depends on
 * activation having run first.
 */
package com.ibm.team.enterprise.scd.internal.service;

import com.ibm.team.enterprise.scd.common.AssertHelper;
import com.ibm.team.enterprise.scd.common.model.IScanConfiguration;
import com.ibm.team.enterprise.scd.common.model.IScanConfigurationHandle;
import com.ibm.team.enterprise.scd.common.model.IScanRequest;
import com.ibm.team.enterprise.scd.common.model.IScanRequestHandle;
import com.ibm.team.enterprise.scd.common.model.IScanResult;
import com.ibm.team.enterprise.scd.common.model.IScanResultHandle;
import com.ibm.team.enterprise.scd.common.model.ScanState;
import com.ibm.team.enterprise.scd.common.model.ScanStatus;
import com.ibm.team.enterprise.scd.internal.common.IScdQueryService;
import com.ibm.team.enterprise.scd.internal.common.model.query.BaseScanConfigurationQueryModel.ScanConfigurationQueryModel;
import com.ibm.team.enterprise.scd.internal.common.model.query.BaseScanRequestQueryModel.ScanRequestQueryModel;
import com.ibm.team.enterprise.scd.internal.common.model.query.BaseScanResultQueryModel.ScanResultQueryModel;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IItemHandleInputArg;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.IScmQueryService;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ScdQueryService extends AbstractService implements IScdQueryService {

	private IServerQueryService serverQueryService;

	private IRepositoryItemService repositoryItemService;

	private IScmQueryService scmQueryService;

	/**
	 * Sort direction on scan start time for the private scan result query, where DSC means
	 * descending.
	 */
	private enum Order {
		ASC, DSC
	};

	/**
	 * Looks up the three platform services after the superclass activation; until this runs the
	 * fields stay null and any query method would throw NullPointerException.
	 */
	@Override
	protected void activate() {
		super.activate();
		serverQueryService = getService(IServerQueryService.class);
		repositoryItemService = getService(IRepositoryItemService.class);
		scmQueryService= getService(IScmQueryService.class);
	}

	/**
	 * Returns the scan configuration linked to the given stream, or null when no configuration is
	 * linked; the parameter check runs before any query is built.
	 */
	public IScanConfiguration queryScanConfiguration(IWorkspaceHandle streamHandle) throws TeamRepositoryException {
		AssertHelper.validateParam(streamHandle, "streamHandle"); //$NON-NLS-1$

		ScanConfigurationQueryModel queryModel = ScanConfigurationQueryModel.ROOT;

		IPredicate isAssociatedWithStream = queryModel.stream()._eq((IWorkspaceHandle) streamHandle);

		IItemQuery query = IItemQuery.FACTORY.newInstance(queryModel);
		query.filter(isAssociatedWithStream);
		// Only one match is requested and no ordering is set, so if several configurations point
		// at the same stream, which one comes back is left to the query.
		query.setResultLimit(1);

		IItemQueryResult<IItemHandle> queryResult = serverQueryService.queryItems(query);

		IItemHandle[] resultHandles = queryResult.nextHandles(1);
		IScanConfiguration scanConfiguration = null;
		// An empty handle array means nothing matched, which leaves the result null instead of
		// fetching.
		if (resultHandles.length > 0) {
			scanConfiguration = (IScanConfiguration) repositoryItemService.fetchItem(resultHandles[0],
					IRepositoryItemService.COMPLETE);
		}

		return scanConfiguration;
	}

	/**
	 * Finds scan requests not yet marked processed whose scan result is still NOT_STARTED, oldest
	 * first by creation time, and fetches them complete.
	 */
	public IScanRequest[] getAllPendingScanRequests() throws TeamRepositoryException {
		ScanRequestQueryModel queryModel = ScanRequestQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(queryModel);
		
		IPredicate isNotProcessed = queryModel.processed()._isFalse();
		// State is compared as the enum constant's name string, so the predicate matches only
		// where the stored value equals ScanState.NOT_STARTED.name().
		IPredicate pendingState = queryModel.scanResult().scanState()._eq(ScanState.NOT_STARTED.name());
		query.filter(isNotProcessed._and(pendingState));

		query.orderByAsc(queryModel.created());
		IItemQueryResult<IItemHandle> queryResult = serverQueryService.queryItems(query, IServerQueryService.EMPTY_PARAMETERS);

		IItemHandle[] resultHandles = queryResult.toHandleArray();
		IItem[] resultItems = repositoryItemService.fetchItems(resultHandles, IRepositoryItemService.COMPLETE);
		
		IScanRequest[] scanRequests = new IScanRequest[resultItems.length];
        // arraycopy checks each element's runtime type, so a fetched item that is not an
        // IScanRequest raises ArrayStoreException instead of being stored.
        System.arraycopy(resultItems, 0, scanRequests, 0, resultItems.length);
		return scanRequests;
	}

	/**
	 * Fetches every scan configuration with no filter, so the cost grows with the total number
	 * stored; queryDanglingScanWorkspaces builds on this list.
	 */
	public IScanConfiguration[] getAllScanConfigurations() throws TeamRepositoryException {
		ScanConfigurationQueryModel queryModel = ScanConfigurationQueryModel.ROOT;

		IItemQuery query = IItemQuery.FACTORY.newInstance(queryModel);

		IItemQueryResult<IItemHandle> queryResult = serverQueryService.queryItems(query, IServerQueryService.EMPTY_PARAMETERS);

		IItemHandle[] resultHandles = queryResult.toHandleArray();
		IItem[] resultItems = repositoryItemService.fetchItems(resultHandles, IRepositoryItemService.COMPLETE);
		
		IScanConfiguration[] scanConfigurations = new IScanConfiguration[resultItems.length];
        System.arraycopy(resultItems, 0, scanConfigurations, 0, resultItems.length);
		return scanConfigurations;
	}
	
	/**
	 * Finds configurations whose stream is any of the given streams. One handle placeholder is
	 * made per stream, and the stream handles are then passed as the query parameters in the same
	 * order. For two streams the filter is stream in (arg0, arg1), bound to streamHandles[0] and
	 * streamHandles[1], so both arrays must keep the same length.
	 */
	public IScanConfiguration[] getScanConfigurations(IWorkspaceHandle[] streamHandles) throws TeamRepositoryException {
		ScanConfigurationQueryModel queryModel = ScanConfigurationQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(queryModel);
		
		IItemHandleInputArg[] itemHandleArgs = new IItemHandleInputArg[streamHandles.length];
		for (int i = 0; i < streamHandles.length; i++) {
		    itemHandleArgs[i] = query.newItemHandleArg();
		}

		IPredicate hasStreamAssociation = queryModel.stream()._in(itemHandleArgs);
		query.filter(hasStreamAssociation);

		IItemQueryResult<IItemHandle> queryResult = serverQueryService.queryItems(query, streamHandles);

		IItemHandle[] resultHandles = queryResult.toHandleArray();
		IItem[] resultItems = repositoryItemService.fetchItems(resultHandles, IRepositoryItemService.COMPLETE);
		
		IScanConfiguration[] scanConfigurations = new IScanConfiguration[resultItems.length];
        System.arraycopy(resultItems, 0, scanConfigurations, 0, resultItems.length);
		return scanConfigurations;
		
	}

	/**
	 * Returns the complete configurations whose background scan flag is true, unordered and with
	 * no limit.
	 */
	public IScanConfiguration[] getAllBackgroundEnabledScanConfigurations() throws TeamRepositoryException {
		ScanConfigurationQueryModel queryModel = ScanConfigurationQueryModel.ROOT;

		IPredicate isBackgroundScanEnabled = queryModel.backgroundScanEnabled()._isTrue();

		IItemQuery query = IItemQuery.FACTORY.newInstance(queryModel);
		query.filter(isBackgroundScanEnabled);

		IItemQueryResult<IItemHandle> queryResult = serverQueryService.queryItems(query, IServerQueryService.EMPTY_PARAMETERS);

		IItemHandle[] resultHandles = queryResult.toHandleArray();
		IItem[] resultItems = repositoryItemService.fetchItems(resultHandles, IRepositoryItemService.COMPLETE);
		
		IScanConfiguration[] scanConfigurations = new IScanConfiguration[resultItems.length];
        System.arraycopy(resultItems, 0, scanConfigurations, 0, resultItems.length);
		return scanConfigurations;
	}

	/**
	 * Returns handles, without fetching the items, of scan requests created before the current
	 * server start time whose scan result is not COMPLETED.
	 */
	public IScanRequestHandle[] getAllObsoleteScanRequests() throws TeamRepositoryException {
		Timestamp serverStartupTimestamp = ScdServiceUtil.getServerStartTime();
		ScanRequestQueryModel queryModel = ScanRequestQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(queryModel);

		// The start Timestamp is turned into a Date through its millisecond value, so the
		// comparison is strictly earlier, at millisecond precision.
		IPredicate isCreatedBeforeServerStartup = queryModel.created()._lt(new Date(serverStartupTimestamp.getTime()));
		
		// Any state other than COMPLETED passes, including NOT_STARTED, so requests that never
		// began are included too.
		IPredicate isNotComplete = queryModel.scanResult().scanState()._eq((ScanState.COMPLETED.name()))._not();

		query.filter(isCreatedBeforeServerStartup._and(isNotComplete));

		IItemQueryResult<IItemHandle> queryResult = serverQueryService.queryItems(query, IServerQueryService.EMPTY_PARAMETERS);

		IItemHandle[] resultHandles = queryResult.toHandleArray();
		IScanRequestHandle[] scanRequestHandles = new IScanRequestHandle[resultHandles.length];
        System.arraycopy(resultHandles, 0, scanRequestHandles, 0, resultHandles.length);
		return scanRequestHandles;
	}

	/**
	 * Returns handles of requests with no requestor, tied to the given configuration through their
	 * configuration instance, whose result is not COMPLETED; all three predicates must hold.
	 */
	public IScanRequestHandle[] getCurrentProgressBackgroundScans(IScanConfigurationHandle scanConfigurationHandle) throws TeamRepositoryException {
		ScanRequestQueryModel queryModel = ScanRequestQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(queryModel);

		IPredicate isBackgroundRequest = queryModel.requestor()._isNull();
		IPredicate isSameConfiguration = queryModel.scanConfigurationInstance().scanConfiguration()._eq(scanConfigurationHandle);
		IPredicate isNotComplete = queryModel.scanResult().scanState()._eq((ScanState.COMPLETED.name()))._not();

		query.filter(isBackgroundRequest._and(isSameConfiguration)._and(isNotComplete));

		IItemQueryResult<IItemHandle> queryResult = serverQueryService.queryItems(query, IServerQueryService.EMPTY_PARAMETERS);

		IItemHandle[] resultHandles = queryResult.toHandleArray();
		IScanRequestHandle[] scanRequestHandles = new IScanRequestHandle[resultHandles.length];
        System.arraycopy(resultHandles, 0, scanRequestHandles, 0, resultHandles.length);
		return scanRequestHandles;
	}

	/**
	 * All requests for the configuration, whatever their state, returned as unordered handles.
	 */
	public IScanRequestHandle[] queryAllScanRequests(IScanConfigurationHandle scanConfiguration) throws TeamRepositoryException {
		ScanRequestQueryModel queryModel = ScanRequestQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(queryModel);

		IPredicate isSameConfiguration = queryModel.scanConfigurationInstance().scanConfiguration()._eq(scanConfiguration);
		query.filter(isSameConfiguration);

		IItemQueryResult<IItemHandle> queryResult = serverQueryService.queryItems(query, IServerQueryService.EMPTY_PARAMETERS);

		IItemHandle[] resultHandles = queryResult.toHandleArray();
		IScanRequestHandle[] scanRequests = new IScanRequestHandle[resultHandles.length];
        System.arraycopy(resultHandles, 0, scanRequests, 0, resultHandles.length);
		return scanRequests;
	}

	/**
	 * Passing -1 disables the result limit, because the private method applies a limit only when
	 * it is above zero.
	 */
	public IScanResult[] queryAllScanResultsInAsc(IScanConfigurationHandle scanConfigurationHandle, ScanState scanState, ScanStatus scanStatus) throws TeamRepositoryException {
		return queryAllScanResults(scanConfigurationHandle, scanState, scanStatus, Order.ASC, -1);
	}

	public IScanResult[] queryAllScanResultsInDsc(IScanConfigurationHandle scanConfigurationHandle, ScanState scanState, ScanStatus scanStatus) throws TeamRepositoryException {
		return queryAllScanResults(scanConfigurationHandle, scanState, scanStatus, Order.DSC, -1);
	}

	/**
	 * The configuration filter is always applied. A null scanState or scanStatus leaves that field
	 * unfiltered: for example, scanState COMPLETED with a null status returns completed results of
	 * every status. A null order gives no sorting, and maxResults of zero or less sets no limit.
	 */
	private IScanResult[] queryAllScanResults(IScanConfigurationHandle scanConfigurationHandle, ScanState scanState, ScanStatus scanStatus, Order order, int maxResults)
			throws TeamRepositoryException {
		ScanResultQueryModel queryModel = ScanResultQueryModel.ROOT;

		IItemQuery query = IItemQuery.FACTORY.newInstance(queryModel);
		IPredicate isSameConfiguration = queryModel.scanConfiguration()._eq(scanConfigurationHandle);

		IPredicate filters = isSameConfiguration;

		if (scanState != null) {
			filters = filters._and(queryModel.scanState()._eq(scanState.name()));
		}
		if (scanStatus != null) {
			filters = filters._and(queryModel.scanStatus()._eq(scanStatus.name()));
		}
		query.filter(filters);

		if (order != null) {
			if (order == Order.ASC) {
				query.orderByAsc(queryModel.scanStartTime());
			} else if (order == Order.DSC) {
				query.orderByDsc(queryModel.scanStartTime());
			}
		}

		if (maxResults > 0) {
			query.setResultLimit(maxResults);
		}

		IItemQueryResult<IItemHandle> queryResult = serverQueryService.queryItems(query, IServerQueryService.EMPTY_PARAMETERS);

		IItemHandle[] resultHandles = queryResult.toHandleArray();
		IItem[] resultItems = repositoryItemService.fetchItems(resultHandles, IRepositoryItemService.COMPLETE);
		
		IScanResult[] scanResults = new IScanResult[resultItems.length];
        System.arraycopy(resultItems, 0, scanResults, 0, resultItems.length);
		return scanResults;
	}

	/**
	 * Same placeholder pattern as getScanConfigurations: one handle argument per configuration,
	 * bound in order to scanConfigurationHandles; the results are unordered.
	 */
	public IScanResult[] queryAllScanResults(IScanConfigurationHandle[] scanConfigurationHandles) throws TeamRepositoryException {
		ScanResultQueryModel queryModel = ScanResultQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(queryModel);

		IItemHandleInputArg[] itemHandleArgs = new IItemHandleInputArg[scanConfigurationHandles.length];
		for (int i = 0; i < scanConfigurationHandles.length; i++) {
		    itemHandleArgs[i] = query.newItemHandleArg();
		}

	    IPredicate isSameScanConfiguration = queryModel.scanConfiguration()._in(itemHandleArgs);
		query.filter(isSameScanConfiguration);

		IItemQueryResult<IItemHandle> queryResult = serverQueryService.queryItems(query, scanConfigurationHandles);

		IItemHandle[] resultHandles = queryResult.toHandleArray();
		IItem[] resultItems = repositoryItemService.fetchItems(resultHandles, IRepositoryItemService.COMPLETE);
		
		IScanResult[] scanResults = new IScanResult[resultItems.length];
        System.arraycopy(resultItems, 0, scanResults, 0, resultItems.length);
		return scanResults;
	}

	/**
	 * Loads the anchor result first to read its configuration and start time. It then returns up
	 * to numberOfScans results of the same configuration that started strictly later, nearest
	 * first. Results whose start time equals the anchor's, the anchor itself included, are left
	 * out.
	 */
	public IScanResult[] queryNextScanResults(IScanResultHandle scanResultHandle, int numberOfScans) throws TeamRepositoryException {
		IScanResult scanResult = (IScanResult) repositoryItemService.fetchItem(scanResultHandle, IRepositoryItemService.COMPLETE);

		ScanResultQueryModel queryModel = ScanResultQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(queryModel);

		IPredicate isSameScanConfiguration = queryModel.scanConfiguration()._eq(scanResult.getScanConfiguration());
		IPredicate startAfter = queryModel.scanStartTime()._gt(scanResult.getScanStartTime());
		query.filter(isSameScanConfiguration._and(startAfter));

		query.orderByAsc(queryModel.scanStartTime());
		query.setResultLimit(numberOfScans);

		IItemQueryResult<IItemHandle> queryResult = serverQueryService.queryItems(query, IServerQueryService.EMPTY_PARAMETERS);

		IItemHandle[] resultHandles = queryResult.toHandleArray();
		IItem[] resultItems = repositoryItemService.fetchItems(resultHandles, IRepositoryItemService.COMPLETE);
		
		IScanResult[] scanResults = new IScanResult[resultItems.length];
        System.arraycopy(resultItems, 0, scanResults, 0, resultItems.length);
		return scanResults;
	}

	/**
	 * Mirror of queryNextScanResults: strictly earlier start times sorted descending, so the
	 * closest earlier scan comes first and the limit keeps the most recent ones.
	 */
	public IScanResult[] queryPreviousScanResults(IScanResultHandle scanResultHandle, int numberOfScans) throws TeamRepositoryException {
		IScanResult scanResult = (IScanResult) repositoryItemService.fetchItem(scanResultHandle, IRepositoryItemService.COMPLETE);

		ScanResultQueryModel queryModel = ScanResultQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(queryModel);

		IPredicate isSameScanConfiguration = queryModel.scanConfiguration()._eq(scanResult.getScanConfiguration());
		IPredicate startBefore = queryModel.scanStartTime()._lt(Long.valueOf(scanResult.getScanStartTime()));
		query.filter(isSameScanConfiguration._and(startBefore));

		query.orderByDsc(queryModel.scanStartTime());
		query.setResultLimit(numberOfScans);

		IItemQueryResult<IItemHandle> queryResult = serverQueryService.queryItems(query, IServerQueryService.EMPTY_PARAMETERS);

		IItemHandle[] resultHandles = queryResult.toHandleArray();
		IItem[] resultItems = repositoryItemService.fetchItems(resultHandles, IRepositoryItemService.COMPLETE);
		
		IScanResult[] scanResults = new IScanResult[resultItems.length];
        System.arraycopy(resultItems, 0, scanResults, 0, resultItems.length);
		return scanResults;
	}

	/**
	 * Returns handles of scan results whose configuration or request reference is missing, through
	 * the uncommitted query variant, capped only when maxResults is above zero.
	 */
	public IScanResultHandle[] queryScanResultsWithDanglingReferences(int maxResults) throws TeamRepositoryException {
		ScanResultQueryModel queryModel = ScanResultQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(queryModel);

		IPredicate isScanConfigurationMissing = queryModel.scanConfiguration()._isMissing();
		IPredicate isScanRequestMissing = queryModel.scanRequest()._isMissing();
		query.filter(isScanConfigurationMissing._or(isScanRequestMissing));

		if (maxResults > 0) {
			query.setResultLimit(maxResults);
		}

		IItemQueryResult<IItemHandle> queryResult = serverQueryService.uncommittedQueryItems(query, IServerQueryService.EMPTY_PARAMETERS);

		IItemHandle[] resultHandles = queryResult.toHandleArray();
		IScanResultHandle[] scanResultHandles = new IScanResultHandle[resultHandles.length];
        System.arraycopy(resultHandles, 0, scanResultHandles, 0, resultHandles.length);
		return scanResultHandles;
	}

	/**
	 * Same check for scan requests; the configuration is reached through the request's
	 * configuration instance, and either a missing configuration or a missing result is enough to
	 * match.
	 */
	public IScanRequestHandle[] queryScanRequestsWithDanglingReferences(int maxResults) throws TeamRepositoryException {
		ScanRequestQueryModel queryModel = ScanRequestQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(queryModel);

		IPredicate isScanConfigurationMissing = queryModel.scanConfigurationInstance().scanConfiguration()._isMissing();
		IPredicate isScanResultMissing = queryModel.scanResult()._isMissing();
		query.filter(isScanConfigurationMissing._or(isScanResultMissing));

		if (maxResults > 0) {
			query.setResultLimit(maxResults);
		}

		IItemQueryResult<IItemHandle> queryResult = serverQueryService.uncommittedQueryItems(query, IServerQueryService.EMPTY_PARAMETERS);

		IItemHandle[] resultHandles = queryResult.toHandleArray();
		IScanRequestHandle[] scanRequestHandles = new IScanRequestHandle[resultHandles.length];
        System.arraycopy(resultHandles, 0, scanRequestHandles, 0, resultHandles.length);
		return scanRequestHandles;
	}

	/**
	 * Lists internal scan workspaces that no scan configuration names as its sync or scan
	 * workspace.
	 */
	public IWorkspaceHandle[] queryDanglingScanWorkspaces() throws TeamRepositoryException {
		IScanConfiguration[] scanConfigurations = getAllScanConfigurations();
		
		// Each configuration adds at most two workspace ids, hence a capacity of twice the
		// configuration count.
		List<UUID> workspaceUUIDs = new ArrayList<>(scanConfigurations.length*2);
		
		for (IScanConfiguration scanConfiguration : scanConfigurations) {
			// Null workspace references are skipped, so the uuids array holds no null for
			// foundUUID to call equals on.
			if(scanConfiguration.getSyncWorkspace()!=null) {
				workspaceUUIDs.add(scanConfiguration.getSyncWorkspace().getItemId());
			}
			if(scanConfiguration.getScanWorkspace()!=null) {
				workspaceUUIDs.add(scanConfiguration.getScanWorkspace().getItemId());
			}
		}
		
		UUID[] uuids = workspaceUUIDs.toArray(new UUID[workspaceUUIDs.size()]);
		
		List<IWorkspaceHandle> workspaceHandles = ScdServiceUtil.findAllInternalScanWorkspaces(scmQueryService);
		
		List<IWorkspaceHandle> danglingWorkspaceHandles = new ArrayList<>(); 
		
		// Each workspace is checked by a linear scan, so the cost is the number of workspaces
		// times the number of referenced ids.
		for (IWorkspaceHandle workspaceHandle : workspaceHandles) {
			if (!foundUUID(workspaceHandle.getItemId(), uuids)) {
				danglingWorkspaceHandles.add(workspaceHandle);
			}
		}
		return danglingWorkspaceHandles.toArray(new IWorkspaceHandle[danglingWorkspaceHandles.size()]);
	}
	
	/**
	 * Linear search by equals; an empty array returns false, so when no configuration references
	 * any workspace, every internal scan workspace counts as dangling.
	 */
	private boolean foundUUID(UUID aUuid, UUID[] uuids){
		for(UUID uuid:uuids) {
			if(uuid.equals(aUuid)) {
				return true;
			}
		}	
		return false;
	}
}
