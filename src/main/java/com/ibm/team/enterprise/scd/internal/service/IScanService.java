package com.ibm.team.enterprise.scd.internal.service;

import com.ibm.team.enterprise.scd.common.model.IScanConfigurationHandle;
import com.ibm.team.enterprise.scd.common.model.IScanRequest;

/**
 * IScanService declares the interface for a scan service that scans a source code repository.  
 */
public interface IScanService  {
    /**
     * Kick off the scan of the scannables associated with the scan requests.  
     * 
     * All the scan requests should refer to scan result items that belong to the same 
     * scan configuration.
     * 
     * @param scanRequests the scan requests that contain the scan result items that are to be scanned.
     */
  public void scan(IScanRequest[] scanRequests);
  
  /**
   * Acquires a lock on a scan configuration. To relinquish the lock, call release
   * once a scan has finished.
   * 
   * @param scanConfiguration
   * @return the lock owned by the caller
   */
  public Object obtainScanLock(IScanConfigurationHandle scanConfiguration);

  /**
   * Release the lock acquired on a scan configuration during a call to obtainScanLock.
   * 
   * @param scanConfiguration
   */
  public Object releaseScanLock(IScanConfigurationHandle scanConfiguration);
  
  
  /**
   * Return the maximum size in bytes of any resource (scanned artifact) processed 
   * by the ScanEngine.
   * 
   * @return the maximum size in bytes of any resource (scanned artifact) processed 
   * by the ScanEngine.
   */
  public long getComponentResourceMaxSize();
}
