/*
 * Internal model contract for a helper value capturing a scan configuration's settings for one
 * use: the configuration's id and handle, the stream with its scan and sync workspaces, and
 * background-scan, error and wait-time settings. Each attribute has get, set, unset and is-set
 * methods. Being a Helper, it has no handle type of its own; ScanRequest holds one directly
 * through getScanConfigurationInstance.
 */
package com.ibm.team.enterprise.scd.internal.common.model;

import com.ibm.team.enterprise.scd.common.model.IScanConfigurationHandle;
import com.ibm.team.enterprise.scd.common.model.IScanConfigurationInstance;
import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.scm.common.IWorkspaceHandle;

public interface ScanConfigurationInstance extends Helper, IScanConfigurationInstance {

    /**
     * The id string and the handle from getScanConfiguration are separate attributes, each set or
     * unset on its own, so nothing here keeps them in step.
     */
    public String getScanConfigurationId();

    public void setScanConfigurationId(String scanConfigurationId);

    public void unsetScanConfigurationId();

    public boolean isSetScanConfigurationId();

    @Override
    public IWorkspaceHandle getStream();

    @Override
    public void setStream(IWorkspaceHandle streamHandle);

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
    public IScanConfigurationHandle getScanConfiguration();

    @Override
    public void setScanConfiguration(IScanConfigurationHandle scanConfigurationHandle);

    public void unsetScanConfiguration();

    public boolean isSetScanConfiguration();

    /**
     * ScanConfiguration declares no delay interval; this attribute exists only on the instance.
     */
    @Override
    public long getBackgroundScanDelayInterval();

    @Override
    public void setBackgroundScanDelayInterval(long backgroundScanDelayInterval);

    public void unsetBackgroundScanDelayInterval();

    public boolean isSetBackgroundScanDelayInterval();

    @Override
    public boolean isBackgroundScanOnlyIfChanges();

    @Override
    public void setBackgroundScanOnlyIfChanges(boolean backgroundScanOnlyIfChanges);

    public void unsetBackgroundScanOnlyIfChanges();

    public boolean isSetBackgroundScanOnlyIfChanges();

    public boolean isContinueOnError();

    public void setContinueOnError(boolean continueOnError);

    public void unsetContinueOnError();

    public boolean isSetContinueOnError();

    public long getMaxWaitTimeToScan();

    public void setMaxWaitTimeToScan(long maxWaitTimeToScan);

    public void unsetMaxWaitTimeToScan();

    public boolean isSetMaxWaitTimeToScan();



}
