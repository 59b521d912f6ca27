/*
 * Internal model contract for a stored request to run a scan: who asked, when it was created,
 * whether it has been processed, the result it produced, and the configuration instance it runs
 * with. It also carries its own scan type, scope, component and scan lists, arguments, and start,
 * error and wait-time settings. Single-valued attributes have get, set, unset and is-set methods,
 * while the two lists have only get, unset and is-set. The item is its own handle type through
 * ScanRequestHandle.
 */
package com.ibm.team.enterprise.scd.internal.common.model;

import com.ibm.team.enterprise.scd.common.model.IScanConfigurationInstance;
import com.ibm.team.enterprise.scd.common.model.IScanRequest;
import com.ibm.team.enterprise.scd.common.model.IScanResultHandle;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.model.SimpleItem;

import java.sql.Timestamp;
import java.util.List;

public interface ScanRequest extends SimpleItem, ScanRequestHandle, IScanRequest {

    @Override
    public boolean isProcessed();

    @Override
    public void setProcessed(boolean processed);

    /**
     * Processed is a primitive flag, so isSetProcessed is what tells an explicit false from one
     * never assigned.
     */
    public void unsetProcessed();

    public boolean isSetProcessed();

    @Override
    public IAuditableHandle getRequestor();

    @Override
    public void setRequestor(IAuditableHandle requestorHandle);

    public void unsetRequestor();

    public boolean isSetRequestor();

    /**
     * Links the request to its result by handle; ScanResult.getScanRequest points back the other
     * way.
     */
    @Override
    public IScanResultHandle getScanResult();

    @Override
    public void setScanResult(IScanResultHandle scanResultHandle);

    public void unsetScanResult();

    public boolean isSetScanResult();

    /**
     * Creation time is a java.sql.Timestamp, unlike the long start and finish times on ScanResult
     * and LastScanResult.
     */
    @Override
    public Timestamp getCreated();

    @Override
    public void setCreated(Timestamp created);

    public void unsetCreated();

    public boolean isSetCreated();

    /**
     * Holds the configuration instance value itself, not a handle, unlike the requestor and result
     * references.
     */
    @Override
    public IScanConfigurationInstance getScanConfigurationInstance();

    @Override
    public void setScanConfigurationInstance(IScanConfigurationInstance scanConfigurationInstanceHandle);

    public void unsetScanConfigurationInstance();

    public boolean isSetScanConfigurationInstance();

    public String getScanType();

    public void setScanType(String scanType);

    public void unsetScanType();

    public boolean isSetScanType();

    public String getScanScope();

    public void setScanScope(String scanScope);

    public void unsetScanScope();

    public boolean isSetScanScope();

    @Override
    public List getComponents();

    public void unsetComponents();

    public boolean isSetComponents();

    @Override
    public boolean isStartNow();

    @Override
    public void setStartNow(boolean startNow);

    public void unsetStartNow();

    public boolean isSetStartNow();

    @Override
    public boolean isContinueOnError();

    @Override
    public void setContinueOnError(boolean continueOnError);

    public void unsetContinueOnError();

    public boolean isSetContinueOnError();

    @Override
    public long getMaxWaitTimeToScan();

    @Override
    public void setMaxWaitTimeToScan(long maxWaitTimeToScan);

    public void unsetMaxWaitTimeToScan();

    public boolean isSetMaxWaitTimeToScan();

    /**
     * Raw List like getComponents; its element type is not declared here.
     */
    @Override
    public List getScanList();

    public void unsetScanList();

    public boolean isSetScanList();

    @Override
    public String getScanArguments();

    @Override
    public void setScanArguments(String scanArguments);

    public void unsetScanArguments();

    public boolean isSetScanArguments();



}
