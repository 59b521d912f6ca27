package com.ibm.team.enterprise.scd.common.model;

import com.ibm.team.enterprise.scd.internal.common.model.ScdPackage;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ISimpleItem;

/**
 * Model object
 * 
 * Used to keep reference to last backgound scan performed
 * 
 */
public interface ILastScanResult extends ILastScanResultHandle, ISimpleItem {
    /** The ItemType for this auditable type. */
    public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(ScdPackage.eINSTANCE.getLastScanResult().getName(),
            "com.ibm.team.enterprise.scd");

    /**
     * Retrieve the status of the last scan result
     * 
     */
    public ScanStatus getStatus();
    
    /**
     * sets the value of the status
     */
    public void setStatus(ScanStatus status);
    
    /**
     * retrieves the scan finish time for the last scan
     */
    public long getScanFinishTime();
    
    /**
     * sets the finish time
     * 
     * @param time the time when the scan was finished.
     */
    public void setScanFinishTime(long time);
    
    /**
     * retrieves the scan start time for the last scan
     */
    public long getScanStartTime();
    
    /**
     * sets the start time
     * 
     * @param time the time when the scan was started.
     */
    public void setScanStartTime(long time);
    
    /**
     * get the last scan result 
     */
    public IScanResultHandle getScanResult();
    
    /**
     * sets the scan result
     * 
     * @param result the last scan result that ran
     */
    public void setScanResult(IScanResultHandle result);
    
}
