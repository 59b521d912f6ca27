/*
 * Internal model contract for a stored scan result: status and state strings, a label, start and
 * finish times as longs, handles back to the request and configuration, a log contribution, a
 * summary of counts and a property list. Single-valued attributes have get, set, unset and is-set
 * methods; the property list has only get, unset and is-set. The item is its own handle type
 * through ScanResultHandle.
 */
package com.ibm.team.enterprise.scd.internal.common.model;

import com.ibm.team.enterprise.scd.common.model.IScanConfigurationHandle;
import com.ibm.team.enterprise.scd.common.model.IScanRequestHandle;
import com.ibm.team.enterprise.scd.common.model.IScanResult;
import com.ibm.team.enterprise.scd.common.model.IScanResultContribution;
import com.ibm.team.enterprise.scd.common.model.IScanSummary;
import com.ibm.team.repository.common.model.SimpleItem;

import java.util.List;

public interface ScanResult extends SimpleItem, ScanResultHandle, IScanResult {

    public String getScanStatus();

    public void setScanStatus(String scanStatus);

    public void unsetScanStatus();

    public boolean isSetScanStatus();

    public String getScanState();

    public void setScanState(String scanState);

    public void unsetScanState();

    public boolean isSetScanState();

    @Override
    public String getLabel();

    @Override
    public void setLabel(String label);

    public void unsetLabel();

    public boolean isSetLabel();

    @Override
    public long getScanFinishTime();

    @Override
    public void setScanFinishTime(long scanFinishTime);

    public void unsetScanFinishTime();

    public boolean isSetScanFinishTime();

    @Override
    public long getScanStartTime();

    @Override
    public void setScanStartTime(long scanStartTime);

    public void unsetScanStartTime();

    public boolean isSetScanStartTime();

    @Override
    public IScanRequestHandle getScanRequest();

    @Override
    public void setScanRequest(IScanRequestHandle scanRequestHandle);

    public void unsetScanRequest();

    public boolean isSetScanRequest();

    @Override
    public IScanConfigurationHandle getScanConfiguration();

    @Override
    public void setScanConfiguration(IScanConfigurationHandle scanConfigurationHandle);

    public void unsetScanConfiguration();

    public boolean isSetScanConfiguration();

    /**
     * The log is held as a contribution value whose data is an IContent reference.
     */
    @Override
    public IScanResultContribution getScanLog();

    @Override
    public void setScanLog(IScanResultContribution scanLog);

    public void unsetScanLog();

    public boolean isSetScanLog();

    /**
     * The summary is held as a value, not a handle, so its counts travel with the result.
     */
    @Override
    public IScanSummary getScanSummary();

    @Override
    public void setScanSummary(IScanSummary scanSummary);

    public void unsetScanSummary();

    public boolean isSetScanSummary();

    /**
     * Raw List: the element type is not declared here.
     */
    @Override
    public List getProperties();

    public void unsetProperties();

    public boolean isSetProperties();



}
