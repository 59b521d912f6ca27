package com.ibm.team.dashboard.internal.rcp.ui.client;

import com.ibm.team.dashboard.common.internal.service.IDashboardExtensionData;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Deals with callbacks between the Dashboard client UI and the server.
 * 
 */
public interface IDashboardClientService {
	
	/**
	 * Fetches the dashboard extension data from the server; DashboardClientService accepts a null
	 * monitor.
	 */
	IDashboardExtensionData getDashboardExtensions(IProgressMonitor monitor) throws TeamRepositoryException;
	

}
