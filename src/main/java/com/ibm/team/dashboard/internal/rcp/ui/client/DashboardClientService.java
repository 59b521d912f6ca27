/*
 * Gives client code the dashboard extension data by running the dashboard service call through the
 * client library context's cancelable-service mechanism. The service interface is looked up on
 * first use and cached in a field.
 */
package com.ibm.team.dashboard.internal.rcp.ui.client;

import com.ibm.team.dashboard.common.internal.service.IDashboardExtensionData;
import com.ibm.team.dashboard.common.internal.service.IDashboardService;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Default implementation of IDashboardClientService.
 * 
 */
public class DashboardClientService implements IDashboardClientService {
	
	private final IClientLibraryContext fContext;
	// lazy initialization of service handle
	private IDashboardService fDashboardService;
	
	public DashboardClientService(IClientLibraryContext context) {
		fContext = context;
	}

	public IDashboardExtensionData getDashboardExtensions(IProgressMonitor monitor) throws TeamRepositoryException {
		// A null monitor is swapped for a NullProgressMonitor, so callers may pass null.
		final IProgressMonitor progressMonitor = getProgressMonitor(monitor);
		return (IDashboardExtensionData) fContext.callCancelableService(new IClientLibraryContext.IServiceRunnable() {
            public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
            	// Reaches the service through getService, so the interface lookup happens at most
            	// once per instance.
            	return getService().getDashboardExtensions();
            }
		}, progressMonitor);
	}
	
	private IProgressMonitor getProgressMonitor(IProgressMonitor monitor) {
		return monitor != null ? monitor : new NullProgressMonitor();
	}
	
	private IDashboardService getService() {
		// Looked up on first use only; later calls reuse the cached handle.
		if (fDashboardService == null) {
			fDashboardService = (IDashboardService) fContext.getServiceInterface(IDashboardService.class);
		}
		return fDashboardService;
	}	
}
