/*
 * Client-side entry point for SCD scan configurations, scan requests and scan results, backed only
 * by the client library context. Saves, deletes and scan requests run inside the context's
 * cancelable service call: each one looks up the process client service, executes a
 * ProcessRunnable subclass under an operation id, and for saves and requests returns a field that
 * runnable exposes. Queries and a few direct operations go straight to service proxies that are
 * fetched from the context on every call. The trend query fetches items through the item manager
 * of the anchor result's repository and builds a window of results around an anchor.
 */
package com.ibm.team.enterprise.scd.internal.client;

import com.ibm.team.enterprise.scd.client.ScanResultTrend;
import com.ibm.team.enterprise.scd.common.AssertHelper;
import com.ibm.team.enterprise.scd.common.ScdCommonUtil;
import com.ibm.team.enterprise.scd.common.model.IScanConfiguration;
import com.ibm.team.enterprise.scd.common.model.IScanConfigurationHandle;
import com.ibm.team.enterprise.scd.common.model.IScanRequest;
import com.ibm.team.enterprise.scd.common.model.IScanRequestHandle;
import com.ibm.team.enterprise.scd.common.model.IScanResult;
import com.ibm.team.enterprise.scd.common.model.IScanResultHandle;
import com.ibm.team.enterprise.scd.internal.client.nls.Messages;
import com.ibm.team.enterprise.scd.internal.common.IScanRequestService;
import com.ibm.team.enterprise.scd.internal.common.IScdQueryService;
import com.ibm.team.enterprise.scd.internal.common.IScdService;
import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.client.util.IClientLibraryContext.IServiceRunnable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class ScdClient implements IScdClient  {
	
	/**
	 * The only state; it supplies service proxies, the team repository and the cancelable call
	 * wrapper, and no service reference is cached.
	 */
	private final IClientLibraryContext context;

	public ScdClient(IClientLibraryContext context) {
		this.context = context;
	}

	/**
	 * Package-private so the process runnables in this package can reach the same services through
	 * this client.
	 */
	final IScdService getScdService() {
		return (IScdService) context.getServiceInterface(IScdService.class);
	}

	private IScdQueryService getScdQueryService() {
		return (IScdQueryService)context.getServiceInterface(IScdQueryService.class);
	}

	final IScanRequestService getScanRequestService() {
		return (IScanRequestService)context.getServiceInterface(IScanRequestService.class);
	}

	@Override
	public IScanConfiguration createDefaultScanConfiguration
		(final IWorkspace stream) {
		// Rejects a missing or non-stream workspace before an unsaved default configuration is
		// built locally, so this method makes no server call.
		AssertHelper.validateParam(stream,"stream");
		AssertHelper.isStream(stream);
		return ScdCommonUtil.createDefaultScanConfiguration(stream);
	}

	@Override
	public IScanConfiguration saveScanConfiguration(final IScanConfiguration scanConfiguration)
			throws TeamRepositoryException {
		AssertHelper.validateParam(scanConfiguration,"scanConfiguration");
		
		// Passes null rather than a caller monitor, so the inner run receives whatever monitor the
		// context provides.
		return context.callCancelableService(new IServiceRunnable<IScanConfiguration>() {
		      public IScanConfiguration run(IProgressMonitor progressMonitor) throws TeamRepositoryException {
		        final SaveProcessRunnable runnable = new SaveProcessRunnable(ScdClient.this, scanConfiguration);
		        final IProcessClientService processService = (IProcessClientService) getTeamRepository().getClientLibrary(IProcessClientService.class);
		        processService.execute(runnable, Messages.ScdClient_SAVE_PROCESS_OPERATION_ID, progressMonitor);
		        // Read only after execute has returned, so the value is whatever the runnable's
		        // savedScanConfiguration field holds at that point.
		        return runnable.savedScanConfiguration;
		      }  
		}, null);
		
	}
	
	@Override
	public IScanConfiguration createAndSaveDefaultScanConfiguration
		(final IWorkspace workspace) throws TeamRepositoryException {
		// The stream checks in createDefaultScanConfiguration run first, so an invalid workspace
		// fails before the save is sent to the server.
		IScanConfiguration scanConfiguration = createDefaultScanConfiguration(workspace);
		return saveScanConfiguration(scanConfiguration);
	}
	
	@Override
	public void deleteScanConfiguration(final IScanConfiguration scanConfiguration) throws TeamRepositoryException {
		AssertHelper.validateParam(scanConfiguration,"scanConfiguration");

		// Same process-service path as the save, but it runs DeleteProcessRunnable under the
		// delete operation id and returns nothing.
		context.callCancelableService(new IServiceRunnable<Object>() {
		      public Object run(IProgressMonitor progressMonitor) throws TeamRepositoryException {
		        final DeleteProcessRunnable runnable = new DeleteProcessRunnable(ScdClient.this, scanConfiguration);
		        final IProcessClientService processService = (IProcessClientService) getTeamRepository().getClientLibrary(IProcessClientService.class);
		        processService.execute(runnable, Messages.ScdClient_DELETE_PROCESS_OPERATION_ID, progressMonitor);
		        return null;
		      }  
		}, null);
		
	}

	@Override
  	public IScanConfiguration getScanConfiguration(IWorkspaceHandle stream) throws TeamRepositoryException {
		return getScdQueryService().queryScanConfiguration(stream);
	}

	@Override
	public IScanConfiguration[] getAllScanConfigurations() throws TeamRepositoryException {
		return getScdQueryService().getAllScanConfigurations();
	}

	@Override
	public IScanConfiguration[] getScanConfigurations(final IWorkspaceHandle[] workspaceHandles) throws TeamRepositoryException {
		return getScdQueryService().getScanConfigurations(workspaceHandles);
	}

	@Override
	public IScanRequest requestScan(final IScanRequest scanRequest, IProgressMonitor monitor) throws TeamRepositoryException {
	    AssertHelper.validateParam(scanRequest,"scanRequest");
			
		// Unlike save and delete, this forwards the caller's monitor to the cancelable call.
		return context.callCancelableService(new IServiceRunnable<IScanRequest>() {
	      public IScanRequest run(IProgressMonitor progressMonitor) throws TeamRepositoryException {
	        final RequestProcessRunnable runnable = new RequestProcessRunnable(ScdClient.this, scanRequest);
	        final IProcessClientService processService = (IProcessClientService) getTeamRepository().getClientLibrary(IProcessClientService.class);
	        processService.execute(runnable, Messages.ScdClient_REQUEST_SCAN_OPERATION_ID, progressMonitor);
	        return runnable.resultScanRequest;
	      }
	    }, monitor);
	 }

	@Override
	public IScanRequest createBuildScanRequest(final IScanConfiguration scanConfiguration, 
			                           final IAuditableHandle buildResultHandle,
			                           boolean reset)
			throws TeamRepositoryException {
		// Goes straight to the scan request service without a process runnable or cancelable
		// wrapper.
		return getScanRequestService().createBuildScanRequest(scanConfiguration, buildResultHandle, reset);
	}
	
	@Override
	public IScanResult[] queryScanResults(List<IScanConfigurationHandle> scanConfigurationHandles)
		throws TeamRepositoryException {
		// An empty list returns an empty array without a server call; a null list fails with
		// NullPointerException at size().
		if (scanConfigurationHandles.size() == 0) {
			return new IScanResult[0];
		} else {
			return getScdQueryService().queryAllScanResults(
					scanConfigurationHandles.toArray(new IScanConfigurationHandle[scanConfigurationHandles.size()]));
		}
	}
	
	@Override
	public String executeScdQuery(final String queryXML, final int rowLimit, IProgressMonitor progressMonitor) throws TeamRepositoryException {

		// Routed through the protected callCancelableService so a subclass can change how the call
		// is wrapped.
		return callCancelableService(progressMonitor, new IServiceRunnable<String>() {
            public String run(IProgressMonitor monitor) throws TeamRepositoryException {
            	final String atomFeed = getScdService().executeScdQuery(queryXML, rowLimit);
                return atomFeed;
            }
        });
	}

	
	@Override
	public List<ScanResultTrend> queryScanResultTrends(IScanResultHandle anchorScanResultHandle, int maxProjectedScanResults, IProgressMonitor monitor) 
			throws TeamRepositoryException {
			
		// Build trend as a list of scan results
		List<IScanResult> scanResults = new ArrayList<IScanResult>(maxProjectedScanResults);
		
		// Add the anchoring scan result to the trend
		final IScanResult anchorScanResult = (IScanResult)((ITeamRepository)anchorScanResultHandle.getOrigin()).itemManager().fetchCompleteItem(anchorScanResultHandle, IItemManager.DEFAULT, monitor);
		// The anchor always enters the trend, so the result holds at least this entry unless it is
		// dropped by the null check below.
		scanResults.add(anchorScanResult);
		
		// Find additional scan results for the trend.  
		final int subTotalResults = maxProjectedScanResults - 1;
		// Neighbours are queried only when the maximum is 3 or more; with 2 or fewer the trend is
		// just the anchor.
		if (subTotalResults > 1) { 
			final IScanResult[] previousScanResults = getScdQueryService().queryPreviousScanResults(anchorScanResultHandle, subTotalResults);
			final IScanResult[] nextScanResults = getScdQueryService().queryNextScanResults(anchorScanResultHandle, subTotalResults);
	
			Iterator<IScanResult> previousScanResultIterator = Arrays.asList(previousScanResults).iterator();
			Iterator<IScanResult> nextScanResultIterator = Arrays.asList(nextScanResults).iterator();
			
			int availableScanResults = previousScanResults.length + nextScanResults.length;
			int resultsIncludedInTrend = 0;
			
			// Alternates one earlier and one later result until subTotalResults are added or both
			// arrays are used up. Example: max 5 (subTotal 4), one earlier p1, later n1..n5: p1,
			// n1, then n2, n3, giving p1, anchor, n1, n2, n3.
			while (resultsIncludedInTrend < availableScanResults
					&& resultsIncludedInTrend < subTotalResults) {
				if (previousScanResultIterator.hasNext()) {
					// Each earlier result goes to the front, so previousScanResults[0] ends up
					// next to the anchor and later array entries sit further left.
					scanResults.add(0, previousScanResultIterator.next());
					resultsIncludedInTrend++;
				}
				// Re-checked so that adding an earlier result cannot push the trend past
				// subTotalResults before a later one is added.
				if (resultsIncludedInTrend < availableScanResults
						&& resultsIncludedInTrend < subTotalResults) {
					if (nextScanResultIterator.hasNext()) {
						scanResults.add(nextScanResultIterator.next());
						resultsIncludedInTrend++;
					}
				}
			}
		}
		
		// Handles keep the trend's order, so index i of the fetched requests matches index i of
		// scanResults.
		List<IScanRequestHandle> scanRequestHandles = new ArrayList<IScanRequestHandle>(scanResults.size());
		for (IScanResult sResult : scanResults) {
			scanRequestHandles.add(sResult.getScanRequest());
		}
		
		// Only the scan type property is fetched for each request, using the anchor's repository.
		final List<IScanRequest> scanRequests = ((ITeamRepository)anchorScanResultHandle.getOrigin()).itemManager().fetchPartialItems(
				scanRequestHandles, 
				IItemManager.DEFAULT, 
				Arrays.asList(new String[] {IScanRequest.PROPERTY_SCAN_TYPE}), 
				monitor);
		
		List<ScanResultTrend> trends = new ArrayList<ScanResultTrend>(scanResults.size());
		for (int i = 0; i < scanResults.size(); i++) {
			IScanResult result = scanResults.get(i);
			IScanRequest request = scanRequests.get(i);
			// A pair is dropped when either side is null, so the returned list can be shorter than
			// scanResults.
			if (result != null && request != null) {
				trends.add(new ScanResultTrend(result, request));
			}
		}
		
		return trends;
	}

	@Override
	public List<IScanRequestHandle> getScanRequests(IScanConfiguration scanConfiguration) throws TeamRepositoryException {
		// Arrays.asList gives a fixed-size view of the returned array; add or remove on it throws
		// UnsupportedOperationException.
		return Arrays.asList(getScdQueryService().queryAllScanRequests(scanConfiguration));
	}

	@Override
	public List<IScanRequestHandle> getScanRequestOrphans()
			throws TeamRepositoryException {
		return Arrays.asList(getScdQueryService().queryScanRequestsWithDanglingReferences(0));
	}
	@Override
	public void deleteScanRequest(final IScanRequest scanRequest, IProgressMonitor monitor)
	    throws TeamRepositoryException {
		AssertHelper.validateParam(scanRequest,"scanRequest");

		// The caller's monitor is not passed on; the cancelable call gets null, and the operation
		// id is a literal rather than a Messages constant.
		context.callCancelableService(new IServiceRunnable<Object>() {
	      public Object run(IProgressMonitor progressMonitor) throws TeamRepositoryException {
	        final DeleteScanRequestRunnable runnable = new DeleteScanRequestRunnable(ScdClient.this, scanRequest);
	        final IProcessClientService processService = (IProcessClientService) getTeamRepository().getClientLibrary(IProcessClientService.class);
	        processService.execute(runnable, "delete scanRequest", progressMonitor); //$NON-NLS-1$
	        return null;
	      }  
	    }, null);
	}
	
	@Override
	public void deleteScanRequests(final List<IScanRequestHandle> scanRequestHandle,
			IProgressMonitor monitor) throws TeamRepositoryException {
		AssertHelper.validateParam(scanRequestHandle,"scanRequestHandle");

		context.callCancelableService(new IServiceRunnable<Object>() {
		      public Object run(IProgressMonitor progressMonitor) throws TeamRepositoryException {
		        // The list is handed over as is; it is converted to an array only when the
		        // runnable runs, so changes made before then are included.
		        final DeleteScanRequestsRunnable runnable = new DeleteScanRequestsRunnable(ScdClient.this, scanRequestHandle);
		        final IProcessClientService processService = (IProcessClientService) getTeamRepository().getClientLibrary(IProcessClientService.class);
		        processService.execute(runnable, "delete scanRequests", progressMonitor); //$NON-NLS-1$
		        return null;
		      }  
		    }, null);
	}
	
	@Override
	public void deleteScanResults(final List<IScanResultHandle> scanResultHandles, IProgressMonitor monitor)
		throws TeamRepositoryException {
		AssertHelper.validateParam(scanResultHandles,"scanResultHandles");
		
		// An empty list returns before any server call, whereas deleteScanRequests still runs the
		// process operation on an empty list.
		if (scanResultHandles.size() == 0) {
			return;
		}
		
		context.callCancelableService(new IServiceRunnable<Object>() {
			public Object run(IProgressMonitor progressMonitor) throws TeamRepositoryException {
				// Unlike the request deletions, this forwards the caller's monitor and uses a
				// message-based operation id.
				final DeleteScanResultProcessRunnable runnable = new DeleteScanResultProcessRunnable(ScdClient.this, scanResultHandles);
				final IProcessClientService processService = (IProcessClientService) getTeamRepository().getClientLibrary(IProcessClientService.class);
				processService.execute(runnable, Messages.ScdClient_DELETE_SCAN_RESULT_OPERATION_ID, progressMonitor);
				return null;
			}
		}, monitor);
	}
	
	@Override
	public void cancelScanResults(IScanResultHandle scanResultHandle) throws TeamRepositoryException {
		// Calls the SCD service directly with no process runnable or cancelable wrapper.
		this.getScdService().cancelScanResult(scanResultHandle);
	}
    
	/**
	 * Argument order is swapped relative to the context's own callCancelableService, with the
	 * monitor first here.
	 */
	protected <T> T callCancelableService(IProgressMonitor progressMonitor, final IServiceRunnable<T> serviceRunnable) throws TeamRepositoryException {
		return context.callCancelableService(serviceRunnable, progressMonitor);
	}

	/**
	 * Supplies the repository whose client library provides the process client service for every
	 * process-backed operation.
	 */
	private ITeamRepository getTeamRepository() {
		return context.teamRepository();
	}
}
