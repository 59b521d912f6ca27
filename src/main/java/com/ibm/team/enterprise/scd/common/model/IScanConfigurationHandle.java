package com.ibm.team.enterprise.scd.common.model;

import com.ibm.team.repository.common.ISimpleItemHandle;

/**
 * Handle for the ScanConfiguration model
 */
public interface IScanConfigurationHandle extends ISimpleItemHandle {
}
