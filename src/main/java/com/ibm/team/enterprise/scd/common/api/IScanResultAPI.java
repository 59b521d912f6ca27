package com.ibm.team.enterprise.scd.common.api;

import com.ibm.team.enterprise.scd.common.model.IScanSummary;
import com.ibm.team.enterprise.scd.common.model.ScanState;
import com.ibm.team.enterprise.scd.common.model.ScanStatus;

import java.io.InputStream;

/**
 * API for interacting with Scan Results.
 *
 */
public interface IScanResultAPI {

    /**
     * Get the label for the scan result.
     * @return  the label for the scan result
     */
    public String getLabel();

    /**
     * Get the status of the scan result.
     * @return  the status of the scan result 
     */
    public ScanStatus getStatus();

    /**
     * Get the state of the scan result.
     * @return  the state of the scan result
     */
    public ScanState getState();

    /**
     * Get the time when the scan of this configuration 
     * was finished.
     * @return the time scanning was completed
     */
    public long getScanFinishTime();

    /**
     * Get the time when the scan of this configuration 
     * was started.
     * @return the time scanning was started
     */
    public long getScanStartTime();

    /**
     * Get the Scan Log.
     * @return  the content for the scan log
     */
    public InputStream getScanLog();


    /**
     * Get the scan Summary object.
     * @return A summary of the results of the scan 
     */
    public IScanSummary getScanSummary();

}
