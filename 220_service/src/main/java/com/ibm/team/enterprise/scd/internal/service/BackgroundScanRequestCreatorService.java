package com.ibm.team.enterprise.scd.internal.service;

import com.ibm.team.enterprise.scd.common.ScdCommonUtil;
import com.ibm.team.enterprise.scd.common.model.ILastScanResult;
import com.ibm.team.enterprise.scd.common.model.ILastScanResultHandle;
import com.ibm.team.enterprise.scd.common.model.IScanConfiguration;
import com.ibm.team.enterprise.scd.common.model.IScanRequestHandle;
import com.ibm.team.enterprise.scd.common.model.IScanScheduleEntry;
import com.ibm.team.enterprise.scd.internal.common.IBackgroundScanRequestCreatorService;
import com.ibm.team.enterprise.scd.internal.common.IScanRequestService;
import com.ibm.team.enterprise.scd.internal.common.IScdQueryService;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;

import java.sql.Timestamp;

/**
 * Requests a background scan for each enabled configuration whose interval has elapsed. It skips a
 * configuration when a scan is already in progress for it, or when it has no changes and is set to
 * scan only on changes.
 */
public class BackgroundScanRequestCreatorService extends AbstractScdService implements IBackgroundScanRequestCreatorService {

  private IScanRequestService scanRequestService;
  
  private IScdQueryService scdQueryService;
  
  private IScmService scmService;

  @Override
  protected void activate() {
    super.activate();
    this.scanRequestService = (IScanRequestService) getService(IScanRequestService.class);
    this.scdQueryService = (IScdQueryService) getService(IScdQueryService.class);
    this.scmService = (IScmService) getService(IScmService.class);
  }

  /**
   * Get all background enabled scan configurations and create scan requests.
   * 
   */
  public void createBackgroundScanRequests() throws TeamRepositoryException {
    enter("createBackgroundScanRequests");
    
    IScanConfiguration[] scanConfigurations = this.scdQueryService.getAllBackgroundEnabledScanConfigurations();
    debug("Number of background enabled scan configurations found: " + scanConfigurations.length);
    
    // Taken once, so every configuration in this pass is measured against the same instant.
    long currentTime = System.currentTimeMillis();
    
    for (IScanConfiguration scanConfiguration : scanConfigurations) {
      IWorkspace workspace = null;
      // A fetch failure skips only this configuration; the loop goes on with the others.
      try {
        workspace = (IWorkspace) repositoryItemService.fetchItem(scanConfiguration.getStream(), IRepositoryItemService.COMPLETE);
      } catch (PermissionDeniedException e) {
        debug("Skip scanning stream with UUID '" + scanConfiguration.getStream().getItemId() + "' because the stream cannot be accessed");
        continue;
      } catch (ItemNotFoundException e) {
        debug("Skip scanning stream with UUID '" + scanConfiguration.getStream().getItemId() + "' because the stream does not exist");
        continue;
      } catch (TeamRepositoryException e) {
        debug("Skip scanning stream with UUID '" + scanConfiguration.getStream().getItemId() + "' because an error occurred while accessing the stream: " + e.getLocalizedMessage());
        continue;
      }
      
      /*
       * check to see if it is time to run the scan.
       */
      IScanScheduleEntry scanSchedule = scanConfiguration.getScanScheduleEntry();
      if (scanSchedule == null) {
        debug("Skip scanning stream '" + workspace.getName() + "' because no scan schedule found");
        continue;
      }
      
      // The 1000L makes the product a long, so large second counts do not overflow an int. For
      // example, 3600 s gives 3,600,000 ms.
      long scanInterval = scanSchedule.getScanInterval() * 1000L; //convert seconds to ms
      debug("Background scan for stream '" + workspace.getName() + "' is scheduled to run every " + ScdCommonUtil.formatTimeInHMS(scanInterval));
      
      Timestamp lastScheduleTimestamp = getLastSuccessfulScanTimestamp(scanConfiguration);
      // A configuration that has never been scanned counts from its last modification, or from
      // server start if that is unset. A new configuration therefore waits one full interval
      // before its first background scan.
      if (lastScheduleTimestamp == null) {
        //the scan has not been scheduled at all
        debug("Background scan for stream '" + workspace.getName() + "' has not been scheduled at all");
        // start the timer from the scan configuration modification time (or if that isn't set, the server start time)
        lastScheduleTimestamp = scanConfiguration.modified() == null ? ScdServiceUtil.getServerStartTime() : 
             new Timestamp(scanConfiguration.modified().getTime());
      } else {
        debug("Background scan for stream '" + workspace.getName() + "' was successfully run on " + lastScheduleTimestamp);
      }
      
      // For example, a last finish 3,700,000 ms ago against an interval of 3,600,000 ms means the
      // time is up.
      long durationSinceLastScan = currentTime - lastScheduleTimestamp.getTime();
      
      debug("Background scan for stream '" + workspace.getName() + "' has not been run for " + ScdCommonUtil.formatTimeInHMS(durationSinceLastScan));
      
      // The comparison is strict, so an elapsed time exactly equal to the interval waits for the
      // next pass.
      boolean isTimeUp = durationSinceLastScan > scanInterval;
      
      if (isTimeUp) {
        // The SCM comparison runs only for configurations that are already due, which keeps the
        // costlier check off the others.
        if (scanConfiguration.isBackgroundScanOnlyIfChanges()) {
          if (!areThereAnyIncomingChanges(scanConfiguration)) {
            debug("There are no new incoming changes from the stream '" + workspace.getName() + "', no need to create new request");
            continue;
          }
        }
        
        // see if there is a current scan request in progress for the scan from this configuration
        IScanRequestHandle[] currentScanRequestHandles = this.scdQueryService.getCurrentProgressBackgroundScans(scanConfiguration);
        
        if (currentScanRequestHandles.length > 0) {
          debug("A request for background scan for stream '" + workspace.getName() + "' is already in progress, no need to create new request");
        } else {
          //request a background scan
          scanRequestService.createBackgroundScanRequest(scanConfiguration);
        }        
      } //if (isTimeUp)
    } //for each scan configuration
    
    // Not logged when an exception leaves the loop; the exception propagates to the caller.
    exit("createBackgroundScanRequests");
  }
  
