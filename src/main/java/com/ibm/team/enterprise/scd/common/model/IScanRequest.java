package com.ibm.team.enterprise.scd.common.model;

import com.ibm.team.enterprise.scd.internal.common.model.ScdPackage;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ISimpleItem;

import java.sql.Timestamp;
import java.util.List;

/**
 * A request to perform a scan
 * 
 * This encapsulates the request that we need to perform a scan
 * It will cause it to be run on a specific configuration instance
 * 
 */
public interface IScanRequest extends IScanRequestHandle, ISimpleItem {
    /** The ItemType for this auditable type. */
    public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(ScdPackage.eINSTANCE.getScanRequest().getName(),
            "com.ibm.team.enterprise.scd");

    /**
     * The key for the processed flag
     */
    public static final String PROPERTY_PROCESSED = ScdPackage.eINSTANCE.getScanRequest_Processed().getName();

    /**
     * The key for the requestor
     */
    public static final String PROPERTY_REQUESTOR = ScdPackage.eINSTANCE.getScanRequest_Requestor().getName();

    /**
     * The key for the result object
     */
    public static final String PROPERTY_SCAN_RESULT = ScdPackage.eINSTANCE.getScanRequest_ScanResult().getName();

    /**
     * The key for the creation date
     */
    public static final String PROPERTY_CREATED = ScdPackage.eINSTANCE.getScanRequest_Created().getName();

    /**
     * The key for the the maximum time to wait before processing the scan
     */
    public static final String PROPERTY_MAX_WAIT_TIME = ScdPackage.eINSTANCE.getScanRequest_MaxWaitTimeToScan().getName();

    /**
     * The key for the the flag to whether to continue on error
     */
    public static final String PROPERTY_CONTINUE_ON_ERROR = ScdPackage.eINSTANCE.getScanRequest_ContinueOnError().getName();

    /**
     * The key for the the configuration instance
     */
    public static final String PROPERTY_SCAN_CONFIGURATION_INSTANCE = ScdPackage.eINSTANCE.getScanRequest_ScanConfigurationInstance().getName();

    /**
     * The key for the the type of scan on the instance
     */
    public static final String PROPERTY_SCAN_TYPE = ScdPackage.eINSTANCE.getScanRequest_ScanType().getName();

    /**
     * The key for the the scope of the scan for the configuration instance
     */
    public static final String PROPERTY_SCAN_SCOPE = ScdPackage.eINSTANCE.getScanRequest_ScanScope().getName();

    /**
     * Retrieve whether the Scan has been processed yet
     * 
     */
    public boolean isProcessed();
    
    /**
     * 
     * @param value sets the boolean of whether the scan has been processed
     */
    public void setProcessed(boolean value);
    
    /**
     * Retrieve who caused this request to be created
     * 
     */
    public IAuditableHandle getRequestor();
    
    /**
     * 
     * @param requestor sets who/what requested the scan
     */
    public void setRequestor(IAuditableHandle requestor);
    
    /**
     * Retrieve the scan result corresponding to this scan
     * 
     */
    public IScanResultHandle getScanResult();
    
    /**
     * 
     * @param scanResult sets the scan result corresponding to this scan request
     */
    public void setScanResult(IScanResultHandle scanResult);
    
    /**
     * Retrieve when this was created
     * 
     */
    public Timestamp getCreated();
    
    /**
     * 
     * @param created sets the timestamp of when this object was created
     */
    public void setCreated(Timestamp created);
    
    /**
     * Retrieve the configuration instance for this scan request
     * 
     */
    public IScanConfigurationInstance getScanConfigurationInstance();
    
    /**
     * provide the configuration instance for this scan request
     * 
     * @param scanConfigurationInstance
     */
    public void setScanConfigurationInstance(IScanConfigurationInstance scanConfigurationInstance);

    /**
     * Retrieve the type of scan that we are requesting
     * 
     */
    public ScanType getType();
    
    /**
     * 
     * @param scanType sets the type of scan
     */
    public void setType(ScanType scanType);
    
    /**
     * Retrieve the scope of the scan that we are requesting
     * 
     */
    public ScanScope getScope();
    
    /**
     * 
     * @param scanScope sets the scope of the scan
     */
    public void setScope(ScanScope scanScope);

    /**
     * Retrieve list of components to scan
     * May be initialized based on scope passed in.
     * 
     */
    public List getComponents();
    
    /**
     * Retrieve list of partial scope to scan
     * 
     */
    public List getScanList();


    /**
     * Returns whether to immediately force to start the scan
     * 
     */
    public boolean isStartNow();
    
    /**
     * Set the flag for whether the scan should start immediately no matter what
     * 
     */
    public void setStartNow(boolean startNow);
    
    /**
     * Returns true if the scan should continue even if errors occurred.
     * 
     * @return boolean indicating if the scan should continue on error
     */
    public boolean isContinueOnError();
    
    /**
     * Sets flag indicating if a scan should continue despite errors
     * 
     * @param continueOnError flag to indicate whether a scan should CONTINUE if there is an error
     */
    public void setContinueOnError(boolean continueOnError);
    
    /**
     * Returns the longest it should wait before kicking off the scan
     */
    public long getMaxWaitTimeToScan();
    
    /**
     * Sets the longest the scan can wait before kicking off the scan
     */
    public void setMaxWaitTimeToScan(long maxWaitTime);
    
    /**
     * Returns any extra command line arguments for the scan
     */
    public String getScanArguments();
    
    /**
     * Sets extra command line arguments for the scan
     */
    public void setScanArguments(String arguments);
}
