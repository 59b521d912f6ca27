/*
 * Internal model contract for a stored scan configuration: its id and description, schedule entry
 * and pruning policy, the stream it covers with its scan and sync workspaces, background-scan and
 * error settings, arguments, and a handle to the last background scan result. Every single-valued
 * attribute has get, set, unset and is-set methods; the component list has no setter, only get,
 * unset and is-set. The item is also its own handle type through ScanConfigurationHandle.
 */
package com.ibm.team.enterprise.scd.internal.common.model;

import com.ibm.team.enterprise.scd.common.model.ILastScanResultHandle;
import com.ibm.team.enterprise.scd.common.model.IScanConfiguration;
import com.ibm.team.enterprise.scd.common.model.IScanResultPruningPolicy;
import com.ibm.team.enterprise.scd.common.model.IScanScheduleEntry;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.List;

public interface ScanConfiguration extends SimpleItem, ScanConfigurationHandle, IScanConfiguration {

    public String getId();

    public void setId(String id);

    public void unsetId();

    public boolean isSetId();

    @Override
    public String getDescription();

    @Override
    public void setDescription(String description);

    public void unsetDescription();

    public boolean isSetDescription();

    @Override
    public IScanScheduleEntry getScanScheduleEntry();

    @Override
    public void setScanScheduleEntry(IScanScheduleEntry scanScheduleEntry);

    public void unsetScanScheduleEntry();

    public boolean isSetScanScheduleEntry();

    @Override
    public IWorkspaceHandle getStream();

    @Override
    public void setStream(IWorkspaceHandle stream);

    public void unsetStream();

    public boolean isSetStream();

    @Override
    public IWorkspaceHandle getScanWorkspace();

    @Override
    public void setScanWorkspace(IWorkspaceHandle scanWorkspaceHandle);

    public void unsetScanWorkspace();

    public boolean isSetScanWorkspace();

    @Override
    public IWorkspaceHandle getSyncWorkspace();

    @Override
    public void setSyncWorkspace(IWorkspaceHandle syncWorkspaceHandle);

    public void unsetSyncWorkspace();

    public boolean isSetSyncWorkspace();

    @Override
    public boolean isBackgroundScanEnabled();

    @Override
    public void setBackgroundScanEnabled(boolean backgroundScanEnabled);

    /**
     * For primitive attributes such as this flag, the is-set method is the only way to tell an
     * explicit false from a value never assigned.
     */
    public void unsetBackgroundScanEnabled();

    public boolean isSetBackgroundScanEnabled();

    /**
     * Stored as a raw long; this interface fixes no unit or range for it.
     */
    @Override
    public long getMaxWaitTimeToScan();

    @Override
    public void setMaxWaitTimeToScan(long maxWaitTimeToScan);

    public void unsetMaxWaitTimeToScan();

    public boolean isSetMaxWaitTimeToScan();

    @Override
    public boolean isBackgroundScanOnlyIfChanges();

    @Override
    public void setBackgroundScanOnlyIfChanges(boolean backgroundScanOnlyIfChanges);

    public void unsetBackgroundScanOnlyIfChanges();

    public boolean isSetBackgroundScanOnlyIfChanges();

    @Override
    public boolean isContinueOnError();

    @Override
    public void setContinueOnError(boolean continueOnError);

    public void unsetContinueOnError();

    public boolean isSetContinueOnError();

    @Override
    public IScanResultPruningPolicy getScanResultPruningPolicy();

    @Override
    public void setScanResultPruningPolicy(IScanResultPruningPolicy scanResultPruningPolicy);

    public void unsetScanResultPruningPolicy();

    public boolean isSetScanResultPruningPolicy();

    /**
     * Holds only a handle to the last-scan-result item, not the item itself.
     */
    @Override
    public ILastScanResultHandle getLastBackgroundScanResult();

    @Override
    public void setLastBackgroundScanResult(ILastScanResultHandle lastBackgroundScanResultHandle);

    public void unsetLastBackgroundScanResult();

    public boolean isSetLastBackgroundScanResult();

    /**
     * Raw List: the element type is not declared here, so callers cast the entries themselves.
     */
    @Override
    public List getComponents();

    public void unsetComponents();

    public boolean isSetComponents();

    /**
     * Arguments are kept as one string rather than a list.
     */
    @Override
    public String getScanArguments();

    @Override
    public void setScanArguments(String scanArguments);

    public void unsetScanArguments();

    public boolean isSetScanArguments();



}
