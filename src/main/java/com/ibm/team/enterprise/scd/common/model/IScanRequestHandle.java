package com.ibm.team.enterprise.scd.common.model;

import com.ibm.team.repository.common.ISimpleItemHandle;

/**
 * Handle for the ScanRequest model
 */
public interface IScanRequestHandle extends ISimpleItemHandle {
}