  /**
   * Get the timestamp of the last successful background scan.
   * 
   * @param scanConfiguration the configuration whose last background scan is of interest
   * @return timestamp of the last successful scan of the configuration
   * @throws TeamRepositoryException if an error occurs
   */
  private Timestamp getLastSuccessfulScanTimestamp(IScanConfiguration scanConfiguration) throws TeamRepositoryException {
    // retrieve the last background scan
    ILastScanResultHandle lastScanResultHandle = scanConfiguration.getLastBackgroundScanResult();
    
    // A null handle or a null result both mean "never scanned", and the caller then falls back to
    // the modification time.
    if (lastScanResultHandle == null) {
      return null;
    }
    
    ILastScanResult lastScanResult = (ILastScanResult) repositoryItemService
        .fetchItem(lastScanResultHandle, IRepositoryItemService.COMPLETE);
    
    if (lastScanResult == null) {
      return null;
    }
    
    // The finish time is used, so the interval is counted from the end of the previous scan, not
    // its start.
    return new Timestamp(lastScanResult.getScanFinishTime());
  }
  
  /**
   * Determines whether there are incoming or outgoing changes between the stream
   * and the scan workspace of the configuration.
   * 
   * @param scanConfiguration the configuration whose stream and scan workspace are compared
   * @return true if there are incoming or outgoing changes, false otherwise
   * @throws TeamRepositoryException if an error occurs
   */
  private boolean areThereAnyIncomingChanges(IScanConfiguration scanConfiguration) throws TeamRepositoryException {
    // Despite the name, outgoing change sets also count as a reason to scan.
    IWorkspaceHandle leftWorkspace = scanConfiguration.getStream();
    IWorkspaceHandle rightWorkspace = scanConfiguration.getScanWorkspace();
    
    // Without a scan workspace there is nothing to compare, so a scan is requested.
    if (rightWorkspace == null) {
      // the method requires both workspaces to be set
      return true;
    }
    
    IChangeHistorySyncReport changeHistory;
    try {
      // The scan workspace comes first and the stream second. Swapping them would swap incoming
      // and outgoing, but both lists are checked below, so the result would not change.
      changeHistory = scmService.compareWorkspaces(rightWorkspace, leftWorkspace,
          null, 0, new IComponentHandle[0], null /* IProgressMonitor */,
          null /* IAuditablePool */);
    } catch (ItemNotFoundException e) {
      /* 
       * If this exception occurs, treat it as if there are incoming changes.
       */
      return true;
    }
    
    /*
     * If the lists are empty, it means no incoming changes for input streams
     */  
    if (changeHistory.incomingChangeSets().size() > 0 
        || changeHistory.outgoingChangeSets().size() > 0) {
      return true;
    }
    
    return false;
  }
}
