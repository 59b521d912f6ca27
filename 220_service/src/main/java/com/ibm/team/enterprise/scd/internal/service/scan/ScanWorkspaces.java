package com.ibm.team.enterprise.scd.internal.service.scan;

import com.ibm.team.enterprise.scd.common.model.IScanConfiguration;
import com.ibm.team.enterprise.scd.internal.service.logging.IScanLog;
import com.ibm.team.enterprise.scd.internal.service.nls.Messages;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IWorkspace;

/**
 * Operations needed for scan workspaces
 * 
 *
 */
public class ScanWorkspaces {
	
	IScanLog scanLog;
	IRepositoryItemService repositoryItemService;
	IScmService scmService;
	IWorkspace syncWorkspace;
	IWorkspace scanWorkspace;
	/**
	 * Set when this instance creates a workspace and never cleared here, so they report every
	 * change made since construction.
	 */
	boolean syncWorkspaceChanged;
	boolean scanWorkspaceChanged;

	public ScanWorkspaces(IScanLog scanLog, IRepositoryItemService repositoryItemService, IScmService scmService) {
		this.scanLog = scanLog;
		this.repositoryItemService = repositoryItemService;
		this.scmService = scmService;
	}
	
	/**
	 * Setup the sync and scan workspaces needed to perform the scan.
	 * These are internal jazz SCM workspaces used to scan.
	 * <ul>
	 * 	<li>sync workspace - used to synchronize the jazz SCM data</li>
	 * 	<li>scan workspace - used to calculate the changes to the jazz SCM data using
	 * the sync workspace as the baseline</li>
	 * </ul>
	 * @param scanConfiguration the scan configuration
	 * @param contributor the contributor who will create the workspaces 
	 * @return true if something has changed.
	 * @throws TeamRepositoryException
	 */
	public boolean setupWorkspaces(IScanConfiguration scanConfiguration, IContributorHandle contributor) throws TeamRepositoryException {
		// The sync workspace is settled first because a newly created scan workspace flows to it.
		scanLog.debug("Getting sync workspace");
		if (scanConfiguration.getSyncWorkspace() != null) {
			try {
				// get the sync workspace
				syncWorkspace = (IWorkspace) repositoryItemService.fetchItem(scanConfiguration.getSyncWorkspace(), IRepositoryItemService.COMPLETE);
			} catch (ItemNotFoundException ifi) {
				// Reset if the workspace does not exist
				// create the sync workspace from the stream
				scanLog.log(Messages.getCommonString("ScanWorkspaces.SYNC_WORKSPACE_NOT_FOUND"));
				syncWorkspaceChanged = true;
				syncWorkspace = ScanUtil.createInternalWorkspace(scanConfiguration.getStream(), "TeamEnterpriseSourceCodeDataSyncWorkspace", contributor, repositoryItemService, scmService);
				scanConfiguration.setSyncWorkspace(syncWorkspace);
				// If we need a new sync workspace we need a new scan workspace.
				// Delete the old scan workspace here; a new one is created below
				// once fetching the deleted one fails
				if (scanConfiguration.getScanWorkspace() != null) {
					try {
						scmService.deleteWorkspace(scanConfiguration.getScanWorkspace(), null, null);
					} catch (ItemNotFoundException ignore) {}
				}
			}
		} else {
			// create the sync workspace from the stream
			scanLog.log(Messages.getCommonString("ScanWorkspaces.SYNC_WORKSPACE_NOT_FOUND"));
			// A sync workspace that is unset is created from the stream, as a missing one is, but
			// no scan workspace is deleted in this case.
			syncWorkspace = ScanUtil.createInternalWorkspace(scanConfiguration.getStream(), "TeamEnterpriseSourceCodeDataSyncWorkspace", contributor, repositoryItemService, scmService);
			scanConfiguration.setSyncWorkspace(syncWorkspace);
			syncWorkspaceChanged = true;
		}

		scanLog.debug("Getting scan workspace");
		// After the sync workspace was recreated, this still holds the deleted scan workspace. The
		// fetch then fails, and a new scan workspace is built on the new sync workspace.
		if (scanConfiguration.getScanWorkspace() != null) {
			try {
				// get the scan workspace
				scanWorkspace = (IWorkspace) repositoryItemService.fetchItem(scanConfiguration.getScanWorkspace(), IRepositoryItemService.COMPLETE);
			} catch (ItemNotFoundException ifi) {
				// Reset if the workspace does not exist
				// create the scan workspace using the sync workspace as the flow target
				scanLog.debug("Scan workspace not found.  Creating new scan workspace.");
				// The scan workspace always takes the sync workspace, never the stream, as its
				// flow target.
				scanWorkspace = ScanUtil.createInternalWorkspace(syncWorkspace, "TeamEnterpriseSourceCodeDataScanWorkspace", contributor, repositoryItemService, scmService);
				scanConfiguration.setScanWorkspace(scanWorkspace);
				scanWorkspaceChanged = true;
			}
		} else {
			// create scan workspace from the sync workspace
			scanLog.debug("No scan workspace is set.  Creating scan workspace.");
			scanWorkspace = ScanUtil.createInternalWorkspace(syncWorkspace, "TeamEnterpriseSourceCodeDataScanWorkspace", contributor, repositoryItemService, scmService);
			scanConfiguration.setScanWorkspace(scanWorkspace);
			scanWorkspaceChanged = true;
		}
		// True tells the caller that the configuration now holds new workspace handles and needs
		// saving.
		if (syncWorkspaceChanged || scanWorkspaceChanged) return true;
		return false;
	}

	/**
	 * 
	 * @return sync workspace
	 */
	public IWorkspace getSyncWorkspace() {
		return syncWorkspace;
	}

	/**
	 * 
	 * @return scan workspace
	 */
	public IWorkspace getScanWorkspace() {
		return scanWorkspace;
	}

	/**
	 * 
	 * @return true if the sync workspace changed
	 */
	public boolean didSyncWorkspaceChange() {
		return syncWorkspaceChanged;
	}

	/**
	 * 
	 * @return true if the scan workspace changed
	 */
	public boolean didScanWorkspaceChange() {
		return scanWorkspaceChanged;
	}

}
