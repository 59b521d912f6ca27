package com.ibm.team.enterprise.scd.client;

import com.ibm.team.enterprise.scd.common.model.IScanRequest;
import com.ibm.team.enterprise.scd.common.model.IScanResult;

/**
 * An object mapping together a scan result and the request that caused that result
 * 
 *
 */
public class ScanResultTrend {

    /**
     * Both fields are assigned only in the constructor, with no null check. ScdClient creates a
     * trend only when both the result and its request are non-null.
     */
    private IScanResult scanResult;
    private IScanRequest scanRequest;

    /**
     * Create a trend out of a result and its request
     * 
     * @param scanResult the result matching this trend
     * @param scanRequest the request that caused the result
     */
    public ScanResultTrend(IScanResult scanResult, IScanRequest scanRequest) {
        this.scanResult = scanResult;
        this.scanRequest = scanRequest;
    }

    /**
     * @return the result matching this trend
     */
    public IScanResult getScanResult() {
        return this.scanResult;
    }

    /**
     * @return the request that caused the result
     */
    public IScanRequest getScanRequest() {
        return this.scanRequest;
    }
}
