package com.ibm.team.enterprise.scd.common.model;

import com.ibm.team.enterprise.scd.internal.common.model.ScdPackage;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ISimpleItem;

import java.util.List;

/**
 * Model object
 * 
 * a Scan Result Object describes the result of a scan that we ran
 * 
 */
public interface IScanResult extends IScanResultHandle, ISimpleItem {
    /** The ItemType for this auditable type. */
    public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(ScdPackage.eINSTANCE.getScanResult().getName(),
            "com.ibm.team.enterprise.scd");

    /**
     * The status property
     */
    public static final String PROPERTY_STATUS = ScdPackage.eINSTANCE.getScanResult_ScanStatus().getName();

    /**
     * The state property
     */
    public static final String PROPERTY_STATE = ScdPackage.eINSTANCE.getScanResult_ScanState().getName();

    /**
     * The scan finish time property
     */
    public static final String PROPERTY_SCAN_FINISH_TIME = ScdPackage.eINSTANCE.getScanResult_ScanFinishTime().getName();

    /**
     * The scan start time property
     */
    public static final String PROPERTY_SCAN_START_TIME = ScdPackage.eINSTANCE.getScanResult_ScanStartTime().getName();

    /**
     * The label property
     */
    public static final String PROPERTY_LABEL = ScdPackage.eINSTANCE.getScanResult_Label().getName();

    /**
     * The scanLog Property
     */
    public static final String PROPERTY_SCAN_LOG = ScdPackage.eINSTANCE.getScanResult_ScanLog().getName();
    
    /**
     * The scanSummary Property
     */
    public static final String PROPERTY_SCAN_SUMMARY = ScdPackage.eINSTANCE.getScanResult_ScanSummary().getName();

    /**
     * The properties Property
     */
    public static final String PROPERTY_PROPERTIES = ScdPackage.eINSTANCE.getScanResult_Properties().getName();
    
    /**
     * Retrieve the status of the scan
     *  
     * @return the status of the scan
     */
    public ScanStatus getStatus();
    
    /**
     * Sets the status of the scan result
     * 
     * @param status the status of the scan
     */
    public void setStatus(ScanStatus status);
    
    /**
     * Retrieve the state of the scan
     * 
     * @return the state of the scan
     */
    public ScanState getState();
    
    /**
     * Sets the state of the scan result
     * 
     * @param state the state of the scan
     */
    public void setState(ScanState state);
    
    /**
     * Gets the label 
     * 
     * @return the display label for the scan
     */
    public String getLabel();

    /**
     * Sets the label for the scan result
     * 
     * @param label the label for the result name
     */
    public void setLabel(String label);
    
    /**
     * Retrieves the scan finish time for the last scan
     * 
     * @return the time when the scan finished
     */
    public long getScanFinishTime();
    
    /**
     * Sets the finish time
     * 
     * @param time the time when the scan was finished.
     */
    public void setScanFinishTime(long time);
    
    /**
     * Retrieves the scan start time for the last scan
     * 
     * @return the time when the scan started
     */
    public long getScanStartTime();
    
    /**
     * Sets the start time
     * 
     * @param time the time when the scan was started.
     */
    public void setScanStartTime(long time);
 
    /**
     * Retrieves the scan request associated with this scan 
     * 
     * @return the scan request for which this result is responding
     */
    public IScanRequestHandle getScanRequest();
    
    /**
     * Sets the scan request attached to this result object
     * 
     * This is so that we can reference an original request during a scan: e.g. a component list or scan configuration instance
     * The scan result object then becomes a cookie used during the scan to maintain state and capture results
     * 
     * @param scanRequest the scan request for this result
     */
    public void setScanRequest(IScanRequestHandle scanRequest);

    /**
     * Retrieves the scan configuration associated with this scan result 
     * 
     * @return the scan configuration for which we associated scan result
     */
    public IScanConfigurationHandle getScanConfiguration();
    
    /**
     * Sets the scan configuration attached to this result object
     * 
     * @param scanConfiguration the scan configuration for this result
     */
    public void setScanConfiguration(IScanConfigurationHandle scanConfiguration);

    /**
     * Retrieves the scan log
     * 
     * @return a scan result contribution object used to store scan log data
     */
    public IScanResultContribution getScanLog();

    /**
     * Sets the scan log
     * 
     * @param scanLog the scan log content to set as part of the scan result
     */
    public void setScanLog(IScanResultContribution scanLog);
    
    /**
     * Retrieves the scan summary
     * 
     * @return the Summary object for the scan
     */
    public IScanSummary getScanSummary();

    /**
     * Sets the scan summary
     * 
     * @param scanSummary the scan summary to set as part of the scan result
     */
    public void setScanSummary(IScanSummary scanSummary);

    /**
     * Returns the scan result properties
     * 
     * This property list is an extension point where information can be stored by scanner implementations
     * They can choose to insert properties however they wish.
     * 
     * @return a property list containing information about the scan
     */
    public List getProperties();
}
