/*
 * Creates and persists scan requests, each paired with a freshly saved default scan result, and
 * deletes obsolete requests with their results. The background, build and stream paths all go
 * through createScanRequest and differ only in requestor, scan type and the startNow flag. File
 * scans build a file-scoped request carrying explicit item ids. requestScan saves a request built
 * by the caller inside a process operation, so the project's configured process behavior is
 * applied before the save. The startNow flag set here decides whether the dispatcher's schedule
 * method must find a free thread slot before starting the request.
 */
package com.ibm.team.enterprise.scd.internal.service;

import com.ibm.team.enterprise.scd.common.AssertHelper;
import com.ibm.team.enterprise.scd.common.ScdCommonUtil;
import com.ibm.team.enterprise.scd.common.model.IScanConfiguration;
import com.ibm.team.enterprise.scd.common.model.IScanRequest;
import com.ibm.team.enterprise.scd.common.model.IScanRequestHandle;
import com.ibm.team.enterprise.scd.common.model.IScanResult;
import com.ibm.team.enterprise.scd.common.model.ScanScope;
import com.ibm.team.enterprise.scd.common.model.ScanType;
import com.ibm.team.enterprise.scd.internal.common.IScanRequestService;
import com.ibm.team.enterprise.scd.internal.common.IScdQueryService;
import com.ibm.team.process.common.IBehaviorConfiguration;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ProcessCommon;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.ProjectOperation;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.process.service.IServerProcess;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.sql.Timestamp;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EObject;

