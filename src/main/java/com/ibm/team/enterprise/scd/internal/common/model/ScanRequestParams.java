/*
 * Internal model contract for a helper value that carries a handle to the scan configuration a
 * request should use, with get, set, unset and is-set methods for that one reference.
 */
package com.ibm.team.enterprise.scd.internal.common.model;

import com.ibm.team.enterprise.scd.common.model.IScanConfigurationHandle;
import com.ibm.team.enterprise.scd.common.model.IScanRequestParams;
import com.ibm.team.repository.common.model.Helper;

public interface ScanRequestParams extends Helper, IScanRequestParams {

    @Override
    public IScanConfigurationHandle getScanConfiguration();

    @Override
    public void setScanConfiguration(IScanConfigurationHandle scanConfigurationHandle);

    public void unsetScanConfiguration();

    public boolean isSetScanConfiguration();



}
