package com.ibm.team.enterprise.scd.internal.service;

import com.ibm.team.enterprise.scd.common.model.IScanRequest;
import com.ibm.team.enterprise.scd.common.model.IScanResult;
import com.ibm.team.enterprise.scd.common.model.IScanResultHandle;
import com.ibm.team.enterprise.scd.common.model.ScanState;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;

import org.eclipse.core.runtime.OperationCanceledException;

/**
 * Support for detecting cancelled scans
 *
 */
public class CancelledScanChecker {
  
  /**
   * Zero makes the first throttled call always query the repository.
   */
  private long lastTimeChecked = 0;
  /**
   * At least 5000 ms between repository queries made through terminateIfCancelled.
   */
  private static long FREQUENCY_OF_CHECKS = 5000;
  private IScanResultHandle[] resultHandles;
  private IRepositoryItemService repositoryItemService;
  /**
   * Constructor
   * @param scanRequests 
   * @param repositoryItemService 
   */
  public CancelledScanChecker(IScanRequest[] scanRequests, IRepositoryItemService repositoryItemService) {
    // extract the scan results
    resultHandles = new IScanResultHandle[scanRequests.length];
    for (int i = 0; i < scanRequests.length; i++) {
      resultHandles[i] = scanRequests[i].getScanResult();
    }
    this.repositoryItemService = repositoryItemService;
  }
  
  /**
   * Check if it is time to check whether the scan requests have been cancelled.
   * @throws TeamRepositoryException 
   * @throws OperationCanceledException 
   */
  public void terminateIfCancelled() throws OperationCanceledException, TeamRepositoryException {
    long currentTime = System.currentTimeMillis();
    // For example, after a check at 10,000 ms the next query happens only at a time above 15,000
    // ms; exactly 15,000 does not qualify.
    if (this.lastTimeChecked + FREQUENCY_OF_CHECKS < currentTime) {
      this.lastTimeChecked = currentTime;
      terminateIfCancelledNow();
    }
  }

  /**
   * Check if the scan request has been cancelled right now
   * @throws TeamRepositoryException 
   * @throws OperationCanceledException 
   */
  public void terminateIfCancelledNow() throws OperationCanceledException, TeamRepositoryException {
    if (isCancelled()) {
      // OperationCanceledException is unchecked, so it unwinds any caller without a matching
      // catch.
      throw new OperationCanceledException();
    }
  }

  /**
   * This method will only return true if all of the scan results have been cancelled.
   * 
   * Scan results that can no longer be found are skipped.
   * 
   * @throws TeamRepositoryException 
   */
  public boolean isCancelled() throws TeamRepositoryException {
    // Starts true, so an empty request array, or one whose results are all missing, counts as
    // cancelled.
    boolean isCancelled = true;
    
    IScanResultHandle scanResultHandle;
    IScanResult scanResult;

    // Stops at the first result that is not cancelled, which avoids further fetches.
    for (int i=0;i<this.resultHandles.length && isCancelled;i++) {
      try {
        scanResultHandle = this.resultHandles[i];
        scanResult =  (IScanResult) repositoryItemService.fetchItem(scanResultHandle, IRepositoryItemService.COMPLETE);
        if (scanResult.getState() != ScanState.CANCELLED) {
          // the result is not cancelled
          isCancelled = false;
        }
      } catch (ItemNotFoundException e) {
        // The item handle for the scan result is invalid; skip it.
      }
    }
    
    return isCancelled;
  }
}
