package com.ibm.team.enterprise.scd.common.model;

import com.ibm.team.repository.common.ISimpleItemHandle;

/**
 * Handle for the ScanResult model
 */
public interface IScanResultHandle extends ISimpleItemHandle {
}
