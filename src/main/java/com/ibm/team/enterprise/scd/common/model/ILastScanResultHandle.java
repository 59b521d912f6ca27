package com.ibm.team.enterprise.scd.common.model;

import com.ibm.team.repository.common.ISimpleItemHandle;

/**
 * Handle for the last Scan Result model
 */
public interface ILastScanResultHandle extends ISimpleItemHandle {
}
