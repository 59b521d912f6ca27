/*
 * Internal model contract for a stored item recording a single scan: a status string, start and
 * finish times as longs, and a handle to the full scan result. Each attribute has get, set, unset
 * and is-set methods, and the item is its own handle type.
 */
package com.ibm.team.enterprise.scd.internal.common.model;

import com.ibm.team.enterprise.scd.common.model.ILastScanResult;
import com.ibm.team.enterprise.scd.common.model.IScanResultHandle;
import com.ibm.team.repository.common.model.SimpleItem;

public interface LastScanResult extends SimpleItem, LastScanResultHandle, ILastScanResult {

    public String getScanStatus();

    public void setScanStatus(String scanStatus);

    public void unsetScanStatus();

    public boolean isSetScanStatus();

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
    public IScanResultHandle getScanResult();

    @Override
    public void setScanResult(IScanResultHandle scanResultHandle);

    public void unsetScanResult();

    public boolean isSetScanResult();



}
