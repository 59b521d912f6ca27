package com.ibm.team.enterprise.scd.common.model;

/**
 * Parameters to create a new scan request
 * 
 */
public interface IScanRequestParams {
    /**
     * The configuration for which we wish to run a scan
     *  
     * @return the configuration for which we wish to run a scan
     */
    IScanConfigurationHandle getScanConfiguration();
    
    /**
     * Set the ScanConfiguration for which this instance will use
     * 
     * @param scanConfiguration the configuration for which we wish to run a scan 
     */
    void setScanConfiguration(IScanConfigurationHandle scanConfiguration);
}