public class ScanRequestService extends AbstractScdService implements
		IScanRequestService {

	/**
	 * Both services are looked up in activate, so they are null until the service framework has
	 * activated this instance.
	 */
	private IScdQueryService scdQueryService;
	private IProcessServerService processService;

	@Override
	protected void activate() {
		super.activate();
		scdQueryService = (IScdQueryService) getService(IScdQueryService.class);
		processService = (IProcessServerService) getService(IProcessServerService.class);
	}

	@Override
	public IScanRequest createBackgroundScanRequest(
			IScanConfiguration scanConfiguration)
			throws TeamRepositoryException {
		enter("createScheduledRequest");
		if (isDebugEnabled()) {
			// The stream is fetched only to log its name, so this extra repository read happens
			// only when debug is enabled.
			IWorkspace stream = (IWorkspace) repositoryItemService.fetchItem(
					scanConfiguration.getStream(),
					IRepositoryItemService.COMPLETE);
			debug("Create background scan request for stream "
					+ stream.getName());
		}

		// The null requestor means canBeGroup in the dispatcher never groups this request, so each
		// background request is dispatched on its own; startNow false makes it wait for and
		// consume a thread slot.
		IScanRequest savedScanRequest = createScanRequest(scanConfiguration,
				null, ScanType.UPDATE, false);
		exit("createScheduledRequest");
		return savedScanRequest;
	}

	public IScanRequest createBuildScanRequest(
			IScanConfiguration scanConfiguration,
			IAuditableHandle buildResultHandle, boolean reset)
			throws TeamRepositoryException {
		enter("createBuildScanRequest");
		if (isDebugEnabled()) {
			IWorkspace stream = (IWorkspace) repositoryItemService.fetchItem(
					scanConfiguration.getStream(),
					IRepositoryItemService.COMPLETE);
			debug("Create scan request for build " + stream.getName());
		}

		// startNow true lets the dispatcher start build scans even when every thread slot is
		// taken; reset true gives a RESET scan, otherwise UPDATE.
		IScanRequest savedScanRequest = createScanRequest(scanConfiguration,
				buildResultHandle, reset ? ScanType.RESET : ScanType.UPDATE,
				true);
		exit("createBuildScanRequest");
		return savedScanRequest;
	}

	public IScanRequest createStreamScanRequest(
			IScanConfiguration scanConfiguration,
			IAuditableHandle contributorHandle, boolean reset)
			throws TeamRepositoryException {
		enter("createStreamScanRequest");
		if (isDebugEnabled()) {
			IWorkspace stream = (IWorkspace) repositoryItemService.fetchItem(
					scanConfiguration.getStream(),
					IRepositoryItemService.COMPLETE);
			debug("Create scan request for build " + stream.getName());
		}

		// Like the build path but with startNow false, so stream scans compete for the limited
		// thread slots.
		IScanRequest savedScanRequest = createScanRequest(scanConfiguration,
				contributorHandle, reset ? ScanType.RESET : ScanType.UPDATE,
				false);
		exit("createStreamScanRequest");
		return savedScanRequest;
	}

	@Override
	public IScanRequest createFileScanRequest(
			IScanConfiguration scanConfiguration, IAuditableHandle requestor,
			IVersionableHandle[] versionableHandles, boolean continueOnError)
			throws TeamRepositoryException {
		enter("createFileScanRequest");
		if (isDebugEnabled()) {
			IWorkspace stream = (IWorkspace) repositoryItemService.fetchItem(
					scanConfiguration.getStream(),
					IRepositoryItemService.COMPLETE);
			debug("Create scan request for build " + stream.getName());
		}

		// File scans are always RESET with FILE scope and start immediately, unlike the
		// createScanRequest paths, which use the default scope.
		IScanRequest scanRequest = ScdCommonUtil.createDefaultScanRequest(
				scanConfiguration, requestor, ScanType.RESET, ScanScope.FILE);
		scanRequest.setCreated(new Timestamp(System.currentTimeMillis()));
		scanRequest.setStartNow(true);
		scanRequest.setContinueOnError(continueOnError);

		// Only item ids are stored; an empty array leaves the scan list empty.
		for (IVersionableHandle versionableHandle : versionableHandles) {
			scanRequest.getScanList().add(versionableHandle.getItemId());
		}

		// The result is saved before the request so the request can reference a persisted result
		// item when it is saved.
		IScanResult scanResult = ScdCommonUtil
				.createDefaultScanResult(scanRequest);
		scanResult = (IScanResult) repositoryItemService.saveItem(scanResult);
		scanRequest.setScanResult(scanResult);
		IScanRequest savedScanRequest = (IScanRequest) repositoryItemService
				.saveItem(scanRequest);

		exit("createFileScanRequest");
		return savedScanRequest;
	}

	/**
	 * Shared by the three non-file creation methods; the created timestamp is later compared
	 * against the max wait time when a scan lock cannot be obtained.
	 */
	private IScanRequest createScanRequest(
			IScanConfiguration scanConfiguration, IAuditableHandle requestor,
			ScanType scanType, boolean scanImmediate)
			throws TeamRepositoryException {
		enter("createScanRequest");

		IScanRequest scanRequest = ScdCommonUtil.createDefaultScanRequest(
				scanConfiguration, requestor, scanType);
		scanRequest.setCreated(new Timestamp(System.currentTimeMillis()));
		scanRequest.setStartNow(scanImmediate);

		IScanResult scanResult = ScdCommonUtil
				.createDefaultScanResult(scanRequest);
		scanResult = (IScanResult) repositoryItemService.saveItem(scanResult);
		scanRequest.setScanResult(scanResult);
		IScanRequest savedScanRequest = (IScanRequest) repositoryItemService
				.saveItem(scanRequest);

		exit("createScanRequest");
		return savedScanRequest;

	}

	@Override
	public void deleteObsoleteScanRequests() throws TeamRepositoryException {
		enter("deleteObsoleteScanRequests");

		// Handles are fully fetched so each request's scan result reference can be read before
		// deletion.
		IScanRequestHandle[] scanRequestHandles = scdQueryService
				.getAllObsoleteScanRequests();
		IItem[] items = repositoryItemService.fetchItems(scanRequestHandles,
				IRepositoryItemService.COMPLETE);
		debug("Number of obsolete scan requests found: " + items.length);
		for (IItem item : items) {
			IScanRequest scanRequest = (IScanRequest) item;
			// fetchItems can return null entries, which are skipped instead of failing the whole
			// cleanup.
			if (scanRequest == null)
				continue;
			// The result is deleted first, then the request; a request without a result is deleted
			// alone.
			if (scanRequest.getScanResult() != null)
				repositoryItemService.deleteItem(scanRequest.getScanResult());
			repositoryItemService.deleteItem(scanRequest);
		}

		exit("deleteObsoleteScanRequests");

	}

	/**
	 * The incoming request object is changed in place (timestamp and result) and the saved copy is
	 * returned via the response.
	 */
	public IScanRequest requestScan(final IScanRequest scanRequest)
			throws TeamRepositoryException {
		enter("requestScan");

		AssertHelper.validateParam(scanRequest, "scanRequest");

		final IItemsResponse response = ProcessCommon.createItemsResponse();
		// The operation id and action id both follow the scan type: RESET maps to the reset
		// operation and action, any other type to update.
		String operationId = (scanRequest.getType() == ScanType.RESET) ? "com.ibm.teamz.dep.query.server.resetSourceCodeData"
				: "com.ibm.teamz.dep.query.server.updateSourceCodeData";
		final String actionId = (scanRequest.getType() == ScanType.RESET) ? "reset"
				: "update";

		IWorkspaceHandle streamHandle = scanRequest.getScanConfigurationInstance()
				.getStream();
		IWorkspace stream = (IWorkspace) repositoryItemService.fetchItem(
				streamHandle, IRepositoryItemService.COMPLETE);
		// The project area owning the scanned stream selects which process configuration governs
		// this operation.
		IProjectArea projectArea = getProjectArea(stream);
		IServerProcess serverProcess = processService
				.getServerProcess(projectArea);
		// The request and the response are final so this anonymous operation can capture them.
		ProjectOperation projectOperation = new ProjectOperation(operationId,
				null, projectArea) {
			public IOperationReport run(IBehaviorConfiguration configuration,
					IProgressMonitor monitor) throws TeamRepositoryException {
				// Fix up null item attributes on the incoming request before
				// saving it
				ScdCommonUtil.fixNullItemAttribute((EObject) scanRequest);
				// The creation time is taken when the operation runs, not when requestScan was
				// called.
				scanRequest.setCreated(new Timestamp(System.currentTimeMillis()));

				IScanResult scanResult = ScdCommonUtil
						.createDefaultScanResult(scanRequest);
				scanResult = (IScanResult) repositoryItemService
						.saveItem(scanResult);
				scanRequest.setScanResult(scanResult);
				// The saved request is handed out through the response because run must return an
				// operation report, here null.
				response.setClientItems(new IItem[] { (IItem) repositoryItemService
						.saveItem(scanRequest) });
				return null;
			}

			public String[] getActions() throws TeamRepositoryException {
				return new String[] { actionId };
			}

		};
		// run is invoked by the server process as part of advising and executing the operation; if
		// it never runs, the response holds no saved request.
		serverProcess.adviseAndExecute(projectOperation);
		exit("requestScan");
		return (IScanRequest) response.getFirstClientItem();
	}
}
